/*
 * Contract for redrawable views with a blinking flag, plus an empty abstract Handler-and-Runnable
 * base.
 */
package com.soltatro;

import android.os.Handler;

public interface Blinkable {

  void invalidate();

  public abstract boolean getBlinking();

  void setBlinking(boolean hasBlinked);

  static abstract class MyHandler extends Handler implements Runnable {

  }

}
