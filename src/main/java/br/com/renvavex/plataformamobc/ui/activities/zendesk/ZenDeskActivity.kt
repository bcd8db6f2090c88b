/*
 * Declares an activity that adds nothing to AppCompatActivity's default behaviour.
 */
package br.com.renvavex.plataformamobc.ui.activities.zendesk

import androidx.appcompat.app.AppCompatActivity

class ZenDeskActivity : AppCompatActivity() {
}
