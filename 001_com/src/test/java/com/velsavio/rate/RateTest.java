/*
 * Checks the rate popup helper: dialogs built from a button list, the events each show and close
 * sends to the engine, store-page links, the in-app review fallback and saving strings and maps in
 * shared preferences. Engine calls are read through NewsfeedTest.told(), and a Play Store is
 * simulated by registering a market: handler with CustomActivityTest.installHandler. Each test
 * gets a fresh Velsavio activity and MessageBox.
 */
package com.velsavio.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ComponentName;
import android.os.Build;
import android.view.KeyEvent;

import com.simple.customactivity.CustomActivityTest;
import com.velsavio.framework.Velsavio;
import com.velsavio.newsfeed.NewsfeedTest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RateTest {
    private Velsavio activity;
    private MessageBox box;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Velsavio.class).setup().get();
        box = new MessageBox();
    }

    /**
     * Skips entries an earlier step already checked, since the log is cumulative within the test.
     */
    private static List<String> told(int from) {
        List<String> calls = NewsfeedTest.told();
        return calls.subList(from, calls.size());
    }

    /**
     * Idles the main looper first so posted work has run, then takes the next started activity, or
     * null if none.
     */
    private Intent opened() {
        NewsfeedTest.told();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void playStore() {
        // With this handler market: links resolve to the store package; without it the box falls
        // back to a web address.
        CustomActivityTest.installHandler(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"), "market");
    }

    @Test
    public void messageBoxShowsButtonsAndReportsPresses() {
        // Not cancelable, so the back key leaves it open; the positive click reports the id 7, the
        // 1, and -1, the value of BUTTON_POSITIVE.
        box.showMessageBox(7L, 1, "Rate us", "Enjoying it?", false, new String[] {"Rate", "Later"});
        NewsfeedTest.told();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying it?", shadowOf(dialog).getMessage());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("[ratePopupWillAppear 7, ratePopupDidAppear 7, ratePopupWillDisappear 7, handleButtonPressNative 7 1 -1]",
                told(0).toString());

        // The box reuses its dialog; being cancelable, back now closes it and both disappear
        // events follow, at indices 4 to 7.
        box.showMessageBox(8L, 1, "Other", "Other", true, new String[] {"A"});
        NewsfeedTest.told();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals("[ratePopupWillAppear 8, ratePopupDidAppear 8, ratePopupWillDisappear 8, ratePopupDidDisappear 8]",
                told(4).toString());

        // Of the four labels, the first goes to positive, the third to neutral and the last to
        // negative.
        box.showMessageBox(9L, 2, "Four", "Four", true, new String[] {"A", "B", "C", "D"});
        NewsfeedTest.told();
        AlertDialog four = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A", four.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("D", four.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("C", four.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // hideMessageBox sends both disappear events while closeMessageBox sends only
        // WillDisappear; told(10) skips the eight earlier entries and the two appear events for 9.
        box.hideMessageBox(2);
        box.closeMessageBox(3);
        assertEquals("[ratePopupWillDisappear 9, ratePopupDidDisappear 9, ratePopupWillDisappear 9]", told(10).toString());
        assertFalse(four.isShowing());
    }

    @Test
    public void marketPageOpensThePlayStoreOrTheBrowser() {
        box.openAppMarketPage("com.alterix.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.alterix.game", opened().getDataString());
        playStore();
        box.openAppMarketPage("com.alterix.game");
        Intent store = opened();
        assertEquals("market://details?id=com.alterix.game&hl=en", store.getDataString());
        assertEquals("com.android.vending", store.getComponent().getPackageName());

        // Build.MANUFACTURER is a shared static, so the finally block puts back Robolectric's
        // default even when the assertion fails.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        try {
            box.openAppMarketPage("com.alterix.game");
            // For this manufacturer the link goes to a different web store.
            assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.alterix.game", opened().getDataString());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "robolectric");
        }
    }

    @Test
    public void inAppReviewFallsBackToTheStorePage() throws Exception {
        // With no store installed, the in-app review falls back to the web page.
        box.openInAppRateDialog("com.alterix.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.alterix.game", opened().getDataString());
        // A Play Store whose review service can't be reached: the request fails.
        playStore();
        // The store is present but its review service can't be bound; canOpenInAppReviewDialog
        // still returns true, so the failure shows only when the request is made.
        shadowOf(activity.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        assertTrue(MessageBox.canOpenInAppReviewDialog("com.alterix.game"));
        box.openInAppRateDialog("com.alterix.game");
        Intent store = null;
        // The failure arrives asynchronously, so the started activity is polled for up to about
        // five seconds.
        for (int i = 0; i < 500 && store == null; i++) {
            store = opened();
            Thread.sleep(10);
        }
        assertEquals("market://details?id=com.alterix.game&hl=en", store.getDataString());
    }

    @Test
    public void dataHelperSavesStringsAndMaps() {
        assertTrue(DataHelper.saveStringInSharedPreferences("rated", "yes"));
        assertEquals("yes", DataHelper.readStringFromSharedPreferences("rated"));
        // An empty key or value is refused and reported as false; an unknown key reads back as "".
        assertFalse(DataHelper.saveStringInSharedPreferences("", "yes"));
        assertFalse(DataHelper.saveStringInSharedPreferences("rated", ""));
        assertEquals("", DataHelper.readStringFromSharedPreferences("unknown"));

        Map<String, Integer> launches = new HashMap<String, Integer>();
        // An empty map is not saved; a filled one is stored as a JSON object string and reads back
        // equal.
        assertFalse(DataHelper.saveMapInSharedPreferences("launches", launches));
        launches.put("a", 3);
        launches.put("b", 5);
        assertTrue(DataHelper.saveMapInSharedPreferences("launches", launches));
        assertEquals("{\"a\":3,\"b\":5}", DataHelper.readStringFromSharedPreferences("launches"));
        assertEquals(launches, DataHelper.readMapFromSharedPreferences("launches"));
        DataHelper.saveStringInSharedPreferences("broken", "{not json");
        // Unparseable JSON reads back as an empty map instead of throwing.
        assertTrue(DataHelper.readMapFromSharedPreferences("broken").isEmpty());
        // Called only to show that printing a map doesn't throw.
        DataHelper.printMap(launches);
    }
}
