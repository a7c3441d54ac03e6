package net.minecraft.util;

/** Stand-in for Minecraft's math helpers (the host can't be had here). */
public class Mth {

    public static int m_14045_(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
}
