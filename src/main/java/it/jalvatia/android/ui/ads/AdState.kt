package it.jalvatia.android.ui.ads

/** Where an ad is: loading, shown, or not filled. */
sealed class AdState {
    object Loading : AdState()
    object Loaded : AdState()
    object Failed : AdState()
}
