/*
 * Lets the user drag a rectangle over a frozen screenshot, crops the matching pixels and sends
 * them off for translation, then shows the returned text in a movable, scrollable panel with copy
 * and close buttons. The mouse handlers move the screen through its states: idle, selecting,
 * translating and showing a result. The flags selecting, hasSelection, translating and showResult
 * decide what the render method draws each frame. Each new request and each close increments
 * translationGen, and async callbacks compare the generation they captured against it, so stale
 * results are dropped. Those callbacks are handed back to the Minecraft instance to run rather
 * than touching fields directly.
 */
package com.lorsaren.aitranslator.client;

import com.lorsaren.aitranslator.config.TranslatorConfig;
import com.lorsaren.aitranslator.network.AITranslatorClient;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Keeps the screenshot for its whole life and switches back to previousScreen when closed.
 */
public class SelectionScreen extends Screen {

    // ── Layout constants
    private static final int R_TITLE_H   = 20;
    /**
     * Width of the close-button hit box at the right end of the title bar; updateOutBounds also
     * subtracts it from the text area's height.
     */
    private static final int R_CLOSE_W   = 18;
    private static final int R_BTN_H     = 20;
    private static final int R_PAD       = 6;
    /**
     * Lower bounds for placeResultPanel's clamps; the upper bounds are 500 by 320, or the screen
     * size minus 20 if that is smaller.
     */
    private static final int R_MIN_W     = 260;
    private static final int R_MIN_H     = 120;

    // ── Colors
    private static final int COL_BORDER      = 0xFF6060A0;
    private static final int COL_TITLE_BAR   = 0xFF1E1E50;
    private static final int COL_TITLE_TEXT  = 0xFFE0E0FF;
    private static final int COL_CLOSE_HOV   = 0xFFCC2222;
    private static final int COL_RESULT_BG   = 0xF00A1020;
    private static final int COL_RESULT_TEXT = 0xFFCCDDFF;
    private static final int COL_TRANSLATING = 0xFFFFAA33;
    private static final int COL_HINT        = 0xFFCCCCCC;
    private static final int COL_DIVIDER     = 0xFF303060;
    private static final int COL_SEL_BORDER  = 0xFFFFFFFF;

    /**
     * Full-resolution capture; may be null, in which case processSelection shows an error instead
     * of cropping.
     */
    private final BufferedImage screenshot;
    private final Screen previousScreen;

    /**
     * Stays null until setup uploads the screenshot, and also if the upload throws; render then
     * draws only the dim overlay.
     */
    private ResourceLocation bgTexture = null;

    /**
     * Selection corners in GUI coordinates: point 1 is where the press happened and point 2
     * follows the drag, so they can be in any order and every reader takes min/max.
     */
    private double selX1, selY1, selX2, selY2;
    private boolean selecting       = false;
    private boolean hasSelection    = false;
    private boolean showResult      = false;
    private boolean translating     = false;
    private String  resultText      = "";

    // Result panel
    private int rX, rY, rW, rH;
    /**
     * The grab point relative to the panel's corner, so the panel keeps its offset under the
     * pointer instead of jumping.
     */
    private boolean rDragging;
    private double rDragOffX, rDragOffY;
    /**
     * Index of the first visible wrapped line; renderResultText clamps it every frame, so the
     * scroll handler only keeps it at zero or above.
     */
    private int scrollOff;

    /**
     * The "copied" label shows only while the current time is before copiedUntil; justCopied alone
     * does not end it.
     */
    private boolean justCopied;
    private long    copiedUntil;

    /**
     * Text area inside the panel, recomputed by updateOutBounds whenever the panel is placed or
     * dragged.
     */
    private int outX, outY, outW, outH;

    private CompletableFuture<String> pendingTranslation;
    private int translationGen = 0;
    /**
     * Translation key shown while translating; the phase callback replaces it.
     */
    private String translatingPhase = "aitranslator.reading";

