/*
 * Orders cards with pinned ones first, then by updated value in descending order, so the newest
 * come first.
 */
package unnamed;

import android.os.Parcelable;

import com.appboy.models.cards.Card;
import com.appboy.ui.contentcards.handlers.DefaultContentCardsUpdateHandler;

import java.util.Comparator;

public final class PinnedComparator implements Comparator<Card> {

    public final static PinnedComparator INSTANCE = new PinnedComparator();

    @Override
    public final int compare(Card card, Card card2) {
        Parcelable.Creator<DefaultContentCardsUpdateHandler> creator = DefaultContentCardsUpdateHandler.CREATOR;
        if (card.getIsPinned() && !card2.getIsPinned()) {
            return -1;
        }
        // This is reached when both cards are pinned or both are unpinned: for example, updated
        // 200 against 100 returns -1, 100 against 200 falls through to 1, and equal values return
        // 0.
        if (card.getIsPinned() || !card2.getIsPinned()) {
            if (card.getUpdated() > card2.getUpdated()) {
                return -1;
            }
            if (card.getUpdated() >= card2.getUpdated()) {
                return 0;
            }
        }
        // This is also the result for an unpinned card compared with a pinned one.
        return 1;
    }
}
