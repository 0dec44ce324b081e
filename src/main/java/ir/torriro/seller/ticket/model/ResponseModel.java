/*
 * Five string fields are set only by the full constructor and read through getters. The
 * no-argument constructor leaves all of them null.
 */
package ir.torriro.seller.ticket.model;

public class ResponseModel {

    private String id;
    private String date;
    private String text;
    private String new_message;
    /**
     * TicketResponseListAdapter shows "a" with one row layout and any other value with the other.
     */
    private String sender;


    public ResponseModel() {
    }

    public ResponseModel(String id, String date, String text, String new_message, String sender) {
        this.id = id;
        this.date = date;
        this.text = text;
        this.new_message = new_message;
        this.sender = sender;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public String getNew_message() {
        return new_message;
    }

    public String getSender() {
        return sender;
    }
}
