/*
 * Builds the free-upgrade offer dialog on top of ItemDialog. prepareDialog fills the list of
 * offers with titles, descriptions, prices and item ids. The selection listener maps the chosen
 * item id to a product with the same id and price and opens the reward page for it. When no reward
 * page was supplied, any selection only shows a toast.
 */
package com.soltatro;

import android.content.Context;
import android.widget.Toast;

import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.Product;

import gold.dialog.ItemDialog;
import gold.dialog.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoldItemDialog extends ItemDialog {

	public GoldItemDialog(final Context context, final GetJarPage rewardPage) {
		super(
				context,
				new gold.dialog.ItemDialog.OnItemSelectedListener() {
					
					public void itemSelected(String itemId) {
						// A null page comes from failed rewards setup in the calling activity. Ids
						// are matched as strings, so an unknown id does nothing.
						if(rewardPage != null) {
							if("REMOVE_ADS".equals(itemId)) {
								// The prices here must match those in prepareDialog, for example
								// 30 for HINTS_PACKAGE1 in both places.
								rewardPage.setProduct(new Product(itemId, "No more ADS", "Remove all ads", 100));
								rewardPage.showPage();
							} else if("HINTS_PACKAGE1".equals(itemId)) {
								rewardPage.setProduct(new Product(itemId, "Hint Pack Mini", "10 hints", 30));
								rewardPage.showPage();
							} else if("HINTS_PACKAGE2".equals(itemId)) {
								rewardPage.setProduct(new Product(itemId, "Hint Pack Normal", "30 hints", 50));
								rewardPage.showPage();
							} else if("HINTS_PACKAGE3".equals(itemId)) {
								rewardPage.setProduct(new Product(itemId, "Hint Pack Extra", "100 hints", 100));
								rewardPage.showPage();
							}
						} else {
							Toast.makeText(context,
									"Currently this option is unavailable, please try later", Toast.LENGTH_LONG).show();
						}
					}
				}, true);
	}
	
	/**
	 * Rebuilds the list on every call, so the remove-ads offer disappears once that setting is on.
	 * The list always holds the three hint packs, for three or four items in all.
	 */
	public void prepareDialog() {
			List<ItemListAdapter.ItemInfo> items = new ArrayList<ItemListAdapter.ItemInfo>();
			
            if(!SettingsService.i().isRemoveAds()) {
                    items.add(new ItemListAdapter.ItemInfo("No more Ads", "Remove all ads from the game for FREE", 100, "REMOVE_ADS"));
            }

            items.add(new ItemListAdapter.ItemInfo("Hint pack Mini", "Get 10 hints - FREE", 30, "HINTS_PACKAGE1"));
            items.add(new ItemListAdapter.ItemInfo("Hint pack Normal", "Get 30 hints - FREE", 50, "HINTS_PACKAGE2"));
            items.add(new ItemListAdapter.ItemInfo("Hint pack Extra", "Get 100 hints - FREE", 100, "HINTS_PACKAGE3"));
            
            // Replaces whatever list the dialog showed before.
            setItemInfoList(items);
	}

}
