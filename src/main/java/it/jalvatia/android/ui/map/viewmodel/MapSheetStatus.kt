package it.jalvatia.android.ui.map.viewmodel

/** How the stores page opens: on the list of stores or on the nearest store's details. */
enum class MapSheetStatus { STORE_LIST, STORE_DETAIL }
