package com.dorvizo.core.gl;

/**
 * framesPerSecond is measured over the last 40 frames drawn. The history holds a fixed 40
 * entries.
 */
public class FrameStats {
    private static int frameHistoryLength = 40;
    private static long[] frameHistory = new long[frameHistoryLength];
    public static long framesPerSecond;
    private static int frameIndex;

    /**
     * Called by the renderer for each frame drawn, with the time in ms.
     */
    public static void frameDrawn(long now) {
        // the entry overwritten is the time of the frame drawn 40 frames ago
        long oldest = frameHistory[frameIndex];
        frameHistory[frameIndex] = now;
        frameIndex = (frameIndex + 1) % frameHistoryLength;
        if (oldest > 0 && now > oldest)
            framesPerSecond = frameHistoryLength * 1000L / (now - oldest);
    }
}
