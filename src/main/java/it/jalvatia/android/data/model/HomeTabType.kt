/*
 * Two constants, HIGHLIGHT and CATEGORY, naming kinds of home tab.
 */
package it.jalvatia.android.data.model

enum class HomeTabType { HIGHLIGHT, CATEGORY }
