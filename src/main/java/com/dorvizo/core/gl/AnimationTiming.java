/*
 * Emits short-lived balls from the finger in particles mode. A Particle is a Ball that also counts
 * its age. Each update, under the lock on balls, ages and drops old particles, adds one at the
 * finger while it is down, and then hands the list to BallScene's update to move and interact.
 * restart, reset and clear all empty the list.
 */
package com.dorvizo.core.gl;

import android.view.MotionEvent;

import com.dorvizo.core.Ball;

import java.util.Iterator;
import java.util.Random;

/**
 * Particles mode: while the finger is down, a ball is emitted at it on every step; each lives
 * duration ms. They move, interact and draw as in BallScene, with no force fields.
 */
public class AnimationTiming extends BallScene {

    /**
     * How long an emitted ball lives, in ms.
     */
    public static int duration = 1000;

    /**
     * Speed of an emitted ball in px per ms, in a random direction.
     */
    private static final float SPEED = 0.1f;

    private final Random random = new Random();

    private static class Particle extends Ball {
        /**
         * ms since emission, advanced by tpf on every update.
         */
        long age;
    }

    /**
     * Ages the balls and drops those past duration, emits one at the finger, then moves them as
     * BallScene does (there are no force fields here). A frozen scene emits none.
     */
    @Override
    public void update(long tpf) {
        // The lock covers the whole step, including super.update.
        synchronized (balls) {
            if (GLRenderer.timeScale <= 0)
                return;

            for (Iterator<Ball> it = balls.iterator(); it.hasNext(); ) {
                // The cast relies on this class adding only Particles.
                Particle particle = (Particle) it.next();
                particle.age += tpf;
                // With duration 1000 and tpf 16, a particle is dropped on its 63rd update (1008
                // ms).
                if (particle.age >= duration)
                    it.remove();
            }

            if (GLGraphicView.touchDown) {
                Particle particle = new Particle();
                particle.setPosition(GLGraphicView.touchPosition[0], GLGraphicView.touchPosition[1]);
                double angle = random.nextDouble() * 2 * Math.PI;
                // A unit direction times SPEED, so every new particle moves at 0.1 px/ms.
                particle.setVelocity((float) Math.cos(angle) * SPEED, (float) Math.sin(angle) * SPEED);
                balls.add(particle);
            }

            super.update(tpf);
        }
    }

    /**
     * Emission follows GLGraphicView.touchDown; a touch places no force field here.
     */
    @Override
    public void onTouch(MotionEvent e) {
    }

    @Override
    public void restart() {
        clear();
    }

    public void reset() {
        clear();
    }

    /**
     * Drops every ball.
     */
    public void clear() {
        synchronized (balls) {
            balls.clear();
        }
    }
}
