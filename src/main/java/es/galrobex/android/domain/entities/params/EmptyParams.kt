/*
 * Declares no fields or members, so its instances carry no data.
 */
package es.galrobex.android.domain.entities.params

class EmptyParams
