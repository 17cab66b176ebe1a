/*
 * Binds the shared push-message receiver to this app's sender ID.
 */
package es.galrobex.android;

public class C2DMReceiver extends de.zenrorix.android.C2DMReceiver{

	public C2DMReceiver() {
		super("YOUR_SENDER_ID");
	}
}
