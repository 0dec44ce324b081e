/*
 * Wraps a blocking progress dialog and a one-button or two-button alert around a given Context.
 * loading(true) followed by loading(false) on the same instance shows and then hides the progress
 * dialog, because the shown dialog is kept in a field. The alert buttons call the empty
 * setNegativeButton and setPositiveButton hooks, which callers override in anonymous subclasses to
 * react to a click.
 */
package ir.torriro.seller.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.TextView;

public class DialogLoading {

    private ProgressDialog loading;
    private Context context;

    public DialogLoading(Context context) {
        this.context = context;
    }


    public void loading(Boolean switching) {

        if (switching) {

            // Not cancelable, so back or an outside tap cannot close it; only loading(false) does.
            // A second call overwrites the stored reference, so loading(false) dismisses only the
            // latest dialog.
            loading = ProgressDialog.show(context, " فروشگاه", "لطفا اینترنت خود را چک کرده و صبر نمایید...", false, false);

        } else {

            // Failures are swallowed, for example when loading(true) was never called and the
            // field is still null.
            try {
                loading.dismiss();
            } catch (Exception e) {
            }

        }

    }


    public void showDialog(String content, String negative, boolean outsideTouch) {
        TextView title = new TextView(context);
        title.setText("توجه");
        title.setBackgroundColor(Color.parseColor("#44c06f"));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#FFFFFF"));
        title.setTextSize(20);


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // outsideTouch decides whether back or an outside tap can close the alert.
        alertDialog.setCancelable(outsideTouch);
        alertDialog.setMessage(content);
        alertDialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setNegativeButton();
            }
        });

        alertDialog.show();

    }

    /**
     * Empty hook run on a negative click; subclasses override it to act.
     */
    public void setNegativeButton() {

    }



    public void showDialog(String content, String negative, String positive, boolean outsideTouch) {
        TextView title = new TextView(context);
        title.setText("توجه");
        title.setBackgroundColor(Color.parseColor("#44c06f"));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#FFFFFF"));
        title.setTextSize(20);


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(outsideTouch);
        alertDialog.setMessage(content);
        alertDialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setNegativeButton();
            }
        });

        alertDialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setPositiveButton();
            }
        });

        alertDialog.show();

    }

    public void setPositiveButton() {

    }
}
