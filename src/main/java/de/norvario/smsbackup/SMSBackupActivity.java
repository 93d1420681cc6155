/*
 * Backs up the device's text messages as HTML pages on external storage when the start button is
 * pressed. onCreate builds a dated folder path and wires the button to a worker thread. The worker
 * reads the inbox and then the sent provider, writing inbox.html and sent.html and keeping every
 * message in an array. If both folders had rows, it groups the two arrays by thread id into
 * SMSThread objects for conversations.html, then writes index.html. The worker touches views only
 * through setStatus. The message arrays, smsThreads and status_flags are fields, reset at the
 * start of each run and read by its later steps.
 */
package de.norvario.smsbackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SMSBackupActivity extends Activity {

    /**
     * Filled by the worker with one slot per inbox cursor row, at that row's position. It stays
     * null when the inbox query returns no rows, and a null here makes the run skip
     * conversations.html and index.html.
     */
    private SMSMessage[] smsInbox;
    /**
     * Same as smsInbox, but for the sent folder. A null here also makes the run skip the
     * conversations and index pages.
     */
    private SMSMessage[] smsSent;
    /**
     * Indexed directly by thread id rather than packed, so its length is the largest thread id
     * seen plus one. Slots for ids that have no messages stay null.
     */
    private SMSThread[] smsThreads;
    private Handler statusHandler = new Handler();
    /**
     * Built once in onCreate as the external storage root, then a single slash, then sms/ and the
     * date in yyyy_MM_dd form. Every run started from this activity instance writes into the same
     * folder, and each FileWriter replaces the page of the same name.
     */
    private String smsDirectoryPath;
    private Boolean[] status_flags = {false, false, false}; //Store, if in-, out-sms, conversations have already been saved (index)

    private Button start, btnBrowser;
    private TextView status;
    /**
     * Status codes passed to setStatus. Their only requirement is that each value is distinct,
     * because setStatus compares them one by one.
     */
    private final int READY = 0;
    private final int WORKING = 1;
    private final int FINISHED = 2;
    private final int NO_INBOX = 3;
    private final int NO_SENT = 4;
    private final int CREATE_IN = 5;
    private final int CREATE_SENT = 6;
    private final int CREATE_THREAD = 7;
    private final int CREATE_INDEX = 8;
    private final int ERROR = 9;
    /**
     * Placed in the head of all four pages. Its class names header, received, received_thread and
     * sent are the ones the page writers below emit.
     */
    private String stylesheet = "<style type=\"text/css\">body {font-family: \"Liberation-Sans\",Arial,Verdana,sans-serif;}.header{	border: solid 1px #BEBEBE;	background-color: #FAFAFA;	border-left: solid 10px #0166AD;	margin: 2px;	width: 90%;	padding: 10px;	color: #3992B5;	color: #0166AD;}h1 {	font-size:20pt;}h2 {	font-size:14pt;}a {   color: black;	text-decoration: none;}.received {	border-top: solid 1px #05D200;	border-bottom: solid 1px #05D200;	border-left: solid 10px #05D200;	border-right: solid 1px #05D200;	padding: 5px;	padding-left: 15px;	margin: 3px;	background-color: #C9FFC8;	width: 90%;}.received:hover, .received_thread:hover{	border-top: solid 1px #05D200;	border-bottom: solid 1px #05D200;	border-left: solid 10px #05D200;	border-right: solid 1px #05D200;	background-color: #8DFF8B;	padding: 5px;	padding-left: 15px;	margin: 3px;}.received_thread{   text-align: right;	border-top: solid 1px #05D200;	border-bottom: solid 1px #05D200;	border-left: solid 10px #05D200;	border-right: solid 1px #05D200;	padding: 5px;	padding-left: 15px;	margin: 3px;	background-color: #C9FFC8;	width: 90%;}.sent {	border-top: solid 1px #D43A27;	border-bottom: solid 1px #D43A27;	border-left: solid 10px #D43A27;	border-right: solid 1px #D43A27;	padding: 5px;	padding-left: 15px;	margin: 3px;	width: 90%;	background-color: #FFD6D1;}.sent:hover {	background-color: #FF988B;}.sent</style>";

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Log.d("SMSBackup", "Starting SMS Backup...");

        start = findViewById(R.id.btn_sms_html);
        btnBrowser = findViewById(R.id.btnBrowser);
        // The folder name uses the date when the activity was created, not the date the button is
        // pressed.
        Date today = new Date();
        DateFormat today_formatted = new SimpleDateFormat("yyyy_MM_dd");



        smsDirectoryPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // Ensures exactly one slash between the storage root and sms/, whether or not the root
        // already ends in one.
        if( smsDirectoryPath.charAt(smsDirectoryPath.length()-1) != '/') {
            smsDirectoryPath += "/";
        }
        smsDirectoryPath+="sms/"+today_formatted.format(today);

        status = findViewById(R.id.txt_status);
        status.setMovementMethod(LinkMovementMethod.getInstance());
        status.setLinksClickable(true);
        status.setText("To start press the button!\n\nThe application will save the created html-files in "+smsDirectoryPath+" .\n\nYou can view them with your webbrowser on the smartphone or on your computer. Just copy all files from the created folder to your computer.");


        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays disabled until setStatus(FINISHED) or setStatus(ERROR)
                // re-enables it, so a second run cannot be started from it while one is in
                // progress.
                start.setEnabled(false);

                /**
                 * Here, we start a new thread to do the actual work in the
                 * background
                 */
                final Thread t = new Thread(new Runnable() {

                    @Override
                    /**
                     * Does the actual backup work
                     */
                    public void run() {
                        Log.d("SMS Backup", "Now in the working thread");
                        // Reset so that index.html lists only the pages written by this run, and
                        // only this run's messages are grouped into threads.
                        status_flags[0] = status_flags[1] = status_flags[2] = false;
                        // Nulled so that a folder with no rows in this run is seen as empty later,
                        // instead of reusing the arrays from an earlier run.
                        smsInbox = smsSent = null;
                        setStatus(WORKING);
                        // First of all, get the sms from the database
                        Uri allSMS = Uri.parse("content://sms/inbox");
                        ContentResolver cr = getContentResolver();
                        
                        File smsdirectory = new File(smsDirectoryPath); 
                        // Creates the sms folder and the dated folder in one call. If the folder
                        // cannot be created, opening the first writer throws, and the catch ends
                        // the run with ERROR.
                        smsdirectory.mkdirs();
                        // Highest thread id across both folders. It sizes smsThreads, so it must
                        // be raised for every inbox and sent message before that array is created.
                        int max_thread_id = 0;
                        
                        Log.d("SMS Backup", "Querying SMS...");
                        // A null projection, selection and sort order returns all columns and all
                        // rows in the provider's default order.
                        Cursor c = cr.query(allSMS, null, null, null, null);
                        Log.d("SMS Backup", "Now moving to first SMS...");
                        // moveToFirst returns false for an empty inbox. In that case no inbox.html
                        // is written, smsInbox stays null and status_flags[0] stays false.
                        if (c.moveToFirst()) {
                            // getCount sizes the array and getPosition, which runs from 0 to count
                            // minus 1, indexes it. Each row therefore fills exactly one slot.
                            smsInbox = new SMSMessage[c.getCount()];
                            Log.d("SMS Backup", "Creating writer...");
                            BufferedWriter out = null;
                            setStatus(CREATE_IN);
                            try {
                                out = new BufferedWriter(new FileWriter(new File(
                                        smsdirectory,
                                        "inbox.html")));
                                // The page and its header are opened before the loop, so each
                                // message div is appended after the header.
                                out.write("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">"+stylesheet+"</head><body><div class=\"header\"><h1>SMS-Backup</h1><h2>Inbox</h2></div>");
                            } catch (Exception e) {
                                e.printStackTrace();
                                c.close();
                                setStatus(ERROR);
                                return;
                            }
                            do {
                                try {
                                // Formats dates as day.month.year, a dash, then hour:minute on a
                                // 24-hour clock.
                                SimpleDateFormat date_rec = new SimpleDateFormat("dd.MM.yyyy - HH:mm");

                                // Ties the array slot to the cursor row, so the rows and the array
                                // stay in the same order.
                                int curPos = c.getPosition();
                                smsInbox[curPos] = new SMSMessage();
                                smsInbox[curPos].setAddress(c.getString(c.getColumnIndex("address")));
                                // The date column holds milliseconds since the epoch. It is turned
                                // into a Date for formatting here and again in the conversations
                                // page.
                                smsInbox[curPos].setDate(new Date(c.getLong(c.getColumnIndex("date"))));
                                smsInbox[curPos].setBody(c.getString(c.getColumnIndex("body")));
                                smsInbox[curPos].setThread_id(c.getInt(c.getColumnIndex("thread_id")));
                                // This label is what the conversations writer tests later. Exactly
                                // "Sent" gets the sent style; any other value gets the received
                                // style.
                                smsInbox[curPos].setFolder("Inbox");
                                // Called before the heading is written, because the heading reads
                                // getAddress_from_contactdb.
                                smsInbox[curPos].extractAddressFromContacts(getContentResolver());

                                if (smsInbox[curPos].getThread_id() > max_thread_id) {
                                    max_thread_id = smsInbox[curPos].getThread_id();
                                }

                                Log.d("SMS Backup", "Writing message...");
                                // Both addresses and the body pass through escapeHtml, so markup
                                // characters in a message show as text. For example, the body
                                // a<b&c is written as a&lt;b&amp;c.
                                out.write("<div class=\"received\"><h3>From: " + escapeHtml(smsInbox[curPos].getAddress_from_contactdb()) + " (" + escapeHtml(smsInbox[curPos].getAddress()) + ") &ndash; Date: " + date_rec.format(smsInbox[curPos].getDate()) + "</h3>");
                                out.write("<p>" + escapeHtml(smsInbox[curPos].getBody()) + "</p></div>");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    c.close();
                                    setStatus(ERROR);
                                    return;
                                }


                            } while (c.moveToNext());

                            // Set only after every row has been written, so the index links the
                            // inbox page only when this loop completed.
                            status_flags[0] = true;

                            try {
                                c.close();
                                // System.gc is only a hint to the runtime; nothing after it
                                // depends on it.
                                System.gc();					//cleaning up though...
                                // Closing flushes the buffered text to the file. Before this, the
                                // page on disk may be incomplete.
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                setStatus(ERROR);
                                return;
                            }

                        } else {
                            c.close();
                        }

                        Log.d("SMS Backup", "Getting messages from sent...");
                        allSMS = Uri.parse("content://sms/sent");
                        c = cr.query(allSMS, null, null, null, null);
                        // Logs each column name of the sent provider at warning level. This has no
                        // effect on the pages.
                        for (int i = 0; i<c.getColumnNames().length; i++)
                            Log.w("SMS Backup", c.getColumnNames()[i]);
                        // Follows the same steps as the inbox, but fills sent.html and smsSent and
                        // marks completion in status_flags[1].
                        if (c.moveToFirst()) {
                            smsSent = new SMSMessage[c.getCount()];
                            BufferedWriter out = null;
                            setStatus(CREATE_SENT);
                            try {
                                out = new BufferedWriter(new FileWriter(new File(
                                        smsdirectory,
                                        "sent.html")));
                                out.write("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">"+stylesheet+"</head><body><div class=\"header\"><h1>SMS-Backup</h1><h2>Sent Messages</h2></div>");
                            } catch (Exception e) {
                                e.printStackTrace();
                                c.close();
                                setStatus(ERROR);
                                return;
                            }
                            do {
                                try {
                                    SimpleDateFormat date_rec = new SimpleDateFormat("dd.MM.yyyy - HH:mm");

                                    int curPos = c.getPosition();
                                    smsSent[curPos] = new SMSMessage();
                                    smsSent[curPos].setAddress(c.getString(c.getColumnIndex("address")));
                                    smsSent[curPos].setDate(new Date(c.getLong(c.getColumnIndex("date"))));
                                    smsSent[curPos].setBody(c.getString(c.getColumnIndex("body")));
                                    smsSent[curPos].setThread_id(c.getInt(c.getColumnIndex("thread_id")));
                                    smsSent[curPos].setFolder("Sent");
                                    smsSent[curPos].extractAddressFromContacts(getContentResolver());

                                    // Keeps raising the same max_thread_id the inbox loop started,
                                    // so smsThreads covers ids from both folders.
                                    if (smsSent[curPos].getThread_id() > max_thread_id) {
                                        max_thread_id = smsSent[curPos].getThread_id();
                                    }

                                    // Sent messages get a To heading where inbox messages get
                                    // From; otherwise the markup is the same.
                                    out.write("<div class=\"sent\"><h3>To: " + escapeHtml(smsSent[curPos].getAddress_from_contactdb()) + " (" + escapeHtml(smsSent[curPos].getAddress()) + ") &ndash; Date: " + date_rec.format(smsSent[curPos].getDate()) + "</h3>");
                                    out.write("<p>" + escapeHtml(smsSent[curPos].getBody()) + "</p></div>");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    c.close();
                                    setStatus(ERROR);
                                    return;
                                }
                            } while (c.moveToNext());
                            status_flags[1] = true;

                            try {
                                c.close();
                                System.gc();					//cleaning up though...
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                setStatus(ERROR);
                                return;
                            }
                        } else {
                            c.close();
                        }

                        Log.d("SMS Backup", "Now getting the threads...");
                        // The size is max_thread_id plus one so that the largest id is a valid
                        // index. For example, ids 3 and 7 give length 8 with slots 0 to 2 and 4 to
                        // 6 left null. If both folders are empty, the maximum stays 0 and the
                        // array has a single null slot.
                        smsThreads = new SMSThread[max_thread_id+1];

                        // Create new list to store sms in, sort it by date
                        if (smsInbox == null) {
                        	// Conversations need both arrays. When the inbox had no rows, neither
                        	// conversations.html nor index.html is written in this run, although
                        	// sent.html may have been.
                        	Log.w("SMS Backup", "Error by creating threads-file");
                            // FINISHED comes first, because only it re-enables the start button
                            // and it replaces the status text; the notice is appended after it.
                            setStatus(FINISHED);
                            setStatus(NO_INBOX);
                        } else if (smsSent == null) {
                        	// The same outcome when only the sent folder was empty: inbox.html
                        	// exists, but the conversations and index pages are not written.
                        	Log.w("SMS Backup", "Error by creating threads-file");
                            setStatus(FINISHED);
                            setStatus(NO_SENT);
                        } else {
	                        // Both folders had rows. From here the worker groups the messages,
	                        // writes conversations.html, then writes index.html.
	                        setStatus(CREATE_THREAD);
	                        for (int i = 0; i< smsInbox.length; i++) {
	                            // A thread object is created the first time its id appears.
	                            // Messages are appended in cursor order, inbox first and then
	                            // sent, and are sorted later. Inbox and sent messages with the
	                            // same id land in the same thread.
	                            if (smsThreads[smsInbox[i].getThread_id()] == null) smsThreads[smsInbox[i].getThread_id()] = new SMSThread(smsInbox[i].getThread_id());
	                            smsThreads[smsInbox[i].getThread_id()].addMessage(smsInbox[i]);
	                        }
	                        for (int i = 0; i< smsSent.length; i++) {
	                            if (smsThreads[smsSent[i].getThread_id()] == null) smsThreads[smsSent[i].getThread_id()] = new SMSThread(smsSent[i].getThread_id());
	                            smsThreads[smsSent[i].getThread_id()].addMessage(smsSent[i]);
	                        }
	
	                        BufferedWriter out = null;
	                        // A single formatter serves the whole conversations page.
	                        SimpleDateFormat date_rec = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
	                        try {
	                            out = new BufferedWriter(new FileWriter(new File(smsdirectory,"conversations.html")));
	                            out.write("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">"+stylesheet+"</head><body><div class=\"header\"><h1>SMS-Backup</h1><h2>Conversations</h2></div>");
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                            setStatus(ERROR);
	                            return;
	                        }
	
	                        // Walks the ids in ascending order, so conversations appear ordered by
	                        // thread id rather than by date.
	                        for (int i = 0; i< smsThreads.length; i++) {
	
	                            // Sorting happens just before the thread is written, using
	                            // SMSMessage's compareTo.
	                            if (smsThreads[i] != null)  smsThreads[i].sortList();
	                            List<SMSMessage> msg_list= null;
	                            if (smsThreads[i] != null) msg_list = smsThreads[i].getList();
	                            // A null list means no message had this id.
	                            if (msg_list != null) {
	                                Boolean head_written = false;
	                                SMSMessage cur_sms;
	                                Iterator<SMSMessage> it_msg = msg_list.iterator();
	                                while (it_msg.hasNext()) {
	                                    cur_sms = it_msg.next();
	                                    // The conversation heading is written once per thread. It
	                                    // takes the contact name and address from whichever
	                                    // message comes first after sorting.
	                                    if (!head_written) {
	                                        try {
	                                            out.write("<h3 class=\"header\">Conversation with "+ escapeHtml(cur_sms.getAddress_from_contactdb()) + " (" + escapeHtml(cur_sms.getAddress()) + ")</h3>");
	                                            head_written = true;
	                                        } catch (IOException e) {
	                                            e.printStackTrace();
	                                            setStatus(ERROR);
	                                            return;
	                                        }
	                                    }
	                                    try {
	                                        // compareTo returning 0 means the label is exactly
	                                        // "Sent", which only sent-folder messages carry. Inbox
	                                        // messages fall through to received_thread, which the
	                                        // stylesheet right-aligns.
	                                        if (cur_sms.getFolder().compareTo("Sent") == 0) {
	                                            out.write("<div class=\"sent\"><h4>Sent &ndash; Date: "+date_rec.format(cur_sms.getDate())+"</h4>");
	                                        } else {
	                                            out.write("<div class=\"received_thread\"><h4>Received &ndash; Date: "+date_rec.format(cur_sms.getDate())+"</h4>");
	                                        }
	                                        out.write("<p>" + escapeHtml(cur_sms.getBody()) + "</p></div>");
	                                    } catch (IOException e) {
	                                        e.printStackTrace();
	                                        setStatus(ERROR);
	                                        return;
	                                    }
	                                }
	                            }
	
	                        }
	
	                        // Set once the loop ends; a failed write ends the run before this.
	                        status_flags[2] = true;
	
	                        try {
	                            // Flushes and closes the conversations page before the index is
	                            // opened.
	                            out.close();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                            setStatus(ERROR);
	                            return;
	                        }
	                        // The index is written only on this branch, after all three content
	                        // pages have been closed.
	                        setStatus(CREATE_INDEX);
	                        try {
	                            out = new BufferedWriter(new FileWriter(new File(smsdirectory,"index.html")));
	                            out.write("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">"+stylesheet+"</head><body><div class=\"header\"><h1>SMS-Backup</h1><h2>Index</h2></div>");
	
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                            setStatus(ERROR);
	                            return;
	                        }
	
	                        // Here status_flags[0] and [1] are always true, because both arrays
	                        // are non-null only if both loops completed. status_flags[2] is true
	                        // because every conversations write succeeded. All three links
	                        // therefore appear.
	                        try {
	                            if (status_flags[0]) out.write("<a href=\"inbox.html\"><div class=\"received\">Inbox</div></a>");
	                            if (status_flags[1]) out.write("<a href=\"sent.html\"><div class=\"received\">Sent</div></a>");
	                            if (status_flags[2]) out.write("<a href=\"conversations.html\"><div class=\"received\">Conversations</div></a>");
	                            out.write("</body></html>");
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                            setStatus(ERROR);
	                            return;
	                        }
	                        try {
	                            out.close();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                            setStatus(ERROR);
	                            return;
	                        }
	                        // Reached only when all four pages were written and closed.
	                        setStatus(FINISHED);
                        }
                    }

                });

                Log.d("SMS Backup", "Starting backupthread...");
                t.start();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST is the item id onOptionsItemSelected maps to show_info.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "About").setIcon(android.R.drawable.ic_menu_info_details);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu.FIRST is the only id handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            case Menu.FIRST:
                show_info();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a dialog with the credit text, followed by the installed version name read from the
     * package manager.
     */
    private void show_info() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        try {
            dialog.setMessage("(c) Alex Sample 2012\n\nhttp://www.smsbackup.example\ndev@smsbackup.example\nVersion: "+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            dialog.setMessage("(c) Alex Sample 2012\n\nhttp://www.smsbackup.example\ndev@smsbackup.example");
            e.printStackTrace();
        }
        // The Close button only dismisses the dialog.
        dialog.setButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called from the worker thread. The runnable is posted to statusHandler, which was created
     * with the activity on the UI thread, so views are only touched there, and posts run in call
     * order. WORKING and FINISHED replace the status text; every other state appends a line.
     * FINISHED and ERROR enable the start button again.
     */
    private void setStatus(final int state) {
        statusHandler.post(new Runnable() {
            public void run() {
                // Each state is tested with its own if, and every code matches exactly one branch.
                if(state==WORKING){
                    status.setText("Working...");
                }
                if(state==FINISHED){
                    status.setText("Finished.\nYour Backup is now available under:\n"+smsDirectoryPath);
                    // This is the only place in the activity that gives the viewer button a
                    // listener and enables it. A new listener that opens SMSViewer is attached on
                    // each FINISHED.
                    btnBrowser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SMSBackupActivity.this,SMSViewer.class);
                            startActivity(i);
                        }
                    });
                    btnBrowser.setEnabled(true);
                    start.setEnabled(true);
                }

                if(state==NO_INBOX){
                    status.setText(status.getText()+"\nNo SMS in the inbox. Didn't create a file for threads.");
                }
                if(state==NO_SENT){
                    status.setText(status.getText()+"\nNo SMS in the sent-folder. Didn't create a file for threads.");
                }
                if(state==CREATE_IN){
                    Log.d("SMS Backup","Status: Creating file for inbox...");
                    status.setText(status.getText()+"\nCreating file for inbox...");
                }
                if(state==CREATE_SENT){
                    status.setText(status.getText()+"\nCreating file for sent-folder...");
                }
                if(state==CREATE_THREAD){
                    status.setText(status.getText()+"\nCreating file for threads...");
                }
                if(state==CREATE_INDEX){
                    status.setText(status.getText()+"\nCreating index file...");
                }
                if(state==ERROR){
                    // ERROR appends instead of replacing, so the progress lines posted before the
                    // failure show which step failed. It does not enable the viewer button.
                    status.setText(status.getText()+"\nError: the backup could not be written. Is the storage mounted and not full?");
                    start.setEnabled(true);
                }
            }
        });

    }

    /** Escapes HTML special characters for the backup pages; null stays null. */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

}
