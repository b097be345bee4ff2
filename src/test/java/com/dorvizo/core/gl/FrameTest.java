/*
 * Draws two frames on one recorder and checks that the sprite atlas texture is generated once for
 * that GL context and bound for every ball and field in each frame. A new recorder, which is a new
 * context, generates it exactly once again.
 */
package com.dorvizo.core.gl;

import com.dorvizo.stubs.RecordingGL10;

import org.junit.Test;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.*;

public class FrameTest extends AppTest {

    @Test
    public void atlasIsUploadedOncePerContextAndTheSceneDrawnFromIt() {
        RecordingGL10 recorder = drawFrame();
        renderer.onDrawFrame(recorder.gl);
        assertEquals(1, recorder.calls("glGenTextures").size());
        int atlas = TextureLoader.getInstance().atlas;
        assertNotEquals(0, atlas);

        int sprites = 0;
        for (RecordingGL10.Call call : recorder.calls)
            if (call.name.equals("glBindTexture") && (Integer) call.args[1] == atlas)
                sprites++;
        // two frames, each with every ball and field of the preset
        assertTrue(sprites >= 2 * (renderer.getBallCount() + renderer.ballScene.targets.size()));
        assertEquals(1, drawFrame().calls("glGenTextures").size());
    }
}
