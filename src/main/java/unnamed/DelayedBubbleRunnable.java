package unnamed;

import es.galrobex.android.ui.activities.CodeReaderActivity;

/** Shows the reader's hint bubble (posted 6 s after the screen opens). */
public class DelayedBubbleRunnable implements Runnable {
    private final CodeReaderActivity activity;

    public DelayedBubbleRunnable(CodeReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CodeReaderActivity.showBubble(activity);
    }
}
