package app.reveal;

import android.animation.TypeEvaluator;
import android.util.Property;

/**
 * A View that can be revealed by RevealAnimations: it keeps the current reveal circle and is told
 * when a reveal starts and ends.
 */
public interface Revealable {
    RevealInfo getRevealInfo();

    void setRevealInfo(RevealInfo info);

    void onRevealStart();

    void onRevealEnd();

    /**
     * The reveal circle: its centre (x, y) and radius.
     */
    class RevealInfo {
        public float x;
        public float y;
        public float radius;

        public RevealInfo(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }
    }

    class RevealProperties {
        public static final Property<Revealable, RevealInfo> revealProperty =
                new Property<Revealable, RevealInfo>(RevealInfo.class, "revealInfo") {
            @Override
            public RevealInfo get(Revealable object) {
                return object.getRevealInfo();
            }

            @Override
            public void set(Revealable object, RevealInfo value) {
                object.setRevealInfo(value);
            }
        };
    }

    class RevealEvaluator {
        public static final TypeEvaluator<RevealInfo> revealEvaluator = new TypeEvaluator<RevealInfo>() {
            @Override
            public RevealInfo evaluate(float fraction, RevealInfo startValue, RevealInfo endValue) {
                return new RevealInfo(startValue.x + fraction * (endValue.x - startValue.x),
                        startValue.y + fraction * (endValue.y - startValue.y),
                        startValue.radius + fraction * (endValue.radius - startValue.radius));
            }
        };
    }
}
