/*
 * Declares an empty class with no fields or methods.
 */
package de.zenrorix.android.loader;

public class StoreMapLoader {
}
