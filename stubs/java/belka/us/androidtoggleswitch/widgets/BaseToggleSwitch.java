/*
 * Stand-in for the BaseToggleSwitch widget of belka.us androidtoggleswitch (not served by any
 * registry): a row of labels, one of them checked, with only the members the app calls.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private final ArrayList<TextView> toggles = new ArrayList<>();
    private int activeBgColor = Color.parseColor("#009688");
    private int activeTextColor = Color.WHITE;
    private int inactiveBgColor = Color.parseColor("#EEEEEE");
    private int inactiveTextColor = Color.parseColor("#616161");
    private int checkedPosition = -1;
    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context) {
        this(context, null);
    }

    /**
     * In this stub attrs only reach LinearLayout, while the library's widget also reads its own
     * XML attributes, such as the toggle labels, from them; here labels appear only through
     * setLabels.
     */
    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLabels(ArrayList<String> labels) {
        removeAllViews();
        toggles.clear();
        int padH = dp(16), padV = dp(8);
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView toggle = new TextView(getContext());
            toggle.setText(labels.get(i));
            toggle.setGravity(Gravity.CENTER);
            toggle.setPadding(padH, padV, padH, padV);
            toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToggleClick(position);
                }
            });
            toggles.add(toggle);
            addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (checkedPosition >= toggles.size()) checkedPosition = -1;
        refresh();
    }

    public void setActiveBgColor(int color) {
        activeBgColor = color;
        refresh();
    }

    /** Checks the label at position without notifying the listener. */
    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        refresh();
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    /** A user's tap: checks an unchecked label and notifies; a tap on the checked one does nothing. */
    protected void onToggleClick(int position) {
        if (position == checkedPosition) return;
        checkedPosition = position;
        refresh();
        if (listener != null) listener.onToggleSwitchChangeListener(position, true);
    }

    private void refresh() {
        for (int i = 0; i < toggles.size(); i++) {
            boolean checked = i == checkedPosition;
            toggles.get(i).setBackgroundColor(checked ? activeBgColor : inactiveBgColor);
            toggles.get(i).setTextColor(checked ? activeTextColor : inactiveTextColor);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
