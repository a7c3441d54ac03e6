/*
 * Runs a two-request job on a background thread. First it encodes the image as a PNG data URL and
 * sends it with a fixed prompt to the configured vision model, taking choices[0].message.content
 * as the text. If that text is not blank, it reports the phase change, then sends the text with a
 * system prompt and any glossary matches as a streamed request. It reads the server-sent "data:"
 * lines and hands the growing translation to onPartial. Both requests are built by request() from
 * config values read at call time, and every exception is turned into a returned message.
 */
package com.lorsaren.aitranslator.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorsaren.aitranslator.TranslatorMod;
import com.lorsaren.aitranslator.config.TranslatorConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Client for the OpenAI-compatible chat-completions endpoint. Two phases: the vision model reads the
 * text in the selected crop, then the translation model (or the vision model when none is set)
 * translates it, streamed, with the game's own translations of known terms as a glossary.
 *
 * <p>The returned future never completes exceptionally: every failure becomes {@code "ERROR: ..."} text.
 */
public final class AITranslatorClient {

    /**
     * One client shared by both phases. Timeouts are set per request in request(), not here.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static final Gson GSON = new Gson();

    private static final String READ_PROMPT =
            "Transcribe the text in this image exactly as written, keeping its line breaks. "
            + "Reply with the text only, or with nothing if the image has no text.";

    /**
     * Used by both phases when the reply parses but carries no text.
     */
    private static final String NO_TEXT_REPLY = "The model server's reply held no text.";

    private AITranslatorClient() {}

    public static CompletableFuture<String> translateFromImage(BufferedImage image, String targetLanguage,
                                                               Consumer<String> onPhase, Consumer<String> onPartial) {
        // With no executor given, supplyAsync uses the common fork-join pool, so onPhase and
        // onPartial are called from that pool's thread, not the game's thread.
        return CompletableFuture.supplyAsync(() -> {
            try {
                String text = readText(image);
                // A blank transcription ends the job here, as plain text rather than an "ERROR:"
                // message, and the translation request is never sent.
                if (text.isBlank()) return "No text found in the selected area.";
                // A translation key is passed, not display text.
                onPhase.accept("aitranslator.translating");
                return translate(text, targetLanguage, onPartial);
            } catch (HttpTimeoutException e) {
                return error("The model server did not answer in time.", e);
            } catch (ConnectException e) {
                return error("Could not reach " + TranslatorConfig.API_ENDPOINT.get(), e);
            } catch (Exception e) {
                // getMessage can be null, for example on a NullPointerException; toString then
                // supplies at least the exception's class name.
                return error(Objects.toString(e.getMessage(), e.toString()), e);
            }
        });
    }

    private static String error(String message, Exception e) {
        // SLF4J treats a trailing Throwable beyond the placeholders as the exception, so the stack
        // trace is logged too.
        TranslatorMod.LOGGER.error("Translation failed: {}", message, e);
        return "ERROR: " + message;
    }

