/*
 * Assigns the poll screen's progress bar to the activity's mLoading field from the layout, and
 * nulls it on unbind. The other views are found by the activity itself.
 */
package es.galrobex.android.presentation.ui.activities;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class PollActivity_ViewBinding implements Unbinder {
  private PollActivity target;

  @UiThread
  public PollActivity_ViewBinding(PollActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PollActivity_ViewBinding(PollActivity target, View source) {
    this.target = target;

    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollActivity target = this.target;
    // The target is cleared on the first unbind; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoading = null;
  }
}
