/*
 * Holds direct references to the views of the cut_out layout, so callers need no repeated lookups.
 * inflate builds the tree without a parent, and the private constructor resolves each id once. The
 * form's views are grouped in EditLayout, whose lookups run inside the edit_layout subtree. The
 * caller places getRoot() in the screen itself.
 */
package it.jalvatia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import es.galrobex.android.R;
import it.jalvatia.android.ui.common.customviews.edittext.prefixsuffix.PrefixSuffixEditText;

/** View binding of layout cut_out, written as the view binding generator would. */
public final class CutOutBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final ImageView screenshotImage;
    @NonNull public final ImageView backButton;
    @NonNull public final Button shareButton;
    @NonNull public final EditLayout editLayout;
    @NonNull public final TextView messageText;

    private CutOutBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.screenshotImage = rootView.findViewById(R.id.screenshot_image);
        this.backButton = rootView.findViewById(R.id.back_button);
        this.shareButton = rootView.findViewById(R.id.share_button);
        // The form is located first, and its own children are then searched within it, so the
        // custom name, prefix and confirm ids are resolved inside edit_layout only. The implicit
        // cast of findViewById's generic result requires that view to be a LinearLayout.
        this.editLayout = new EditLayout(rootView.findViewById(R.id.edit_layout));
        this.messageText = rootView.findViewById(R.id.message_text);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CutOutBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's own layout_ attributes are not applied and nothing is
        // attached. The cast throws ClassCastException unless the layout's root element is a
        // LinearLayout.
        return new CutOutBinding((LinearLayout) inflater.inflate(R.layout.cut_out, null, false));
    }

    /** The form: name and price of the cut-out. */
    public static final class EditLayout {
        @NonNull private final LinearLayout root;
        @NonNull public final EditText customNameInput;
        @NonNull public final PrefixSuffixEditText prefixInput;
        @NonNull public final AppCompatButton confirmButton;
        @NonNull public final View prefixUnderline;
        @NonNull public final View customNameUnderline;

        EditLayout(@NonNull LinearLayout root) {
            this.root = root;
            this.customNameInput = root.findViewById(R.id.custom_name_input);
            this.prefixInput = root.findViewById(R.id.prefix_input);
            this.confirmButton = root.findViewById(R.id.confirm_button);
            this.prefixUnderline = root.findViewById(R.id.prefix_underline);
            this.customNameUnderline = root.findViewById(R.id.custom_name_underline);
        }

        @NonNull
        public LinearLayout getRoot() {
            return root;
        }
    }
}
