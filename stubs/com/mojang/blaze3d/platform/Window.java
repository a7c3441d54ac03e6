package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's window (the host can't be had here): its size and gui scale. */
public class Window {

    private final int width, height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int m_85445_() { return (int) Math.ceil(width / guiScale); }
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
    public double m_85449_() { return guiScale; }
}
