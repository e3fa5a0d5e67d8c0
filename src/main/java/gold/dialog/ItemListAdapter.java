/*
 * Adapts the item dialog's offers to list rows, inflating the gold_item layout only when no
 * recycled view is passed in. The rows show the title and description of each ItemInfo.
 */
package gold.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the items that the item dialog offers: title and description.
 */
public class ItemListAdapter extends BaseAdapter {

	/**
	 * Only title and description reach the row. price and itemId stay available through getItem.
	 */
	public static class ItemInfo {
		public final String title;
		public final String description;
		public final int price;
		public final String itemId;

		public ItemInfo(String title, String description, int price, String itemId) {
			this.title = title;
			this.description = description;
			this.price = price;
			this.itemId = itemId;
		}
	}

	private final Context context;
	/**
	 * Starts empty, so getCount returns 0 before setData. setData swaps in the given list without
	 * copying it and without notifying, so a shown list updates only after notifyDataSetChanged; a
	 * null list makes getCount throw.
	 */
	private List<ItemInfo> items = new ArrayList<ItemInfo>();

	public ItemListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<ItemInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ItemInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.gold_item, parent, false);
		}
		// Both texts are set on every call because a recycled row still shows another item's
		// values.
		ItemInfo item = items.get(position);
		((TextView) view.findViewById(R.id.itemTitle)).setText(item.title);
		((TextView) view.findViewById(R.id.itemDescription)).setText(item.description);
		return view;
	}
}
