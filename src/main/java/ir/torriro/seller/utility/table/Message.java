package ir.torriro.seller.utility.table;

import com.orm.SugarRecord;

/**
 * A notification message stored on the phone, listed by MessageListActivity.
 */
public class Message extends SugarRecord {

    public String title;
    public String content;
    public String time;

    public Message(String title, String content, String time) {
        this.title = title;
        this.content = content;
        this.time = time;
    }

    /** Sugar ORM needs this empty constructor to build rows when loading. */
    public Message() {
    }
}
