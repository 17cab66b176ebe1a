/*
 * Declares an empty class that holds no fields, state or behavior.
 */
package es.galrobex.android.data.entities

class StoreMunicipalityEntityResponse {

}
