/*
 * Flips a bike card back to its front face when clicked. It attaches the holder's
 * cardFlipAnimation to the front view, shows the front, hides the back and starts the animation.
 * It then records a CardState under the card's id in the shared static AppConstants.cardStates
 * map. All four modes run the same view steps and differ only in the first CardState argument,
 * which is false for modes 0 and 2 and true for modes 1 and 3. Any other mode throws
 * NullPointerException.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import app.model.BikeView;
import app.forms.AppConstants;

public final class FlipAnimationClickListener implements View.OnClickListener {

    public final int mode;
    public final Object holder;
    public final Object viewFront;
    public final Object viewBack;
    public final Object id;

    public FlipAnimationClickListener(int mode, Object holder, Object viewFront, Object viewBack, Object id) {
        this.mode = mode;
        this.holder = holder;
        this.viewFront = viewFront;
        this.viewBack = viewBack;
        this.id = id;
    }

    public final void onClick(View it) {
        switch (this.mode) {
            case (0):  {
                Animation animation = ((BikeView) this.holder).cardFlipAnimation;
                View viewFront = (View) this.viewFront;
                View viewBack = (View) this.viewBack;
                String name = (String) this.id;
                // A null id falls back to the empty string, so the map always gets a String key,
                // and all cards without an id overwrite one shared entry.
                if (name == null) {
                    name = "";
                }

                // The animation is attached before the visibility changes so that the front view
                // is the one animated. 0 and 8 are View.VISIBLE and View.GONE, so the back view
                // also gives up its layout space.
                viewFront.setAnimation(animation);
                viewFront.setVisibility(0);
                viewBack.setVisibility(8);
                animation.start();
                // remember the card's flip state by its id
                AppConstants.cardStates.put(name, new AppConstants.CardState(false, false, 2));
            } break;
            case (1):  {
                Animation animation = ((BikeView) this.holder).cardFlipAnimation;
                View viewFront = (View) this.viewFront;
                View viewBack = (View) this.viewBack;
                String name = (String) this.id;
                if (name == null) {
                    name = "";
                }

                viewFront.setAnimation(animation);
                viewFront.setVisibility(0);
                viewBack.setVisibility(8);
                animation.start();
                // Modes 1 and 3 store true as the first CardState flag; everything else matches
                // modes 0 and 2.
                AppConstants.cardStates.put(name, new AppConstants.CardState(true, false, 2));
            } break;
            case (2):  {
                Animation animation = ((BikeView) this.holder).cardFlipAnimation;
                View viewFront = (View) this.viewFront;
                View viewBack = (View) this.viewBack;
                String name = (String) this.id;
                if (name == null) {
                    name = "";
                }

                viewFront.setAnimation(animation);
                viewFront.setVisibility(0);
                viewBack.setVisibility(8);
                animation.start();
                AppConstants.cardStates.put(name, new AppConstants.CardState(false, false, 2));
            } break;
            case (3):  {
                Animation animation = ((BikeView) this.holder).cardFlipAnimation;
                View viewFront = (View) this.viewFront;
                View viewBack = (View) this.viewBack;
                String name = (String) this.id;
                if (name == null) {
                    name = "";
                }

                viewFront.setAnimation(animation);
                viewFront.setVisibility(0);
                viewBack.setVisibility(8);
                animation.start();
                AppConstants.cardStates.put(name, new AppConstants.CardState(true, false, 2));
            } break;
            default:
                throw null;
        }
    }
}
