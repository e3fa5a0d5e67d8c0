/*
 * Robolectric tests of the quit dialog against a local promo server that acts as the HTTP proxy.
 * Before each test the server gets a base64-encoded version and app list plus PNG icons. Each test
 * opens the main menu, presses Back and waits for the background fetch. They check the dialog
 * text, the listed app and its store link, and the No and Yes buttons. They also cover the server
 * being down, reuse of the stored list while the version stays the same, and the pick when every
 * entry's last number is zero.
 */
package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cysarel.AppListAdapter;
import com.cysarel.ExitDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

	private final PromoServer server = new PromoServer();
	private int port;

	@Before
	public void startServer() throws Exception {
		// Clears the known app, the stored lists and the initializing flag, so each test's dialog
		// fetches afresh.
		Game.reset();
		port = server.start();
		server.useAsProxy();
		// One entry of comma-separated fields: name, package id, icon file and a number; entries
		// are split by '|'.
		serve("1", "Blocks,com.example.blocks,blocks.png,3");
		// Any valid PNG serves for both icons; an 8 by 8 blank bitmap keeps the bodies small.
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.put("blocks.png", png.toByteArray());
		server.put("stars.png", png.toByteArray());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void serve(String version, String apps) {
		// DEFAULT inserts line breaks in long output, which Android's DEFAULT decoding skips.
		server.put("version.txt", Base64.encode(version.getBytes(), Base64.DEFAULT));
		server.put("apps.txt", Base64.encode(apps.getBytes(), Base64.DEFAULT));
	}

	/** Opens the menu, presses Back and waits for the promoted app. */
	private ExitDialog pressBack(FirstActivity menu) throws Exception {
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
		// Polls the flag up to 500 times every 10 ms, at most 5 s, for the fetch thread to end.
		// Idling the main looper afterwards runs the showApp it posted.
		for (int i = 0; i < 500 && ExitDialog.initializing; i++) {
			Thread.sleep(10);
		}
		Game.idle(100);
		return dialog;
	}

	private static String shownApp(ExitDialog dialog) {
		ListView apps = dialog.findViewById(R.id.appsList);
		// Null when nothing is listed, otherwise the first row's name, since the dialog holds at
		// most one app.
		return apps.getAdapter().getCount() == 0 ? null
				: ((AppListAdapter.AppInfo) apps.getAdapter().getItem(0)).name;
	}

	@Test
	public void backAsksAndShowsThePromotedApp() throws Exception {
		FirstActivity menu = Game.start(FirstActivity.class, new Intent());
		ExitDialog dialog = pressBack(menu);
		assertTrue(dialog.isShowing());
		assertEquals(menu.getString(R.string.DO_YOU_WANT_TO_QUIT),
				((TextView) dialog.findViewById(R.id.dialogText)).getText().toString());
		assertEquals("Blocks", shownApp(dialog));

		ListView apps = dialog.findViewById(R.id.appsList);
		shadowOf(apps).performItemClick(0);
		Intent store = shadowOf(menu.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.example.blocks", store.getDataString());

		dialog.findViewById(R.id.btnNo).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());

		pressBack(menu).findViewById(R.id.btnYes).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void withTheServerDownTheDialogStillAsks() throws Exception {
		// With the server stopped, requests reach a closed port and the fetch fails. The dialog
		// must still open with an empty list and quit on Yes.
		server.stop();
		// The host names still lead to this machine, where nothing answers now.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		FirstActivity menu = Game.start(FirstActivity.class, new Intent());
		ExitDialog dialog = pressBack(menu);
		assertTrue(dialog.isShowing());
		assertEquals(null, shownApp(dialog));
		dialog.findViewById(R.id.btnYes).performClick();
		assertTrue(menu.isFinishing());
		// Restarted so that stopServer in @After has a running server to stop.
		server.start();
	}

	@Test
	public void cachedListServesWhileTheVersionIsUnchanged() throws Exception {
		assertEquals("Blocks", shownApp(pressBack(Game.start(FirstActivity.class, new Intent()))));

		// A new start of the app with the same list version: the cached list is used.
		serve("1", "Stars,com.example.stars,stars.png,3");
		Game.reset();
		assertEquals("Blocks", shownApp(pressBack(Game.start(FirstActivity.class, new Intent()))));

		// A new version number makes the fetch download the list again, so the new app shows.
		serve("2", "Stars,com.example.stars,stars.png,3");
		Game.reset();
		assertEquals("Stars", shownApp(pressBack(Game.start(FirstActivity.class, new Intent()))));
	}

	@Test
	public void aListWithNoPositiveWeightStillShowsAnApp() throws Exception {
		// Both entries end in 0. The dialog still shows one app, and the test expects the last
		// one.
		serve("1", "Blocks,com.example.blocks,blocks.png,0|Stars,com.example.stars,stars.png,0");
		assertEquals("Stars", shownApp(pressBack(Game.start(FirstActivity.class, new Intent()))));
	}
}
