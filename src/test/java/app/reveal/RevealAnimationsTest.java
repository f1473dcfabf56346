/*
 * Checks that the animator from RevealAnimations moves a Revealable view's reveal radius from its
 * current value to a target at a given centre. It also checks that the matching listener calls the
 * view's start and end hooks once each. RevealView records every radius set on it and counts the
 * hooks, so the test can see the animation's first and last frames.
 */
package app.reveal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Plain Application: these parts need none of the app's own.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RevealAnimationsTest {

    private static final class RevealView extends View implements Revealable {
        private RevealInfo revealInfo;
        final List<Float> radii = new ArrayList<Float>();
        int starts;
        int ends;

        RevealView(Context context) {
            super(context);
        }

        @Override public RevealInfo getRevealInfo() { return revealInfo; }
        /**
         * Records the radius of each RevealInfo set, giving the sequence of animation frames.
         */
        @Override public void setRevealInfo(RevealInfo info) { revealInfo = info; radii.add(info.radius); }
        @Override public void onRevealStart() { starts++; }
        @Override public void onRevealEnd() { ends++; }
    }

    @Test
    public void revealRunsFromTheViewsRadiusToTheTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RevealView view = new RevealView(activity);
        activity.setContentView(view);
        // The view starts at radius 10; clearing the record afterwards leaves only the animator's
        // own updates.
        view.setRevealInfo(new Revealable.RevealInfo(0, 0, 10));
        view.radii.clear();

        // Centre (40, 30) and end radius 100 are given but no start radius, so the animator must
        // take the start from the view's current info.
        Animator animator = RevealAnimations.createRevealAnimator(view, 40, 30, 100);
        animator.addListener(RevealAnimations.createRevealListener(view));
        animator.start();
        // Idling the main looper for a second lets the animator run to its end on Robolectric's
        // paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The first frame keeps the old radius of 10, and the final info has radius 100 at the
        // given centre.
        assertEquals(10, view.radii.get(0), 0);
        assertEquals(100, view.getRevealInfo().radius, 0);
        assertEquals(40, view.getRevealInfo().x, 0);
        assertEquals(30, view.getRevealInfo().y, 0);
        assertEquals(1, view.starts);
        assertEquals(1, view.ends);
    }
}
