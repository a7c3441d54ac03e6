/*
 * Unlike Minecraft's, whose fill, gradient, outline and texture calls draw to the screen, the
 * methods with empty bodies here draw nothing; only text calls leave a trace.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft's gui renderer (the host can't be had here): draws nothing, but records each
 * text it is asked to draw, as "(x, y) text", so that a run can print what a frame shows.
 */
public class GuiGraphics {

    public final List<String> drawn = new ArrayList<>();

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {}
    public void m_280024_(int x1, int y1, int x2, int y2, int argbTop, int argbBottom) {}
    public void m_280637_(int x, int y, int width, int height, int argb) {}
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {}

    public void m_280653_(Font font, Component text, int centerX, int y, int argb) {
        m_280137_(font, text.getString(), centerX, y, argb);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int argb) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, argb, true);
    }

    public int m_280614_(Font font, Component text, int x, int y, int argb, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, argb, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        return m_280056_(font, text.toString(), x, y, argb, shadow);
    }

    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
        drawn.add("(" + x + ", " + y + ") " + text);
        return x + font.m_92895_(text);
    }

    public void m_280245_(Font font, List<FormattedCharSequence> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) m_280649_(font, lines.get(i), x + 12, y - 12 + i * 10, 0xFFFFFFFF, true);
    }
}
