package unnamed;

import android.os.Bundle;

/** Makes the viewer's pages preview, opened at a page (index from 0), over the pages' preview images. */
public final class PreviewFactory {
    private PreviewFactory() {
    }

    public static PreviewFragment newInstance(int index, String[] previewUrls) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putInt("position", index);
        args.putStringArray("urls", previewUrls);
        fragment.setArguments(args);
        return fragment;
    }
}
