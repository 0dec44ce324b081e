package ir.torriro.seller.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class Permission {

    public static final int REQUEST_RECEIVE_SMS = 1;

    /** true when RECEIVE_SMS is granted; otherwise asks the user for it and returns false. */
    public boolean checkPermissionReceive_Sms(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.RECEIVE_SMS}, REQUEST_RECEIVE_SMS);
        return false;
    }
}
