/*
 * Death recipient for a custom tabs session: when the session's callback binder dies, it unlinks
 * that binder and removes its entry from the owning CustomTabsService under the service's lock.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsService$1;
import androidx.browser.customtabs.CustomTabsSessionToken;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class BinderDeathRecipient implements IBinder.DeathRecipient {

    public final CustomTabsService$1 service;
    public final CustomTabsSessionToken token;

    public BinderDeathRecipient(CustomTabsService$1 service, CustomTabsSessionToken token) {
        this.service = service;
        this.token = token;
    }

    @Override
    public final void binderDied() {
        CustomTabsService customTabsService = this.service.this$0;
        // A missing outer service fails here with NullPointerException, before any lock is taken.
        Objects.requireNonNull(customTabsService);
        // unlinkToDeath throws NoSuchElementException when the recipient is not linked; that is
        // caught, and the remove call on the entry is then skipped.
        try {
            // The get, unlink and remove all run inside one lock on the object they read, so any
            // code that locks the same object sees them as one step.
            synchronized (customTabsService.a) {
                IInterface callback = this.token.a;
                IBinder binder;
                // A session with no callback gives no binder, and nothing is unlinked or removed.
                if (callback == null) {
                    binder = null;
                } else {
                    binder = callback.asBinder();
                }
                // Drop the death recipient registered for the session's callback binder
                if (binder != null) {
                    binder.unlinkToDeath(customTabsService.a.get(binder), 0);
                    customTabsService.a.remove(binder);
                }
            }
        } catch (NoSuchElementException e) {}
    }
}
