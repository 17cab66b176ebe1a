// Stand-in for the Facebook SDK's com.facebook.CallbackManager. No Facebook activity is ever started,
// so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the result was a Facebook one and has been handled; here never. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
