// Stand-in for com.google.android.gms.plus.Plus (Google+ API of Google Play services, shut down and
// not served): only the API token added to a GoogleApiClient.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API");

    private Plus() {
    }
}
