/*
 * Asks the user whether to quit, and lists at most one promoted app, whose store page opens on a
 * tap. The constructor starts a background fetch through WebAppListBuilder.init only when no app
 * is known and the static initializing flag shows no fetch running. The fetch result is posted
 * back to the UI thread through the handler. onCreate wires the buttons and the list and shows any
 * app already known. showApp fills the shared apps list from whichever path delivers first.
 */
package com.cysarel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Asks before the app quits, and shows one app that the promo server promotes; a tap on it opens
 * its store page. The promoted app is fetched once, off the UI thread.
 */
public class ExitDialog extends Dialog {

	public interface ExitDialogListener {
		void onYesClicked();

		void onNoClicked();
	}

	/** True while WebAppListBuilder.init runs; it clears the flag when it is done. */
	public static volatile boolean initializing;

	private final ExitDialogListener listener;
	private final String packageName;
	/**
	 * Bound to the looper of the thread that builds the dialog, so posted results run there.
	 */
	private final Handler handler = new Handler();
	private final ArrayList<AppListAdapter.AppInfo> apps = new ArrayList<AppListAdapter.AppInfo>();
	private AppListAdapter adapter;

	public ExitDialog(Context context, ExitDialogListener listener, String packageName) {
		super(context);
		this.listener = listener;
		this.packageName = packageName;
		setCancelable(true);
		Persistency.init(context.getApplicationContext());
		// Setting the flag before the thread starts keeps a second dialog built meanwhile from
		// starting another fetch.
		if (!initializing && WebAppListBuilder.getAppInfo() == null) {
			initializing = true;
			new Thread() {
				@Override
				public void run() {
					AppListAdapter.AppInfo info = null;
					try {
						info = WebAppListBuilder.init();
					} catch (Exception e) {
					}
					// A fetch that throws leaves info null, and showApp ignores null, so the
					// dialog simply lists nothing.
					final AppListAdapter.AppInfo app = info;
					// If onCreate has not run yet, adapter is still null. The app then waits in
					// the list until onCreate builds the adapter over it.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showApp(app);
						}
					});
				}
			}.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		((TextView) findViewById(R.id.dialogText)).setText(R.string.DO_YOU_WANT_TO_QUIT);
		findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onYesClicked();
			}
		});
		// The No button and the close icon share this listener, so both dismiss and report No.
		View.OnClickListener no = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onNoClicked();
			}
		};
		findViewById(R.id.btnNo).setOnClickListener(no);
		findViewById(R.id.imageViewClose).setOnClickListener(no);

		ListView list = (ListView) findViewById(R.id.appsList);
		adapter = new AppListAdapter(getContext(), apps);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent store = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + apps.get(position).id));
				// NEW_TASK lets the store page start from a context that is not an activity.
				store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(store);
			}
		});
		// Shows an app fetched earlier by this dialog or a previous one; null when the fetch is
		// still running or failed.
		showApp(WebAppListBuilder.getAppInfo());
	}

	/** Shows the promoted app, unless there is none or it is this app itself. */
	private void showApp(AppListAdapter.AppInfo app) {
		// The isEmpty check keeps the list to one entry when both onCreate and the posted result
		// deliver the same app.
		if (app != null && !app.id.equals(packageName) && apps.isEmpty()) {
			apps.add(app);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
