package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's resource manager (the host can't be had here). The packs are the
 * {@code assets} folders on the classpath (the mod's own resources) and, on top, the folder named by
 * the setting {@code -Dminecraft.assets=DIR} (standing for the game's assets and resource packs).
 */
public class ResourceManager {

    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new HashMap<>();
        try {
            List<Path> packs = new ArrayList<>();
            for (URL url : Collections.list(getClass().getClassLoader().getResources("assets"))) {
                // Assets inside jars are skipped; Minecraft reads packs from jars as well.
                if (url.getProtocol().equals("file")) packs.add(Path.of(url.toURI()));
            }
            String gameAssets = System.getProperty("minecraft.assets");
            if (gameAssets != null) packs.add(Path.of(gameAssets, "assets"));
            for (Path pack : packs) {
                if (!Files.isDirectory(pack)) continue;
                try (Stream<Path> files = Files.walk(pack)) {
                    files.filter(Files::isRegularFile).forEach(file -> {
                        Path relative = pack.relativize(file); // <namespace>/<folder>/...
                        if (relative.getNameCount() < 3 || !relative.getName(1).toString().equals(folder)) return;
                        ResourceLocation location = new ResourceLocation(relative.getName(0).toString(),
                                relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/'));
                        if (filter.test(location)) found.put(location, new Resource(file));
                    });
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
