/*
 * Runnable that sends one request to the stored URL through WebHelper.sendRequest and prints the
 * stack trace of any exception instead of passing it on.
 */
package unnamed;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.data.loader.BrochureSearchLoader;

public final class RequestSender implements Runnable {

    public final String url;

    public RequestSender(String pixel) {
        this.url = pixel;
    }

    @Override
    public final void run() {
        String url = this.url;
        int option = BrochureSearchLoader.OPTION_NONE;

        try {
            WebHelper.sendRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
