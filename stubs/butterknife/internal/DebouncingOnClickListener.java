// Stand-in for ButterKnife's butterknife.internal.DebouncingOnClickListener, the click listener the
// generated binders of both API generations set on bound views.
package butterknife.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Runs {@link #doClick} for a click only while no other click is being handled in this main-loop
 * turn: the first click disables all these listeners until a re-enable posted to the main looper
 * runs, so a double tap fires once. (Posting to the looper rather than to the view means a click on
 * a detached view cannot leave the listeners disabled.)
 */
public abstract class DebouncingOnClickListener implements View.OnClickListener {
  private static boolean enabled = true;

  private static final Runnable ENABLE_AGAIN = new Runnable() {
    @Override public void run() {
      enabled = true;
    }
  };

  @Override public final void onClick(View v) {
    if (enabled) {
      enabled = false;
      new Handler(Looper.getMainLooper()).post(ENABLE_AGAIN);
      doClick(v);
    }
  }

  public abstract void doClick(View v);
}
