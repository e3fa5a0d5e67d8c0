/*
 * Keeps the game's persisted state in one private SharedPreferences file, reached through a lazily
 * created singleton. It covers sound, music, grid and touch flags, per-scene unlock progress, best
 * level scores, hint counts and rating or share prompts. Progress keys are built by joining an
 * episode, a scene or level number and a suffix, so readers and writers must build them the same
 * way. It also holds static values that other code sets and reads: drawing sizes set by initDIPs
 * or reinit, and MULTITOUCH_MODE, which SettingsActivity fills in and getTouchMode consults. Every
 * write commits synchronously.
 */
package com.soltatro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.util.Random;

public class SettingsService {  
	
	public static final String GETJAR_APPKEY = "YOUR_GETJAR_APP_KEY";
	
	public static int REG_RADIUS;
	public static int E;
	public static int BIG_ELIPSE_WIDTH;
	public static float BIG_ELIPSE_SIZE;
	public static float BIG_TEXT_SIZE;
	public static float REG_TEXT_SIZE;
	public static int X_TEXT_OFFSET;
	public static int Y_TEXT_OFFSET;
	
	/**
	 * Sets the larger size set; the offsets come out as (int)(-35/3) = -11 and (int)(35/2.7) = 12.
	 */
	public static void initDIPs(Activity activity) {
		 DisplayMetrics metrics = new DisplayMetrics();
		 activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 BIG_ELIPSE_SIZE = 45f;
		 BIG_TEXT_SIZE = 40f;
		 REG_TEXT_SIZE = 35f;
		 BIG_ELIPSE_WIDTH = 35;
		 REG_RADIUS = 35;
		 E = 6;
		 X_TEXT_OFFSET = (int)(-REG_TEXT_SIZE/3f);
		 Y_TEXT_OFFSET = (int)(REG_TEXT_SIZE/2.7);
	}
	
	/**
	 * Smaller size set; the offsets become (int)(-21/3) = -7 and (int)(21/2.7) = 7.
	 */
	public static void reinit() {
		 BIG_ELIPSE_SIZE = 27.000002f;
		 BIG_TEXT_SIZE = 24f;
		 REG_TEXT_SIZE = 21f;
		 BIG_ELIPSE_WIDTH = 21;
		 REG_RADIUS = 21;
		 E = 3;
		 X_TEXT_OFFSET = (int)(-REG_TEXT_SIZE/3f);
		 Y_TEXT_OFFSET = (int)(REG_TEXT_SIZE/2.7);
	}
	
	private static final String SHARED = "SHARED";
	private static final String IS_TUTORIAL_DONE = "IS_TUTORIAL_DONE";
	private static final String TOUCH_MODE_CHOOSEN = "TOUCH_MODE_CHOOSEN";
	private static final String PONTIFLEX_LAST_TIME = "PONTIFLEX_LAST_TIME";
	public static final String LEVEL = "level";
	public static final String CURRENT_LEVEL = "current_level";
	public static final String MOVES = "moves";
	public static final String SECONDS = "seconds";
	
	public static final String RESUME_LEVEL = "resume_level";
	public static final String RESUME_DIFF = "resume_diff";
	public static final String UNLOCKED_LEVEL = "unlocked_level";
	private static final String INDEX_MESSAGE = "index_message";
	
	public static final int GAME_DIFF_EASY = 0;
	public static final int GAME_DIFF_MEDIUM = 1;
	public static final int GAME_DIFF_HARD = 2;
	public static final int MODE_NEW_GAME = 0;
	public static final int MODE_RESUME_GAME = 1;
	
	public static final String GAME_DIFF = "game_diff";
	public static final String GAME_MODE = "game_mode";
	private static final String FIRST = "first";
	private static final String SECOND = "second";
	private static final String THIRD = "third";
	
