/*
 * Builds the country-choice step of the splash sequence. It fetches country display names from the
 * server, then adds one button per supported country, and a tap hands that country to the shared
 * splash view model.
 */
package it.jalvatia.android.ui.splashsequantial.country.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.ui.splashsequantial.SplashStepFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The countries the app serves, named as the server names them; the suggested ones first. */
class CountryFragment : SplashStepFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title.setText(R.string.splash_country_title)
        // Progress replaces the primary button while the names load, and it is hidden again once
        // the request ends either way.
        primary.visibility = View.GONE
        progress.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            // Any failure of the request or of the parsing (for example a missing code or name
            // field) falls back to an empty map, so the buttons still appear with the local names.
            val names = runCatching {
                withContext(Dispatchers.IO) { ApiClient.get("countries").asJsonArray }
                    .associate { it.asJsonObject["code"].asString to it.asJsonObject["name"].asString }
            }.getOrElse { emptyMap() }
            progress.visibility = View.GONE
            // Suggested countries come first, and distinct() keeps only the first of equal
            // countries, so one that is also suggested appears once, in the suggested place.
            val countries = DCApplication.getInstance().supportedCountries
            (countries.getSuggestedCountries() + countries.getCountries()).distinct().forEach { country ->
                list.addView(Button(requireContext()).apply {
                    // The server's name is used when the map holds this country's code; otherwise
                    // the country's own name is used.
                    text = names[country.code] ?: country.name
                    setOnClickListener { splashViewModel.onCountrySelected(country) }
                })
            }
        }
    }

    companion object {
        fun newInstance() = CountryFragment()
    }
}
