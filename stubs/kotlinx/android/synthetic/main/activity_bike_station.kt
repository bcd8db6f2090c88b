// Stand-in for the kotlin-android-extensions accessors generated for layout activity_bike_station.
package kotlinx.android.synthetic.main.activity_bike_station

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import br.com.renvavex.mobfacil.R
import com.google.android.material.tabs.TabLayout

/**
 * Each access calls findViewById again, unlike kotlin-android-extensions, which caches found views
 * per activity.
 */
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
