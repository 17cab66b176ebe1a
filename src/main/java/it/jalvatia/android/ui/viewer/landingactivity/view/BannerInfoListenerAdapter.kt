package it.jalvatia.android.ui.viewer.landingactivity.view

import com.google.android.gms.ads.AdListener

/** The top banner's ad listener with nothing to add to what the banner helper does itself. */
class BannerInfoListenerAdapter : AdListener()
