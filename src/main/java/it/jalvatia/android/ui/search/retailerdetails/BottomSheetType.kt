package it.jalvatia.android.ui.search.retailerdetails

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the stores page of a retailer lists: its stores, or the stores of its flyers' categories. */
@Parcelize
enum class BottomSheetType : Parcelable { STORES, CATEGORIES }
