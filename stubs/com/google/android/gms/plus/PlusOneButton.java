// Stand-in for com.google.android.gms.plus.PlusOneButton (Google+ API of Google Play services, shut
// down and not served): a plain view. After initialize(url, listener), a click hands the listener
// an Intent with action "com.google.android.gms.plus.action.PLUS_ONE" and the URL as its data;
// nothing in this build answers that intent.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(final String url, final OnPlusOneClickListener plusOneClickListener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plusOneClickListener == null) return;
                Intent intent = new Intent("com.google.android.gms.plus.action.PLUS_ONE");
                if (url != null) intent.setData(Uri.parse(url));
                plusOneClickListener.onPlusOneClick(intent);
            }
        });
    }

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }
}
