// Stand-in for the kotlin-android-extensions accessors generated for layout activity_walkthrough.
package kotlinx.android.synthetic.main.activity_walkthrough

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton
import me.relex.circleindicator.CircleIndicator

/**
 * Uncached: the plugin caches views; this calls findViewById each time.
 */
val Activity.btn_next: MaterialButton get() = findViewById(R.id.btn_next)
val Activity.btn_start_app: MaterialButton get() = findViewById(R.id.btn_start_app)
val Activity.page_indicator: CircleIndicator get() = findViewById(R.id.page_indicator)
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
