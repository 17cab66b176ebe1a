package es.galrobex.android.domain.entities

import com.google.android.gms.ads.doubleclick.PublisherAdView
import org.koin.core.component.KoinComponent
import java.util.Observable
import java.util.Observer

class AdEntity(private var publisherAdView: PublisherAdView? = null) : Observable(), KoinComponent {
    init {
        setChanged()
        notifyObservers(publisherAdView)
    }

    // Re-notifies observers with the current ad view, if any, so a newly added observer receives it
    override fun addObserver(o: Observer?) {
        super.addObserver(o)
        publisherAdView?.let {
            // notifyObservers sends nothing unless the changed flag is set; every registered
            // observer, not only o, receives the view again.
            setChanged()
            notifyObservers(it)
        }
    }
}
