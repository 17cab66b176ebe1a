// Stand-in for com.google.android.gms.appinvite.AppInviteInvitationResult (Google Play services
// App Invites): the answer of AppInviteApi.getInvitation, with the invitation's Intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;

public interface AppInviteInvitationResult extends Result {
    Intent getInvitationIntent();
}
