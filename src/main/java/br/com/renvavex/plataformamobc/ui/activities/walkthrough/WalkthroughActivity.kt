/*
 * Shows an onboarding pager with a page indicator. The pages come from the WalkthroughPage values,
 * minus any that flavor checks hide. Scroll callbacks record the current position and decide which
 * button is visible, so the start button appears only on the last page. The next button moves the
 * pager one page past the recorded position. The start button opens IntroductionActivity and
 * closes this screen.
 */
package br.com.renvavex.plataformamobc.ui.activities.walkthrough

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.forms.isExtraPagesHiddenFlavorFour
import app.forms.isExtraPagesHiddenFlavorOne
import app.forms.isExtraPagesHiddenFlavorThree
import app.forms.isExtraPagesHiddenFlavorTwo
import app.forms.isFirstPageHiddenFlavorFive
import app.forms.isFirstPageHiddenFlavorFour
import app.forms.isFirstPageHiddenFlavorOne
import app.forms.isFirstPageHiddenFlavorThree
import app.forms.isFirstPageHiddenFlavorTwo
import app.forms.isSecondPageHiddenFlavorFive
import app.forms.isSecondPageHiddenFlavorFour
import app.forms.isSecondPageHiddenFlavorOne
import app.forms.isSecondPageHiddenFlavorSix
import app.forms.isSecondPageHiddenFlavorThree
import app.forms.isSecondPageHiddenFlavorTwo
import app.ui.adapters.WalkthroughPagerAdapter2
import app.ui.base2.BaseActivity
import app.walkthrough2.WalkthroughPage
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.introduction.IntroductionActivity
import kotlinx.android.synthetic.main.activity_walkthrough.*

class WalkthroughActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    // Pages in display order. The list is rebuilt in onCreate, and its size decides which position
    // counts as the last page.
    internal var walkthroughSteps: ArrayList<WalkthroughPage> = ArrayList()
    // Holds the last position reported by onPageScrolled. The next button targets one past this
    // value.
    internal var currentPage = 1

    // Action 0 opens the introduction and finishes the activity. Action 1 advances the pager. Any
    // other value is ignored.
    class ButtonClickListener(val action: Int, val activity: WalkthroughActivity) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (action) {

                0 -> {
                    activity.startActivityIfResolvable(IntroductionActivity::class.java)
                    activity.finish()
                }
                1 -> {
                    val vp = activity.view_pager
                    vp.currentItem = activity.currentPage + 1
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walkthrough)

        walkthroughSteps = WalkthroughPage.values().toCollection(ArrayList())
        // Only the first matching branch runs, so at most one group of removals applies. In the
        // last branch, the second removal works on the list that is already shortened. With pages
        // A, B, C, D, removing index 1 leaves A, C, D, and removing index 2 then drops D, leaving
        // A, C.
        if (isSecondPageHiddenFlavorOne() || isSecondPageHiddenFlavorTwo() || isSecondPageHiddenFlavorThree() || isSecondPageHiddenFlavorFour() || isSecondPageHiddenFlavorFive() || isSecondPageHiddenFlavorSix()) {
            //remove segunda
            walkthroughSteps.removeAt(1)
        } else if (isFirstPageHiddenFlavorOne() || isFirstPageHiddenFlavorTwo() || isFirstPageHiddenFlavorThree() || isFirstPageHiddenFlavorFour() || isFirstPageHiddenFlavorFive()) {
            //remove primeira
            walkthroughSteps.removeAt(0)
        } else if (isExtraPagesHiddenFlavorOne() || isExtraPagesHiddenFlavorTwo() || isExtraPagesHiddenFlavorThree() || isExtraPagesHiddenFlavorFour()) {
            //remove segunda
            walkthroughSteps.removeAt(1)
            //remove terceira da lista restante
            walkthroughSteps.removeAt(2)
        }

        // The adapter receives the trimmed list, so the pager and the indicator show only the
        // pages that were kept.
        view_pager.adapter = WalkthroughPagerAdapter2(supportFragmentManager, this, walkthroughSteps)
        page_indicator.setViewPager(view_pager)
        view_pager.addOnPageChangeListener(this)
        btn_start_app.setOnClickListener(ButtonClickListener(0, this))
        btn_next.setOnClickListener(ButtonClickListener(1, this))
    }

    override fun onPageScrollStateChanged(state: Int) {}
    // position is the page at the left edge of the scroll. Dragging from the second-to-last page
    // toward the last keeps the next button until the last page settles. Dragging back from the
    // last page switches to the next button at once.
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        currentPage = position
        if (position == walkthroughSteps.size - 1) {
            btn_next.visibility = View.GONE
            btn_start_app.visibility = View.VISIBLE
        } else {
            btn_next.visibility = View.VISIBLE
            btn_start_app.visibility = View.GONE
        }
    }

    override fun onPageSelected(position: Int) {}
}
