package com.synerio.toolkit.requests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synerio.toolkit.api.AddressCallback;
import com.synerio.toolkit.api.AutocompleteCallback;
import com.synerio.toolkit.api.KudosCallback;
import com.synerio.toolkit.api.KudosClient;
import com.synerio.toolkit.api.PlaceClient;
import com.synerio.toolkit.api.SettingsCallback;
import com.synerio.toolkit.models.PlaceAutocompleteModel;
import com.synerio.toolkit.requests.models.GetSettingsResponseModel;
import com.synerio.toolkit.support.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** KudosClient and PlaceClient against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
    }

    /** Waits for a KudosClient call and gives the bytes it delivered, or "failure"/"offline" as bytes. */
    private static byte[] kudos(java.util.function.Consumer<KudosCallback> call) throws InterruptedException {
        // A one-element array lets the anonymous callback store a result that this method reads,
        // since a captured local must be effectively final.
        byte[][] result = new byte[1][];
        call.accept(new KudosCallback() {
            public void onSuccess(ResponseBody body) {
                try {
                    result[0] = body.bytes();
                } catch (IOException e) {
                    // Marker bytes, so a body read error still sets a result and ends the wait.
                    result[0] = "unreadable".getBytes();
                }
            }
            public void onFailure() { result[0] = "failure".getBytes(); }
            public void onNoConnectivity() { result[0] = "offline".getBytes(); }
        });
        TestApp.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void settingsKudosCardAndFileDownload() throws Exception {
        // The server is set to report the force-enable flag as 1, and getSettings must turn that
        // into true.
        LocalServer.start().setForceEnableSignupButton(1);
        Boolean[] enabled = new Boolean[1];
        KudosClient.getInstance().getSettings(new SettingsCallback() {
            public void onSuccess(GetSettingsResponseModel response) { enabled[0] = response.force_enable_signup_button(); }
            public void onFailure() { enabled[0] = false; }
        });
        TestApp.waitFor(() -> enabled[0] != null);
        assertTrue(enabled[0]);

        byte[] card = kudos(cb -> KudosClient.getInstance().generateKudos("Amy", "Great sharing today", "Ms Lee", "May 1, 2024", "en", cb));
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(card, 2)); // a JPEG
        // The files are served by LocalServer on port 8089, the same server the other calls reach.
        byte[] pdf = kudos(cb -> KudosClient.getInstance().downloadUrl("http://127.0.0.1:8089/files/recipe_card.pdf", cb));
        assertEquals("%PDF", new String(pdf, 0, 4));
        // A missing file ends in onFailure, not in a success with an empty body.
        assertEquals("failure", new String(kudos(cb -> KudosClient.getInstance().downloadUrl("http://127.0.0.1:8089/files/none.pdf", cb))));
    }

    @Test
    public void anAnswerWithoutStatusTextIsStillASuccess() throws Exception {
        // Like an HTTP/2 answer, the status line carries the code alone.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            Thread answering = new Thread(() -> {
                // Exactly two connections are served, one for downloadUrl and one for
                // generateKudos, each with a single request.
                for (int i = 0; i < 2; i++) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                        int length = 0;
                        // Headers are read up to the blank line, and Content-Length is kept so the
                        // request body can be skipped before the answer is written.
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                            if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                        }
                        // skip counts chars, not bytes; with ISO_8859_1 each byte is one char, so
                        // the header's byte count skips the whole body.
                        in.skip(length);
                        OutputStream out = s.getOutputStream();
                        // The status line is "HTTP/1.1 200" with no reason phrase, and Connection:
                        // close keeps the client from reusing a socket that this loop has already
                        // finished with.
                        out.write("HTTP/1.1 200\r\nContent-Length: 4\r\nConnection: close\r\n\r\ncard".getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                    } catch (IOException e) {
                        // On a socket error the thread ends, and the client's call then gets no
                        // answer.
                        return;
                    }
                }
            });
            answering.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            assertEquals("card", new String(kudos(cb -> KudosClient.getInstance().downloadUrl(url + "card.jpeg", cb))));
            // The private retrofit field is replaced by one based on this socket's URL, so
            // generateKudos reaches the socket instead of the configured base.
            Field retrofit = KudosClient.class.getDeclaredField("retrofit"); // the card call goes to the API's base URL
            retrofit.setAccessible(true);
            retrofit.set(KudosClient.getInstance(), new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build());
            assertEquals("card", new String(kudos(cb -> KudosClient.getInstance().generateKudos("Amy", "Well done", "Ms Lee", "May 1", "en", cb))));
        }
    }

    @Test
    public void addressSearchAndDetails() throws Exception {
        List<String> ids = new ArrayList<>();
        boolean[] done = new boolean[1];
        PlaceClient.getInstance().getAutocomplete("main street", new AutocompleteCallback() {
            public void onSuccess(List<PlaceAutocompleteModel> list) {
                list.forEach(p -> ids.add(p.getPlace_id() + "|" + p.getMain_text()));
                done[0] = true;
            }
            public void onFailure() { done[0] = true; }
        });
        TestApp.waitFor(() -> done[0]);
        // The suggestions keep the order the server returns them in.
        assertEquals(Arrays.asList("place_us_tucson|100 Main Street", "place_us_baltimore|25 Main Street"), ids);

        assertEquals("United States|Arizona|85701|Pima County|Tucson", details("place_us_tucson"));
        // The Irish place has no state and comes back with an empty string there, not null, which
        // String.join would print as "null".
        assertEquals("Ireland||H91 X2YZ|County Galway|Galway", details("place_ie_galway"));
    }

    private static String details(String placeId) throws InterruptedException {
        String[] result = new String[1];
        PlaceClient.getInstance().getDetails(placeId, new AddressCallback() {
            public void onSuccess(String country, String state, String postCode, String county, String city) {
                // The five fields are joined with "|" so one string comparison checks all of them
                // in order.
                result[0] = String.join("|", country, state, postCode, county, city);
            }
            public void onFailure() { result[0] = "failure"; }
        });
        TestApp.waitFor(() -> result[0] != null);
        return result[0];
    }
}
