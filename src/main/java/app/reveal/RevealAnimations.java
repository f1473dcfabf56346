/*
 * Builds reveal animations for a Revealable view, and a listener that passes animation start and
 * end on to that view. The animator moves the reveal property toward a new RevealInfo at the given
 * point and radius. On API 21 and above it plays together with a native circular reveal that
 * starts from the view's current radius, so the view's RevealInfo must be set first.
 */
package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class RevealAnimations {

    public static Animator createRevealAnimator(Revealable v, float x, float y, float radius) {

        ObjectAnimator animator = ObjectAnimator.ofObject(v, Revealable.RevealProperties.revealProperty,
                Revealable.RevealEvaluator.revealEvaluator, new Revealable.RevealInfo(x, y, radius));

        if (Build.VERSION.SDK_INT >= 21)
        {
            // Play the reveal property animation together with the native circular reveal.
            Revealable.RevealInfo data = v.getRevealInfo();
            if (data == null) throw new IllegalStateException(
                "Caller must set a non-null RevealInfo before calling this.");
            // The Revealable is cast to View, so on these versions it must be a View subclass or
            // the cast throws.
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                (View) v, (int) x, (int) y, data.radius, radius);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator, circularReveal);
            return set;
        }
        else return animator;
    }

    public static Animator.AnimatorListener createRevealListener(final Revealable view) {
        return new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                view.onRevealStart();
            }
            @Override public void onAnimationEnd(Animator animation) {
                view.onRevealEnd();
            }
        };
    }
}
