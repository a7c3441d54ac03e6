package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus;

/**
 * Stand-in for the Minecraft client with Forge (neither can be had here). It loads the mod as Forge does
 * (constructs the {@code @Mod} class, registers the {@code @Mod.EventBusSubscriber} classes on their buses,
 * posts RegisterKeyMappingsEvent), shows a PNG as the game's current frame, and plays a player's input,
 * one line at a time, in gui pixels:
 * <pre>
 *   key CODE               press a key (a GLFW code): to the open screen, then to Forge's key event
 *   click X Y              press and release the left button
 *   drag X1 Y1 X2 Y2       press at the first point, drag to the second, release there
 *   scroll X Y DELTA       turn the wheel
 *   type TEXT              type the characters
 *   wait MS                run the client thread's tasks for that long
 *   render                 print the open screen, each text it draws with its position, and the clipboard
 * </pre>
 * Usage: {@code Launcher frame.png [game-assets-folder [gui-scale]]} (gui scale 2 unless told).
 */
public final class Launcher {

    public final List<KeyMapping> keyMappings = new ArrayList<>();

    private final Minecraft minecraft;
    private final Map<Bus, List<Method>> buses = new EnumMap<>(Bus.class);

    public Launcher(BufferedImage frame, double guiScale) throws Exception {
        minecraft = new Minecraft(frame, guiScale);
        Path classes = Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> mods = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.');
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, getClass().getClassLoader());
                if (type.isAnnotationPresent(Mod.class)) mods.add(type);
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber == null || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) continue;
                for (Method method : type.getMethods()) {
                    if (method.isAnnotationPresent(SubscribeEvent.class)) {
                        buses.computeIfAbsent(subscriber.bus(), bus -> new ArrayList<>()).add(method);
                    }
                }
            }
        }
        for (Class<?> mod : mods) mod.getConstructor().newInstance();
        post(Bus.MOD, new RegisterKeyMappingsEvent(keyMappings));
    }

    private void post(Bus bus, Object event) throws Exception {
        for (Method handler : buses.getOrDefault(bus, List.of())) {
            if (handler.getParameterTypes()[0].isInstance(event)) handler.invoke(null, event);
        }
    }

    /** Plays one input line; returns what it prints (empty for most). */
    public String run(String line) throws Exception {
        String[] word = line.strip().split("\\s+");
        double[] n = word[0].equals("type") ? null : Arrays.stream(word).skip(1).mapToDouble(Double::parseDouble).toArray();
        Screen screen = minecraft.f_91080_;
        switch (word[0]) {
            case "key" -> {
                if (screen != null) screen.m_7933_((int) n[0], 0, 0);
                // Only the press is posted; the real client posts the release (action 0) as well.
                post(Bus.FORGE, new InputEvent.Key((int) n[0], 0, 1)); // 1 = GLFW_PRESS
            }
            case "click" -> {
                // The release goes to the screen only when its click was taken; the real client
                // sends every release.
                if (screen != null && screen.m_6375_(n[0], n[1], 0)) screen.m_6348_(n[0], n[1], 0);
            }
            case "drag" -> {
                if (screen != null && screen.m_6375_(n[0], n[1], 0)) {
                    screen.m_7979_(n[2], n[3], 0, n[2] - n[0], n[3] - n[1]);
                    screen.m_6348_(n[2], n[3], 0);
                }
            }
            case "scroll" -> {
                if (screen != null) screen.m_6050_(n[0], n[1], n[2]);
            }
            case "type" -> {
                if (screen != null) for (char c : line.strip().substring(4).strip().toCharArray()) screen.m_5534_(c, 0);
            }
            case "wait" -> {
                long end = System.currentTimeMillis() + (long) n[0];
                do {
                    minecraft.runTasks();
                    Thread.sleep(10);
                } while (System.currentTimeMillis() < end);
                minecraft.runTasks();
            }
            case "render" -> {
                return render();
            }
            default -> {
                return "Can't read: " + line;
            }
        }
        return "";
    }

    private String render() {
        Screen screen = minecraft.f_91080_;
        StringBuilder out = new StringBuilder("screen: " + (screen == null ? "none (in game)" : screen.getClass().getSimpleName()));
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics();
            screen.m_88315_(graphics, -1, -1, 0);
            for (String text : graphics.drawn) out.append("\n  ").append(text);
        }
        return out.append("\nclipboard: ").append(minecraft.f_91068_.m_90876_()).toString();
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: Launcher frame.png [game-assets-folder [gui-scale]]");
            System.exit(2);
        }
        if (args.length > 1) System.setProperty("minecraft.assets", args[1]);
        Launcher game = new Launcher(ImageIO.read(new File(args[0])), args.length > 2 ? Double.parseDouble(args[2]) : 2);
        System.out.println("Loaded; key mappings: " + game.keyMappings);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            String out;
            try {
                out = game.run(line);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                out = "Can't read: " + line + " (" + e + ")";
            }
            if (!out.isEmpty()) System.out.println(out);
        }
    }
}
