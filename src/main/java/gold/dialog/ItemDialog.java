/*
 * Shows a full-screen dialog holding a list of items and reports the chosen item's id to a
 * listener. The constructor builds the adapter, so data can be supplied at any time. onCreate
 * inflates the layout, wires the list and the close and cancel buttons, and stretches the window
 * to fill the screen. Selecting a row can close the dialog and then calls the listener.
 */
package gold.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

public class ItemDialog extends Dialog {

	public interface OnItemSelectedListener {
		void itemSelected(String itemId);
	}

	View rootLayout;
	ItemListAdapter itemListAdapter;
	boolean useBackground = false;
	boolean dismissOnSelect;

	Handler mHandler = new Handler();
	private OnItemSelectedListener mListener;

	public ItemDialog(Context context, OnItemSelectedListener listener, boolean dismissOnSelect) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setCancelable(true);
		mListener = listener;
		this.dismissOnSelect = dismissOnSelect;
		// The adapter is created here rather than in onCreate, so setItemInfoList works before the
		// dialog is first shown.
		itemListAdapter = new ItemListAdapter(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gold_dialog);

		rootLayout = findViewById(R.id.rootLayout);

		findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ListView itemList = (ListView) findViewById(R.id.appsList);
		itemList.setAdapter(itemListAdapter);
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The item is read before any dismissal, and when dismissOnSelect is set the
				// dialog is dismissed before the listener is notified of the id.
				ItemListAdapter.ItemInfo item = itemListAdapter.getItem(position);
				if (dismissOnSelect)
					dismiss();
				mListener.itemSelected(item.itemId);
			}
		});

		// The window size is forced after setContentView, so the dialog covers the whole screen
		// instead of wrapping its content.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
		getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dialog_bkg));
		initComponents();

		this.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	private void initComponents() {
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * May be called before or after show() has run onCreate.
	 */
	public void setItemInfoList(List<ItemListAdapter.ItemInfo> itemInfoList) {
		// This replaces the adapter's data, and the notification refreshes the ListView once
		// onCreate has attached the adapter.
		itemListAdapter.setData(itemInfoList);
		itemListAdapter.notifyDataSetChanged();
	}

}
