package unnamed;

import android.view.View;

/** Told of a tap on a brochure card of the old brochure grid (its position in the list). */
public interface OnBrochureClickListener {
    void onBrochureClick(View view, int position);
}
