package es.galrobex.android.presentation.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observes [liveData] for as long as this activity or fragment is alive: [body] gets each value
 * while the owner is at least started, and the observer is removed when the owner is destroyed.
 */
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, body: (T) -> Unit) {
    liveData.observe(this, Observer<T> { value -> body(value) })
}

/**
 * The same, with the lifecycle owner given explicitly.
 */
@JvmName("observeWithOwner")
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, body: (T) -> Unit) {
    liveData.observe(owner, Observer<T> { value -> body(value) })
}
