package com.dorvizo.core.gl;

/**
 * Only frameCounter is public. The history holds a fixed 40 entries.
 */
public class FrameStats {
    private static int frameHistoryLength = 40;
    private static long[] frameHistory = new long[frameHistoryLength];
    public static long frameCounter;
}
