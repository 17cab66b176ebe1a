package it.jalvatia.android.ui.mainscreen.bluetooth.handler

/** The user's answer to a permission request; DONT_ASK_AGAIN leaves only the app's settings. */
enum class PermissionState { GRANTED, NOT_GRANTED, DONT_ASK_AGAIN }
