package net.minecraft.network.chat;

/** Stand-in for Minecraft's formatted text (the host can't be had here): plain text. */
public interface FormattedText {

    String getString();
}
