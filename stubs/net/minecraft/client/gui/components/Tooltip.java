package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's widget tooltip (the host can't be had here): its text. */
public class Tooltip {

    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip m_257550_(Component message) { return new Tooltip(message); }
}
