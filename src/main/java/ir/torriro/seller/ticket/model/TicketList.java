/*
 * Holds a parsed ticket list: an outer object with a list of Ticket entries, each exposing its six
 * text values through getters.
 */
package ir.torriro.seller.ticket.model;

import java.util.ArrayList;

/**
 * Gson target of ticket_list.php: {"ticket":[{id, title, text, date, new_message, sender}]},
 * every value as text.
 */
public class TicketList {

    public ArrayList<Ticket> ticket;

    /**
     * The fields are private with no setters, so only reflective parsing fills them. new_message
     * and sender stay text, and callers must compare or parse them themselves.
     */
    public static class Ticket {
        private String id;
        private String title;
        private String text;
        private String date;
        private String new_message;
        private String sender;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getDate() {
            return date;
        }

        public String getNew_message() {
            return new_message;
        }

        public String getSender() {
            return sender;
        }
    }
}
