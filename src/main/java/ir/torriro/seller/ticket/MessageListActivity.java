/*
 * Shows a screen with a toolbar and a ListView whose MessageListAdapter is built from this
 * activity alone. ButterKnife fills the list view field, and all text is drawn through the
 * Calligraphy context wrapper.
 */
package ir.torriro.seller.ticket;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.torriro.seller.R;
import ir.torriro.seller.ticket.adapter.MessageListAdapter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MessageListActivity extends AppCompatActivity {

    @BindView(R.id.listView_messageList)
    ListView listView;

    private MessageListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind below, since binding looks up
        // listView_messageList inside it.
        setContentView(R.layout.activity_message_list);

        // bind all component in this activity
        ButterKnife.bind(this);

        //set toolbar in this activity
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar reads the toolbar installed just above, so these two calls must keep
        // this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText("لیست اعلان ها");

        //set adapter in listView
        adapter = new MessageListAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Calligraphy set font
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
