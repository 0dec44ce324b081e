package ir.torriro.seller.utility;

import android.content.Context;

import com.orm.SugarApp;

import ir.torriro.seller.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application base: Sugar ORM (SugarApp) and Calligraphy's default font. Also keeps the
 * application context for helpers that get none (Region).
 */
public class FontCalligraphy extends SugarApp {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}
