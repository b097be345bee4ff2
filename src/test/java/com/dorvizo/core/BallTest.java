/*
 * Tests one Ball alone on a 300x400 surface with gravity off. Each update gets a 1 ms step and a
 * list holding only the ball itself, so its motion comes from its velocity and the edges alone.
 * The ball's position is the head of its trail, read through fillVertices.
 */
package com.dorvizo.core;

import com.dorvizo.core.gl.GLBuffers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BallTest {
    private final Ball ball = new Ball();

    @Before
    public void alone() {
        // These DisplayConfig fields are static and shared by all tests, so they are set again
        // before each test.
        DisplayConfig.surfaceWidth = 300;
        DisplayConfig.surfaceHeight = 400;
        DisplayConfig.particleInteraction = 1;
        DisplayConfig.gravityEnabled = false;
    }

    private float[] trail() {
        // The buffer holds vertexCount points of x and y; floats 0 and 1 are the head.
        FloatBuffer vertices = ball.fillVertices(GLBuffers.create(new float[ball.vertexCount() * 2]));
        float[] values = new float[vertices.capacity()];
        vertices.get(values);
        return values;
    }

    private void run(int millis) {
        for (int i = 0; i < millis; i++)
            ball.update(1, Collections.singletonList(ball));
    }

    @Test
    public void bouncesAtTheEdgesPushedOutByTheScreenExtension() {
        Ball.traces = 0;
        // With extension 150 the walls move out by 150, so bounces happen at x = -150 and 450 and
        // at y = 550 instead of 0, 300 and 400.
        for (int extension : new int[]{0, 150}) {
            DisplayConfig.screenExtension = extension;
            ball.setPosition(150, 200);
            ball.setVelocity(1, 1);
            float left = 150, right = 150, bottom = 200;
            // 1500 ms at 1 px/ms is long enough to cross even the extended area, so each wall is
            // reached.
            for (int i = 0; i < 1500; i++) {
                run(1);
                float[] at = trail();
                left = Math.min(left, at[0]);
                right = Math.max(right, at[0]);
                bottom = Math.max(bottom, at[1]);
            }
            assertEquals(-extension, left, 1.5f);
            assertEquals(300 + extension, right, 1.5f);
            assertEquals(400 + extension, bottom, 1.5f);
        }
    }

    @Test
    public void trailKeepsTracesPointsSpacingApartAndFadesToTheTail() {
        Ball.traces = 4;
        Ball.spacing = 10;
        Ball.coloredTraces = false;
        ParticleFade.fadePercentage = 0.25f;
        ball.setPosition(0, 0);
        ball.setVelocity(1, 0);
        run(4);
        // After 4 ms the head is at x=4, while the four trace points still sit at x=1, where the
        // first step left them.
        assertArrayEquals(new float[]{4, 0, 1, 0, 1, 0, 1, 0, 1, 0}, trail(), 0.001f);
        run(60);
        // At 64 ms the head is at 64 and the four traces lie 10 px apart, the nearest at 61.
        assertArrayEquals(new float[]{64, 0, 61, 0, 51, 0, 41, 0, 31, 0}, trail(), 0.001f);

        float[] colors = new float[20];
        ball.createColorBuffer().get(colors);
        assertArrayEquals(new float[]{1, 1, 1, 1}, Arrays.copyOfRange(colors, 0, 4), 0);
        // Alpha runs from 1 at the head down to fadePercentage 0.25 at the fifth point, floats 16
        // to 19.
        assertArrayEquals(new float[]{1, 1, 1, 0.25f}, Arrays.copyOfRange(colors, 16, 20), 0.001f);
        ball.reset();
        // reset puts every trail point on the head.
        assertArrayEquals(new float[]{64, 0, 64, 0, 64, 0, 64, 0, 64, 0}, trail(), 0.001f);
    }
}
