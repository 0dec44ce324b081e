/*
 * Builds a table-like list of the goods in one invoice: a header row, one row per selling card,
 * and a closing totals row. The invoice is reached through
 * list.get(invoiceId).invoice.get(invoiceId), so invoiceId must be a valid index into both lists.
 * getCount and getView agree on this layout: row 0 is the header, rows 1..n are the cards, and row
 * n+1 is the total. While the invoice status is registered or assigned, weights and prices show an
 * in-progress label instead of figures.
 */
package ir.torriro.seller.selling_list.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.torriro.seller.R;
import ir.torriro.seller.selling_list.model.SellingListModel;
import ir.torriro.seller.utility.PersianDigitConvert;

import java.util.ArrayList;

public class SellingCardDetailAdapter extends BaseAdapter{

    /**
     * A single holder is shared by every getView call; it only carries view references from lookup
     * to binding within one call, because each call inflates a fresh row.
     */
    private ViewHolder viewHolder = new ViewHolder();
    private ArrayList<SellingListModel> list;
    private Context context;
    private int invoiceId;

    public SellingCardDetailAdapter(Context context, ArrayList<SellingListModel> list, int invoiceId) {
        this.list = list;
        this.context = context;
        this.invoiceId = invoiceId;
    }

    @Override
    public int getCount() {
        // Adds two rows beyond the cards, the header and the total; for example, 3 cards give 5
        // rows.
        return list.get(invoiceId).invoice.get(invoiceId).selling_card.size()+2;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // With n cards the total row sits at position n+1, which is the last position getCount
        // allows.
        int totalRowPosition=list.get(invoiceId).invoice.get(invoiceId).selling_card.size()+1;
        float totalweight=0;
        // Sums the card weights, parsed from their string form; a weight that isn't a float makes
        // Float.parseFloat throw NumberFormatException. Example: weights "2.5" and "1" give 3.5.
        for(int i=0;i<list.get(invoiceId).invoice.get(invoiceId).selling_card.size();i++){
            float weight=Float.parseFloat(list.get(invoiceId).invoice.get(invoiceId).selling_card.get(i).weight);
            totalweight=totalweight+weight;
        }

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // between rows.
        View view=layoutInflater.inflate(R.layout.selling_card_list_item,viewGroup,false);

        viewHolder.tvName=view.findViewById(R.id.textView_name_sellingCardList_item);
        viewHolder.tvWeight=view.findViewById(R.id.textView_weight_sellingCardList_item);
        viewHolder.tvPrice=view.findViewById(R.id.TextView_price_sellingCardList_item);
        viewHolder.tvRow=view.findViewById(R.id.TextView_row_sellingCardList_item);
        viewHolder.layout = view.findViewById(R.id.sellingCardList_item);
        // The green price colour is set before the branch; the header overrides it with white,
        // while card and total rows keep it.
        viewHolder.tvPrice.setTextColor(Color.parseColor("#5f8c14"));

        if(position==0) {
            viewHolder.layout.setBackgroundColor(Color.parseColor("#151e27"));
            viewHolder.tvName.setText("نام کالا");
            viewHolder.tvWeight.setText("وزن");
            viewHolder.tvPrice.setText("قیمت(تومان)");
            viewHolder.tvRow.setText("ردیف");
            viewHolder.tvName.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.tvWeight.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.tvPrice.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.tvRow.setTextColor(Color.parseColor("#ffffff"));

        }else if(position==totalRowPosition){
            viewHolder.layout.setBackgroundColor(Color.parseColor("#151e27"));
            viewHolder.tvName.setText("جمع کل");
            viewHolder.tvRow.setText("");

            // The total row shows the summed weight and the invoice's total_price only when the
            // status is neither registered nor assigned; status must not be null, or equals
            // throws.
            if(list.get(invoiceId).invoice.get(invoiceId).status.equals("registered")||list.get(invoiceId).invoice.get(invoiceId).status.equals("assigned")) {
                viewHolder.tvPrice.setText("در حال انجام");
                viewHolder.tvWeight.setText(" در حال انجام ");
            }else {
                viewHolder.tvWeight.setText(PersianDigitConvert.PersianNumber(totalweight+" کیلو "));
                viewHolder.tvPrice.setText(PersianDigitConvert.PersianNumber(list.get(0).invoice.get(invoiceId).total_price+" تومان "));
            }
            viewHolder.tvName.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.tvWeight.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.tvRow.setTextColor(Color.parseColor("#ffffff"));
        }else{
            // Card rows start at position 1, so position 1 maps to card 0; odd card indexes (1, 3,
            // ...) get a grey background, which stripes every second card.
            int cardIndex=position-1;
            if(cardIndex%2!=0) {
                viewHolder.layout.setBackgroundColor(Color.parseColor("#eaeaea"));
            }

            if(list.get(invoiceId).invoice.get(invoiceId).status.equals("registered")||list.get(invoiceId).invoice.get(invoiceId).status.equals("assigned")) {
                viewHolder.tvPrice.setText("در حال انجام");
                viewHolder.tvWeight.setText(" در حال انجام ");
            }else {
                viewHolder.tvPrice.setText(PersianDigitConvert.PersianNumber(list.get(0).invoice.get(invoiceId).selling_card.get(cardIndex).price));
                viewHolder.tvWeight.setText(PersianDigitConvert.PersianNumber(list.get(0).invoice.get(invoiceId).selling_card.get(cardIndex).weight+" کیلو "));
            }
            viewHolder.tvName.setText(PersianDigitConvert.PersianNumber(list.get(0).invoice.get(invoiceId).selling_card.get(cardIndex).stuff_name));
            // The row number shown is the position itself, which equals cardIndex + 1, so the
            // first card is numbered 1.
            viewHolder.tvRow.setText(PersianDigitConvert.PersianNumber(""+position));
        }

        return view;
    }

    class ViewHolder{
        private TextView tvName,tvWeight,tvPrice,tvRow;
        private ConstraintLayout layout;
    }

}
