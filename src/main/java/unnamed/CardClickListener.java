package unnamed;

import android.view.View;

import com.appboy.models.cards.Card;
import com.appboy.ui.actions.UriAction;
import com.appboy.ui.contentcards.view.BaseContentCardView;

/**
 * Click listener that hands a content card tap back to its card view's handleCardClick, with the
 * card, the URI action and the card view's own context and log tag.
 */
public final class CardClickListener implements View.OnClickListener {

    public final BaseContentCardView view;
    public final Card card;
    public final UriAction action;

    public CardClickListener(BaseContentCardView view, Card card, UriAction action) {
        this.view = view;
        this.card = card;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        BaseContentCardView baseContentCardView = this.view;
        Card card = this.card;
        UriAction action = this.action;
        // The clicked view passed in is not used; every argument comes from what was captured at
        // construction.
        baseContentCardView.handleCardClick(baseContentCardView.mContext, card, action, baseContentCardView.getClassLogTag());
    }
}
