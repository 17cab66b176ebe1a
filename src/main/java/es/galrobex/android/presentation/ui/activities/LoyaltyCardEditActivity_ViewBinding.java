/*
 * Wires the loyalty-card edit screen's views and click handlers into the activity's fields, and
 * undoes that wiring on unbind. The constructor looks up each view by id, casts it where the field
 * needs a typed widget, and attaches a debounced click listener that forwards to the activity's
 * handler. Each clickable view is also kept in a private field so that unbind can later detach its
 * listener. The code field and its input layout both route to onCodeClick, and the name field and
 * its layout both route to onNameClick.
 */
package es.galrobex.android.presentation.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import es.galrobex.android.R;

public class LoyaltyCardEditActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; unbind uses its null value to detect
   * a second call.
   */
  private LoyaltyCardEditActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the activity field alone would be
   * nulled first.
   */
  private View codeIdView;

  private View codeInputLayoutView;

  private View nameInputLayoutView;

  private View nameView;

  private View scanIconView;

  @UiThread
  public LoyaltyCardEditActivity_ViewBinding(LoyaltyCardEditActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoyaltyCardEditActivity_ViewBinding(final LoyaltyCardEditActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // A required lookup fails with an exception naming this field and method if the layout has no
    // view with this id.
    view = Utils.findRequiredView(source, R.id.code_id, "field 'mCodeId' and method 'onCodeClick'");
    target.mCodeId = Utils.castView(view, R.id.code_id, "field 'mCodeId'", TextInputEditText.class);
    codeIdView = view;
    // A debouncing listener drops a click that arrives while an earlier click on a bound view is
    // still being handled, so rapid taps reach onCodeClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCodeClick();
      }
    });
    // The input layout wraps the same code field, so a tap on either its frame or the text box
    // ends up in onCodeClick.
    view = Utils.findRequiredView(source, R.id.code_inputlayout, "field 'mCodeInputLayout' and method 'onCodeClick'");
    target.mCodeInputLayout = Utils.castView(view, R.id.code_inputlayout, "field 'mCodeInputLayout'", TextInputLayout.class);
    codeInputLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.name, "field 'mName' and method 'onNameClick'");
    target.mName = Utils.castView(view, R.id.name, "field 'mName'", TextInputEditText.class);
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNameClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.name_inputlayout, "field 'mNameInputLayout' and method 'onNameClick'");
    target.mNameInputLayout = Utils.castView(view, R.id.name_inputlayout, "field 'mNameInputLayout'", TextInputLayout.class);
    nameInputLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNameClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_scan, "field 'mScanIcon' and method 'onScanClick'");
    // The scan icon is stored as a plain View with no cast, so any view type at this id is
    // accepted.
    target.mScanIcon = view;
    scanIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoyaltyCardEditActivity target = this.target;
    // A second unbind reaches here with a null target and throws, rather than silently clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mCodeId = null;
    target.mCodeInputLayout = null;
    target.mName = null;
    target.mNameInputLayout = null;
    target.mScanIcon = null;

    // Listeners are removed before the references are dropped, so a pending click cannot call back
    // into the cleared activity.
    codeIdView.setOnClickListener(null);
    codeIdView = null;
    codeInputLayoutView.setOnClickListener(null);
    codeInputLayoutView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    nameInputLayoutView.setOnClickListener(null);
    nameInputLayoutView = null;
    scanIconView.setOnClickListener(null);
    scanIconView = null;
  }
}
