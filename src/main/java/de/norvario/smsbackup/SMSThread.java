/*
 * Groups the messages of one conversation: callers append with addMessage, order them with
 * sortList by SMSMessage's natural order, then iterate the same list returned by getList.
 */
package de.norvario.smsbackup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SMSThread {
    private int thread_id;
    private List<SMSMessage> msg_list = new ArrayList<SMSMessage >();

    public SMSThread(int id) {
        thread_id = id;
    }

    public void addMessage(SMSMessage m) {
        msg_list.add(m);
    }

    public List<SMSMessage> getList() {
        return msg_list;
    }

    public void sortList() {
        Collections.sort(msg_list);
    }
}
