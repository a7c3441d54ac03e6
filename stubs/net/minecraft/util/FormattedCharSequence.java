package net.minecraft.util;

/** Stand-in for Minecraft's formatted character sequence (the host can't be had here): one wrapped line. */
public class FormattedCharSequence {

    private final String text;

    public FormattedCharSequence(String text) { this.text = text; }

    @Override
    public String toString() { return text; }
}
