/*
 * Shows a near-full-screen dialog for entering an address, prefilled from the caller's text and an
 * optional map, and then validates and posts it. showDialog reads the seller id from the "login"
 * preferences, fills the fields, sizes the window and wires three listeners. Submit checks the
 * title first and then the address, highlighting and shaking the empty part, and sends the request
 * map through Webserivce.NewRequest only when both have text. A reply with status "true" shows a
 * toast and ends both the dialog and the activity. A map containing "id" turns the whole flow into
 * an edit.
 */
package ir.torriro.seller.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import ir.torriro.seller.R;
import ir.torriro.seller.models.ReceiveResAddress;
import ir.torriro.seller.utility.webservice.ListenerWebservice;
import ir.torriro.seller.utility.webservice.Webserivce;

import java.util.HashMap;
import java.util.Map;

public class AddressDialog {
    private Context activityBase;
    private SharedPreferences sp;
    /**
     * Filled on each showDialog call and kept as text because it goes straight into the request
     * map.
     */
    private String sellerId;
    private ReceiveResAddress res;

    /**
     * moreData must not be null, since containsKey is called on it. latitude and longitude are
     * captured by the submit listener and sent as given.
     */
    public void showDialog(final Activity activity, String text, double latitude, double longitude, final Map<String,String> moreData){

        activityBase = activity;
        sp = activityBase.getSharedPreferences("login", Context.MODE_PRIVATE);
        // A missing entry gives the default 0, so sellerId becomes "0". A stored 42 becomes "42".
        sellerId = sp.getInt("sellerId", 0) + "";
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.adress_dialog);



        final TextView textView = (TextView) dialog.findViewById(R.id.textView5);
        final RelativeLayout BaseLayout = (RelativeLayout) dialog.findViewById(R.id.base);
        final TextView addressText = (TextView) dialog.findViewById(R.id.editText5);
        final TextView titleText = (TextView) dialog.findViewById(R.id.editText);
        final TextView pelaktext = (TextView) dialog.findViewById(R.id.pelaktext);
        final TextView vahed = (TextView) dialog.findViewById(R.id.vahed);
        final TextView help = (TextView) dialog.findViewById(R.id.editText4);

        Button cancelButton = (Button) dialog.findViewById(R.id.button3);
        Button submitButton = (Button) dialog.findViewById(R.id.button2);
        textView.setBackground(activity.getResources().getDrawable(R.drawable.backgroundbtn));
        titleText.setBackground(activity.getResources().getDrawable(R.drawable.backgroundtext));
        addressText.setBackground(activity.getResources().getDrawable(R.drawable.backgroundtextfull));
        pelaktext.setBackground(activity.getResources().getDrawable(R.drawable.backgroundtextfull));
        vahed.setBackground(activity.getResources().getDrawable(R.drawable.backgroundtextfull));
        help.setBackground(activity.getResources().getDrawable(R.drawable.backgroundtextfull));
        submitButton.setBackground(activity.getResources().getDrawable(R.drawable.backgroundbtn2));
        cancelButton.setBackground(activity.getResources().getDrawable(R.drawable.backgroundtextfull));
        final LinearLayout shaked = (LinearLayout) dialog.findViewById(R.id.base_shake);
        addressText.setText(text);

        // The presence of "id", not its value, marks an edit. The button is relabeled here, and
        // the same check later adds EditId and picks the success message.
        if (moreData.containsKey("id")){
            submitButton.setText("ویرایش");
        }
        if (moreData.containsKey("title")){
            titleText.setText(moreData.get("title"));
        }
        if (moreData.containsKey("vahed")){
            String vah = moreData.get("vahed");
            // A null, empty or literal "null" value is skipped, so the field keeps what the layout
            // gives it. The same rule applies to pelak and help.
            if (vah != null && !vah.isEmpty() && !vah.equals("null")){
                vahed.setText(vah);
            }
        }
        if (moreData.containsKey("pelak")){
            String pel= moreData.get("pelak");
            if (pel != null && !pel.isEmpty() && !pel.equals("null")){
                pelaktext.setText(pel);
            }
        }
        if (moreData.containsKey("help")){
            String hel = moreData.get("help");
            if (hel != null && !hel.isEmpty() && !hel.equals("null")){
                help.setText(hel);
            }
        }



        // Starts from the dialog window's current attributes and overrides only the size. On a
        // 1080 x 1920 pixel screen that gives 1026 x 1632: 0.95 and 0.85 of each side, truncated
        // by the int cast.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.95);
        layoutParams.height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85);

        dialog.show();

        // The computed size is applied once the dialog is showing.
        dialog.getWindow().setAttributes(layoutParams);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The title is checked before the address, so an empty address is flagged only
                // once the title has text.
                String title = titleText.getText().toString();
                if (title.equals("")) {
                    // Marks both textView and the title field in error colors and shakes the
                    // base_shake container rather than the field itself.
                    textView.setBackground(activity.getResources().getDrawable(R.drawable.backgroundbtnerror));
                    titleText.setBackground(activity.getResources().getDrawable(R.drawable.backgroundtexterror));
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    shaked.startAnimation(shake);
                } else {
                    String text = addressText.getText().toString();
                    if (text.equals("")) {
                        // Here only the address field itself is highlighted and shaken.
                        addressText.setBackground(activity.getResources().getDrawable(R.drawable.backgroundtextfullerror));
                        Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        addressText.startAnimation(shake);
                    } else {

                        // EditId is added only in edit mode. Every other key is sent each time,
                        // with empty strings for blank optional fields.
                        Map<String,String> map = new HashMap<String, String>();
                        if (moreData.containsKey("id")){
                            map.put("EditId" , moreData.get("id"));

                        }
                        map.put("user_id",sellerId);
                        map.put("title",title);
                        map.put("address",text);
                        map.put("pelak",pelaktext.getText().toString());
                        map.put("vahed",vahed.getText().toString());
                        map.put("help",help.getText().toString());
                        // Coordinates go through String.valueOf, so 35.5 becomes "35.5" and a
                        // whole 51.0 keeps its ".0".
                        map.put("lat", String.valueOf(latitude));
                        map.put("long", String.valueOf(longitude));



                        new Webserivce().NewRequest(activity, "https://www.seller-app.example/api/seller/subaddress/",map, new ListenerWebservice() {
                            @Override
                            public void Succsess(Map<String, Object> response) {
                                // status must be present in the response. Only the exact text
                                // "true" counts as success.
                                if (response.get("status").toString().equals("true")){
                                    if (moreData.containsKey("id")){
                                        Toast.makeText(activity, "ویرایش آدرس با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                                    }else {
                                        Toast.makeText(activity, "ثبت آدرس با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                                    }
                                    // Success closes the dialog and the calling activity.
                                    dialog.dismiss();
                                    activity.finish();

                                }else {
                                    // The server's "error" value is shown as it is, and the dialog
                                    // stays open for another try.
                                    Toast.makeText(activity, response.get("error").toString(), Toast.LENGTH_LONG).show();
                                }

                            }
                            @Override
                            public void Error(VolleyError error) {
                                // A request failure is only logged. No toast appears and the
                                // dialog stays open.
                                Log.i("Error Webserice : ", error.toString());
                            }
                        },BaseLayout);

                    }
                }

            }
        });

        // Typing in the title field clears the error highlight
        titleText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                textView.setBackground(activity.getResources().getDrawable(R.drawable.backgroundbtn));
                titleText.setBackground(activity.getResources().getDrawable(R.drawable.backgroundtext));
                // Returning false leaves the key event unconsumed, so the typed character still
                // reaches the field.
                return false;
            }
        });
    }


}