	private static final String TOUCH_MODE = "TOUCH_MODE";
	public static final int FULL_MULTITOUCH = 0; 
	public static final int NOT_FULL_MULTITOUCH = 1;
	public static final int NO_MULTITOUCH = 2;
	public static final int MODE_MULTITOUCH = 0;
	public static final int MODE_SINGLE_TOUCH = 1;
	/**
	 * Device capability (one of the first three constants), not the user's choice; it stays
	 * NO_MULTITOUCH until something probes the device.
	 */
	public static int MULTITOUCH_MODE = NO_MULTITOUCH;
	
	public static final String REMOVE_ADS = "REMOVE_ADS";
	
	private static final String GRID_ON = "GRID_ON";
	
	public static final String HINTS_PACKAGE1 = "HINTS_PACKAGE1";
	public static final String HINTS_PACKAGE2 = "HINTS_PACKAGE2";
	public static final String HINTS_PACKAGE3 = "HINTS_PACKAGE3";
	
	public static final int HINTS_PACKAGE1_GOLD = 30;
	public static final int HINTS_PACKAGE2_GOLD = 50;
	public static final int HINTS_PACKAGE3_GOLD = 100;
	
	public static final int HINTS_PACKAGE1_AMOUNT = 10;
	public static final int HINTS_PACKAGE2_AMOUNT = 30;
	public static final int HINTS_PACKAGE3_AMOUNT = 100;
	
	public static final int REMOVE_ADS_GOLD = 100;
	
	public static final int DEFAULT_HINTS_AMOUNT = 10;
	
	private static final String HINTS_COUNT = "HINTS_COUNT";
	
	private static final String SUCCESS_COUNT = "success_count";
	
	private static final String RATE_COUNT = "RATE_COUNT";
	
	private static final String RATED = "RATED";
	
	private static final String GIVEN_ANSWERS = "given_answers";
	
	private static final String FACE_SET = "FACE_SET";
  
	private static final String LEVEL_PREFIX = "LEVEL_PREFIX";
	private static final String HINT_PREFIX = "HINT_PREFIX";
	
	private static final String HINT_SHOW_PREFIX = "HINT_SHOW_PREFIX";
	
	private static final int LEVELS_IN_SCENE = 20;
	
	private static final String SOUND_ON = "SOUND_ON";
	private static final String MUSIC_ON = "MISIC_ON";
	private static final String VIBRATION_ON = "VIBRATION_ON";
	private static final String SHAKE_ON = "SHAKE_ON";
	
	private static final String MUSIC_URI = "MUSIC_URI";
	
	public static final class FaceSets {
		public static final int GLOW = 0;
		public static final int SQUARE = 1;
		public static final int CIRCLE = 2;
		public static final int CUBE = 3;
	}
	
	private SharedPreferences mSettings;
	
	private static SettingsService sInstance;
	private static Random random;
	private static final String PREFS_NAME = "sdhfirfreh.dlfgro";
	
