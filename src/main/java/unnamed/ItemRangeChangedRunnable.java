/*
 * Runnable that tells the card adapter that positions start through end, both inclusive, have
 * changed.
 */
package unnamed;

import com.appboy.ui.contentcards.AppboyCardAdapter;

public final class ItemRangeChangedRunnable implements Runnable {

    public final AppboyCardAdapter adapter;
    public final int end;
    public final int start;

    public ItemRangeChangedRunnable(AppboyCardAdapter adapter, int end, int start) {
        this.adapter = adapter;
        this.end = end;
        this.start = start;
    }

    @Override
    public final void run() {
        AppboyCardAdapter adapter = this.adapter;
        // The count is end - start + 1: for example, start 2 and end 5 notify 4 items at positions
        // 2 to 5. The constructor takes end before start.
        adapter.notifyItemRangeChanged(start, (end - start) + 1);

    }
}
