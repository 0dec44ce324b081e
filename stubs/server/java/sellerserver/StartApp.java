// The start of the app on this machine: Robolectric is the host. Starts the stand-in for the app's
// server, launches the manifest's LAUNCHER activity, lets the network answer, prints the screen's
// visible texts and writes target/start.png. Not a test of the suite (surefire's default includes
// skip it); run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// The user's input, as a device's touches and keys would give it: -Dinput="step; step; ..." with the
// steps type <view id> <text>, sms <view id> <phone> (types the code the stand-in sent), click <view id>,
// row <list id> <index>, menu <drawer item id>, button positive|negative|neutral (of the dialog), back.
package sellerserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import ir.torriro.seller.R;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SellerServer server = SellerServer.start(); // here, not in @BeforeClass: after Robolectric's setup
        try {
            Activity activity = Robolectric.buildActivity(launcher()).setup().get();
            activity = settle(activity);
            for (String step : System.getProperty("input", "").split(";")) {
                String[] w = step.trim().split(" ", 3);
                if (w[0].isEmpty()) continue;
                System.out.println("> " + step.trim());
                act(activity, server, w);
                activity = settle(activity);
            }
            System.out.println("Screen: " + activity.getClass().getName());
            View decor = activity.getWindow().getDecorView();
            printTexts(decor);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Idles the main looper while answers arrive; follows the activity the screen starts. */
    private static Activity settle(Activity activity) throws Exception {
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                end = System.currentTimeMillis() + 3000;
            }
        }
        return activity;
    }

    private static void act(Activity activity, SellerServer server, String[] w) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View view = w.length > 1 ? root.findViewById(activity.getResources().getIdentifier(w[1], "id", activity.getPackageName())) : null;
        if (w.length > 1 && view == null && !w[0].equals("menu") && !w[0].equals("button")) throw new IllegalArgumentException("no view " + w[1]);
        switch (w[0]) {
            // The type step puts the whole text in with one setText call, unlike a device
            // keyboard, which sends key events one character at a time, so key listeners on the
            // field never see this input.
            case "type": ((TextView) view).setText(w[2]); break;
            case "sms": ((TextView) view).setText(server.lastSmsCode(w[2])); break;
            // performClick calls the click listener without any touch events, unlike a device
            // touch, so touch listeners and the pressed state of the view are skipped.
            case "click": view.performClick(); break;
            case "row":
                if (view instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    int i = Integer.parseInt(w[2]);
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                } else {
                    view.measure(0, 0);
                    // The list is measured unbounded and laid out in a fixed 1080 by 1920 box,
                    // which may differ from the size of the screen it stands in for.
                    view.layout(0, 0, 1080, 1920);
                    ((ViewGroup) view).getChildAt(Integer.parseInt(w[2])).performClick();
                }
                break;
            case "menu":
                int item = activity.getResources().getIdentifier(w[1], "id", activity.getPackageName());
                ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
                break;
            case "button":
                int which = w[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
                        : w[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                if (dialog instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
                else ((android.app.AlertDialog) dialog).getButton(which).performClick();
                break;
            // onBackPressed is called directly, unlike a device back key, which first goes through
            // key dispatch, so key handlers of the activity or its views do not see it.
            case "back": activity.onBackPressed(); break;
            default: throw new IllegalArgumentException("unknown step: " + w[0]);
        }
    }

    /** The activity with the LAUNCHER category in src/main/AndroidManifest.xml. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcher() throws Exception {
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        NodeList activities = manifest.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                if (((Element) categories.item(j)).getAttribute("android:name").equals("android.intent.category.LAUNCHER")) {
                    String name = activity.getAttribute("android:name");
                    String pkg = manifest.getAttribute("package");
                    name = name.startsWith(".") ? pkg + name : name.contains(".") ? name : pkg + "." + name;
                    return (Class<? extends Activity>) Class.forName(name);
                }
            }
        }
        throw new IllegalStateException("no LAUNCHER activity in the manifest");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String text = t.getText().toString().trim();
            if (text.isEmpty() && t.getHint() != null) text = "[" + t.getHint() + "]";
            if (!text.isEmpty()) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
