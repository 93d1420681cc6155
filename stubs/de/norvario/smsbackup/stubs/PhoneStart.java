/*
 * The start: runs the app under Robolectric as a phone would. It fills the stand-in providers from
 * the text file named by -Dsms.file, keeps external storage in target/sdcard, taps the start
 * button, waits for the backup and prints the status and the pages; then taps "show in browser"
 * and prints the page SMSViewer loaded, and opens About and prints its message. The README's start
 * command runs it; the test run does not.
 */
package de.norvario.smsbackup.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.PhoneLookup;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.norvario.smsbackup.R;
import de.norvario.smsbackup.SMSBackupActivity;
import de.norvario.smsbackup.SMSViewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "sdcard").toAbsolutePath());
        try (Reader in = new FileReader(System.getProperty("sms.file"))) {
            load(in);
        }
        SMSBackupActivity activity = Robolectric.buildActivity(SMSBackupActivity.class).setup().get();
        System.out.println(backup(activity) + "\n");
        File folder = new File(((TextView) activity.findViewById(R.id.txt_status)).getText().toString().split("\n")[2]);
        for (File page : folder.listFiles()) {
            System.out.println("== " + page + "\n" + Files.readString(page.toPath()).replaceFirst("<style.*</style>", "") + "\n");
        }

        activity.findViewById(R.id.btnBrowser).performClick();
        SMSViewer viewer = Robolectric.buildActivity(SMSViewer.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("SMSViewer loaded: " + shadowOf(page).getLastLoadedUrl() + "\n");

        shadowOf(activity).getOptionsMenu().performIdentifierAction(Menu.FIRST, 0);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("About:\n" + shadowOf(about).getMessage());
    }

    /**
     * Registers the stand-in providers and fills them from lines "contact|number|name" and
     * "inbox|number|yyyy-MM-dd HH:mm|body" or "sent|..."; other lines, such as blank ones and # comments, are skipped.
     */
    public static void load(Reader in) throws Exception {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        BufferedReader lines = new BufferedReader(in);
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            String[] field = line.split("\\|", 4);
            ContentValues values = new ContentValues();
            if (field[0].equals("contact")) {
                values.put(PhoneLookup.NUMBER, field[1]);
                values.put(PhoneLookup.DISPLAY_NAME, field[2]);
                resolver.insert(PhoneLookup.CONTENT_FILTER_URI, values);
            } else if (field[0].equals("inbox") || field[0].equals("sent")) {
                values.put("address", field[1]);
                values.put("date", format.parse(field[2]).getTime());
                values.put("body", field[3]);
                resolver.insert(Uri.parse("content://sms/" + field[0]), values);
            }
        }
    }

    /**
     * Taps the start button and waits until the run has ended, finished or failed, and the button
     * is enabled again; returns the status text.
     */
    public static String backup(SMSBackupActivity activity) throws InterruptedException {
        View start = activity.findViewById(R.id.btn_sms_html);
        start.performClick();
        TextView status = activity.findViewById(R.id.txt_status);
        long end = System.currentTimeMillis() + 30000;
        while (!start.isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString();
    }
}
