/*
 * Turns a list of StuffModel2.DataStuff items into rows of price_list_item2, each showing the item
 * name and one of its three fee values with digits converted by PersianDigitConvert. An info icon
 * opens a dialog with the item's description. Which fee is shown depends on the static
 * PriceListActivity.feeType_price, read each time a row is built, so a change to that field
 * appears only in rows built after it. The row count follows the size of the list given to the
 * constructor.
 */
package ir.torriro.seller.price_list.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.torriro.seller.R;
import ir.torriro.seller.price_list.PriceListActivity;
import ir.torriro.seller.price_list.StuffModel2;
import ir.torriro.seller.utility.PersianDigitConvert;

import java.util.ArrayList;

public class PriceListAdapter extends BaseAdapter {


    /**
     * Holds the caller's list reference, not a copy, so getCount and getView follow whatever that
     * list contains at the time they run.
     */
    private ArrayList<StuffModel2.DataStuff> list;
    /**
     * A single holder is shared by all rows; getView overwrites its fields on every call and uses
     * them only within that call.
     */
    private ViewHolder viewHolder = new ViewHolder();
    private   Context context;


    public PriceListAdapter(Context context, ArrayList<StuffModel2.DataStuff> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and the passed-in view is ignored, so the listener
        // and visibility of each row start from the layout's defaults. Passing viewGroup with
        // attachToRoot false applies the parent's layout params without adding the row to it.
        view = inflater.inflate(R.layout.price_list_item2,viewGroup,false);

        viewHolder.nameTextView = (TextView)view.findViewById(R.id.textView_stuffName_priceList);
        viewHolder.priceTextView = (TextView)view.findViewById(R.id.textView_price_priceList);

        viewHolder.nameTextView.setText(PersianDigitConvert.PersianNumber(list.get(position).stuff_name));

        viewHolder.infobtn = (ImageView)view.findViewById(R.id.infobtn2);
        // A null description hides the icon with GONE and sets no listener. An empty but non-null
        // description still shows the icon and opens a dialog with an empty message.
        if (list.get(position).stuff_description != null){
            viewHolder.infobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is final, so the click reads the item at that index from the list
                    // as it is when the click happens.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                            .setTitle(list.get(position).stuff_name)
                            .setMessage(list.get(position).stuff_description);
                    dialog.show();
                }
            });
        }else {
            viewHolder.infobtn.setVisibility(View.GONE);
        }


        // "small" selects fee.small and "medium" selects fee.medium; any other string falls
        // through to fee.large. equals is called on the static field itself, so it must not be
        // null here.
        if (PriceListActivity.feeType_price.equals("small")){

            viewHolder.priceTextView.setText(PersianDigitConvert.PersianNumber(list.get(position).fee.small));
        }
        else
        if (PriceListActivity.feeType_price.equals("medium")){

            viewHolder.priceTextView.setText(PersianDigitConvert.PersianNumber(list.get(position).fee.medium));
        }
        else {

            viewHolder.priceTextView.setText(PersianDigitConvert.PersianNumber(list.get(position).fee.large));
        }

        return view;
    }
    class ViewHolder{

        private TextView nameTextView;
        private TextView priceTextView;
        private ImageView infobtn;
    }
}
