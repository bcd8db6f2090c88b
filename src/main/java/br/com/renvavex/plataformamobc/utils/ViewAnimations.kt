package br.com.renvavex.plataformamobc.utils

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import br.com.renvavex.mobfacil.R

/**
 * Draws the eye to a row that still needs a choice: its background flashes white, primary,
 * white over 1500 ms.
 */
object ViewAnimations {
    fun animateView(context: Context, view: View) {
        val animation = ObjectAnimator.ofInt(view, "backgroundColor", Color.WHITE, ContextCompat.getColor(context, R.color.colorPrimary), Color.WHITE)
        animation.duration = 1500
        animation.setEvaluator(ArgbEvaluator())
        animation.start()
    }

    // The newer confirm screen's name for it.
    fun showMessage(context: Context, view: View) = animateView(context, view)
}

typealias AnimationHelper = ViewAnimations
