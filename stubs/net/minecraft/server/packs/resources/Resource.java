package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Stand-in for Minecraft's resource (the host can't be had here): one file of a pack. */
public class Resource {

    private final Path file;

    public Resource(Path file) { this.file = file; }

    public InputStream m_215507_() throws IOException { return Files.newInputStream(file); }
}
