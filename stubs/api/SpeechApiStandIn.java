package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the speech API server (https://type.voiceinput.example), which can't be had here: an
 * HTTP server on 127.0.0.1 serving the three paths that TranscribeTask calls, with the JSON fields
 * that it sends and reads. Speech recognition and translation can't be had either, so those two are
 * plain stand-ins: transcribe reads the audio bytes as the spoken text (UTF-8, padding trimmed), and
 * translate keeps the part of the text that is already in Latin script. A request without
 * Authorization is a guest's: guests may only transcribe, 5 takes a day by X-Device-Id, 60 s each.
 */
public final class SpeechApiStandIn implements Closeable {
    public static final int GUEST_DAILY_LIMIT = 5;

    private final HttpServer server;
    private final Map<String, Integer> guestTakes = new HashMap<>();

    public SpeechApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/dictation/transcribe", exchange -> serve(exchange, "transcribe"));
        server.createContext("/v1/translate", exchange -> serve(exchange, "translate"));
        server.createContext("/v1/polish", exchange -> serve(exchange, "polish"));
        server.start();
    }

    /** The base URL to store under the app's API base-URL setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, String path) throws IOException {
        int status = 200;
        String answer;
        try {
            answer = answer(exchange, path).toString();
        } catch (ApiError e) {
            status = e.status;
            answer = error(e.code, exchange);
        } catch (Exception e) {
            status = 400;
            answer = error("VALIDATION-AUDIO", exchange);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(HttpExchange exchange, String path) throws Exception {
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean signedIn = auth != null && auth.startsWith("Bearer ") && auth.length() > 7;
        String device = exchange.getRequestHeaders().getFirst("X-Device-Id");
        String text = body.optString("text").trim();
        JSONObject answer = new JSONObject();
        if (path.equals("transcribe")) {
            String spoken = new String(Base64.getDecoder().decode(body.getString("audio_base64")), StandardCharsets.UTF_8).trim();
            if (!signedIn) {
                if (device == null) throw new ApiError(401, "AUTH-REQUIRED");
                if (body.getLong("duration_ms") > 60_000) throw new ApiError(400, "GUEST-DURATION");
                int used = countGuestTake(device);
                answer.put("guest_quota", new JSONObject().put("remaining", GUEST_DAILY_LIMIT - used).put("limit", GUEST_DAILY_LIMIT));
            }
            return answer.put("raw_text", spoken);
        }
        if (!signedIn) throw new ApiError(401, "AUTH-REQUIRED");
        if (path.equals("translate")) {
            return answer.put("translated", text.replaceAll("[^\\p{IsLatin}\\p{Digit}\\p{Punct} ]", " ").replaceAll("\\s+", " ").trim());
        }
        String polished = text.replaceAll("\\s+", " ");
        boolean ended = polished.isEmpty() || "。！？.!?".indexOf(polished.charAt(polished.length() - 1)) >= 0;
        return answer.put("polished", ended ? polished : polished + "。");
    }

    private static String error(String code, HttpExchange exchange) {
        String requestId = String.valueOf(exchange.getRequestHeaders().getFirst("X-Request-ID"));
        return "{\"code\":" + JSONObject.quote(code) + ",\"detail\":" + JSONObject.quote(code)
                + ",\"request_id\":" + JSONObject.quote(requestId) + "}";
    }

    /** Counts one more guest take today for the device; past the limit the take is refused. */
    private synchronized int countGuestTake(String device) {
        String key = device + "@" + LocalDate.now();
        int used = guestTakes.getOrDefault(key, 0);
        if (used >= GUEST_DAILY_LIMIT) throw new ApiError(429, "GUEST-QUOTA-EXCEEDED");
        guestTakes.put(key, used + 1);
        return used + 1;
    }

    private static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code) {
            super(code);
            this.status = status;
            this.code = code;
        }
    }
}
