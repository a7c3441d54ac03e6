package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's text field (the host can't be had here): typing appends at the end when the
 * result fits the maximum length and passes the filter; Backspace deletes the last character.
 */
public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void m_94144_(String value) {
        if (filter.test(value)) this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String m_94155_() { return value; }
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public void m_257771_(Component hint) { this.hint = hint; }

    @Override
    protected String label() { return value.isEmpty() && hint != null ? hint.getString() : value; }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280056_(font, label(), x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Takes any character, control characters included, and reports it consumed even when
        // rejected; Minecraft's box returns false for characters not allowed in chat and ignores
        // input unless it can take it.
        String typed = value + c;
        if (typed.length() <= maxLength && filter.test(typed)) value = typed;
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // 259 = Backspace
        if (key != 259 || value.isEmpty()) return false;
        m_94144_(value.substring(0, value.length() - 1));
        return true;
    }
}
