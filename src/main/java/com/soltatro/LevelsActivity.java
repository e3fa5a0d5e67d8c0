/*
 * Level-selection screen for one episode, taken from the EPISODE extra. It loads that episode's
 * levels, sizes a scene strip and a gallery from the display height, and fills the gallery through
 * GalleryAdapter. It publishes itself in INSTANCE so level tiles can read the levels and episode.
 * Selecting a gallery item moves the scene strip. A touch whose travelled path stays under
 * MAX_DISTANCE counts as a tap on the last touched tile: that either opens the game for the level
 * or shows a locked message.
 */
package com.soltatro;

import android.content.Intent;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class LevelsActivity extends DefaultActivity {
	public static LevelsActivity INSTANCE = null;
	private ArrayList<Level> levels;

	public int episode;

	private static final float GALERY_PART = 0.75f;
	private GalleryAdapter adapter;
	private GridView levelGrid;
	private MyGallery gallery;
	private MySceneView sceneView;
	public static LevelsActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Set before the adapter is created, because the tiles it builds read levels and episode
		// through INSTANCE.
		INSTANCE = this;

		episode = getIntent().getIntExtra("EPISODE", 0);

		levels = Level.getByEpisode(episode);

		setContentView(R.layout.levels_grid);

		sceneView = (MySceneView) findViewById(R.id.sceneInfo);

		ViewGroup.LayoutParams lp = sceneView.getLayoutParams();
		// The scene strip takes 1/15 of the display height and the gallery takes 3/4.
		float height = Level.DISPLAY_HEIGHT / 15f;
		lp.height = (int) height;
		gallery = (MyGallery) findViewById(R.id.gallery);
		Display display = getWindowManager().getDefaultDisplay();

		int width = display.getWidth();

		ViewGroup.LayoutParams parameters = gallery.getLayoutParams();
		parameters.height = (int) (Level.DISPLAY_HEIGHT * GALERY_PART);

		gallery.setLayoutParams(parameters);

		adapter = new GalleryAdapter(this, levels.size(), 4);
		gallery.setAdapter(adapter);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				sceneView.setPosition(pos);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		gallery.setOnTouchListener(new View.OnTouchListener() {
			float lastX, lastY;
			float distance;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					{
						lastX = event.getX();
						lastY = event.getY();
						distance = 0;
					}
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					{
						float x, y;
						x = event.getX();
						y = event.getY();
						// Adds up the whole path length rather than the net displacement. Moving
						// 100 px right and then 100 px back totals 200, which is not below 150, so
						// it is not a tap.
						distance += FloatMath.sqrt((lastX - x) * (lastX - x)
								+ (lastY - y) * (lastY - y));
						lastX = x;
						lastY = y;

					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (distance < MAX_DISTANCE) {
						SoundManager.i().pClick();
						View av = adapter.getLastTouchedView();
						int unlocked, sc, ep;

						if (av != null) {
							// The same scene and unlock rule as LevelView. An unlocked value of -1
							// shows the scene-locked text for 3000 ms; otherwise the level-locked
							// text is shown for 1000 ms.
							sc = av.getId() / 20;

							ep = episode;
							unlocked = SettingsService.getInstance(
									context).getUnlockedLevel(ep, sc);

							if (av.getId() <= unlocked) {
								Intent i = new Intent(LevelsActivity.this,
										ZGameActivity.class);
								i.putExtra("level", av.getId());
								
								i.putExtra("EPISODE", episode);
								startActivity(i);
							} else {
								if(unlocked==-1){
									showMsg(
											CONTEXT.getResources().getString(
													R.string.SCENE_LOCKED2),
													3000,
										Level.DISPLAY_WIDTH * 3 / 4.f,
										false);
								}else
								showMsg(
										CONTEXT.getResources().getString(
												R.string.LEVEL_LOCKED),
										1000,
										Level.DISPLAY_WIDTH / 2.f,
										false);
							}
						}
					}
				} else
					showMemory();
				// Not consuming the event lets the gallery still scroll and fling on the same
				// touches.
				return false;
			}
		});

		
		View ad= findViewById(R.id.adView);
		if(ad!=null)
			ad.getLayoutParams().height= (int)Level.AD_HEIGHT;
	}

	protected static float MAX_DISTANCE = 150;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Resets the remembered scene, so the next time this screen opens it starts at scene 0.
		FigureView.LAST_PLAYED_SCENE = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(adapter!=null){
			
			// Rebuilds the gallery items on return from a game and scrolls to the last played
			// scene.
			adapter.notifyDataSetChanged();

			gallery.setSelection(FigureView.LAST_PLAYED_SCENE);
		}
	}

	public ArrayList<Level> getLevels() {
		return levels;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Marks the back-key exit so onPause keeps the background music playing; any other
			// pause stops it.
			intentStart = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		if(!intentStart){
			SoundManager.getInstance(this).stopBgLoop();
		}
		super.onPause();
	}
}
