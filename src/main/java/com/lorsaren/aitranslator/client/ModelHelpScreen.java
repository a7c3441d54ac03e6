/*
 * Shows a fixed help text in a panel styled like the config panel, sized to fit however many lines
 * the text wraps into, with a single Close button at the bottom. m_7856_ wraps the text and
 * computes the panel geometry, which m_88315_ reuses when drawing. Both the Close button and
 * Escape go through m_7379_, which switches the client back to the parent screen given to the
 * constructor.
 */
package com.lorsaren.aitranslator.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Small help popup explaining the difference between the two model fields.
 * Opened by a "?" button in the config panel; closing returns to it.
 */
public class ModelHelpScreen extends Screen {

    private static final int PANEL_W = 420;
    private static final int TITLE_H = 20;
    private static final int ROW_H   = 20;
    private static final int PAD     = 10;

    private static final int COL_BG     = 0xEE101018;
    private static final int COL_BORDER = 0xFF6060A0;
    private static final int COL_TITLE  = 0xFF1E1E50;
    private static final int COL_TEXT   = 0xFFE0E0FF;

    /**
     * Screen restored on close.
     */
    private final Screen parent;

    /**
     * Wrapped help text, rebuilt on each layout pass so it follows the current font.
     */
    private List<FormattedCharSequence> lines;
    private int panelX, panelY, panelH;

    public ModelHelpScreen(Screen parent) {
        super(Component.m_237115_("screen.aitranslator.model_help"));
        this.parent = parent;
    }

    @Override public boolean m_7043_() { return false; }
    @Override public void m_280273_(GuiGraphics g) {}

    @Override
    protected void m_7856_() {
        int wrapW  = PANEL_W - PAD * 2;
        lines = this.f_96547_.m_92923_(Component.m_237115_("config.aitranslator.model_help_body"), wrapW);
        // Reserves one font line per wrapped line; with a line height of 9 and 5 lines, panelH =
        // 20 + 20 + 45 + 10 + 20 = 115.
        panelH  = TITLE_H + PAD * 2 + lines.size() * this.f_96547_.f_92710_ + PAD + ROW_H;
        panelX  = (this.f_96543_ - PANEL_W) / 2;
        panelY  = (this.f_96544_ - panelH)  / 2;

        // Spans the panel width minus padding and sits PAD above the bottom edge.
        m_142416_(Button.m_253074_(Component.m_237115_("config.aitranslator.close"), b -> m_7379_())
                .m_252987_(panelX + PAD, panelY + panelH - PAD - ROW_H, PANEL_W - PAD * 2, ROW_H)
                .m_253136_());
    }

    @Override
    public void m_7379_() {
        // Switches straight to the parent screen instead of running the inherited close behavior.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        g.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0x55000000, 0x55000000);

        g.m_280509_(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        g.m_280637_(panelX, panelY, PANEL_W, panelH, COL_BORDER);

        g.m_280509_(panelX, panelY, panelX + PANEL_W, panelY + TITLE_H, COL_TITLE);
        g.m_280653_(this.f_96547_, this.f_96539_,
                panelX + PANEL_W / 2, panelY + (TITLE_H - this.f_96547_.f_92710_) / 2, COL_TEXT);

        // Lines start below the title bar and step by one line height, matching the height
        // reserved at layout.
        int ly = panelY + TITLE_H + PAD;
        for (FormattedCharSequence line : lines) {
            g.m_280649_(this.f_96547_, line, panelX + PAD, ly, COL_TEXT, false);
            ly += this.f_96547_.f_92710_;
        }

        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_7933_(int key, int scancode, int modifiers) {
        // Key code 256 is GLFW's Escape, routed to the same return-to-parent call as the Close
        // button.
        if (key == 256) { m_7379_(); return true; }
        return super.m_7933_(key, scancode, modifiers);
    }

}
