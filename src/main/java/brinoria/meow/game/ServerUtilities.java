/*
 * Reports GCM registration changes to the game's server. register and unregister put their fields
 * in insertion order and pass them to send, which makes one attempt through post. On success, send
 * records the server state in GCMRegistrar; on success or failure, it broadcasts a message through
 * CommonUtilities.displayMessage, which the start screen shows. post treats any status other than
 * 200 as an IOException, so both network errors and refusals take the failure path.
 */
package brinoria.meow.game;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the registration server of a device's GCM id: one form POST to the server's URL.
 */
public final class ServerUtilities {

    /**
     * The registration server; the system property meow.server.url points it elsewhere.
     */
    static String serverUrl() {
        // The property is read on every send, so setting or clearing it at run time redirects
        // later posts; RegistrationTest relies on this.
        return System.getProperty("meow.server.url", CommonUtilities.SERVER_URL);
    }

    static void register(Context context, String name, String email, String regId) {
        // LinkedHashMap keeps insertion order, so the body reads regId=…&name=…&email=….
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("regId", regId);
        params.put("name", name);
        params.put("email", email);
        send(context, params, true, "registered on", "register device on");
    }

    static void unregister(Context context, String regId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("regId", regId);
        // Along with the flag parameter, send is passed false, so a successful unregister marks
        // the device as not registered on the server.
        params.put("unregister", "1");
        send(context, params, false, "unregistered from", "unregister device from");
    }

    /**
     * One attempt; the outcome is recorded and told to the screen.
     */
    private static void send(Context context, Map<String, String> params, boolean registered, String done, String failed) {
        try {
            post(serverUrl(), params);
            // This is reached only when post returned normally, meaning a 200 status.
            GCMRegistrar.setRegisteredOnServer(context, registered);
            CommonUtilities.displayMessage(context, "Device " + done + " server");
        } catch (IOException e) {
            // A failed post leaves the registered-on-server flag as it was.
            Log.e(CommonUtilities.TAG, "Could not " + failed + " server", e);
            CommonUtilities.displayMessage(context, "Could not " + failed + " server: " + e.getMessage());
        }
    }

    private static void post(String endpoint, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The separator goes only between pairs: {regId="a b", unregister="1"} gives
            // "regId=a+b&unregister=1"; values are URL-encoded but keys are not.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        // The declared length must count encoded bytes rather than chars.
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // A fixed length sends a Content-Length header, and the stream must receive exactly
            // that many bytes.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // Reading the status completes the exchange; any code but 200, including other 2xx
            // codes, becomes an IOException.
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // This disconnects on both success and failure.
            conn.disconnect();
        }
    }
}
