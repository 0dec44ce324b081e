/*
 * Connects ReceiveTimeActivity to its layout. The constructor looks up a text view and two
 * buttons, stores them on the activity, and attaches click handlers that call the activity's
 * sendRequestbtn and showBottomSheetDialog. Both clicked views are kept in fields so that unbind
 * can detach their listeners and clear every reference it set.
 */
package ir.torriro.seller.send_selling_request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ir.torriro.seller.R;

public class ReceiveTimeActivity_ViewBinding implements Unbinder {
  private ReceiveTimeActivity target;

  private View view2131361876;

  private View view2131361849;

  @UiThread
  public ReceiveTimeActivity_ViewBinding(ReceiveTimeActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole activity layout;
    // the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceiveTimeActivity_ViewBinding(final ReceiveTimeActivity target, View source) {
    this.target = target;

    View view;
    target.resultTextView = Utils.findRequiredViewAsType(source, R.id.textView_recieveTime, "field 'resultTextView'", TextView.class);
    // One view fills the sendButton field and also gets the click handler; findRequiredView throws
    // if the ID is absent from the layout.
    view = Utils.findRequiredView(source, R.id.button_recieveTime, "field 'sendButton' and method 'sendRequestbtn'");
    target.sendButton = Utils.castView(view, R.id.button_recieveTime, "field 'sendButton'", Button.class);
    view2131361876 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendRequestbtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bottom_sheet_dialog, "method 'showBottomSheetDialog'");
    view2131361849 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBottomSheetDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiveTimeActivity target = this.target;
    // The target is cleared first, so a second unbind call fails here instead of touching views
    // that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resultTextView = null;
    target.sendButton = null;

    view2131361876.setOnClickListener(null);
    view2131361876 = null;
    view2131361849.setOnClickListener(null);
    view2131361849 = null;
  }
}
