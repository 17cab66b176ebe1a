/*
 * Play services task failure listener that passes the exception, with the captured q1, to the
 * static g4.a.
 */
package unnamed;

import bo.app.g4;
import bo.app.q1;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureListener implements OnFailureListener {
    public final q1 target;

    public FailureListener(q1 target) {
        this.target = target;
    }

    @Override
    public final void onFailure(Exception exc) {
        g4.a(this.target, exc);
    }
}
