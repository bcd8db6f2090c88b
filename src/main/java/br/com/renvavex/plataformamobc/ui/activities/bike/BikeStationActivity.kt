/*
 * Shows bike stations in two tabs and returns a picked station to whichever activity started it.
 * onCreate fills a pager with a station fragment and a list fragment, and tabs mirror its pages.
 * When a station is tapped, onStationClick puts the station and its position into an OK result and
 * closes the screen.
 */
package br.com.renvavex.plataformamobc.ui.activities.bike

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import app.model.BikeStation
import app.model.ErrorMessage
import app.api.model.RateResponse
import app.openrate.WalletPresenterView
import app.ui.adapters.WalkthroughPagerAdapter
import app.ui.base2.BaseActivity
import app.api.stations.BikeStationFragment
import app.api.stations.BikeStationListFragment
import br.com.renvavex.mobfacil.R
import kotlinx.android.synthetic.main.activity_bike_station.*

class BikeStationActivity : BaseActivity(), BikeStationFragment.OnStationClickListener, WalletPresenterView {

    // Returns the chosen station and its position to the calling activity.
    override fun onStationClick(position: Int, station: BikeStation) {
        val intent = Intent()
        intent.putExtra("station", station)
        intent.putExtra("position", position)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bike_station)
        setSupportActionBar(toolbar)
        val actionBar: ActionBar? = getSupportActionBar()
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        setTitle(R.string.estacoes)

        // Fragments and titles are added in step, so index 0 pairs the all-stations fragment with
        // its title and index 1 pairs the favourites fragment with its title.
        val pagerAdapter = WalkthroughPagerAdapter(supportFragmentManager, 1)

        pagerAdapter.fragments.add(BikeStationFragment())
        pagerAdapter.titles.add(getString(R.string.todas_estacoes))
        pagerAdapter.fragments.add(BikeStationListFragment())
        pagerAdapter.titles.add(getString(R.string.favoritas))

        view_pager.adapter = pagerAdapter
        // A limit of 2 covers both pages, so neither fragment is torn down while swiping.
        view_pager.offscreenPageLimit = 2
        // Tab labels come from the adapter's page titles, so the adapter has to be set first.
        tabs.setupWithViewPager(view_pager)
    }

    override fun showMessage(response: RateResponse) {}

    override fun onDataLoaded(error: ErrorMessage) {}

    override fun onError(error: ErrorMessage) {}

    override fun setLoading(loading: Boolean) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.getItemId()) {
        // The Up arrow closes the screen without setting a result, so the caller receives
        // RESULT_CANCELED.
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
