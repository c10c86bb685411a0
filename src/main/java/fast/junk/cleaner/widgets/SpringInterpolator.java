package fast.junk.cleaner.widgets;

import android.view.animation.Interpolator;

/**
 * Damped spring: 1 - e^(-t / amplitude) * cos(frequency * t). Starts at 0, overshoots early and
 * settles at 1, which gives the press "pop" and bounce animations.
 */
public class SpringInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public SpringInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // t = 0 gives exactly 0. amplitude is the decay time constant (the swing falls to about
        // 37% at t = amplitude), so it must not be 0. frequency sets how fast it bounces.
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}
