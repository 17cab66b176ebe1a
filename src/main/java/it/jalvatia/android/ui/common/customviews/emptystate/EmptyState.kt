/*
 * Immutable description of an empty-state screen that can be passed through a Parcel. It holds the
 * icon, title, message and button string resources, a theme and a button flag. writeToParcel and
 * EmptyStateCreator must write and read the six fields in the same order.
 */
package it.jalvatia.android.ui.common.customviews.emptystate

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class EmptyState(
  @DrawableRes val iconRes: Int,
  @StringRes val titleRes: Int,
  @StringRes val messageRes: Int,
  @StringRes val buttonRes: Int,
  val theme: EmptyStatePresets.EmptyStateTheme = EmptyStatePresets.EmptyStateTheme.EMPTY_STATE_THEME_LIGHT,
  val showButton: Boolean = true
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(iconRes)
    dest.writeInt(titleRes)
    dest.writeInt(messageRes)
    dest.writeInt(buttonRes)
    // The theme travels as its enum name and is restored with valueOf, so renaming a constant
    // breaks reading older parcels.
    dest.writeString(theme.name)
    dest.writeInt(if (showButton) 1 else 0)
  }

  class EmptyStateCreator : Parcelable.Creator<EmptyState> {
    override fun createFromParcel(source: Parcel): EmptyState {
      return EmptyState(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        EmptyStatePresets.EmptyStateTheme.valueOf(source.readString()!!),
        source.readInt() != 0
      )
    }

    override fun newArray(size: Int): Array<EmptyState?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<EmptyState> = EmptyStateCreator()
  }
}
