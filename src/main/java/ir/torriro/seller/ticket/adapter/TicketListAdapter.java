/*
 * Lists tickets from a caller-supplied ArrayList and inflates a fresh ticket_list_item row on
 * every getView call. Each row shows the title and text through PersianDigitConvert.PersianNumber,
 * and the date through the one DateConvert instance shared by all rows. A green or gray circle is
 * chosen by the ticket's new_message flag. The list is kept by reference, so later changes to the
 * caller's list show up the next time the adapter is asked for its count or its rows.
 */
package ir.torriro.seller.ticket.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.torriro.seller.R;
import ir.torriro.seller.ticket.model.TicketList;
import ir.torriro.seller.utility.DateConvert;
import ir.torriro.seller.utility.PersianDigitConvert;

import java.util.ArrayList;

public class TicketListAdapter extends BaseAdapter {

    private ArrayList<TicketList.Ticket> list;
    private Context context;
    /**
     * This one holder is shared by all rows and is overwritten on each getView call, so its fields
     * point only at the views of the most recently built row.
     */
    private ViewHolder v = new ViewHolder();
    private DateConvert dateConvert = new DateConvert();

    public TicketListAdapter(Context context ,ArrayList<TicketList.Ticket> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        private TextView idTextView;
        private TextView countTextView;
        private TextView titleTextView;
        private TextView dateTextView;
        private TextView textTextView;
        private ConstraintLayout newMessageCircle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.ticket_list_item, parent, false);

        v.titleTextView = (TextView) convertView.findViewById(R.id.textView_title_ticketList);
        v.textTextView = (TextView) convertView.findViewById(R.id.textView_text_ticketList);
        v.dateTextView = (TextView) convertView.findViewById(R.id.textView_date_ticketList);
        v.newMessageCircle = (ConstraintLayout) convertView.findViewById(R.id.circle_view);

        v.titleTextView.setText(PersianDigitConvert.PersianNumber(list.get(position).getTitle()));
        v.textTextView.setText(PersianDigitConvert.PersianNumber(list.get(position).getText()));
        v.dateTextView.setText(dateConvert.GregorianToPersian(list.get(position).getDate()));

        // getNew_message must be non-null. Only the exact string "true" selects the green circle,
        // so "True" or "1" gets the gray one.
        if(list.get(position).getNew_message().equals("true")){
            v.newMessageCircle.setBackgroundResource(R.drawable.circle_ticket_green);
        }else{
            v.newMessageCircle.setBackgroundResource(R.drawable.circle_ticket_gray);
        }

        return convertView;
    }
}
