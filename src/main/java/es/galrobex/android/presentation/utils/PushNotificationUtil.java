/*
 * Declares an empty public class with no fields or methods.
 */
package es.galrobex.android.presentation.utils;

public class PushNotificationUtil {
}
