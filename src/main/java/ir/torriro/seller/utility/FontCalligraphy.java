package ir.torriro.seller.utility;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.orm.SugarApp;

import ir.torriro.seller.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application base: Sugar ORM (SugarApp) and Calligraphy's default font. Also keeps the
 * application context for helpers that get none (Region), and the one Volley queue every screen
 * sends through, so its dispatcher threads start once.
 */
public class FontCalligraphy extends SugarApp {

    private static Context appContext;
    private RequestQueue requestQueue;

    public static Context getAppContext() {
        return appContext;
    }

    public static RequestQueue getRequestQueue() {
        FontCalligraphy app = (FontCalligraphy) appContext;
        if (app.requestQueue == null) app.requestQueue = Volley.newRequestQueue(app);
        return app.requestQueue;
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
