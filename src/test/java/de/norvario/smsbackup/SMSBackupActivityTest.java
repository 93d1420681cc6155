package de.norvario.smsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import de.norvario.smsbackup.stubs.PhoneStart;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SMSBackupActivityTest {

    /**
     * Builds the external storage path sms/ plus the current date as yyyy_MM_dd, the folder the
     * status text names and the viewer opens.
     */
    static File todaysFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                "sms/" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()));
    }

    private static String page(String name) throws Exception {
        return Files.readString(new File(todaysFolder(), name).toPath());
    }

    @Test
    public void mainScreenShowsButtonsAndBackupFolder() {
        SMSBackupActivity activity = Robolectric.buildActivity(SMSBackupActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.btn_sms_html).isEnabled());
        assertFalse(activity.findViewById(R.id.btnBrowser).isEnabled());
        String status = ((TextView) activity.findViewById(R.id.txt_status)).getText().toString();
        // The folder path stands mid-sentence in the status, framed by a space before and " ."
        // after.
        assertTrue(status, status.contains(" " + todaysFolder() + " ."));
    }

    @Test
    public void aboutMenuItemShowsVersion() {
        SMSBackupActivity activity = Robolectric.buildActivity(SMSBackupActivity.class).setup().get();
        // Menu.FIRST is the id the About item is looked up by.
        MenuItem about = shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST);
        assertEquals("About", about.getTitle());
        activity.onOptionsItemSelected(about);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.endsWith("Version: 1.0"));
    }

    @Test
    public void backupWritesTheFourPagesOfToday() throws Exception {
        // The contact's name holds angle brackets to test escaping, the +49 number has no contact,
        // and the messages are loaded out of time order so the conversations page must sort them.
        PhoneStart.load(new StringReader("contact|0301234567|Bernd <Muster>\n"
                + "inbox|0301234567|2026-12-02 18:30|third & last\n"
                + "inbox|+491701234567|2026-12-01 09:00|<b>hi</b>\n"
                + "sent|0301234567|2026-12-02 18:20|second\n"
                + "inbox|0301234567|2026-12-02 18:10|first\n"));
        SMSBackupActivity activity = Robolectric.buildActivity(SMSBackupActivity.class).setup().get();

        String status = PhoneStart.backup(activity);

        assertTrue(status, status.startsWith("Finished."));
        assertTrue(activity.findViewById(R.id.btn_sms_html).isEnabled());
        assertTrue(activity.findViewById(R.id.btnBrowser).isEnabled());
        String inbox = page("inbox.html");
        // Dates print as dd.MM.yyyy - HH:mm, and both the contact name and the body are
        // HTML-escaped.
        assertTrue(inbox, inbox.contains("<h3>From: Bernd &lt;Muster&gt; (0301234567) &ndash; Date: 02.12.2026 - 18:30</h3><p>third &amp; last</p>"));
        // A number without a contact shows the literal name null.
        assertTrue(inbox, inbox.contains("From: null (+491701234567)"));
        assertTrue(inbox, inbox.contains("<p>&lt;b&gt;hi&lt;/b&gt;</p>"));
        assertTrue(page("sent.html").contains("<h3>To: Bernd &lt;Muster&gt; (0301234567)"));
        String conversations = page("conversations.html");
        // The whole page must match, so the leading and trailing .* are needed; since . skips line
        // breaks, the page must hold none. The thread must list 18:10, 18:20 and 18:30 in that
        // order, received and sent messages interleaved.
        assertTrue(conversations, conversations.matches(".*Conversation with Bernd &lt;Muster&gt; \\(0301234567\\)</h3>"
                + "<div class=\"received_thread\"><h4>Received &ndash; Date: 02.12.2026 - 18:10</h4><p>first</p></div>"
                + "<div class=\"sent\"><h4>Sent &ndash; Date: 02.12.2026 - 18:20</h4><p>second</p></div>"
                + "<div class=\"received_thread\">.*<p>third &amp; last</p></div>.*"));
        assertTrue(conversations, conversations.contains("Conversation with null (+491701234567)"));
        // The index ends with the three links in this fixed order.
        assertTrue(page("index.html").endsWith("<a href=\"inbox.html\"><div class=\"received\">Inbox</div></a>"
                + "<a href=\"sent.html\"><div class=\"received\">Sent</div></a>"
                + "<a href=\"conversations.html\"><div class=\"received\">Conversations</div></a></body></html>"));
    }

    @Test
    public void emptyInboxWritesNoConversationsAndFreesTheButton() throws Exception {
        // Only a sent message, so the inbox query returns no rows.
        PhoneStart.load(new StringReader("sent|0301234567|2026-12-02 18:20|only sent\n"));
        SMSBackupActivity activity = Robolectric.buildActivity(SMSBackupActivity.class).setup().get();

        assertTrue(PhoneStart.backup(activity).startsWith("Finished."));

        assertTrue(page("sent.html").contains("only sent"));
        // With an empty inbox no inbox, conversations or index page is written, yet the run still
        // reports Finished.
        assertFalse(new File(todaysFolder(), "inbox.html").exists());
        assertFalse(new File(todaysFolder(), "conversations.html").exists());
        assertFalse(new File(todaysFolder(), "index.html").exists());
        assertTrue(activity.findViewById(R.id.btn_sms_html).isEnabled());
    }

    @Test
    public void secondRunAfterTheInboxWasEmptiedFinishes() throws Exception {
        PhoneStart.load(new StringReader("sent|0301234567|2026-12-02 18:20|second\n"
                + "inbox|+491701234567|2026-12-01 09:00|hi\n"));
        SMSBackupActivity activity = Robolectric.buildActivity(SMSBackupActivity.class).setup().get();
        assertTrue(PhoneStart.backup(activity).startsWith("Finished."));

        // Reloads the providers with just the sent message, so the second run sees an empty inbox
        // while today's folder still holds the first run's pages.
        PhoneStart.load(new StringReader("sent|0301234567|2026-12-02 18:20|second\n"));
        String status = PhoneStart.backup(activity);

        assertTrue(status, status.startsWith("Finished."));
        assertTrue(activity.findViewById(R.id.btn_sms_html).isEnabled());
    }

    @Test
    public void failedWritesAreReportedAndFreeTheButton() throws Exception {
        // A 20000-character body makes the inbox write large enough to hit the full-device error
        // partway through the page.
        PhoneStart.load(new StringReader("inbox|0301234567|2026-12-02 18:10|" + "x".repeat(20000) + "\n"));
        // Storage that cannot be written: a file stands where the sms folder belongs.
        File sms = todaysFolder().getParentFile();
        sms.getParentFile().mkdirs();
        // With a plain file named sms, today's folder cannot be created beneath it.
        assertTrue(sms.createNewFile());
        SMSBackupActivity activity = Robolectric.buildActivity(SMSBackupActivity.class).setup().get();

        String status = PhoneStart.backup(activity);

        // The error is appended to the status after a newline.
        assertTrue(status, status.endsWith("\nError: the backup could not be written. Is the storage mounted and not full?"));
        assertTrue(activity.findViewById(R.id.btn_sms_html).isEnabled());
        // A failed run leaves the browser button disabled.
        assertFalse(activity.findViewById(R.id.btnBrowser).isEnabled());

        // Full storage: writing the long message fails in the middle of the inbox page.
        assertTrue(sms.delete() && todaysFolder().mkdirs());
        // Every write to /dev/full fails for lack of space, so this needs a system that provides
        // that device.
        Files.createSymbolicLink(new File(todaysFolder(), "inbox.html").toPath(), Paths.get("/dev/full"));

        status = PhoneStart.backup(activity);

        assertTrue(status, status.endsWith("\nError: the backup could not be written. Is the storage mounted and not full?"));
        // A failed page stops the run before the index is written.
        assertFalse(new File(todaysFolder(), "index.html").exists());
        assertTrue(activity.findViewById(R.id.btn_sms_html).isEnabled());
    }
}
