package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's native image (the host can't be had here): ABGR pixels in memory. */
public class NativeImage implements AutoCloseable {

    public enum Format { RGBA }

    private final int width, height;
    private int[] pixels;

    /**
     * Ignores format and useCalloc, unlike Minecraft's.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }
    public int m_84985_(int x, int y) { return pixels[y * width + x]; }
    public void m_84988_(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    @Override
    public void close() { pixels = null; }
}
