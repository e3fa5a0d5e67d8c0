/*
 * Base activity shared by the game screens. On create and on resume it stores itself in the static
 * CONTEXT, and on create it builds the level data if nothing has built it yet. On resume it starts
 * the background loop (except on LoadingActivity) and sets up PollFish. When the window gains
 * focus it either creates the ad view or hides the ad layout if ads were removed. On destroy it
 * releases the ad view and runs registered destroy listeners, and every showMsg overload works out
 * a toast rectangle before handing it to MyToastView.
 */
package com.soltatro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.pollfish.constants.Position;
import com.pollfish.main.PollFish;

import java.util.ArrayList;

public class DefaultActivity extends Activity {
    boolean intentStart = false;
    public static DefaultActivity CONTEXT;
    View adViewlayout;
    protected Point addSize;
    private ArrayList<OnDestoyListener> listeners;
    protected int mode;
    int soundID = R.raw.beach_party;
    float volume = 0.8f;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CONTEXT = this;
        // The Level.notInited gate means the levels are generated once, by whichever activity is
        // created first.
        if (Level.notInited) {
            Level.generateLevels();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The unbraced if governs the whole if/else below, so nothing happens when focus is lost.
        if (hasFocus)

            if (!SettingsService.i().isRemoveAds()) {
                if (adView == null) {
                    adView = Utils.initAdView(this);
                }
            } else {
                if (adViewlayout == null) {
                    adViewlayout = findViewById(R.id.adView);
                }
                if (adViewlayout != null && adViewlayout.getVisibility() != View.GONE) {
                    adViewlayout.setVisibility(View.GONE);
                }
            }
    }

    @Override
    protected void onDestroy() {
        // Errors are swallowed, including the case where the layout has no adView.
        try {
            findViewById(R.id.adView).setBackgroundDrawable(null);
        } catch (Throwable e) {
        }
        if (adView != null) {
            adView.destroy();
        }
        if (listeners != null) {
            for (OnDestoyListener l : listeners) {
                // A failing listener is ignored so that the remaining listeners still run; the
                // list is then emptied so none runs twice.
                try {
                    l.destroy();
                } catch (Throwable e) {
                }
            }
            listeners.clear();
            System.gc();
        }
        super.onDestroy();
    }

    public void showMsg(String msg, long time, float x, float y, float w, float h, boolean dst, boolean isTransparent) {
        MyToastView toast = (MyToastView) findViewById(R.id.myToast);

        if (toast != null) {
            toast.showToast(msg, time, x, y, w, h, dst, isTransparent);
        }
    }

    public void showMsg(String msg, long time, float x, float y, boolean dst) {
        // Width is 80% of the display; for example, a display width of 1000 gives w = 800 and h =
        // 0.3498965 × 800 / 1.5 ≈ 186.6.
        float w = Level.DISPLAY_WIDTH * 0.8F;
        float h = 0.3498965f * w / 1.5F;
        showMsg(msg, time, x, y, w, h, dst, true);
    }

    public void showMsg(String msg, long time, float x, float y, float w, boolean dst) {
        float h = 0.3498965f * w;
        showMsg(msg, time, x, y, w, h, dst, true);
    }

    public void showMsg(String msg, long time, float w, boolean dst) {
        float h = 0.3498965f * w;
        // Centred horizontally, with three quarters of the leftover height above it; for example,
        // a display height of 1600 with h = 280 gives y = 990.
        float x = (Level.DISPLAY_WIDTH - w) / 2f;
        float y = (Level.DISPLAY_HEIGHT - h) * 3 / 4f;
        showMsg(msg, time, x, y, w, h, dst, true);
    }

    public void showMsg(String msg, long time, boolean dst) {
        // Places the toast at 10% of the width and two thirds of the height; the five-argument
        // overload then sizes it at 80% of the width.
        showMsg(msg, time, Level.DISPLAY_WIDTH * 0.1F, Level.DISPLAY_HEIGHT * 2F / 3F, dst);
    }

    @Override
    protected void onResume() {
        CONTEXT = this;
        intentStart = false;

        if (!(this instanceof LoadingActivity)) {
            SoundManager.getInstance(CONTEXT).playBgLoop(soundID, volume);
        }
        super.onResume();
        try {
            // Only on API level 8 or higher, and any exception is dropped. The game screen puts it
            // top-left, offset by twice the banner height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                if (!(this instanceof ZGameActivity)) {
                    PollFish.init(this, "YOUR_POLLFISH_API_KEY", Position.TOP_RIGHT, 5);
                } else
                    PollFish.init(this, "YOUR_POLLFISH_API_KEY", Position.TOP_LEFT, AdSize.BANNER.getHeight() * 2);
        } catch (Exception e) {
        }
    }

    public void setAddSize(int width, int height) {
        addSize = new Point(width, height);
    }

    public void showMemory() {

    }

    /**
     * The list is created on first use, and adding the same listener again has no effect.
     */
    public void addOnDestoyListener(OnDestoyListener l) {
        if (listeners == null) {
            listeners = new ArrayList<OnDestoyListener>();
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from these screens gets FLAG_ACTIVITY_NEW_TASK added.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
