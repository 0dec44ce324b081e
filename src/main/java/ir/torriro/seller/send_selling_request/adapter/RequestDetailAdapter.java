/*
 * Backs a ListView with a list of Stuff, one request_detail_item row per entry, inflating a row
 * only when the ListView has none to reuse. Each row shows the item's name with its digits turned
 * into Persian digits. It then shows either a fixed "selected" label for retail items or a
 * weight-and-volume line for all others.
 */
package ir.torriro.seller.send_selling_request.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.torriro.seller.R;
import ir.torriro.seller.send_selling_request.model.Stuff;
import ir.torriro.seller.utility.PersianDigitConvert;

import java.util.List;

/**
 * Rows of the request summary: each checked item's name, and for wholesale its weight and volume.
 */
public class RequestDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept as passed in; getCount, getItem and getView read it on every call.
     */
    private List<Stuff> list;

    public RequestDetailAdapter(Context context, List<Stuff> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Both texts are set on every call after this, so a reused row never keeps the previous
        // item's values.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.request_detail_item, parent, false);
        }
        Stuff stuff = list.get(position);
        TextView name = (TextView) row.findViewById(R.id.textView_name_requestDetail_item);
        TextView amount = (TextView) row.findViewById(R.id.textView_amount_requestDetail_item);
        name.setText(PersianDigitConvert.PersianNumber(stuff.name));
        // Any sellingtype other than exactly "retail", null included, takes the weight-and-volume
        // branch. For example, weight "12" and volume null give "وزن: ۱۲ کیلوگرم، حجم: -".
        if ("retail".equals(stuff.sellingtype)) {
            amount.setText("انتخاب شده");
        } else {
            amount.setText(PersianDigitConvert.PersianNumber("وزن: " + orDash(stuff.weight) + " کیلوگرم، حجم: " + orDash(stuff.volume)));
        }
        return row;
    }

    /**
     * A null or empty value prints as "-", so the line never shows "null" or a gap.
     */
    private String orDash(String value) {
        return value == null || value.isEmpty() ? "-" : value;
    }
}
