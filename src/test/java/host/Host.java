package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import backend.BackendServer;

/** The host's part shared by the start command and the tests: the backend replacement and the main looper. */
public final class Host {

    /** The port that the string resource backend_url names. */
    public static final int PORT = 8090;
    private static BackendServer server;
    /** The backend's data folder. */
    public static File dataDir;

    public static synchronized void startBackend(File folder) throws Exception {
        if (server == null) {
            server = BackendServer.start(PORT, folder);
            dataDir = folder;
        }
    }

    /** A backend with a fresh copy of the seed, once per JVM. */
    public static void startFreshBackend() throws Exception {
        startBackend(Files.createTempDirectory("backend").toFile());
    }

    /** A request to the backend replacement: a GET without a body, else a POST of the body; the answer's text. */
    public static String send(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** A GET (form null) or url-encoded POST to the backend replacement. */
    public static String http(String url, String form) throws IOException {
        return send(url, "application/x-www-form-urlencoded", form == null ? null : form.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper (and its clock) until the condition holds; false on timeout. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Waits for {@code from} to start an activity of the given class and creates it as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type, long timeoutMillis) {
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        }, timeoutMillis);
        if (started[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " did not start " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }
}
