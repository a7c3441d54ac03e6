/*
 * Builds a centered panel of five edit boxes and a language cycle button over a dimmed background,
 * fills them from TranslatorConfig, and writes the edited values back to TranslatorConfig only
 * when Save is pressed. m_7856_ computes the panel geometry and creates the widgets, storing
 * panelX, panelY and panelH, which m_88315_ reuses to draw the panel, the labels and the hover
 * tooltips, so both methods must agree on row spacing. When m_7856_ runs while widgets already
 * exist, the unsaved field texts are carried over instead of being reloaded from config. A "?"
 * button switches to ModelHelpScreen and passes this screen as the one to return to.
 */
package com.lorsaren.aitranslator.client;

import com.lorsaren.aitranslator.config.TranslatorConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Overlay panel (not a full-screen config page) for configuring the translator:
 * a centered panel with a title bar over a semi-transparent background,
 * with Save and Cancel at the bottom.
 *
 * Language selection uses the full list of supported languages.
 */
public class ConfigScreen extends Screen {

    private static final int PANEL_W = 500;
    private static final int TITLE_H = 20;
    /**
     * Each field row takes ROW_H plus a 10-pixel gap, so rows start 30 pixels apart, both when the
     * widgets are placed and when the labels are drawn.
     */
    private static final int ROW_H   = 20;
    private static final int PAD     = 10;
    /**
     * Width reserved left of each field for its label; it is also the horizontal extent of the
     * area that shows a label's tooltip on hover.
     */
    private static final int LABEL_W = 140;

    // Palette
    private static final int COL_BG     = 0xEE101018;
    /**
     * Colors are ARGB ints: these have full 0xFF alpha and are opaque, while the panel background
     * above has alpha 0xEE, so the world shows faintly through it.
     */
    private static final int COL_BORDER = 0xFF6060A0;
    private static final int COL_TITLE  = 0xFF1E1E50;
    private static final int COL_TEXT   = 0xFFE0E0FF;
    private static final int COL_LABEL  = 0xFF8888BB;

    /**
     * Display names offered by the language button, in cycle order; the selected string itself is
     * what gets saved, and a stored language missing from this list is replaced by the first entry
     * when the widgets are built.
     */
    private static final List<String> LANGUAGES = List.of(
        "English", "French", "Spanish", "German", "Italian", "Portuguese",
        "Dutch", "Russian", "Chinese", "Japanese", "Korean", "Arabic",
        "Hindi", "Turkish", "Polish", "Swedish", "Norwegian", "Danish",
        "Finnish", "Czech", "Romanian", "Ukrainian", "Vietnamese", "Thai",
        "Indonesian", "Malay", "Greek", "Hebrew", "Hungarian"
    );

    // Labels
    private static final String[] LABEL_KEYS = {
        "config.aitranslator.api_key",
        "config.aitranslator.endpoint",
        "config.aitranslator.model",
        "config.aitranslator.translation_model",
        "config.aitranslator.timeout",
        "config.aitranslator.target_lang"
    };
    /**
     * Parallel to LABEL_KEYS: index i gives the tooltip for label i, so both arrays must keep the
     * same length and the same order as the six widget rows created in m_7856_.
     */
    private static final String[] TOOLTIP_KEYS = {
        "config.aitranslator.api_key_tooltip",
        "config.aitranslator.endpoint_tooltip",
        "config.aitranslator.model_tooltip",
        "config.aitranslator.translation_model_tooltip",
        "config.aitranslator.timeout_tooltip",
        "config.aitranslator.target_lang_tooltip"
    };

    /**
     * Recreated on every layout pass; a non-null apiKeyBox shows that an earlier pass exists whose
     * texts can be copied.
     */
    private EditBox apiKeyBox;
    private EditBox endpointBox;
    private EditBox modelBox;
    private EditBox translationModelBox;
    private EditBox timeoutBox;
    private CycleButton<String> langBtn;

    /**
     * Panel origin and height are computed at layout from the current screen size and read back
     * when drawing.
     */
    private int panelX, panelY, panelH;

    public ConfigScreen() {
        super(Component.m_237115_("screen.aitranslator.config"));
    }

    @Override public boolean m_7043_() { return false; }
    @Override public void m_280273_(GuiGraphics g) {} // no default background

