/*
 * Stand-in for the ToggleSwitch widget of belka.us androidtoggleswitch (not served by any
 * registry): the single-choice switch; all behaviour is in BaseToggleSwitch.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context) {
        super(context);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
