/*
 * Shows stored Message records in a list adapter. The constructor loads the records once, so
 * records stored later appear only in a new adapter. Each getView call inflates item_message_list,
 * binds a fresh ViewHolder through ButterKnife and fills in the title, content and time.
 */
package ir.torriro.seller.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.torriro.seller.R;
import ir.torriro.seller.utility.table.Message;

import java.util.Collections;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private Context context;
    private List<Message> messages;

    public MessageListAdapter(Context context) {
        this.context = context;
        messages = Message.listAll(Message.class);
        // Reverses the order that listAll returned, so the last record in that order is shown at
        // position 0.
        Collections.reverse(messages);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {

        @BindView(R.id.textView_date_messageList)
        TextView dateTextView;
        @BindView(R.id.textView_title_messageList)
        TextView titleTextView;
        @BindView(R.id.textView_message_messageList)
        TextView messageTextView;

        /**
         * ButterKnife.bind fills the three annotated fields from the row view and throws if any of
         * their ids is missing.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.item_message_list, parent, false);
        ViewHolder holder = new ViewHolder(convertView);

        holder.titleTextView.setText(messages.get(position).title);
        holder.messageTextView.setText(messages.get(position).content);
        // Each single space becomes three, so "a b" shows as "a   b" and two adjacent spaces
        // become six. time must be non-null.
        holder.dateTextView.setText(messages.get(position).time.replace(" ", "   "));

        return convertView;
    }
}
