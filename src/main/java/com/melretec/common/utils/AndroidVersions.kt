package com.melretec.common.utils

import android.os.Build

/** Android 12 (S) brought the Bluetooth runtime permissions. */
fun isAndroid12OrAbove() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

/** Android 10 (Q). */
fun isAtLeastQ() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
