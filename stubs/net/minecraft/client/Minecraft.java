package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Stand-in for Minecraft's client (the host can't be had here): the one instance, its current screen,
 * a window showing a fixed frame, the clipboard, textures, resources, and the client thread's task queue.
 */
public class Minecraft implements Executor {

    private static Minecraft instance;

    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final Font f_91062_ = new Font();
    public Screen f_91080_;

    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** The launcher's start: a client whose window shows {@code frame} at that gui scale. */
    public Minecraft(BufferedImage frame, double guiScale) {
        window = new Window(frame.getWidth(), frame.getHeight(), guiScale);
        mainRenderTarget = new RenderTarget(frame);
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    /**
     * Minecraft's also calls the old screen's removed() and turns null without a world into the
     * title screen.
     */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() { return window; }
    public TextureManager m_91097_() { return textureManager; }
    public ResourceManager m_91098_() { return resourceManager; }
    public RenderTarget m_91385_() { return mainRenderTarget; }

    /** Queues the task for the client thread. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** The client thread's turn: runs the tasks queued so far (the launcher's game loop calls it). */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
