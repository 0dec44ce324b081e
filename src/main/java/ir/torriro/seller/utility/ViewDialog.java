package ir.torriro.seller.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;

import ir.torriro.seller.R;

/**
 * Tells the user a setting (GPS) is off and offers to open its Settings screen; the map stays
 * hidden meanwhile.
 */
public class ViewDialog {

    /**
     * settingsActionName is an intent action or the name of a Settings constant holding one
     * (e.g. "ACTION_LOCATION_SOURCE_SETTINGS").
     */
    public void showDialog(final Activity activity, String title, String message,
                           String settingsActionName, SupportMapFragment mapFragment) {
        String action = settingsActionName;
        try {
            action = (String) Settings.class.getField(settingsActionName).get(null);
        } catch (Exception ignored) {
            // not a constant name: use it as the action itself
        }
        final String settingsAction = action;

        if (mapFragment != null && mapFragment.getView() != null) {
            mapFragment.getView().setVisibility(View.INVISIBLE);
        }

        new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("تنظیمات", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(settingsAction));
                    }
                })
                .setNegativeButton("بستن", null)
                .show();
    }
}
