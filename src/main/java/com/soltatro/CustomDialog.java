/*
 * Yes/No dialog that shows a given text and reports the chosen button through an optional
 * listener. While it is showing, a handler shakes the default button, first after one second and
 * then every five seconds. Each way of closing it (Yes, No, or cancel) removes that pending
 * callback so the shaking stops with the dialog.
 */
package com.soltatro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialog extends Dialog {

  public enum DEFAULT_BUTTON {
    YES,
    NO
  }

  private CustomDialogListener mListener;
  Handler mHandler = new Handler();
  private DEFAULT_BUTTON mDefaultButton;

  public interface CustomDialogListener {
    void onYesClicked();

    void onNoClicked();
  }

  private String text;

  /**
   * The text is only stored here; it is written into the view in onCreate, once setContentView has
   * created the TextView.
   */
  public CustomDialog(Context context, String text, CustomDialogListener listener, DEFAULT_BUTTON defaultButton) {
    super(context);

    setTitle(null);
    setCancelable(true);

    this.text = text;
    mListener = listener;
    mDefaultButton = defaultButton;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.custom_dialog);

    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(params);
    getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_bkg);

    initComponents();
  }

  /**
   * Yes notifies the listener before dismissing, while No dismisses first and then notifies; both
   * work when the listener is null.
   */
  private void initComponents() {
    findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onYesClicked();
        }
        mHandler.removeCallbacks(animateDefaultButton);
        dismiss();
      }
    });

    findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mHandler.removeCallbacks(animateDefaultButton);
        dismiss();
        if (mListener != null) {
          mListener.onNoClicked();
        }
      }
    });

    setText(text);

    // The first shake comes one second after the views exist; from then on the runnable
    // reschedules itself.
    mHandler.postDelayed(animateDefaultButton, 1000);
  }

  @Override
  public void cancel() {
    // Back or a touch outside closes the dialog too, and ends the shaking as Yes and No do.
    mHandler.removeCallbacks(animateDefaultButton);
    super.cancel();
  }

  protected void setText(String text) {
    TextView tv = ((TextView) findViewById(R.id.dialogText));
    tv.setTypeface(Utils.getC1Font());
    tv.setText(text);
  }

  // Shakes the default button every few seconds
  private Runnable animateDefaultButton = new Runnable() {
    @Override
    public void run() {
      // Picks btnYes when the default is YES, otherwise btnNo; mDefaultButton must be set, since
      // equals is called on it.
      Button b = (Button) (mDefaultButton.equals(DEFAULT_BUTTON.YES) ? findViewById(R.id.btnYes) : findViewById(R.id.btnNo));
      b.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
      // Reposts itself, so the shake repeats every 5 seconds while the dialog is shown.
      mHandler.postDelayed(this, 5000);
    }
  };

}
