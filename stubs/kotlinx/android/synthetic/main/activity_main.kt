// Stand-in for the kotlin-android-extensions accessors generated for layout activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import br.com.renvavex.mobfacil.R
import com.google.android.material.bottomnavigation.BottomNavigationView

val Activity.navigation: BottomNavigationView get() = findViewById(R.id.navigation)
