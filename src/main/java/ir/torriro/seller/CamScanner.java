/*
 * Launches an outside scanner app through an implicit intent, waits for its result and shows the
 * scanned text in a dialog. The activity has no layout of its own. It finishes when the scanner is
 * missing, when the scan is cancelled, and when the dialog's button is pressed.
 */
package ir.torriro.seller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Scans a QR code with the installed scanner app (ZXing's SCAN intent) and shows the result.
 */
public class CamScanner extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult, so results that carry any other code are ignored.
     */
    private static final int SCAN_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // recreated while the scanner is open: its result still comes back here
        }
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            // Throws ActivityNotFoundException when no installed app handles the SCAN action; the
            // catch shows a toast and closes the screen.
            startActivityForResult(intent, SCAN_REQUEST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "برنامه اسکنر بارکد روی گوشی شما نصب نیست", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN_REQUEST) {
            return;
        }
        // A cancelled scan comes back as RESULT_CANCELED and data may be null; both cases just
        // finish.
        if (resultCode == RESULT_OK && data != null) {
            // setCancelable(false) blocks back and outside taps, so the button is the only way to
            // close the dialog and finish.
            new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setTitle("نتیجه اسکن")
                    .setMessage(data.getStringExtra("SCAN_RESULT"))
                    .setCancelable(false)
                    .setNegativeButton("قبول", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for the Calligraphy font library; the other screens do the same.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
