package ir.torriro.seller.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences file (apart from "login"): the seller id, shown and shared as the
 * referrer code.
 */
public class PrefManage {

    private static final String PREF_NAME = "seller_pref";
    private static final String KEY_SELLER_ID = "sellerId";

    private SharedPreferences pref;

    public PrefManage(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 0 until set. */
    public int getSellerId() {
        return pref.getInt(KEY_SELLER_ID, 0);
    }

    public void setSellerId(int sellerId) {
        pref.edit().putInt(KEY_SELLER_ID, sellerId).apply();
    }
}
