/*
 * Shows a two-item list dialog over the given activity. Picking the first item starts
 * SendRequestActivity for a new request, and picking the second starts AsnafActivity. Both intents
 * set the mode extra to "1". An AlertDialog list closes itself after a pick.
 */
package ir.torriro.seller.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import ir.torriro.seller.MainActivity;
import ir.torriro.seller.R;
import ir.torriro.seller.asnaf.AsnafActivity;
import ir.torriro.seller.send_selling_request.SendRequestActivity;

/**
 * The asnaf seller's choice on the send button: a new request, or the request timings.
 */
public class SelectDialog {

    public void showDialog(final Activity activity) {
        String[] items = {"درخواست جدید", "زمان بندی ها"};
        new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setTitle("نوع درخواست")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // which is the tapped item's index; any index other than 0 opens the
                        // timings screen.
                        if (which == 0) {
                            intent = new Intent(activity, SendRequestActivity.class);
                            intent.putExtra(MainActivity.MODE, "1");
                            // Only the new-request intent carries TIMEING, and it is the text
                            // "false"; these extras are strings, not booleans.
                            intent.putExtra(MainActivity.TIMEING, "false");
                        } else {
                            intent = new Intent(activity, AsnafActivity.class);
                            intent.putExtra(MainActivity.MODE, "1");
                        }
                        // activity is final so this listener can still start from it after
                        // showDialog has returned.
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
