/*
 * Application subclass that adds ACRA crash reporting on top of FontCalligraphy's own setup. The
 * annotation asks for emailed reports after a confirmation dialog built from app resources, and
 * ACRA.init runs after super.onCreate.
 */
package ir.torriro.seller.utility;

import ir.torriro.seller.R;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        mailTo = "androidlog@seller-app.example",
        mode = ReportingInteractionMode.DIALOG,
        resDialogText = R.string.crash_report,
        resDialogIcon = R.mipmap.ic_launcher,
        resDialogTitle = R.string.crash_title,
        resDialogTheme = R.style.AppCompatAlertDialogStyle
)
public class ErrorReporter extends FontCalligraphy {


    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
    }
}
