/*
 * Declares an empty public class with no fields or methods.
 */
package de.zenrorix.android.models;

public class ProductResults 
{
}
