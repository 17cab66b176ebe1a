package com.melretec.sftracker.dvc

/** The kind of flyer a viewer session tracks. */
enum class FlyerType { DEFAULT, S2S, NEXT }
