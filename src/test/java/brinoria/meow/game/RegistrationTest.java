/*
 * Starts a stub registration server as a separate Java process and points ServerUtilities at it
 * through meow.server.url. REGISTRATION broadcasts then go through the intent service. The test
 * checks that the server receives or drops the id, that GCMRegistrar keeps it, and that the start
 * screen's display_txt shows the outcome, including the failure message once the server is
 * stopped.
 */
package brinoria.meow.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RegistrationTest extends GameTest {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    /**
     * A GET of the server URL returns the id it currently holds, one line.
     */
    static String held(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void registrationAnswersReachTheServerAndTheStartScreenShowsTheOutcome() throws Exception {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/RegistrationServer.java", "0").redirectErrorStream(true).start();
        try {
            // The server's first output line is its URL.
            String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            System.setProperty("meow.server.url", url);
            // The start screen is built first so its receiver is registered when displayMessage
            // broadcasts arrive.
            Game_Start_Activity start = Robolectric.buildActivity(Game_Start_Activity.class).setup().get();

            deliver(REGISTRATION, "registration_id", "device-1");
            assertEquals("device-1\n", held(url));
            assertEquals("device-1", GCMRegistrar.getRegistrationId(app()));
            assertEquals("Device registered on server", start.display_txt.getText().toString());

            deliver(REGISTRATION, "unregistered", app().getPackageName());
            // After unregistering, the server holds no id, so its body is just the newline.
            assertEquals("\n", held(url));
            assertEquals("Device unregistered from server", start.display_txt.getText().toString());

            server.destroy();
            server.waitFor();
            // With the server stopped, post throws IOException and send takes its failure path.
            deliver(REGISTRATION, "registration_id", "device-2");
            assertTrue(start.display_txt.getText().toString().startsWith("Could not register device on server"));
        } finally {
            server.destroy();
            // Clearing the property returns later tests to CommonUtilities.SERVER_URL.
            System.clearProperty("meow.server.url");
        }
    }
}
