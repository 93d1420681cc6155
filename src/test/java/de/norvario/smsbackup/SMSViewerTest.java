/*
 * Checks that the browser button starts SMSViewer, which loads today's index.html from a file URL,
 * and that the back key first steps back through the WebView's history and, once none is left,
 * finishes the viewer. The backup runs first through PhoneStart so the index exists.
 */
package de.norvario.smsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.norvario.smsbackup.stubs.PhoneStart;

import java.io.File;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMSViewerTest {

    @Test
    public void showInBrowserOpensTodaysIndexAndBackStepsThroughPages() throws Exception {
        PhoneStart.load(new StringReader("inbox|0301234567|2026-12-02 18:10|in\nsent|0301234567|2026-12-02 18:20|out\n"));
        SMSBackupActivity activity = Robolectric.buildActivity(SMSBackupActivity.class).setup().get();
        PhoneStart.backup(activity);

        activity.findViewById(R.id.btnBrowser).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SMSViewer.class.getName(), started.getComponent().getClassName());
        SMSViewer viewer = Robolectric.buildActivity(SMSViewer.class, started).setup().get();
        // The WebView is the only child of the activity's content view.
        WebView page = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        File index = new File(SMSBackupActivityTest.todaysFolder(), "index.html");
        assertTrue(index.exists());
        assertEquals("file://" + index, shadowOf(page).getLastLoadedUrl());

        // Robolectric's WebView keeps no history of its own: record the page and a followed link.
        shadowOf(page).pushEntryToHistory("file://" + index);
        shadowOf(page).pushEntryToHistory("file://" + index.getParent() + "/inbox.html");
        // With a page to go back to, the back key is consumed and goBack runs once, returning to
        // the index.
        assertTrue(viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("file://" + index, page.getUrl());
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // Now the index has no earlier entry, so back falls through to the default handling:
        // goBack is not called again and the viewer finishes.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(viewer.isFinishing());
    }
}
