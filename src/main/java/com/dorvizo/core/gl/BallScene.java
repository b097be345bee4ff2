/*
 * Runs a simulation in which balls are pulled by draggable targets. update steps it on the
 * animation thread and draw renders it on the GL thread. Both lists are guarded by the balls
 * list's monitor, which update, draw and most mutators hold. Touches select, create and drag
 * targets: releasing over the bottom-right zone deletes a target, and releasing over the
 * bottom-left zone hands it to the handler, with progress reported through handler messages 0 to
 * 4. Balls are capped at 25 and targets at 15, with a vibration when a cap is hit, and restart
 * seeds one of five random layouts.
 */
package com.dorvizo.core.gl;

import android.os.Handler;
import android.view.MotionEvent;

import com.dorvizo.core.DisplayConfig;
import com.dorvizo.core.VibrationHelper;
import com.dorvizo.core.Ball;
import com.dorvizo.core.EffectSettings;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class BallScene extends GLScene {
    /**
     * The target under the current touch. addTarget also points it at each new target so callers
     * can position it, and it is reset to null when a touch ends.
     */
    private EffectSettings selectedTarget = null;

    /**
     * The capacities match the caps of 25 balls and 15 targets enforced by addBall, addRandomBall
     * and addTarget. This list also serves as the lock for both lists.
     */
    protected final ArrayList<Ball> balls = new ArrayList<Ball>(25);
    protected final ArrayList<EffectSettings> targets = new ArrayList<EffectSettings>(15);

    private Handler handler;

    /**
     * Rectangles for the delete and edit zones, refilled by resize.
     */
    private final FloatBuffer deleteZoneBuffer = GLBuffers.create();
    private final FloatBuffer editZoneBuffer = GLBuffers.create();
    private final TextureLoader textures = TextureLoader.getInstance();

    /**
     * Static, so shared by every BallScene. draw sizes them from the first ball's vertex count,
     * and resetBalls drops colorBuffer.
     */
    private static FloatBuffer vertexBuffer, colorBuffer;

    /**
     * Bottom-right square one buttonSize wide. surfaceHeight is set by the renderer.
     */
    private boolean inDeleteZone(float[] cursorPosition) {
        return cursorPosition[0] > DisplayConfig.displayWidth - DisplayConfig.buttonSize
                && cursorPosition[1] > DisplayConfig.surfaceHeight - DisplayConfig.buttonSize;
    }

    /**
     * Bottom-left square one buttonSize wide, the mirror of inDeleteZone.
     */
    private boolean inEditZone(float[] cursorPosition) {
        return cursorPosition[0] < DisplayConfig.buttonSize
                && cursorPosition[1] > DisplayConfig.surfaceHeight - DisplayConfig.buttonSize;
    }

    /**
     * Adds a ball at the given pixel position, or vibrates for 200 ms and adds nothing when 25
     * balls already exist.
     */
    public void addBall(int px, int py) {
        int count = balls.size();
        if (count == 25) {
            VibrationHelper.getInstance().vibrate(200);
            return;
        }

        Ball ball = new Ball();
        ball.setPosition(px, py);

        synchronized (balls) {
            balls.add(ball);
        }
    }

    /*
	 * Update the motions of the balls and targets;
	 */
    @Override
    public void update(long tpf) {
        synchronized (balls) {
            // Stops here while time is frozen or reversed, which also keeps the stepSize division
            // below from dividing by zero.
            if (GLRenderer.timeScale <= 0)
                return;

            // e.g. traces 100 with timeScale 0.5 gives stepSize 200. draw shows the glow
            // only when stepSize is above 4.
            Ball.stepSize = (int) (Ball.traces / GLRenderer.timeScale);

            // phase cycles from -1.5 up to 1; at timeScale 1, one cycle takes about 2.5 / 0.015 ≈
            // 167 updates.
            EffectSettings.phase += .015f * GLRenderer.timeScale;
            if (EffectSettings.phase >= 1)
                EffectSettings.phase = -1.5f;

            int bs = balls.size();
            int ts = targets.size();
            // Targets move first, so every ball in this step is pulled toward their updated
            // positions.
            for (int k1 = 0; k1 < ts; k1++)
                targets.get(k1).update(tpf);

            // Each ball is pulled by every active target and then stepped with the whole list, so
            // ball.update can see the other balls.
            for (int k = 0; k < bs; k++) {
                Ball ball = balls.get(k);

                // check interaction between ball 'k' and all its targets.
                for (int i = 0; i < ts; i++) {
                    EffectSettings target = targets.get(i);
                    // Inactive targets stay in the list but exert no pull.
                    if (target.isActive())
                        ball.applyTarget((int) target.getX(), (int) target.getY(), target.strength, tpf);
                }

                // update ball 'k'
                ball.update(tpf, balls);
            }
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override public void onTouch(MotionEvent e) {
        // Kept as floats for the zone tests, while hit tests and target positions use truncated
        // int coordinates.
        final float[] xy = new float[]{e.getX(), e.getY()};

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Message 0 carries true on touch down and false on touch up.
                handler.sendMessage(handler.obtainMessage(0, true));

                // find target selected, if applicable (the last hit one wins)
                if (selectedTarget == null) {
                    for (EffectSettings target : targets) {
                        if (target.hitTest((int) e.getX(), (int) e.getY())) {
                            selectedTarget = target;
                        }
                    }
                }

                // no target hit, add a new target at this place
                if (selectedTarget == null && addTarget()) {
                    // addTarget has made selectedTarget the new target. When it fails at 15
                    // targets, it vibrates and the touch selects nothing, so later moves change
                    // nothing.
                    selectedTarget.setPosition((int) e.getX(), (int) e.getY());
                    selectedTarget.setActive(true);
                    handler.sendEmptyMessage(4);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (selectedTarget != null) {
                    selectedTarget.setPosition((int) e.getX(), (int) e.getY());
                    selectedTarget.setActive(true);
                    DisplayConfig.EditMode mode = DisplayConfig.EditMode.FREE;
                    // While dragging over a zone, the target snaps to the zone's center, e.g.
                    // buttonSize 80 puts it at displayWidth - 40, surfaceHeight - 40 (integer division).
                    if (inDeleteZone(xy)) {
                        mode = DisplayConfig.EditMode.DELETE;
                        selectedTarget.setPosition(DisplayConfig.displayWidth - DisplayConfig.buttonSize / 2, DisplayConfig.surfaceHeight - DisplayConfig.buttonSize / 2);
                    } else if (inEditZone(xy)) {
                        mode = DisplayConfig.EditMode.EDIT;
                        selectedTarget.setPosition(DisplayConfig.buttonSize / 2, DisplayConfig.surfaceHeight - DisplayConfig.buttonSize / 2);
                    }

                    // Sent on every move with FREE, DELETE or EDIT, so the receiver learns which
                    // zone the dragged target is over.
                    handler.sendMessage(handler.obtainMessage(3, mode));
                }
                break;

            case MotionEvent.ACTION_UP:
                // The zones are tested against the release point.
                if (inDeleteZone(xy)) {
                    if (selectedTarget != null) {
                        // Deactivated, removed under the lock, and reported with message 1.
                        selectedTarget.setActive(false);
                        synchronized (balls) {
                            targets.remove(selectedTarget);
                            selectedTarget = null;
                            handler.sendEmptyMessage(1);
                        }
                    }
                } else if (inEditZone(xy)) {
                    // Message 2 carries the selected target, which is null when the touch neither
                    // hit nor created one.
                    handler.sendMessage(handler.obtainMessage(2, selectedTarget));
                }
                // Cleared on every release, so the next touch starts with a fresh hit test.
                selectedTarget = null;
                handler.sendMessage(handler.obtainMessage(0, false));

                break;
        }
    }

    @Override
    public void draw(GL10 gl10) {
        synchronized (balls) {
            final int bs = balls.size();
            final int ts = targets.size();

            // draw targets
            for (int i = 0; i < ts; i++) {
                EffectSettings target = targets.get(i);
                if (target.isActive())
                    target.draw(gl10, textures);
            }

            // Resets the current color to opaque white before the balls are drawn.
            gl10.glColor4f(1, 1, 1, 1);

            // get buffer large enough to cover all ball vertices (for optional glow).
            if (bs > 0) {
                // Every ball is taken to share the first ball's vertex count. The vertex buffer
                // holds two floats (x, y) per vertex and the color buffer four (RGBA), and each is
                // rebuilt when that count changes; for example, 30 vertices give capacities 60 and
                // 120.
                int vertexCount = balls.get(0).vertexCount();
                if (vertexBuffer == null || vertexBuffer.capacity() / 2 != vertexCount) {
                    float[] array = new float[vertexCount * 2];
                    vertexBuffer = GLBuffers.create(array);
                }
                if (colorBuffer == null || colorBuffer.capacity() / 4 != vertexCount)
                    colorBuffer = balls.get(0).createColorBuffer();
            }

            // draw balls
            for (int i = 0; i < bs; i++) {
                Ball ball = balls.get(i);

                // draw glow (when enabled)
                if (Ball.stepSize > 4 && colorBuffer != null) {
                    // The glow is a colored line strip through the ball's vertices. Texturing is
                    // switched off and the color array enabled for it, then both are restored so
                    // ball.draw gets the usual textured state.
                    gl10.glDisable(GL10.GL_TEXTURE_2D);

                    gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                    gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, ball.fillVertices(vertexBuffer));
                    gl10.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
                    gl10.glDrawArrays(GL10.GL_LINE_STRIP, 0, ball.vertexCount());

                    gl10.glEnable(GL10.GL_TEXTURE_2D);

                    gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
                }

                ball.draw(gl10, textures.atlas, textures);
            }
        }
    }

    @Override
    public void pause() {
    }

    /**
     * Rebuilds both zone rectangles as left, top, right, bottom; for example, buttonSize 80 on a
     * 1080 x 1920 surface puts the delete zone at x 1000..1080 and y 1840..1920.
     */
    @Override public void resize() {
        // surfaceWidth and surfaceHeight are set by the renderer just before this call.
        GLBuffers.setRect(deleteZoneBuffer, DisplayConfig.surfaceWidth - DisplayConfig.buttonSize, DisplayConfig.surfaceHeight - DisplayConfig.buttonSize, DisplayConfig.surfaceWidth, DisplayConfig.surfaceHeight);
        GLBuffers.setRect(editZoneBuffer, 0, DisplayConfig.surfaceHeight - DisplayConfig.buttonSize, DisplayConfig.buttonSize, DisplayConfig.surfaceHeight);
    }

    /**
     * Clears everything and picks one of five layouts around the display center, spaced by
     * distance; for example, scale 2 gives 220 px. Each addTarget call makes selectedTarget the
     * new target, so the following setPosition and setActive apply to it. selectedTarget is
     * cleared before balls are added so no touch starts with a leftover selection. The lock is
     * reentrant, so the nested addBall and addTarget calls take it again without blocking.
     */
    @Override public void restart() {
        synchronized (balls) {
            targets.clear();
            balls.clear();

            int distance = (int) (110 * DisplayConfig.scale);
            switch (new Random().nextInt(5)) {
                case 0:
                    addTarget();
                    selectedTarget.setPosition(DisplayConfig.displayWidth / 2, DisplayConfig.displayHeight / 2);
                    selectedTarget.setActive(true);
                    selectedTarget = null;
                    addBall(DisplayConfig.displayWidth / 2 - distance, DisplayConfig.displayHeight / 2);
                    // balls was just cleared, so index 0 is the first ball added here and index 1
                    // the second.
                    balls.get(0).setVelocity(0, .15f);
                    addBall(DisplayConfig.displayWidth / 2 + distance, DisplayConfig.displayHeight / 2);
                    balls.get(1).setVelocity(0, -.15f);
                    break;
                case 1:
                    addTarget();
                    selectedTarget.setPosition(DisplayConfig.displayWidth / 2 - distance, DisplayConfig.displayHeight / 2);
                    selectedTarget.setActive(true);
                    addTarget();
                    selectedTarget.setPosition(DisplayConfig.displayWidth / 2 + distance, DisplayConfig.displayHeight / 2);
                    selectedTarget.setActive(true);
                    selectedTarget = null;
                    addBall(DisplayConfig.displayWidth / 2, DisplayConfig.displayHeight / 2);
                    balls.get(0).setVelocity(.15f, .3f);
                    break;
                case 2:
                    addTarget();
                    selectedTarget.setPosition(DisplayConfig.displayWidth / 2 - distance, DisplayConfig.displayHeight / 2);
                    selectedTarget.setActive(true);
                    addTarget();
                    selectedTarget.setPosition(DisplayConfig.displayWidth / 2 + distance, DisplayConfig.displayHeight / 2);
                    selectedTarget.setActive(true);
                    selectedTarget = null;
                    addBall(DisplayConfig.displayWidth / 2, DisplayConfig.displayHeight / 2);
                    balls.get(0).setVelocity(0, .3f);
                    break;
                case 3:
                    // Two balls half a distance apart with no targets, moving in opposite vertical
                    // directions.
                    addBall(DisplayConfig.displayWidth / 2 + (distance / 2), DisplayConfig.displayHeight / 2);
                    balls.get(0).setVelocity(0, .15f);
                    addBall(DisplayConfig.displayWidth / 2 - (distance / 2), DisplayConfig.displayHeight / 2);
                    balls.get(1).setVelocity(0, -.15f);
                    break;
                default:
                    // Four targets at distance left, right, below and above the center, with one
                    // still ball in the middle.
                    addTarget();
                    selectedTarget.setPosition(DisplayConfig.displayWidth / 2 - distance, DisplayConfig.displayHeight / 2);
                    selectedTarget.setActive(true);
                    addTarget();
                    selectedTarget.setPosition(DisplayConfig.displayWidth / 2 + distance, DisplayConfig.displayHeight / 2);
                    selectedTarget.setActive(true);
                    addTarget();
                    selectedTarget.setPosition(DisplayConfig.displayWidth / 2, DisplayConfig.displayHeight / 2 + distance);
                    selectedTarget.setActive(true);
                    addTarget();
                    selectedTarget.setPosition(DisplayConfig.displayWidth / 2, DisplayConfig.displayHeight / 2 - distance);
                    selectedTarget.setActive(true);
                    selectedTarget = null;
                    addBall(DisplayConfig.displayWidth / 2, DisplayConfig.displayHeight / 2);
                    balls.get(0).setVelocity(0, 0);
            }
        }
    }

    /**
     * Calls reset on every target while holding the lock.
     */
    public void resetTargets() {
        synchronized (balls) {
            for (EffectSettings target : targets)
                target.reset();
        }
    }

    public void resetBalls() {
        synchronized (balls) {
            // Balls are reset only while traces is 0, but colorBuffer is always dropped so
            // that draw rebuilds it.
            if (Ball.traces == 0) {
                for (Ball ball : balls) {
                    ball.reset();
                }
            }

            colorBuffer = null;
        }
    }

    /**
     * Creates a target, appends it and makes it selectedTarget, then returns true. With 15 targets
     * it vibrates for 200 ms and returns false, leaving selectedTarget unchanged.
     */
    protected boolean addTarget() {
        if (targets.size() == 15) {
            VibrationHelper.getInstance().vibrate(200);
            return false;
        }

        selectedTarget = new EffectSettings();
        synchronized (balls) {
            targets.add(selectedTarget);
        }
        return true;
    }

    public void addRandomBall() {
        if (balls.size() == 25) {
            VibrationHelper.getInstance().vibrate(200);
            return;
        }

        Ball ball = new Ball();
        // Starts within ±25 px of (displayWidth/2, surfaceHeight/2).
        ball.setPosition((int) ((DisplayConfig.displayWidth / 2) + (Math.random() * 50 - 25)), (int) ((DisplayConfig.surfaceHeight / 2) + (Math.random() * 50 - 25)));

        synchronized (balls) {
            balls.add(ball);
        }
    }

    /**
     * Removes the newest ball and does nothing when there are none.
     */
    public void removeLastBall() {
        synchronized (balls) {
            if (balls.size() > 0)
                balls.remove(balls.size() - 1);
        }
    }

}
