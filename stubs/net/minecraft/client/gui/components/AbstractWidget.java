package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's widget (the host can't be had here): a box that shows a label and takes clicks. */
public abstract class AbstractWidget {

    protected final int x, y, width, height;
    protected final Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** The text this widget shows. */
    protected String label() { return message.getString(); }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, label(), x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Unlike Minecraft's widget, there is no active or visible flag here, so every left click
        // inside the box counts and plays no sound.
        if (button != 0 || mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    public void m_5716_(double mouseX, double mouseY) {}

    public boolean m_7933_(int key, int scanCode, int modifiers) { return false; }

    public boolean m_5534_(char c, int modifiers) { return false; }
}
