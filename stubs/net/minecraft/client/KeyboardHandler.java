package net.minecraft.client;

/** Stand-in for Minecraft's keyboard handler (the host can't be had here): holds the clipboard. */
public class KeyboardHandler {

    private String clipboard = "";

    public void m_90911_(String text) { clipboard = text; }

    public String m_90876_() { return clipboard; }
}
