package it.jalvatia.android.data.model.interfaces

import android.os.Parcelable

/** An area of a flyer page the viewer zooms to. */
interface IOverlay : Parcelable
