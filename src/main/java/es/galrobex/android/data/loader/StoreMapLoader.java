/*
 * StoreMapLoader is an empty class with no fields or methods.
 */
package es.galrobex.android.data.loader;

public class StoreMapLoader {
}
