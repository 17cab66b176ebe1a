/*
 * Declares an empty entity class with no fields or methods.
 */
package es.galrobex.android.domain.entities;

public class ProductResults {
}
