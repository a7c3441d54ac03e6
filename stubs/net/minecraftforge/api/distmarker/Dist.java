package net.minecraftforge.api.distmarker;

/** Stand-in for Forge's physical side (Forge can't be had here). */
public enum Dist { CLIENT, DEDICATED_SERVER }