	private SettingsService(Context context) {
        mSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
	
	@Deprecated
	public static SettingsService getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SettingsService(context);
			random = new Random();
		}
		return sInstance;
	}
	
	public void saveSoundOn(boolean isSoundOn) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(SOUND_ON, isSoundOn);
		editor.commit();
	}
	
	public void saveMusicOn(boolean isMusicOn) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(MUSIC_ON, isMusicOn);
		editor.commit();
	}
	
	public void changeMusicOnOff() {
		boolean isMusicOn = !isMusicOn();
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(MUSIC_ON, isMusicOn);
		editor.commit();
	}

	public void saveVibrationOn(boolean isVibrationOn) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(VIBRATION_ON, isVibrationOn);
		editor.commit();
	}

	public void saveShakeOn(boolean isShakeOn) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(SHAKE_ON, isShakeOn);
		editor.commit();
	}

	public boolean isSoundOn() {
		return mSettings.getBoolean(SOUND_ON, true);
	}
	
	public boolean isMusicOn() {
		return mSettings.getBoolean(MUSIC_ON, true);
	}

	public boolean isVibrationOn() {
		return mSettings.getBoolean(VIBRATION_ON, true);
	}

	public boolean isShakeOn() {
		return mSettings.getBoolean(SHAKE_ON, true);
	}

	public int getUnlockedLevel(int episode, int scene) {
		// Key example: episode 1, scene 2 gives "e1s2unlocked_level". The value is an absolute
		// level index, and -1 means the scene is locked; scene 0 starts unlocked at level 0.
		return mSettings.getInt("e"+episode+"s"+scene+UNLOCKED_LEVEL, scene == 0 ? 0 : -1);
	}
	
	public boolean saveUnlockedLevel(int level, int episode, int scene) {
		// Progress only moves forward; returns false when the stored level is already equal or
		// higher.
		if (getUnlockedLevel(episode, scene) >= level) {
			return false;
		}
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt("e"+episode+"s"+scene+UNLOCKED_LEVEL, level);
		editor.commit();
		return true;
	}
	
	public int getLevelScore(int level, int episode) {
		return mSettings.getInt("e"+episode+LEVEL_PREFIX + level, 0);
	}
	
	public void saveLevelScore(int level, int score, int episode) {
		// Keeps the best score only; a lower or equal score is dropped.
		if (getLevelScore(level, episode) >= score) {
			return;
		}
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt("e"+episode+LEVEL_PREFIX + level, score);
		editor.commit();
	}
	
	public int getScoreInScene(int episode, int scene){
		int result = 0;
		int levelLimit = getUnlockedLevel(episode, scene);
		// Sums from the scene's first level through its unlocked level; e.g. scene 1 unlocked at
		// 25 sums levels 20 to 25. A locked scene (-1) sums nothing.
		for (int i = scene*LEVELS_IN_SCENE; i <= levelLimit; i++) {
			result += getLevelScore(i, episode);
		}
		return result;
	}
	
	public int getTotalScore(int episode) {
		int result = 0;
		// Scene count is the level count divided by 20 and truncated, so 45 levels give 2 scenes
		// and the last 5 are not counted.
		final int scCount = Level.getByEpisode(episode).size()/LEVELS_IN_SCENE; 
		for (int i = 0; i < scCount; i++) {
			result += getScoreInScene(episode, i);
		}
		return result;
	}
	
	public int getUnlockedLevelCount(int episode) {
		int result = 0;
		final int scCount = Level.getByEpisode(episode).size()/LEVELS_IN_SCENE; 
		for (int i = 0; i < scCount; i++) {
			int sceneResult = getUnlockedLevel(episode, i); 
			if (sceneResult != -1) {
				// Turns the absolute index into a count within the scene: unlocked level 25 gives
				// 25 % 20 + 1 = 6.
				result += sceneResult%LEVELS_IN_SCENE + 1;
			}
		}
		return result;
	}
	
	public int getTouchMode() {
		// Without multitouch, single touch is always reported, whatever is stored.
		if (MULTITOUCH_MODE == NO_MULTITOUCH) {
			return MODE_SINGLE_TOUCH;
		}
		// When nothing is stored, single touch is the default on basic multitouch, otherwise
		// full multitouch.
		return mSettings.getInt(TOUCH_MODE,
				MULTITOUCH_MODE == NOT_FULL_MULTITOUCH?MODE_SINGLE_TOUCH:MODE_MULTITOUCH);
	}
	
	public void setTouchMode(int mode) {
		// The same editor is committed twice, first with the mode and then with the chosen flag.
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(TOUCH_MODE, mode);
		editor.commit();
		editor.putBoolean(TOUCH_MODE_CHOOSEN, true);
		editor.commit();
	}
	
	public boolean isGridOn() {
		return mSettings.getBoolean(GRID_ON, false);
	}
	
	public void saveGridOn(boolean isGridOn) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(GRID_ON, isGridOn);
		editor.commit();
	}
	
	public int getHintCount() {
		return mSettings.getInt(HINTS_COUNT, DEFAULT_HINTS_AMOUNT);
	}
	
	public boolean getHint(int episode, int levelId, int hint) {
		// On the very first request only, shows a hint message in the upper-right area of the
		// screen above the ad; the hint is still spent below.
		if (mSettings.getBoolean("FIRST_HINT", true)) {
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putBoolean("FIRST_HINT", false);
			editor.commit();
			
			int height = (int) (Level.DISPLAY_HEIGHT - Level.AD_HEIGHT);
			ZGameActivity.INSTANCE.showMsg(DefaultActivity.CONTEXT.getResources().getString(R.string.TO_GAIN_MORE_HINT), 
					15000, Level.DISPLAY_WIDTH/3f, height/8, 2*Level.DISPLAY_WIDTH/3f, height/4, false, true);			
		}
		int res = mSettings.getInt(HINTS_COUNT, DEFAULT_HINTS_AMOUNT) - 1;
		// With a count of 0, res is -1 and nothing is written, so the count never goes negative
		// through this path.
		if (res < 0) {
			return false;
		}
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(HINTS_COUNT, res);
		// Records that this hint of this level was revealed; isHintShown reads the same key.
		editor.putBoolean("e"+episode+"l"+levelId+HINT_SHOW_PREFIX+hint, true);
		editor.commit();
		return true;
	}
	
	boolean isHintShown(int episode, int levelId, int hint) {
		return mSettings.getBoolean("e"+episode+"l"+levelId+HINT_SHOW_PREFIX+hint, false);
	}
	
	private void addHint() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(HINTS_COUNT, getHintCount() + 1);
		editor.commit();
	}
	
	public void addHintsFromRewards(int hints) {
		int res = mSettings.getInt(HINTS_COUNT, DEFAULT_HINTS_AMOUNT) + hints;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(HINTS_COUNT, res);
		editor.commit();
	}
	
	public static SettingsService i() {
		return  getInstance(DefaultActivity.CONTEXT);
	}

	public boolean isUnlockedScene(int episode, int level) {
		int scene = level/LEVELS_IN_SCENE;
		return getUnlockedLevel(episode, scene) != -1;
	}

	public boolean addHint(int episode, int level) {
		// Awards one hint per episode and level at most once; repeated calls return false without
		// adding.
		if (mSettings.getBoolean("e"+episode+HINT_PREFIX+level, false)) {
			return false;
		}
		addHint();
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean("e"+episode+HINT_PREFIX+level, true);
		editor.commit();
		return true;
	}
	
	public void initHints(int hints) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(HINTS_COUNT, hints);
		editor.commit();
	}
	
	public void setRated() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(RATED, true);
		editor.commit();
	}
	
	public boolean isRated() {
		return mSettings.getBoolean(RATED, false);
	}
	
	public boolean isToShowShare() {
		// Once rated, share is always offered; before that, on a random half of calls.
		return isRated() ? true : random.nextBoolean();
	}
	
	public void setShared() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(SHARED, true);
		editor.commit();
	}
	
	public boolean isShared() {
		return mSettings.getBoolean(SHARED, false);
	}
	
	public void setTutorialDone() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(IS_TUTORIAL_DONE, true);
		editor.commit();
	}
	
	public boolean isTutorialDone() {
		return mSettings.getBoolean(IS_TUTORIAL_DONE, false);
	}
	
	public boolean isTouchModeChoosen() {
		return mSettings.getBoolean(TOUCH_MODE_CHOOSEN, false);
	}
	
	public boolean showRate() {
		// After three prompts (count 3) it stops both prompting and counting successes.
		int c = mSettings.getInt(RATE_COUNT, 0);
		if (c > 2) {
			return false;
		}
		int sc = mSettings.getInt(SUCCESS_COUNT, 0);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(SUCCESS_COUNT, sc + 1);
		editor.commit();
		// Every tenth success prompts: stored 9 becomes 10, which returns true and raises the
		// prompt count.
		boolean res = (sc + 1)%10 == 0;
		if (res) {
			editor = mSettings.edit();
			editor.putInt(RATE_COUNT, c+1);
			editor.commit();
		}
		return res;
	}
	
	public boolean isRemoveAds() {
		return mSettings.getBoolean(REMOVE_ADS, false);
	}
	
	public void setRemoveAds(boolean removeAds) {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(REMOVE_ADS, removeAds);
		editor.commit();
	}
}
