package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the model server (Ollama, or any OpenAI-compatible one; none can be had here). Serves
 * POST /v1/chat/completions on 127.0.0.1, port 11434 unless given another, as one JSON reply or, with
 * "stream": true, as server-sent events. A request whose messages carry an image is answered with the
 * text that Debian's tesseract (package tesseract-ocr) reads in it; a text-only request is answered with
 * its last user message unchanged: nothing here translates.
 */
public final class ModelServer {

    private static final Gson GSON = new Gson();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 11434;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/chat/completions", ModelServer::answer);
        server.start();
        System.out.println("Model server stand-in on http://127.0.0.1:" + port + "/v1/chat/completions");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        try (exchange) {
            JsonObject request = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Any model name is accepted; Ollama answers a request for a model it does not have
            // with an error.
            String model = request.get("model").getAsString();
            String image = null, text = "";
            for (JsonElement element : request.getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject();
                boolean user = message.get("role").getAsString().equals("user");
                JsonElement content = message.get("content");
                if (!content.isJsonArray()) {
                    if (user) text = content.getAsString();
                    continue;
                }
                for (JsonElement part : content.getAsJsonArray()) {
                    JsonObject p = part.getAsJsonObject();
                    if (p.has("image_url")) image = p.getAsJsonObject("image_url").get("url").getAsString();
                    else if (user && p.has("text")) text = p.get("text").getAsString();
                }
            }
            System.out.printf("POST model=%s image=%s authorization=%s%n", model, image != null,
                    exchange.getRequestHeaders().containsKey("Authorization"));

            String reply;
            try {
                reply = image == null ? text : readImage(image);
            } catch (IOException | InterruptedException e) {
                send(exchange, 500, "application/json", GSON.toJson(Map.of("error", Map.of("message", e.getMessage()))));
                return;
            }
            if (!request.has("stream") || !request.get("stream").getAsBoolean()) {
                send(exchange, 200, "application/json", choice(model, "message", reply));
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            for (String chunk : reply.split("(?<=\\s)")) {
                // Each delta is tagged chat.completion, where OpenAI-style streams use
                // chat.completion.chunk, and no chunk carries a finish_reason before the closing
                // [DONE].
                out.write(("data: " + choice(model, "delta", chunk) + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The text tesseract reads in a data-URL image. */
    private static String readImage(String dataUrl) throws IOException, InterruptedException {
        Path png = Files.createTempFile("model-server", ".png");
        try {
            Files.write(png, Base64.getDecoder().decode(dataUrl.substring(dataUrl.indexOf(',') + 1)));
            Process tesseract;
            try {
                tesseract = new ProcessBuilder("tesseract", png.toString(), "stdout")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            } catch (IOException e) {
                throw new IOException("tesseract is not installed (apt-get install tesseract-ocr)", e);
            }
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8).strip();
            if (tesseract.waitFor() != 0) throw new IOException("tesseract could not read the image");
            return text;
        } finally {
            Files.delete(png);
        }
    }

    private static String choice(String model, String member, String content) {
        // Replies carry no id, creation time, usage or finish_reason, which OpenAI-compatible
        // servers include in theirs.
        return GSON.toJson(Map.of("object", "chat.completion", "model", model,
                "choices", List.of(Map.of("index", 0, member, Map.of("role", "assistant", "content", content)))));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
