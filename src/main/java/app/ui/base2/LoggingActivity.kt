/*
 * Logs each lifecycle callback at info level under the tag Plataforma, after calling super. Each
 * line starts with simpleClassName, which is read from the runtime class on every access, so a
 * subclass Foo logs "Foo.onStart().".
 */
package app.ui.base2

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity

abstract class LoggingActivity : AppCompatActivity() {

  val simpleClassName: String
    get() = javaClass.simpleName

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // savedInstanceState is printed as is, so a fresh start logs null.
    Log.i("Plataforma", "$simpleClassName.onCreate(): $savedInstanceState")
  }

  override fun onDestroy() {
    super.onDestroy()
    Log.i("Plataforma", "$simpleClassName.onDestroy().")
  }

  override fun onRestart() {
    super.onRestart()
    Log.i("Plataforma", "$simpleClassName.onRestart().")
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    Log.i("Plataforma", "$simpleClassName.onSaveInstanceState().")
  }

  override fun onStart() {
    super.onStart()
    Log.i("Plataforma", "$simpleClassName.onStart().")
  }

  override fun onStop() {
    super.onStop()
    Log.i("Plataforma", "$simpleClassName.onStop().")
  }
}
