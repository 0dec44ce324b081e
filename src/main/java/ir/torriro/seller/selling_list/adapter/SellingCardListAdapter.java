/*
 * Shows a seller's invoices as list rows with date, status, total price, total weight and selling
 * type, and lets the user rate one finished invoice through a survey dialog. Each row reads
 * list.get(position).invoice.get(position), so both lists need at least position+1 entries.
 * getView builds each row and wires the survey button to showDialog, whose submit button calls
 * setSurvey_Request to POST the rating and comment through the shared Volley queue. A successful
 * submission, or cancelling the dialog, finishes the hosting activity; a network error offers a
 * retry that resends the same request.
 */
package ir.torriro.seller.selling_list.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.torriro.seller.R;
import ir.torriro.seller.selling_list.model.SellingListModel;
import ir.torriro.seller.utility.DateConvert;
import ir.torriro.seller.utility.DialogLoading;
import ir.torriro.seller.utility.FontCalligraphy;
import ir.torriro.seller.utility.PersianDigitConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SellingCardListAdapter extends BaseAdapter {

    private ViewHolder viewHolder = new ViewHolder();
    private ArrayList<SellingListModel> list;
    private Context context;
    private Activity activity;
    /**
     * When true, row 0 gets a translucent highlight background.
     */
    private boolean itemState;
    /**
     * Position of the only row whose survey button can appear, and only while that row's status is
     * bought.
     */
    private int surveyItem;
    private ListView listView;
    /**
     * Endpoint that setSurvey_Request posts the survey form to.
     */
    private String urlSurvey="https://www.seller-app.example/App/Seller/survey.php";

    private DateConvert dateConvert = new DateConvert();


    /**
     * The Activity serves both as the Context for inflation, dialogs and toasts and as the
     * activity finished after a survey.
     */
    public SellingCardListAdapter(Activity context, ArrayList<SellingListModel> list,boolean itemState,ListView listView,int surveyItem) {
        this.list = list;
        this.context = context;
        this.activity=context;
        this.itemState=itemState;
        this.surveyItem=surveyItem;
        this.listView=listView;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        View view=layoutInflater.inflate(R.layout.selling_list_item,viewGroup,false);

        viewHolder.tvDate=view.findViewById(R.id.textView_date_sellingList);
        viewHolder.zamanmorajee=view.findViewById(R.id.textView_weight_sellingList2);
        viewHolder.tvStatus=view.findViewById(R.id.textView_status_sellingList);
        viewHolder.tvTotalPrice=view.findViewById(R.id.textView_totalPrice_sellingList);
        viewHolder.tvStuffId=view.findViewById(R.id.textView_stuffId_sellingList);
        viewHolder.tvWeight=view.findViewById(R.id.textView_weight_sellingList);
        viewHolder.tvSellingType=view.findViewById(R.id.textView_sellingType_sellingList);
        viewHolder.parent=view.findViewById(R.id.parent_sellingList);
        viewHolder.buttonSurvey=view.findViewById(R.id.buttonSurvey);
        // Hidden by default; only the bought branch below can make it visible.
        viewHolder.buttonSurvey.setVisibility(View.GONE);

        float totalweight=0;
        // Sums the weights of this row's cards; an unparsable weight string throws
        // NumberFormatException.
        for(int i=0;i<list.get(position).invoice.get(position).selling_card.size();i++){
            float weight=Float.parseFloat(list.get(position).invoice.get(position).selling_card.get(i).weight);
            totalweight=totalweight+weight;
        }

        if(itemState){
            if(position==0){
                viewHolder.parent.setBackgroundColor(Color.parseColor("#3567B658"));
            }
        }



        // Maps status to a label and colour: registered or assigned show in-progress, bought shows
        // done, and any other value shows cancelled.
        if(list.get(position).invoice.get(position).status.equals("registered")||list.get(position).invoice.get(position).status.equals("assigned")) {
            viewHolder.tvStatus.setText("در حال انجام");
            viewHolder.tvStatus.setTextColor(Color.parseColor("#FFFF9900"));
        }else if(list.get(position).invoice.get(position).status.equals("bought")){
            viewHolder.tvStatus.setText("انجام شده");
            viewHolder.tvStatus.setTextColor(Color.parseColor("#52be1a"));

            if(position==surveyItem){
                viewHolder.buttonSurvey.setVisibility(View.VISIBLE);
            }

        }else{
            viewHolder.tvStatus.setText("لغو شده");
            viewHolder.tvStatus.setTextColor(Color.parseColor("#FFE20101"));
        }


        // The stored Gregorian date is converted to the Persian calendar, then its digits to
        // Persian digits.
        viewHolder.tvDate.setText(PersianDigitConvert.PersianNumber(dateConvert.GregorianToPersian(list.get(position).invoice.get(position).date)));
        viewHolder.tvTotalPrice.setText(PersianDigitConvert.PersianNumber(list.get(position).invoice.get(position).total_price));
        viewHolder.tvStuffId.setText(PersianDigitConvert.PersianNumber("فاکتور شماره: " + list.get(position).invoice.get(position).id));
        // Timing text is shown as stored, without digit conversion.
        viewHolder.zamanmorajee.setText(list.get(position).invoice.get(position).timing);
        viewHolder.tvWeight.setText(PersianDigitConvert.PersianNumber("وزن کل: " + totalweight));

        // Any selling_type other than retail, including an unknown value, gets the wholesale
        // label.
        if(list.get(position).invoice.get(position).selling_type.equals("retail")){
            viewHolder.tvSellingType.setText("خرده");
        }else{
            viewHolder.tvSellingType.setText("عمده");
        }

        // Runs after the status mapping, so an empty status first gets the red cancelled label and
        // colour, then has only its text replaced by the sent label while the red colour stays.
        if(list.get(position).invoice.get(position).status.equals("")){
            viewHolder.tvStatus.setText("ارسال شده");
        }


        // The listener is attached on every row, visible or not; the final position lets
        // showDialog pick this row's invoice.
        viewHolder.buttonSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(position);
            }
        });


        return view;
    }

    /**
     * Shows a loading dialog, then queues a form POST whose fields come from getParams; both the
     * success and error callbacks close that loading dialog first.
     */
    private void setSurvey_Request(final String url,final String invoice_id,final String poll,final String comment,final int position)throws JSONException{

        final DialogLoading dialogLoading=new DialogLoading(context);
        dialogLoading.loading(true);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);

                // The server reports failure with the plain body "error"; any other body counts as
                // success and finishes the activity.
                if(response.equals("error")){
                    Toast.makeText(context,"در هنگام ثبت نظر مشکلی رخ داده است",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(context,"نظر شما ثبت شد",Toast.LENGTH_LONG).show();
                    activity.finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    // The retry dialog's negative button calls this method again with the same
                    // arguments, so each retry opens a new loading dialog and queues a fresh
                    // request, as often as the user asks.
                    new DialogLoading(context){
                        @Override
                        public void setNegativeButton() {
                            try {
                                setSurvey_Request(url,invoice_id,poll,comment,position);
                            } catch (JSONException e) {
                            }
                        }
                    }.showDialog("خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کرده و دوباره سعی نمایید","تلاش مجدد", false);
                }catch (Exception e){
                    // Falls back to a toast if building or showing the retry dialog throws.
                    Toast.makeText(context,"خطا در برقراری ارتباط با سرور، لطفا اینترنت خود را چک کنید.",Toast.LENGTH_LONG).show();
                }

            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params=new HashMap<>();
                params.put("invoice_id",invoice_id);
                params.put("poll",poll);
                params.put("comment",comment);
                // poll_state is always sent as the string "false".
                params.put("poll_state",""+false);

                return params;
            }
        };

        // Requests go to the queue returned by FontCalligraphy.getRequestQueue rather than a queue
        // created here.
        RequestQueue requestQueue= FontCalligraphy.getRequestQueue();
        requestQueue.add(request);

    }


    private void showDialog(final int position){

        // Builds a titleless survey dialog; touching outside does not close it, so it ends through
        // submit or cancel.
        final Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.survey_dialog);
        dialog.setCanceledOnTouchOutside(false);
        final RatingBar ratingBar=dialog.findViewById(R.id.ratingBar);
        Button button=dialog.findViewById(R.id.button_survey);
        final EditText commentEditText=dialog.findViewById(R.id.editText_comment_survay);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Sizes the dialog to 95% of screen width and 85% of height; a 1080×1920 screen gives
        // 1026×1632.
        final int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.95);
        final int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.85);
        lp.width = width;
        lp.height = height;

        dialog.show();
        // The size is applied after show(), on top of attributes copied from the window's current
        // ones.
        dialog.getWindow().setAttributes(lp);
        // Cancelling, for example with the back button, finishes the activity without sending
        // anything.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                activity.finish();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating is sent as the float's string form, for example 4.0 becomes "4.0".
                Float star=ratingBar.getRating();
                try {
                    setSurvey_Request(urlSurvey,list.get(position).invoice.get(position).id,""+star,commentEditText.getText().toString(),position);
                }catch (JSONException e){
                }
                // The dialog closes right after the request is queued, without waiting for the
                // reply; dismiss does not trigger the cancel listener above.
                dialog.dismiss();
            }
        });

    }


    /**
     * Holds the views of one row between lookup and binding; the parent layout receives the
     * highlight colour.
     */
    class ViewHolder{
        private TextView tvDate,tvStuffId,tvTotalPrice,tvStatus,tvWeight,tvSellingType,zamanmorajee;
        private ConstraintLayout parent;
        private Button buttonSurvey;
    }
}
