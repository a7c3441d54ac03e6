package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Stand-in for Forge's mod config (Forge can't be had here): a registered config and its file name. */
public record ModConfig(Type type, ForgeConfigSpec spec, String fileName) {

    public enum Type { COMMON, CLIENT, SERVER }
}
