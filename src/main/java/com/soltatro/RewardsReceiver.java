/*
 * Handles purchase results from the getjar SDK. Each successful purchase response in the result
 * bundle is matched by product ID to an ad-removal flag or a hint grant in the settings service,
 * and the listener is then told the product ID.
 */
package com.soltatro;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.getjar.sdk.response.PurchaseSucceededResponse;

/**
 * Receives purchase results and grants the purchased items.
 */
public class RewardsReceiver extends ResultReceiver {


	private ItemPurchaseListener itemPurchaseListener;
	
	Context context;
	
	public RewardsReceiver(Handler handler, Context context, ItemPurchaseListener itemPurchaseListener) {
		super(handler);
		this.context = context;
		this.itemPurchaseListener = itemPurchaseListener;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// The result code is not checked; every bundle value is inspected and anything other than
		// a purchase success is skipped.
		for (String key : resultData.keySet()) {
			Object value = resultData.get(key);

			if (value instanceof PurchaseSucceededResponse) {
				PurchaseSucceededResponse response = (PurchaseSucceededResponse) value;
				String productId = response.getProductId();

				if ("REMOVE_ADS".equals(productId)) {
					SettingsService.i().setRemoveAds(true);
				} else if ("HINTS_PACKAGE1".equals(productId)) {
					SettingsService.i().addHintsFromRewards(10);
				} else if ("HINTS_PACKAGE2".equals(productId)) {
					SettingsService.i().addHintsFromRewards(30);
				} else if ("HINTS_PACKAGE3".equals(productId)) {
					SettingsService.i().addHintsFromRewards(100);
				}
				// Unknown product IDs grant nothing but still reach the listener.
				itemPurchaseListener.onItemPurchase(productId);

			}
		}
	}
	
	public interface ItemPurchaseListener {
		void onItemPurchase(String productId);
	}

}
