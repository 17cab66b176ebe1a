// Stand-in for the Apptentive SDK's com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener.
package com.apptentive.android.sdk.module.messagecenter;

public interface UnreadMessagesListener {
    void onUnreadMessageCountChanged(int unreadMessages);
}
