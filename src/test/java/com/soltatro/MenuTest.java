/*
 * Tests the main menu screen: its buttons, the rate button, the gold item dialog that opens at
 * start, and how purchase results change the saved settings. Before each test, Game.reset runs and
 * then a fresh FirstActivity starts, so each test sees the dialog that this start opens. Purchase
 * results go straight into the ResultReceiver that the menu gave its GetJar context. The last test
 * restarts the menu to show that a saved purchase changes the next offer.
 */
package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.ListView;

import com.getjar.sdk.response.PurchaseSucceededResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import gold.dialog.ItemListAdapter;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private FirstActivity menu;

	/**
	 * Game.reset runs before the menu starts, so the settings read in every test begin from the
	 * same point.
	 */
	@Before
	public void startMenu() {
		Game.reset();
		menu = Game.start(FirstActivity.class, new Intent());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		menu.findViewById(R.id.start_game).performClick();
		// getNextStartedActivity takes each started intent off the queue in order, so each click
		// is matched with the intent it started and not an earlier one.
		assertEquals(EpisodeActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.howto).performClick();
		assertEquals(HowToActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btnSettings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateButtonSharesOrOpensTheStore() {
		MySmallButton rate = menu.findViewById(R.id.btnRate);
		// The button's public showShare flag chooses between the store link and the share chooser,
		// so the test sets it directly to reach each branch.
		rate.showShare = false;
		rate.performClick();
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.soltatro", store.getDataString());
		assertTrue(SettingsService.i().isRated());

		rate.showShare = true;
		rate.performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser intent carries the real share intent in EXTRA_INTENT, and that inner intent
		// holds the text with the store id.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.soltatro"));
		assertTrue(SettingsService.i().isShared());
	}

	@Test
	public void freeHintsOfferOpensAtStartAndAnswersUnpaid() {
		// No button was clicked, so the latest dialog is the offer that starting the menu opened.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof GoldItemDialog);
		assertTrue(offer.isShowing());
		ListView items = offer.findViewById(R.id.appsList);
		// While ads are not removed, the list holds four items and REMOVE_ADS comes first.
		assertEquals(4, items.getAdapter().getCount());
		assertEquals("REMOVE_ADS", ((ItemListAdapter.ItemInfo) items.getAdapter().getItem(0)).itemId);

		int hints = SettingsService.i().getHintCount();
		// Item 1 goes through GetJarPage.showPage, which answers with UNPAID and a bundle that
		// holds only "productId" and no purchase. So the dialog closes, the hint count stays the
		// same and ads stay on.
		shadowOf(items).performItemClick(1);
		Game.idle(100);
		assertFalse(offer.isShowing());
		assertEquals(hints, SettingsService.i().getHintCount());
		assertFalse(SettingsService.i().isRemoveAds());

		menu.findViewById(R.id.btnFreeHints).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void purchaseResultGrantsHintsOrRemovesAds() {
		// The receiver is read by reflection from the menu's GetJar context. This lets the test
		// send purchase results to the menu's handler without opening any page.
		ResultReceiver receiver = ReflectionHelpers.getField(menu.mGjContext, "receiver");
		int hints = SettingsService.i().getHintCount();
		// A result carries its purchase as a PurchaseSucceededResponse stored under the "response"
		// key. The test expects HINTS_PACKAGE2 to add 30 hints and to show an alert.
		receiver.send(0, paid("HINTS_PACKAGE2"));
		Game.idle(100);
		assertEquals(hints + 30, SettingsService.i().getHintCount());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		receiver.send(0, paid("REMOVE_ADS"));
		Game.idle(100);
		assertTrue(SettingsService.i().isRemoveAds());
		// The next start of the menu offers no remove-ads item.
		FirstActivity again = Game.start(FirstActivity.class, new Intent());
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.appsList);
		// With ads removed the list loses its REMOVE_ADS entry, so four items become three and
		// HINTS_PACKAGE1 moves to the front.
		assertEquals(3, items.getAdapter().getCount());
		assertEquals("HINTS_PACKAGE1", ((ItemListAdapter.ItemInfo) items.getAdapter().getItem(0)).itemId);
		assertNotNull(again);
	}

	/**
	 * Builds a purchase result the way the menu's receiver reads it: one serializable
	 * PurchaseSucceededResponse under the "response" key.
	 */
	private static Bundle paid(String productId) {
		Bundle b = new Bundle();
		b.putSerializable("response", new PurchaseSucceededResponse(productId));
		return b;
	}
}
