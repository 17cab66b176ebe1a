/*
 * Splits the leave_review layout into a progress container and four groups. Each group is a small
 * holder class whose constructor takes its container and finds that container's own children in
 * it. The top-level constructor locates each container by id and passes it down, so children are
 * searched inside their own group only. inflate builds the tree with no parent, and the caller
 * attaches getRoot().
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.DCSpannableTextView;
import it.jalvatia.android.ui.leavereview.LeaveReviewBanner;

/**
 * View binding of layout leave_review, written as the view binding generator would; its four parts
 * (content, positive scenario, comment form, negative scenario) get a binding each.
 */
public final class LeaveReviewBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final FrameLayout progressContainer;
    @NonNull public final Content content;
    @NonNull public final PositiveScenario positiveScenario;
    @NonNull public final CommentForm commentForm;
    @NonNull public final NegativeScenario negativeScenario;

    private LeaveReviewBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.progressContainer = rootView.findViewById(R.id.progress_container);
        // Each container goes straight into a holder constructor, so findViewById's generic return
        // is cast to the parameter type: a ConstraintLayout here and LinearLayouts below. A
        // different element type throws ClassCastException.
        this.content = new Content(rootView.findViewById(R.id.content_container));
        this.positiveScenario = new PositiveScenario(rootView.findViewById(R.id.positive_scenario_container));
        this.commentForm = new CommentForm(rootView.findViewById(R.id.comment_form_container));
        this.negativeScenario = new NegativeScenario(rootView.findViewById(R.id.negative_scenario_container));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LeaveReviewBinding inflate(@NonNull LayoutInflater inflater) {
        // The view is inflated with no parent, so the root's layout_ attributes are not applied.
        // The root element must be a LinearLayout for the cast.
        return new LeaveReviewBinding((LinearLayout) inflater.inflate(R.layout.leave_review, null, false));
    }

    public static final class Content {
        @NonNull public final ConstraintLayout contentContainer;
        @NonNull public final LeaveReviewBanner banner;

        /**
         * banner is searched only inside the content container, so a view with the same id
         * elsewhere in the layout would not be picked up.
         */
        Content(@NonNull ConstraintLayout root) {
            contentContainer = root;
            banner = root.findViewById(R.id.banner);
        }
    }

    public static final class PositiveScenario {
        @NonNull public final LinearLayout positiveScenarioContainer;
        @NonNull public final DCSpannableTextView description;
        @NonNull public final Button cancelButton;
        @NonNull public final DCSpannableTextView helpText;

        /**
         * description and helpText both come from the positive container only, and each must be a
         * DCSpannableTextView for the cast.
         */
        PositiveScenario(@NonNull LinearLayout root) {
            positiveScenarioContainer = root;
            description = root.findViewById(R.id.description);
            cancelButton = root.findViewById(R.id.cancel_button);
            helpText = root.findViewById(R.id.help_text);
        }
    }

    public static final class CommentForm {
        @NonNull public final LinearLayout commentFormContainer;
        @NonNull public final TextView counterText;
        @NonNull public final EditText commentInput;
        @NonNull public final Button submitButton;

        /**
         * The counter, input and submit button are all searched inside the comment form container.
         * Nothing in this class links the counter to the input's text.
         */
        CommentForm(@NonNull LinearLayout root) {
            commentFormContainer = root;
            counterText = root.findViewById(R.id.counter_text);
            commentInput = root.findViewById(R.id.comment_input);
            submitButton = root.findViewById(R.id.submit_button);
        }
    }

    public static final class NegativeScenario {
        @NonNull public final LinearLayout negativeScenarioContainer;
        @NonNull public final Button closeButton;

        /**
         * closeButton is searched inside the negative container, so it cannot resolve to a button
         * of another part.
         */
        NegativeScenario(@NonNull LinearLayout root) {
            negativeScenarioContainer = root;
            closeButton = root.findViewById(R.id.close_button);
        }
    }
}
