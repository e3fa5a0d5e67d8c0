/*
 * Plays short sound effects and a looping background track for the game, honouring the sound and
 * music switches in SettingsService. getInstance lazily builds a single shared instance that loads
 * fourteen effects into a SoundPool under keys 1 to 14; the p-methods play those keys through
 * playSound. Background music uses one MediaPlayer that is replaced whenever another track is
 * requested. cleanup releases everything and drops the shared instance, so the next getInstance
 * builds and loads a fresh one.
 */
package com.soltatro;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

	public final static int BUTTON_PRESSED = 5, LEVEL_FAILED = 4,
			RIGHT_TOUCH = 3, SHOW_ERROR = 2,START_LEVEL = 6, SHORT_BEEP = 7;
	
	private static SoundManager _instance;
	private SoundPool mSoundPool;
	/**
	 * Maps the game's own keys 1 to 14 to the sample ids that SoundPool.load returns.
	 */
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;
	private boolean inited;

	private SettingsService mSettingService;
	
	private MediaPlayer mediaPlayer;
	
	private int current = 0;
	/**
	 * Static, so a listener set before loading starts sees every progress call; destroyListener
	 * clears it.
	 */
	public static LoadListener loadListener;
	
	public interface LoadListener{
		public void soundLoaded(boolean loaded);
	}
	private SoundManager(Context theContext) {
		init(theContext);
		mSettingService = SettingsService.getInstance(theContext);
	}
	
	/**
	 * Synchronized so two first calls cannot build two instances; only the context of the first
	 * call is kept.
	 */
	public synchronized static SoundManager getInstance(Context theContext) {
		if (_instance == null) {
			SoundManager._instance = new SoundManager(theContext);
		}
		return _instance;
	}
	
	public boolean isInited(){
		return inited;
	}
	
	/**
	 * Any exception is swallowed, and inited becomes true only when every load request was issued
	 * without one.
	 */
	private void init(Context theContext) {
		try{
			mContext = theContext;
			// Up to 40 effects can play at once on the music stream.
			mSoundPool = new SoundPool(40, AudioManager.STREAM_MUSIC, 0);
			mSoundPoolMap = new HashMap<Integer, Integer>();
			mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			loadSounds();
			inited = true;
		}catch (Exception e) {
		}
	}
	
	private void loadSounds() {
		// SoundPool.load decodes asynchronously, so these listener calls report that load requests
		// were issued, not that samples are ready: false after each of the first thirteen, true
		// after the fourteenth.
		mSoundPoolMap.put(1, mSoundPool.load(mContext, R.raw.button_click, 1));musicLoaded(false);
		mSoundPoolMap.put(2, mSoundPool.load(mContext, R.raw.beep7, 1));musicLoaded(false);
		mSoundPoolMap.put(3, mSoundPool.load(mContext, R.raw.c2, 1));musicLoaded(false);
		mSoundPoolMap.put(4, mSoundPool.load(mContext, R.raw.hint, 1));musicLoaded(false);
		mSoundPoolMap.put(5, mSoundPool.load(mContext, R.raw.touch, 1));musicLoaded(false);
		mSoundPoolMap.put(6, mSoundPool.load(mContext, R.raw.menu, 1));musicLoaded(false);
		mSoundPoolMap.put(7, mSoundPool.load(mContext, R.raw.click2, 1));musicLoaded(false);
		mSoundPoolMap.put(8, mSoundPool.load(mContext, R.raw.hint_pressed, 1));musicLoaded(false);
		mSoundPoolMap.put(9, mSoundPool.load(mContext, R.raw.oh3, 1));musicLoaded(false);
		mSoundPoolMap.put(10, mSoundPool.load(mContext, R.raw.ooh, 1));musicLoaded(false);
		mSoundPoolMap.put(11, mSoundPool.load(mContext, R.raw.yeah, 1));musicLoaded(false);
		mSoundPoolMap.put(12, mSoundPool.load(mContext, R.raw.wow1, 1));musicLoaded(false);
		mSoundPoolMap.put(13, mSoundPool.load(mContext, R.raw.wow2, 1));musicLoaded(false);
		mSoundPoolMap.put(14, mSoundPool.load(mContext, R.raw.luck, 1));musicLoaded(true);

	}
	
	/**
	 * Synchronized with destroyListener so the listener cannot be cleared between the null check
	 * and the call.
	 */
	private synchronized static void musicLoaded(boolean loaded){
		if(loadListener != null){
			loadListener.soundLoaded(loaded);
		}
	}
	
	public synchronized static void destroyListener(){
		loadListener = null;
	}
	
	public void pHintClicked(){
		playSound(8, 1.0f);
	}
	public void pMenu(){
		playSound(6, 1.0f);
	}
	public void pHint(){
		playSound(4, 1.0f);
	}
	public void pTouch(){
		playSound(5, 1.0f);
	}
	public void pClick(){
		playSound(2, 1.0f);
	}
	public void pCut(){
		playSound(3, 1.0f);
	}
	public void pOldHintClicked(){
		playSound(9, 1.0f);
	}
	public void pFailedLevel(){
		playSound(10, 1.0f);
	}
	public void pWinLevelLowScore(){
		playSound(11, 1.0f);
	}
	public void pWinLevelMediumScore(){
		playSound(12, 1.0f);
	}
	public void pWinLevelHighScore(){
		playSound(13, 1.0f);
	}
	public void pWinAllLevels(){
		playSound(14, 1.0f);
	}
	
	
	private int bgID;
	/**
	 * id is a raw resource id handed to MediaPlayer.create.
	 */
	public void playBgLoop(int id, float volume){
		try{
			// Nothing happens when music is off or the same track is already playing; any other id
			// stops and releases the current player and starts a new looping one.
			if( !mSettingService.isMusicOn() || mediaPlayer != null && mediaPlayer.isPlaying()
					&& bgID == id){
				
			}else{
				// Recording the id before starting lets a repeat call for the same track skip the
				// restart while it plays.
				bgID = id;
				stopBgLoop();
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				// Any failure in creating or starting the player, such as create returning null,
				// ends in the empty catch with no music playing.
				mediaPlayer = MediaPlayer.create(mContext, id);
				mediaPlayer.setLooping(true);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.start();
			}
		}catch(Exception e){
			
		}
	}
	public void stopBgLoop(){
		try{
			if(mediaPlayer != null){
				mediaPlayer.stop();
			}
		}catch(Exception e){
			
		}
	}
	/**
	 * speed is the playback rate, where 1.0 is normal; the effect plays once at priority 1 without
	 * looping.
	 */
	public void playSound(int index, float speed) {
		try {
			if (mSettingService.isSoundOn()) {
				// Volume is the music stream's current fraction of its maximum, halved: a level of
				// 6 out of 15 gives 0.4, so both channels play at 0.2.
				float streamVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				streamVolume = streamVolume
						/ mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// An unknown index makes get return null, and the unboxing NullPointerException is
				// swallowed, so nothing plays.
				mSoundPool.play(mSoundPoolMap.get(index), streamVolume * 0.5f, streamVolume * 0.5f, 1,
						0, speed);
			}
		}catch (Exception e) {
		}
	}

	/**
	 * Unlike the play methods this does not catch exceptions; after it runs, this object's
	 * SoundPool is null, and only a new getInstance gives a working manager.
	 */
	public void cleanup() {
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap.clear();
		mAudioManager.unloadSoundEffects();
		_instance = null;
	}
	
	/**
	 * Shorthand that uses the context held in DefaultActivity.CONTEXT.
	 */
	public static SoundManager i(){
		return getInstance(DefaultActivity.CONTEXT);
	}
	
	private int loppSoundID;
}
