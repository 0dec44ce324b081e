/*
 * Shows a ticket's messages from a caller-supplied list of ResponseModel and picks one of two row
 * layouts for each item by its sender. Every getView call inflates a new row, looks up that
 * layout's text and date views and fills both through PersianDigitConvert.PersianNumber.
 */
package ir.torriro.seller.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.torriro.seller.R;
import ir.torriro.seller.ticket.model.ResponseModel;
import ir.torriro.seller.utility.PersianDigitConvert;

import java.util.ArrayList;

public class TicketResponseListAdapter extends BaseAdapter {

    private ArrayList<ResponseModel> list;
    private Context context;
    /**
     * Shared by every row and reassigned on each call, so it refers only to the last row built.
     */
    private ViewHolder v = new ViewHolder();

    public TicketResponseListAdapter(Context context, ArrayList<ResponseModel> list) {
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
        private TextView textTextView;
        private TextView dateTextView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // sender must be non-null. Only the exact "a" uses response_ticket_item_1, so "A" or "b"
        // gets response_ticket_item_2.
        if (list.get(position).getSender().equals("a")){

            convertView = inflater.inflate(R.layout.response_ticket_item_1, parent, false);

            // These ids must belong to the layout just inflated, because the two row layouts use
            // separate id sets.
            v.textTextView = (TextView) convertView.findViewById(R.id.textView_text_responseItem1);
            v.dateTextView = (TextView) convertView.findViewById(R.id.textView_date_responseItem1);

            v.textTextView.setText(PersianDigitConvert.PersianNumber( list.get(position).getText() ));
            v.dateTextView.setText(PersianDigitConvert.PersianNumber( list.get(position).getDate() ));


        }else {
            convertView = inflater.inflate(R.layout.response_ticket_item_2, parent, false);

            v.textTextView = (TextView) convertView.findViewById(R.id.textView_text_responseItem2);
            v.dateTextView = (TextView) convertView.findViewById(R.id.textView_date_responseItem2);

            v.textTextView.setText(PersianDigitConvert.PersianNumber( list.get(position).getText() ));
            v.dateTextView.setText(PersianDigitConvert.PersianNumber( list.get(position).getDate() ));

        }

        return convertView;
    }
}