    /** Phase 1: the vision model's transcription of the image. */
    private static String readText(BufferedImage image) throws IOException, InterruptedException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String dataUrl = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());

        // One user message whose content holds a text part followed by an image_url part carrying
        // the inline PNG.
        HttpResponse<String> response = HTTP.send(request(Map.of(
                "model", TranslatorConfig.MODEL.get(),
                "messages", List.of(Map.of("role", "user", "content", List.of(
                        Map.of("type", "text", "text", READ_PROMPT),
                        Map.of("type", "image_url", "image_url", Map.of("url", dataUrl))))))),
                HttpResponse.BodyHandlers.ofString());
        // A non-2xx reply throws with the server's message before any attempt to parse choices.
        checkStatus(response.statusCode(), response.body());
        String text = content(response.body(), "message");
        if (text == null) throw new IOException(NO_TEXT_REPLY);
        return text.strip();
    }

    /** Phase 2: the streamed translation; {@code onPartial} gets the whole text so far at each chunk. */
    private static String translate(String text, String targetLanguage, Consumer<String> onPartial)
            throws IOException, InterruptedException {
        StringBuilder instructions = new StringBuilder("Translate the user's text into " + targetLanguage
                + ". Reply with the translation only, keeping its line breaks.");
        // join blocks the worker thread until the glossary for that language is loaded. Each pair
        // is {term, translation} and becomes a line such as "Stone Pickaxe = Pioche en pierre".
        List<String[]> glossary = TranslationGlossary.forLanguage(targetLanguage).join().findMatches(text);
        if (!glossary.isEmpty()) {
            instructions.append("\nUse these translations of game terms:");
            for (String[] pair : glossary) instructions.append('\n').append(pair[0]).append(" = ").append(pair[1]);
        }
        // A blank translation model falls back to the vision model, so a single model can serve
        // both phases.
        String model = TranslatorConfig.TRANSLATION_MODEL.get().isBlank()
                ? TranslatorConfig.MODEL.get() : TranslatorConfig.TRANSLATION_MODEL.get();

        // ofLines hands over the body as a lazy stream of lines, so chunks are handled as they
        // arrive rather than after the whole reply.
        HttpResponse<Stream<String>> response = HTTP.send(request(Map.of(
                "model", model,
                "stream", true,
                "messages", List.of(
                        Map.of("role", "system", "content", instructions.toString()),
                        Map.of("role", "user", "content", text)))),
                HttpResponse.BodyHandlers.ofLines());

        StringBuilder translation = new StringBuilder();
        // Closing the stream releases the response, also when the loop stops early at [DONE].
        try (Stream<String> lines = response.body()) {
            if (response.statusCode() / 100 != 2) {
                // The status is known before the body is read. The error body is joined back
                // together so checkStatus, which always throws here, can pull out its message.
                checkStatus(response.statusCode(), lines.collect(Collectors.joining("\n")));
            }
            // A Stream cannot be used in a for-each directly, so its iterator is wrapped as an
            // Iterable.
            for (String line : (Iterable<String>) lines::iterator) {
                // Blank separator lines and any other server-sent-event fields are skipped; only
                // data lines carry chunks.
                if (!line.startsWith("data:")) continue;
                String data = line.substring(5).strip();
                // The [DONE] sentinel ends the loop. A stream that ends without it also ends the
                // loop when the lines run out.
                if (data.equals("[DONE]")) break;
                String chunk = content(data, "delta");
                // Chunks whose delta has no content, or a null content, give null from content()
                // and are skipped. For example, deltas "Pioche " then "en pierre" make onPartial
                // receive "Pioche " and then "Pioche en pierre".
                if (chunk == null || chunk.isEmpty()) continue;
                translation.append(chunk);
                onPartial.accept(translation.toString());
            }
        }
        // Stripping happens only on the final result; partials are passed on as received.
        if (translation.toString().isBlank()) throw new IOException(NO_TEXT_REPLY);
        return translation.toString().strip();
    }

    private static HttpRequest request(Map<String, Object> body) {
        // The endpoint, timeout and key are read per request, so saved config changes apply to the
        // next job.
        return HttpRequest.newBuilder(URI.create(TranslatorConfig.API_ENDPOINT.get()))
                .timeout(Duration.ofSeconds(TranslatorConfig.REQUEST_TIMEOUT_SECONDS.get()))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + TranslatorConfig.API_KEY.get())
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .build();
    }

    /** Throws with the server's own error message when the reply is not 2xx. */
    private static void checkStatus(int status, String body) throws IOException {
        if (status / 100 == 2) return;
        String message = body.strip();
        try {
            // The error member may be an object with a message or a plain string. If the body is
            // not JSON, has no error member, or has no message, a RuntimeException is thrown and
            // the raw body is kept. For example, 404 with {"error":{"message":"model not found"}}
            // gives "HTTP 404: model not found".
            JsonElement error = JsonParser.parseString(body).getAsJsonObject().get("error");
            message = error.isJsonObject() ? error.getAsJsonObject().get("message").getAsString() : error.getAsString();
        } catch (RuntimeException notJsonError) {
            // keep the body as it came
        }
        // An empty body yields just "HTTP 500" (or whichever status), with no colon.
        throw new IOException("HTTP " + status + (message.isEmpty() ? "" : ": " + message));
    }

    /** choices[0].{member}.content of a chat-completion reply or chunk, or null when it has none. */
    private static String content(String json, String member) {
        try {
            // A missing choices array, an empty array, a missing member, or a null content each
            // throw a RuntimeException here, and all become null.
            return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("choices").get(0)
                    .getAsJsonObject().getAsJsonObject(member).get("content").getAsString();
        } catch (RuntimeException noText) {
            return null;
        }
    }
}