    @Override
    protected void m_7856_() {
        // 20 + 2*10 + 30*6 + 20 = 240 pixels: title bar, top and bottom padding, six rows with
        // gaps, and the button row, which ends 10 pixels above the bottom edge.
        panelH = TITLE_H + PAD * 2 + (ROW_H + 10) * 6 + ROW_H; // title + rows + button row
        // Integer centering, e.g. a screen 854 wide gives panelX = (854 - 500) / 2 = 177.
        panelX = (this.f_96543_ - PANEL_W) / 2;
        panelY = (this.f_96544_ - panelH)  / 2;

        int fieldX = panelX + PAD + LABEL_W;
        // fieldW = 500 - 20 - 140 = 340, so every field ends PAD short of the right border.
        int fieldW = PANEL_W - PAD * 2 - LABEL_W;
        // y is the top of the current row and advances by 30 after each widget.
        int y = panelY + TITLE_H + PAD;

        // init runs again on return from the help popup: keep the edits not yet saved
        String[] edits = apiKeyBox == null ? null : new String[] { apiKeyBox.m_94155_(), endpointBox.m_94155_(),
                modelBox.m_94155_(), translationModelBox.m_94155_(), timeoutBox.m_94155_(), langBtn.m_168883_() };

        // The edits array follows this construction order: 0 API key, 1 endpoint, 2 model, 3
        // translation model, 4 timeout, 5 language.
        apiKeyBox = new EditBox(this.f_96547_, fieldX, y, fieldW, 20, Component.m_237119_());
        apiKeyBox.m_94199_(512);
        apiKeyBox.m_94144_(edits != null ? edits[0] : TranslatorConfig.API_KEY.get());
        m_142416_(apiKeyBox);
        y += ROW_H + 10;

        endpointBox = new EditBox(this.f_96547_, fieldX, y, fieldW, 20, Component.m_237119_());
        endpointBox.m_94199_(512);
        endpointBox.m_94144_(edits != null ? edits[1] : TranslatorConfig.API_ENDPOINT.get());
        m_142416_(endpointBox);
        y += ROW_H + 10;

        modelBox = new EditBox(this.f_96547_, fieldX, y, fieldW, 20, Component.m_237119_());
        modelBox.m_94199_(100);
        modelBox.m_94144_(edits != null ? edits[2] : TranslatorConfig.MODEL.get());
        m_142416_(modelBox);
        y += ROW_H + 10;

        translationModelBox = new EditBox(this.f_96547_, fieldX, y, fieldW, 20, Component.m_237119_());
        translationModelBox.m_94199_(100);
        translationModelBox.m_94144_(edits != null ? edits[3] : TranslatorConfig.TRANSLATION_MODEL.get());
        translationModelBox.m_257771_(Component.m_237115_("config.aitranslator.translation_model_hint"));
        m_142416_(translationModelBox);
        y += ROW_H + 10;

        timeoutBox = new EditBox(this.f_96547_, fieldX, y, fieldW, 20, Component.m_237119_());
        timeoutBox.m_94199_(4);
        // The predicate is true only for text made entirely of digits, which includes the empty
        // string; parseTimeout deals with empty or out-of-range text at save time.
        timeoutBox.m_94153_(s -> s.chars().allMatch(Character::isDigit));
        // The stored timeout is an integer, so it is shown as its decimal text.
        timeoutBox.m_94144_(edits != null ? edits[4] : String.valueOf(TranslatorConfig.REQUEST_TIMEOUT_SECONDS.get()));
        m_142416_(timeoutBox);
        y += ROW_H + 10;

        // Language cycle button
        String cur = edits != null ? edits[5] : TranslatorConfig.DEFAULT_TARGET_LANG.get();
        // The change callback is empty because the chosen value is read from the button only when
        // saving.
        langBtn = CycleButton.<String>m_168894_(lang -> Component.m_237113_(lang))
                .m_232502_(LANGUAGES)
                .m_168948_(LANGUAGES.contains(cur) ? cur : LANGUAGES.get(0))
                .m_168929_()
                .m_168936_(fieldX, y, fieldW, 20,
                        Component.m_237115_("config.aitranslator.target_lang"),
                        (btn, val) -> {});
        m_142416_(langBtn);
        y += ROW_H + 10;

        // Bottom buttons: Save + Cancel
        int btnW = (PANEL_W - PAD * 3) / 2;
        // btnW = (500 - 30) / 2 = 235, so Save and Cancel split the width, with PAD at both edges
        // and between them; Save writes config before closing, while Cancel closes without writing
        // and drops the edits.
        m_142416_(Button.m_253074_(Component.m_237115_("config.aitranslator.save"), b -> save())
                .m_252987_(panelX + PAD, y, btnW, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> m_7379_())
                .m_252987_(panelX + PAD * 2 + btnW, y, btnW, 20).m_253136_());

        // Help button — opens ModelHelpScreen explaining the dual-model system
        int helpSize = 16;
        // The 16-pixel square sits at the right end of the title bar, (20 - 16) / 2 = 2 pixels
        // from its top; the help screen gets this screen so it can switch back here.
        m_142416_(Button.m_253074_(Component.m_237113_("?"),
                        b -> Minecraft.m_91087_().m_91152_(new ModelHelpScreen(this)))
                .m_252987_(panelX + PANEL_W - PAD - helpSize, panelY + (TITLE_H - helpSize) / 2,
                        helpSize, helpSize)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("config.aitranslator.model_help")))
                .m_253136_());
    }

    /**
     * Copies every widget value into TranslatorConfig, stripping surrounding whitespace from the
     * text fields, then closes through the same call that Cancel makes.
     */
    private void save() {
        TranslatorConfig.API_KEY.set(apiKeyBox.m_94155_().strip());
        TranslatorConfig.API_ENDPOINT.set(endpointBox.m_94155_().strip());
        TranslatorConfig.MODEL.set(modelBox.m_94155_().strip());
        TranslatorConfig.TRANSLATION_MODEL.set(translationModelBox.m_94155_().strip());
        TranslatorConfig.REQUEST_TIMEOUT_SECONDS.set(parseTimeout(timeoutBox.m_94155_()));
        TranslatorConfig.DEFAULT_TARGET_LANG.set(langBtn.m_168883_());
        m_7379_();
    }

    /**
     * Clamps the seconds to 10..300: "5" gives 10, "45" gives 45, "5000" gives 300; empty or
     * unparsable text keeps the currently stored timeout.
     */
    private static int parseTimeout(String raw) {
        try {
            int value = Integer.parseInt(raw.strip());
            return Math.max(10, Math.min(300, value));
        } catch (NumberFormatException e) {
            return TranslatorConfig.REQUEST_TIMEOUT_SECONDS.get();
        }
    }

    /**
     * Draws back to front: dim overlay, panel fill and border, title bar with centered title, the
     * six labels, the widgets, and any label tooltip last.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Game-world visible background
        g.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0x55000000, 0x55000000);

        // Panel
        g.m_280509_(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        g.m_280637_(panelX, panelY, PANEL_W, panelH, COL_BORDER);

        // Title bar
        g.m_280509_(panelX, panelY, panelX + PANEL_W, panelY + TITLE_H, COL_TITLE);
        // Centered on the panel's middle, and vertically centered in the title bar using the font
        // line height.
        g.m_280653_(this.f_96547_, this.f_96539_,
                panelX + PANEL_W / 2, panelY + (TITLE_H - this.f_96547_.f_92710_) / 2, COL_TEXT);

        int lx = panelX + PAD;
        // ly centers the label text vertically in row 0; each later label is offset by 30,
        // matching the widget rows.
        int ly = panelY + TITLE_H + PAD + (ROW_H - this.f_96547_.f_92710_) / 2;
        // At most one row can match, since rows are 20 tall and 30 apart, so a single slot is
        // enough.
        Component hoveredTooltip = null;
        for (int i = 0; i < LABEL_KEYS.length; i++) {
            // Repeats the layout formula so that the hover box lines up with the field row;
            // changing the spacing in only one method would misalign the hover areas.
            int rowTop = panelY + TITLE_H + PAD + (ROW_H + 10) * i;
            g.m_280614_(this.f_96547_,
                    Component.m_237115_(LABEL_KEYS[i]), lx, ly + (ROW_H + 10) * i, COL_LABEL, false);
            // Check if mouse hovers over this row's label area
            if (mx >= lx && mx < lx + LABEL_W && my >= rowTop && my < rowTop + ROW_H) {
                hoveredTooltip = Component.m_237115_(TOOLTIP_KEYS[i]);
            }
        }

        // Drawn after the labels and before the tooltip, so the fields never cover the tooltip.
        super.m_88315_(g, mx, my, pt); // widgets (including the help "?" button)

        // Render the hovered label's tooltip on top of everything
        if (hoveredTooltip != null) {
            // Tooltip text is wrapped to 200 pixels and drawn at the mouse position.
            g.m_280245_(this.f_96547_, this.f_96547_.m_92923_(hoveredTooltip, 200), mx, my);
        }
    }

    @Override
    public boolean m_7933_(int key, int scancode, int modifiers) {
        // Key code 256 is GLFW's Escape; it takes the same close call as Cancel and reports the
        // key as consumed.
        if (key == 256) { m_7379_(); return true; }  // ESC = cancel
        return super.m_7933_(key, scancode, modifiers);
    }
}
