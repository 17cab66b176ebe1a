/*
 * Orders cards so that unhighlighted ones come before highlighted ones; cards with the same
 * highlight state compare equal, so a stable sort keeps their relative order.
 */
package unnamed;

import com.appboy.models.cards.Card;
import com.appboy.ui.AppboyFeedFragment;

import java.util.Comparator;

public final class HighlightComparator implements Comparator<Card> {

    public static final HighlightComparator INSTANCE = new HighlightComparator();

    @Override
    public final int compare(Card card, Card card2) {
        String unused = AppboyFeedFragment.SAVED_INSTANCE_STATE_KEY_PREVIOUS_VISIBLE_HEAD_CARD_INDEX;
        if (card.isIndicatorHighlighted() == card2.isIndicatorHighlighted()) {
            return 0;
        }
        // Example: a highlighted card against an unhighlighted one returns 1, placing the
        // highlighted card after it.
        if (card.isIndicatorHighlighted()) {
            return 1;
        }
        return -1;
    }
}