    public SelectionScreen(BufferedImage screenshot, Screen previousScreen) {
        super(Component.m_237115_("screen.aitranslator.selection"));
        this.screenshot     = screenshot;
        this.previousScreen = previousScreen;
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * Bumps the generation before cancelling, so callbacks already queued on the client see a
     * mismatch and do nothing, then releases the background texture and restores the previous
     * screen.
     */
    @Override
    public void m_7379_() {
        translationGen++;
        cancelPendingTranslation();
        if (bgTexture != null) {
            f_96541_.m_91097_().m_118513_(bgTexture);
            bgTexture = null;
        }
        f_96541_.m_91152_(previousScreen);
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // Suppress vanilla's blur/dim — we use our own dimming in render()
    }

    /**
     * The null check means a second run of setup reuses the existing texture instead of uploading
     * another.
     */
    @Override
    protected void m_7856_() {
        if (screenshot != null && bgTexture == null) {
            bgTexture = uploadScreenshot(screenshot);
        }
    }

    /**
     * Scales the capture with bilinear filtering to the size read from the window, repacks each
     * pixel, and registers the result as a dynamic texture; any exception yields null.
     */
    private ResourceLocation uploadScreenshot(BufferedImage src) {
        try {
            int tw = f_96541_.m_91268_().m_85445_();
            int th = f_96541_.m_91268_().m_85446_();

            BufferedImage scaled = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = scaled.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(src, 0, 0, tw, th, null);
            g2.dispose();

            // NativeImage expects ABGR packing
            NativeImage nativeImg = new NativeImage(NativeImage.Format.RGBA, tw, th, false);
            for (int y = 0; y < th; y++) {
                for (int x = 0; x < tw; x++) {
                    int rgb = scaled.getRGB(x, y);
                    int r = (rgb >> 16) & 0xFF;
                    int g = (rgb >> 8)  & 0xFF;
                    int b =  rgb        & 0xFF;
                    // Swaps red and blue into ABGR order with full alpha, e.g. 0x00112233 gives
                    // r=0x11, g=0x22, b=0x33 and is stored as 0xFF332211.
                    nativeImg.m_84988_(x, y, 0xFF000000 | (b << 16) | (g << 8) | r);
                }
            }
            return f_96541_.m_91097_().m_118490_("aitranslator_bg",
                    new DynamicTexture(nativeImg));
        } catch (Exception e) { return null; }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Render
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        if (bgTexture != null) {
            g.m_280163_(bgTexture, 0, 0, 0.0F, 0.0F, f_96543_, f_96544_, f_96543_, f_96544_);
        }

        // Normalises the corners so the rest of render works with a top-left and a bottom-right
        // point.
        int x1 = (int) Math.min(selX1, selX2), y1 = (int) Math.min(selY1, selY2);
        int x2 = (int) Math.max(selX1, selX2), y2 = (int) Math.max(selY1, selY2);

        if (!hasSelection && !selecting) {
            g.m_280509_(0, 0, f_96543_, f_96544_, 0x66000000);
            drawHint(g);
        } else {
            // Dim non-selected areas
            g.m_280509_(0, 0, f_96543_, y1, 0x88000000);
            // Four strips, above, below, left and right, cover everything except the selection, so
            // the chosen region stays undimmed.
            g.m_280509_(0, y2, f_96543_, f_96544_, 0x88000000);
            g.m_280509_(0, y1, x1, y2, 0x88000000);
            g.m_280509_(x2, y1, f_96543_, y2, 0x88000000);

            // Selection border
            g.m_280637_(x1, y1, x2 - x1, y2 - y1, COL_SEL_BORDER);
            // Corner handles for visibility
            drawCornerHandles(g, x1, y1, x2, y2);

            if (!translating && !showResult) {
                drawHint(g);
            }
        }

        if (translating) {
            // Cycles 0 to 3 dots every 500 ms, e.g. at 1250 ms, 1250/500=2 and 2%4=2 gives "..".
            String dots = ".".repeat((int) ((System.currentTimeMillis() / 500) % 4));
            String msg = Component.m_237115_(translatingPhase).getString() + dots;
            int tw = f_96547_.m_92895_(msg);
            int tx = (x1 + x2) / 2 - tw / 2;
            int ty = y2 + 8;
            // If the label would run past the bottom of the screen, it moves above the selection
            // instead.
            if (ty + f_96547_.f_92710_ + 4 > f_96544_) ty = y1 - f_96547_.f_92710_ - 10;
            g.m_280509_(tx - 6, ty - 3, tx + tw + 6, ty + f_96547_.f_92710_ + 3, 0xCC000000);
            g.m_280056_(f_96547_, msg, tx, ty, COL_TRANSLATING, false);
        }

        // Drawn last so the panel sits on top of the dimming and the status label.
        if (showResult) renderResultPanel(g, mx, my);
    }

    private void drawHint(GuiGraphics g) {
        String hint = Component.m_237115_("aitranslator.selection.hint").getString();
        int tw = f_96547_.m_92895_(hint);
        // A dark box padded 6 units around the centred hint near the top edge.
        g.m_280509_(f_96543_/2 - tw/2 - 6, 14, f_96543_/2 + tw/2 + 6, 14 + f_96547_.f_92710_ + 6, 0xCC000000);
        g.m_280056_(f_96547_, hint, f_96543_/2 - tw/2, 17, COL_HINT, false);
    }

    private void drawCornerHandles(GuiGraphics g, int x1, int y1, int x2, int y2) {
        // Each corner gets two 2-unit-thick bars of length s drawn inside the rectangle, forming
        // an L.
        int s = 8;
        // Top-left
        g.m_280509_(x1, y1, x1 + s, y1 + 2, COL_SEL_BORDER);
        g.m_280509_(x1, y1, x1 + 2, y1 + s, COL_SEL_BORDER);
        // Top-right
        g.m_280509_(x2 - s, y1, x2, y1 + 2, COL_SEL_BORDER);
        g.m_280509_(x2 - 2, y1, x2, y1 + s, COL_SEL_BORDER);
        // Bottom-left
        g.m_280509_(x1, y2 - 2, x1 + s, y2, COL_SEL_BORDER);
        g.m_280509_(x1, y2 - s, x1 + 2, y2, COL_SEL_BORDER);
        // Bottom-right
        g.m_280509_(x2 - s, y2 - 2, x2, y2, COL_SEL_BORDER);
        g.m_280509_(x2 - 2, y2 - s, x2, y2, COL_SEL_BORDER);
    }

    private void renderResultPanel(GuiGraphics g, int mx, int my) {
        // While the panel is being dragged, only its outline is drawn.
        if (rDragging) { g.m_280637_(rX, rY, rW, rH, COL_BORDER); return; }

        // Background
        g.m_280509_(rX, rY, rX + rW, rY + rH, COL_RESULT_BG);
        // Border
        g.m_280637_(rX, rY, rW, rH, COL_BORDER);

        // Title bar
        g.m_280509_(rX, rY, rX + rW, rY + R_TITLE_H, COL_TITLE_BAR);
        g.m_280653_(f_96547_, Component.m_237115_("screen.aitranslator.result"),
            rX + rW / 2, rY + (R_TITLE_H - f_96547_.f_92710_) / 2, COL_TITLE_TEXT);

        // Close button
        boolean closeHov = isInRClose(mx, my);
        // Transparent unless hovered, so only the glyph shows normally.
        g.m_280509_(rX + rW - R_CLOSE_W, rY, rX + rW, rY + R_TITLE_H, closeHov ? COL_CLOSE_HOV : 0x00000000);
        g.m_280137_(f_96547_, "✕", rX + rW - R_CLOSE_W / 2,
            rY + (R_TITLE_H - f_96547_.f_92710_) / 2, closeHov ? 0xFFFFFFFF : 0xFFAAAAAA);

        // Translated text
        renderResultText(g);

        // Copy button
        int cpX = rX + rW - R_PAD - 64, cpY = rY + rH - R_PAD - R_BTN_H;
        // The 64-wide button is anchored to the bottom-right corner; isInRCopy repeats this
        // arithmetic, so the two must change together.
        boolean copyHov = isInRCopy(mx, my);
        g.m_280509_(cpX, cpY, cpX + 64, cpY + R_BTN_H, copyHov ? 0xFF204040 : 0xFF102030);
        g.m_280637_(cpX, cpY, 64, R_BTN_H, COL_DIVIDER);
        String copyLabel = justCopied && System.currentTimeMillis() < copiedUntil
            ? Component.m_237115_("aitranslator.copied").getString()
            : Component.m_237115_("button.aitranslator.copy").getString();
        g.m_280137_(f_96547_, copyLabel, cpX + 32,
            cpY + (R_BTN_H - f_96547_.f_92710_) / 2, copyHov ? 0xFF88FFCC : 0xFF88BBAA);
    }

    private void renderResultText(GuiGraphics g) {
        int lineH   = f_96547_.f_92710_ + 2;
        // At least one line is always shown; e.g. with outH 142 and a 9-unit font, lineH is 11 and
        // (142-8)/11 gives 12 lines.
        int maxVis  = Math.max(1, (outH - 8) / lineH);
        // Text is re-wrapped every frame to the current width minus padding, so a resized panel
        // rewraps automatically.
        List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(resultText), outW - 12);
        int total   = lines.size();
        // Clamps the offset to [0, total-maxVis] and writes it back, which bounds wheel scrolling
        // from above.
        int start   = scrollOff = Mth.m_14045_(scrollOff, 0, Math.max(0, total - maxVis));

        for (int i = 0; i < maxVis && start + i < total; i++) {
            g.m_280649_(f_96547_, lines.get(start + i),
                outX + 6, outY + 6 + i * lineH, COL_RESULT_TEXT, false);
        }

        if (total > maxVis) {
            // The thumb's size is proportional to the visible share, minimum 12; e.g. with total
            // 24, maxVis 12 and barH 138, thumbH is 69, and at start 12 thumbY sits 69 below the
            // top.
            int barH = outH - 4, thumbH = Math.max(12, barH * maxVis / total);
            int thumbY = outY + 2 + (barH - thumbH) * start / Math.max(1, total - maxVis);
            g.m_280509_(outX + outW - 4, outY + 2, outX + outW - 2, outY + outH - 2, 0xFF303050);
            g.m_280509_(outX + outW - 4, thumbY,    outX + outW - 2, thumbY + thumbH,  0xFF8080C0);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Input
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Only the left button is handled; other buttons return false.
        if (btn != 0) return false;
        // Clicks on the open panel take priority: close, copy, then title drag; clicks anywhere
        // else on the panel are swallowed so they don't start a new selection.
        if (showResult) {
            if (isInRClose(mx, my)) { closeResult(); return true; }
            if (isInRCopy(mx, my))  { copyResult();  return true; }
            if (isInRTitle(mx, my)) {
                rDragging = true; rDragOffX = mx - rX; rDragOffY = my - rY;
                return true;
            }
            if (isInRPanel(mx, my)) return true;
        }
        // Outside the panel, a new selection starts unless a request is running; closeResult first
        // invalidates any earlier result.
        if (!translating) {
            closeResult();
            selecting    = true; hasSelection = false; showResult = false;
            selX1 = selX2 = mx; selY1 = selY2 = my;
        }
        return true;
    }

    @Override
    public boolean m_7979_(double mx, double my, int btn, double dx, double dy) {
        if (rDragging) {
            // Keeps the panel fully on screen, falling back to 0 when the panel is wider or taller
            // than the screen.
            rX = Mth.m_14045_((int)(mx - rDragOffX), 0, Math.max(0, f_96543_  - rW));
            rY = Mth.m_14045_((int)(my - rDragOffY), 0, Math.max(0, f_96544_ - rH));
            updateOutBounds(); return true;
        }
        // hasSelection becomes true only once the pointer moves, so a plain click shows no
        // rectangle.
        if (selecting) { selX2 = mx; selY2 = my; hasSelection = true; }
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int btn) {
        // Releasing ends a panel drag before any selection logic runs.
        if (rDragging) { rDragging = false; return true; }
        if (selecting && btn == 0) {
            selecting = false; selX2 = mx; selY2 = my;
            // Both sides must exceed 10 GUI units; smaller boxes stay drawn but nothing is sent.
            if (Math.abs(selX2-selX1) > 10 && Math.abs(selY2-selY1) > 10) processSelection();
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (showResult && isInOutArea(mx, my)) {
            // Each wheel event moves exactly one line, whatever its magnitude; positive delta
            // scrolls toward the top.
            scrollOff = Math.max(0, scrollOff - (int) Math.signum(delta));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // 256 = Escape
        if (key == 256) { m_7379_(); return true; }
        // Keys other than Escape are left unhandled.
        return false;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Logic
    // ══════════════════════════════════════════════════════════════════════════

    private void processSelection() {
        // Without a capture, the error text is shown in a panel next to the selection.
        if (screenshot == null) {
            resultText = "ERROR: Screen capture unavailable.";
            showResult = true; placeResultPanel(); return;
        }
        // Converts GUI units to screenshot pixels; e.g. scale 2 and a selection from (10,20) to
        // (110,70) gives px 20, py 40, pw 200, ph 100.
        double scale = f_96541_.m_91268_().m_85449_();
        int px = (int)(Math.min(selX1, selX2) * scale);
        int py = (int)(Math.min(selY1, selY2) * scale);
        int pw = (int)(Math.abs(selX2-selX1)  * scale);
        int ph = (int)(Math.abs(selY2-selY1)  * scale);

        // Pulls the origin inside the image and shrinks the size to fit, so getSubimage stays
        // within bounds.
        px = Math.max(0, Math.min(px, screenshot.getWidth()-1));
        py = Math.max(0, Math.min(py, screenshot.getHeight()-1));
        pw = Math.min(pw, screenshot.getWidth()  - px);
        ph = Math.min(ph, screenshot.getHeight() - py);

        // Returns without touching any state when the clamped crop is under 4 pixels on either
        // side.
        if (pw < 4 || ph < 4) return;

        BufferedImage cropped = screenshot.getSubimage(px, py, pw, ph);
        String target = TranslatorConfig.DEFAULT_TARGET_LANG.get();

        // The new generation is captured by every callback below; any later request or close makes
        // them ignore their results.
        cancelPendingTranslation();
        final int gen = ++translationGen;
        translating       = true;
        showResult        = false;
        resultText        = "";
        scrollOff         = 0;
        translatingPhase  = "aitranslator.reading";
        placeResultPanel();

        // The phase and partial callbacks both hop to the client via execute; a partial result
        // already leaves the translating state and opens the panel.
        pendingTranslation = AITranslatorClient.translateFromImage(cropped, target,
            phase -> f_96541_.execute(() -> { if (gen == translationGen) translatingPhase = phase; }),
            partial -> f_96541_.execute(() -> {
                if (gen == translationGen) {
                    resultText  = partial;
                    translating = false;
                    showResult  = true;
                }
            })
        );

        // Runs on the client only if the future completes normally, replacing any partial text and
        // resetting the scroll position.
        pendingTranslation.thenAcceptAsync(result -> {
            if (gen == translationGen) {
                resultText  = result;
                translating = false;
                showResult  = true;
                scrollOff   = 0;
            }
        }, Minecraft.m_91087_());
    }

    /**
     * Clearing the field makes repeated calls do nothing.
     */
    private void cancelPendingTranslation() {
        if (pendingTranslation != null) {
            pendingTranslation.cancel(true);
            pendingTranslation = null;
        }
    }

    private void placeResultPanel() {
        int x1 = (int) Math.min(selX1, selX2), y1 = (int) Math.min(selY1, selY2);
        int x2 = (int) Math.max(selX1, selX2), y2 = (int) Math.max(selY1, selY2);

        // Width follows the selection but stays between 260 and min(500, width-20); height starts
        // at 200 within [120, min(320, height-20)].
        rW = Mth.m_14045_(Math.max(x2-x1, R_MIN_W), R_MIN_W, Math.min(500, f_96543_  - 20));
        rH = Mth.m_14045_(200,                      R_MIN_H, Math.min(320, f_96544_ - 20));

        // Prefers below the selection, then above, then to the right aligned with its top; e.g. on
        // a 270-high screen, a selection spanning y 50 to 100 fits neither 310 below nor -160
        // above, so it goes beside.
        if      (y2 + rH + 10 <= f_96544_) { rX = Mth.m_14045_((x1+x2)/2 - rW/2, 0, Math.max(0, f_96543_-rW));  rY = y2 + 8; }
        else if (y1 - rH - 10 >= 0)        { rX = Mth.m_14045_((x1+x2)/2 - rW/2, 0, Math.max(0, f_96543_-rW)); rY = y1 - rH - 8; }
        else                               { rX = Mth.m_14045_(x2+8, 0, Math.max(0, f_96543_-rW));              rY = Mth.m_14045_(y1, 0, Math.max(0, f_96544_-rH)); }
        updateOutBounds();
    }

    private void updateOutBounds() {
        outX = rX + R_PAD; outY = rY + R_TITLE_H + R_PAD;
        // The height leaves room for the title bar, the copy button and an extra R_CLOSE_W; e.g.
        // rH 200 gives 200-20-18-20=142.
        outW = rW - R_PAD * 2; outH = rH - R_TITLE_H - R_CLOSE_W - R_BTN_H;
    }

    private void closeResult() {
        // Invalidates in-flight callbacks so an old result cannot reappear after closing, and
        // clears the selection as well.
        translationGen++;
        cancelPendingTranslation();
        showResult = false; resultText = ""; hasSelection = false;
    }

    private void copyResult() {
        // A blank result is never copied and does not trigger the "copied" label.
        if (resultText.isBlank()) return;
        f_96541_.f_91068_.m_90911_(resultText);
        // Starts a 2000 ms window during which the button shows the "copied" text.
        justCopied = true; copiedUntil = System.currentTimeMillis()+2000;
    }

    private boolean isInRPanel(double x, double y) {
        // All hit tests use half-open ranges, so a point on the right or bottom edge falls
        // outside.
        return x >= rX && x < rX+rW && y >= rY && y < rY+rH;
    }
    private boolean isInRTitle(double x, double y) {
        // The title area excludes the close box, so clicks there close the panel instead of
        // dragging it.
        return x >= rX && x < rX+rW-R_CLOSE_W && y >= rY && y < rY+R_TITLE_H;
    }
    private boolean isInRClose(double x, double y) {
        return x >= rX+rW-R_CLOSE_W && x < rX+rW && y >= rY && y < rY+R_TITLE_H;
    }
    private boolean isInRCopy(double x, double y) {
        int cpX = rX+rW-R_PAD-64, cpY = rY+rH-R_PAD-R_BTN_H;
        return x >= cpX && x < cpX+64 && y >= cpY && y < cpY+R_BTN_H;
    }
    private boolean isInOutArea(double x, double y) {
        // The wheel is handled only over the text area, not over the title bar or the button.
        return x >= outX && x < outX+outW && y >= outY && y < outY+outH;
    }
}
