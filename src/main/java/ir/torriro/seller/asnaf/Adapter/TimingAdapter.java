/*
 * Shows a seller's timings as rows in a RecyclerView and lets each row be deleted on the server
 * after a yes/no dialog. Each view holder passes a tap on its delete button, with its layout
 * position, to a listener built in onCreateViewHolder. That listener looks up the Timings, asks
 * for confirmation, and posts the seller id and timing id to the delete endpoint. The item leaves
 * the list, and the RecyclerView is told which row went away, only after the server reports
 * success. The list passed in is kept by reference, so the adapter and its creator share it.
 */
package ir.torriro.seller.asnaf.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.torriro.seller.R;
import ir.torriro.seller.asnaf.Models.Timings;
import ir.torriro.seller.utility.webservice.ListenerWebservice;
import ir.torriro.seller.utility.webservice.Webserivce;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimingAdapter extends RecyclerView.Adapter<TimingAdapter.TimingsViewHolder> {
    /**
     * Backing list for the rows. Every removal must be matched by a notify call so that
     * RecyclerView's row count agrees with size().
     */
    private List<Timings> timings;
    private Context context;
    /**
     * Handed unchanged to each Webserivce request.
     */
    private ConstraintLayout BaseLayout;
    private SharedPreferences sp;
    private String sellerId;

    public TimingAdapter(Context context, List<Timings> timings,ConstraintLayout constraintLayout) {
        this.context = context;
        this.BaseLayout =constraintLayout;
        this.timings = timings;
        sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // When no login data is stored this is 0, so the delete request then sends "0" as user_id.
        sellerId = sp.getInt("sellerId", 0) + "";

    }

    @NonNull
    @Override
    public TimingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.asnaf_item, parent, false);
        // Each view holder gets its own listener. It captures nothing row-specific, so the row is
        // resolved from the position passed in at tap time.
        TimingsViewHolder viewHolder = new TimingsViewHolder(v, new TimingsViewHolder.MyClickListener() {
            @Override
            public void onDelete(final int pos) {
                final Timings timing = getTimingAt(pos);

                final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle("حذف زمان بندی")
                        .setMessage("آیا مایلید حذف زمان بندی انجام شود ؟")
                        .setIcon(android.R.drawable.ic_menu_delete)
                        .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Webserivce webserivce = new Webserivce();
                                Map<String, String> param = new HashMap<>();
                                Log.i("ID ADRESS", timing.getId());
                                param.put("user_id", sellerId);
                                // The id is that of the row tapped, even if an earlier delete has
                                // since moved it.
                                param.put("time_id", timing.getId());
                                webserivce.NewRequest(context, "https://www.shop-api.example/api/seller/deletetiming/", param, new ListenerWebservice() {
                                    @Override
                                    public void Succsess(Map<String, Object> response) {
                                        // Comparing the string form accepts both a boolean true
                                        // and the text "true". Any other status shows the server's
                                        // "error" value instead.
                                        if (response.get("status").toString().equals("true")) {
                                            Toast.makeText(context, "حذف زمان بندی با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                                            // The index is read before removal because the object
                                            // can no longer be found afterwards. Example: with
                                            // three timings and the middle one deleted, at is 1,
                                            // the list shrinks to two, and only row 1 is animated
                                            // away while the last row moves up.
                                            int at = timings.indexOf(timing);
                                            timings.remove(timing);

                                            notifyItemRemoved(at);
                                        } else {
                                            Toast.makeText(context, response.get("error").toString(), Toast.LENGTH_LONG).show();
                                        }

                                    }

                                    @Override
                                    public void Error(VolleyError error) {
                                        // A failed request leaves the list untouched, so the row
                                        // stays visible.
                                        Toast.makeText(context, "خطایی در برقراری ارتباط با وب سرویس وجود دارد", Toast.LENGTH_LONG).show();
                                    }
                                },BaseLayout);
                            }
                        })
                        .setNegativeButton("خیر", null).show();

                // These views exist only once show() has built the dialog, so their gravity is set
                // afterwards. Right alignment suits the right-to-left Persian text.
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                textView.setGravity(Gravity.RIGHT);
                // The title view's id is looked up by name in the platform package, and the view
                // is null-checked before use.
                int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                TextView titleView = (TextView) dialog.findViewById(titleId);
                if (titleView != null) titleView.setGravity(Gravity.RIGHT);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TimingsViewHolder holder, int i) {

        Timings timing = timings.get(i);
        // The title button shows a fixed label followed by the timing id.
        holder.titleButton.setText("زمان بندی کد " + timing.getId());
        holder.addressText.setText(timing.getAddress());
        holder.timesText.setText(timing.getTimes());
    }

    @Override
    public int getItemCount() {
        return timings.size();
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0 to size()-1.
     */
    public Timings getTimingAt(int position) {
        return timings.get(position);
    }

    public static class TimingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MyClickListener listener;
        Button delete;
        private Button titleButton;
        private TextView addressText, timesText;

        public TimingsViewHolder(View itemView, MyClickListener listener) {
            super(itemView);
            delete = (Button) itemView.findViewById(R.id.delete);
            this.listener = listener;
            // Only the delete button is registered here, so onClick only receives that view; the
            // id check routes it to onDelete.
            delete.setOnClickListener(TimingsViewHolder.this);
            titleButton = (Button) itemView.findViewById(R.id.title);
            addressText = (TextView) itemView.findViewById(R.id.textview2);
            timesText = (TextView) itemView.findViewById(R.id.helping);

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.delete) {
                // getLayoutPosition is the row's position in the current layout, which can differ
                // from the adapter position while updates are pending.
                listener.onDelete(getLayoutPosition());
            }
        }

        public interface MyClickListener {
            public void onDelete(int pos);
        }

    }
}
