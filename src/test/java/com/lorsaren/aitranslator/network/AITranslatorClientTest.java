/*
 * Runs a small HTTP server on a free loopback port that records every request body as JSON. It
 * replies with an error, a plain vision reply, or a server-sent translation stream, depending on
 * the status field and on whether the request carries an image. Each test opens the overlay, drags
 * a selection, and polls the rendered text until the expected result shows. It then checks the
 * recorded requests: models, the image crop and the glossary in the instructions.
 */
package com.lorsaren.aitranslator.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsaren.aitranslator.config.TranslatorConfig;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The translation job as the game drives it, against a model server of the test's own on 127.0.0.1. */
class AITranslatorClientTest {

    /**
     * The server thread adds to this list while the test thread reads it, hence a concurrent list.
     */
    private static final List<JsonObject> requests = new CopyOnWriteArrayList<>();
    /**
     * Written by the test thread and read by the server thread, so it is volatile.
     */
    private static volatile int status;
    private static HttpServer server;

    private BufferedImage frame;
    private Launcher game;

    @BeforeAll
    static void serve() throws Exception {
        System.setProperty("minecraft.assets", "sample/game");
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/chat/completions", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(JsonParser.parseString(body).getAsJsonObject());
            // The two phases are told apart by "image_url" in the body. A non-200 status gets the
            // error JSON in either phase, which the client shows as "ERROR: HTTP 404: model not
            // found".
            String reply = status != 200 ? "{\"error\":{\"message\":\"model not found\"}}"
                    : body.contains("image_url") ? "{\"choices\":[{\"message\":{\"content\":\"Stone Pickaxe\"}}]}"
                    : "data: {\"choices\":[{\"delta\":{\"content\":\"Pioche \"}}]}\n\n"
                    + "data: {\"choices\":[{\"delta\":{\"content\":\"en pierre\"}}]}\n\ndata: [DONE]\n\n";
            // A length of 0 sends the body chunked, of any length.
            exchange.sendResponseHeaders(status, 0);
            exchange.getResponseBody().write(reply.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @BeforeEach
    void startGame() throws Exception {
        frame = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 720; y++) {
            // Each pixel encodes its own coordinates, so a crop's offset can be checked by pixel
            // value. For example, (40, 60) holds 40 << 10 | 60 = 41020. Every y fits in the low 10
            // bits.
            for (int x = 0; x < 1280; x++) frame.setRGB(x, y, x << 10 | y);
        }
        game = new Launcher(frame, 2);
        // The endpoint points at this run's server port, which is only known after start.
        TranslatorConfig.API_ENDPOINT.set("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/chat/completions");
        TranslatorConfig.TRANSLATION_MODEL.set("aya-expanse:8b");
        requests.clear();
        status = 200;
    }

    /** Opens the overlay, drags from (20, 30) to (120, 80) and runs the client thread until {@code expected} shows. */
    private String translateSelection(String expected) throws Exception {
        game.run("key 71");
        game.run("drag 20 30 120 80");
        // Polls up to 100 times, rendering after each wait, and returns as soon as the expected
        // text shows.
        for (int i = 0; i < 100; i++) {
            game.run("wait 100");
            String shown = game.run("render");
            if (shown.contains(expected)) return shown;
        }
        // fail is generic, so its call can stand as the return value.
        return fail(expected + " never showed:\n" + game.run("render"));
    }

    @Test
    void translatesTheSelectedCropIntoTheResultPanel() throws Exception {
        // The leading ") " and trailing newline match a whole drawn line, right after its
        // coordinates.
        translateSelection(") Pioche en pierre\n");

        JsonObject read = requests.get(0);
        assertEquals("minicpm-v", read.get("model").getAsString());
        String url = read.getAsJsonArray("messages").get(0).getAsJsonObject().getAsJsonArray("content").get(1)
                .getAsJsonObject().getAsJsonObject("image_url").get("url").getAsString();
        BufferedImage crop = ImageIO.read(new ByteArrayInputStream(
                Base64.getDecoder().decode(url.substring("data:image/png;base64,".length()))));
        // The drag from (20, 30) to (120, 80) spans 100×50, and the crop is twice that, 200×100.
        // Its first pixel is frame (40, 60) and its last is (40 + 199, 60 + 99) = (239, 159).
        assertEquals(List.of(200, 100), List.of(crop.getWidth(), crop.getHeight()));
        assertEquals(frame.getRGB(40, 60), crop.getRGB(0, 0));
        assertEquals(frame.getRGB(239, 159), crop.getRGB(199, 99));

        JsonObject translate = requests.get(1);
        assertEquals("aya-expanse:8b", translate.get("model").getAsString());
        assertTrue(translate.get("stream").getAsBoolean());
        String instructions = translate.getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString();
        // The transcribed "Stone Pickaxe" brings in both glossary terms it contains.
        assertTrue(instructions.contains("Stone Pickaxe = Pioche en pierre"), instructions);
        assertTrue(instructions.contains("Stone = Pierre"), instructions);
    }

    @Test
    void failuresShowErrorTextAndABlankTranslationModelFallsBackToTheVisionModel() throws Exception {
        status = 404;
        translateSelection(") ERROR: HTTP 404: model not found\n");

        status = 200;
        // A blank translation model makes the last request use the vision model, minicpm-v.
        TranslatorConfig.TRANSLATION_MODEL.set("");
        translateSelection(") Pioche en pierre\n");
        assertEquals("minicpm-v", requests.get(requests.size() - 1).get("model").getAsString());

        // The socket's port is closed again before use, so connecting to it should be refused.
        // That ConnectException produces the "Could not reach" text.
        try (ServerSocket closed = new ServerSocket(0)) {
            TranslatorConfig.API_ENDPOINT.set("http://127.0.0.1:" + closed.getLocalPort() + "/v1/chat/completions");
        }
        translateSelection(") ERROR: Could not reach\n");
    }
}
