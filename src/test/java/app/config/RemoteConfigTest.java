/*
 * Drives RemoteConfig from end to end. Each test writes the JSON that the server should return
 * into a temporary folder, then makes a request. It then checks the static fields, the persisted
 * request count, events on the default EventBus, listener calls and the printed output. The server
 * and the proxy properties are set once for the whole class, so every HTTPS request in any test
 * passes through the local proxy. RemoteConfig and SpUtils keep state between tests, so tests read
 * the current values first and assert against them.
 */
package app.config;

import apiserver.ApiServer;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.message.MessageEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs RemoteConfig against the stand-in API server, which serves what each test writes into its folder. */
public class RemoteConfigTest {

    /**
     * Shared by every test, so an answer file written by one test stays for the tests after it
     * unless it is deleted.
     */
    private static Path folder;
    private static ServerSocket server;
    /**
     * JUnit makes a new instance for each test method by default, so this list starts empty in
     * every test.
     */
    private final List<Integer> events = new ArrayList<>();

    @BeforeAll
    static void startServer() throws IOException, GeneralSecurityException {
        folder = Files.createTempDirectory("api");
        // Files.writeString does not create parent folders, so answer("behaviors/config", ...)
        // needs this folder to exist already.
        Files.createDirectories(folder.resolve("behaviors"));
        server = ApiServer.start(0, folder);
        System.setProperty("https.proxyHost", "127.0.0.1");
        // These settings apply to the whole JVM. They are set after start so that the free port
        // chosen for port 0 is known.
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
    }

    @AfterAll
    static void stopServer() throws IOException {
        // Closing the proxy socket ends its accept loop, whose IOException handler stops the HTTPS
        // server.
        server.close();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.message);
    }

    private static void answer(String path, String json) throws IOException {
        // For example, "config" becomes folder/config.json, which the server returns for a POST to
        // /config.
        Files.writeString(folder.resolve(path + ".json"), json);
    }

    /** Runs the call and gives what it printed, the stand-in server's requests included. */
    private static String output(Runnable call) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.out is swapped for the whole JVM, so the server threads' lines printed during the
        // call land in the buffer too.
        System.setOut(new PrintStream(buffer, true));
        try {
            call.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    private void requestConfigOnBus() {
        EventBus.getDefault().register(this);
        try {
            RemoteConfig.requestConfig();
        } finally {
            // Unregistering in finally keeps a failed request from leaving this instance
            // subscribed to posts from later tests.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    void requestConfigFillsFieldsStoresFlagsAndPostsEvent() throws IOException {
        // Asks for the opposite of the current flag, so the assertion proves that the answer
        // changed it, whatever earlier tests or stored state left behind.
        boolean splashAd = !RemoteConfig.isReviewSplashAd();
        // The count persists across runs, so its start value is unknown and is read here first.
        int count = SpUtils.getInt("file_answer_data", "key_request_config", 1);
        answer("config", "{code:1,data:{first_task:7,config_data:{nav_flag:'x',reviewing_splash_ad:"
                + splashAd + ",activate:true}}}");

        String printed = output(this::requestConfigOnBus);

        assertEquals(7, RemoteConfig.firstTask);
        assertEquals("x", RemoteConfig.navFlag);
        assertEquals(splashAd, RemoteConfig.isReviewSplashAd());
        // Exactly one event, numbered 11, must be posted during the request.
        assertEquals(List.of(11), events);
        assertEquals(count + 1, SpUtils.getInt("file_answer_data", "key_request_config", 1));
        // The output must show the count read before the request, for example get_count=3 while
        // the store then holds 4.
        assertTrue(printed.contains("get_count=" + count), printed);
        // activate:true leads to a u_activate report, which EventStats writes to standard output.
        assertTrue(printed.contains("u_activate"), printed);
    }

    @Test
    void requestConfigWithFailedCodeChangesNothing() throws IOException {
        int firstTask = RemoteConfig.firstTask;
        String navFlag = RemoteConfig.navFlag;
        // The failed answer carries changed values (firstTask + 1, navFlag + "z"), so copying any
        // field despite code 0 would show.
        answer("config", "{code:0,data:{first_task:" + (firstTask + 1) + ",config_data:{nav_flag:'" + navFlag + "z'}}}");

        requestConfigOnBus();

        assertEquals(firstTask, RemoteConfig.firstTask);
        assertEquals(navFlag, RemoteConfig.navFlag);
        assertEquals(List.of(), events);
    }

    @Test
    void listenersAreToldOfAnswersAndFailuresUntilRemoved() throws IOException {
        List<String> told = new ArrayList<>();
        RemoteConfig.ConfigListener listener = new RemoteConfig.ConfigListener() {
            @Override
            public void onConfig(String response) {
                told.add(response);
            }

            @Override
            public void onConfigError(ApiException e) {
                told.add("error");
            }
        };
        // Code 0 still comes back with HTTP 200, so listeners get onConfig with the raw body.
        answer("config", "{code:0}");
        RemoteConfig.addListener(listener);
        // a listener that removes itself when told must not break the request
        RemoteConfig.addListener(new RemoteConfig.ConfigListener() {
            @Override
            public void onConfig(String response) {
                // This runs inside the first request's notification of listeners.
                RemoteConfig.removeListener(this);
            }

            @Override
            public void onConfigError(ApiException e) {
            }
        });
        try {
            RemoteConfig.requestConfig();
            // With the file gone, the server replies 404, which the HTTP client turns into
            // onError.
            Files.delete(folder.resolve("config.json"));
            RemoteConfig.requestConfig();
        } finally {
            // Listeners are registered on the class, so removal in finally keeps this one from
            // hearing requests in other tests.
            RemoteConfig.removeListener(listener);
        }
        // This third request also fails with 404, but the removed listener must not record a
        // second "error".
        RemoteConfig.requestConfig();

        assertEquals(List.of("{code:0}", "error"), told);
    }

    @Test
    void requestBehaviorConfigFillsFieldsAndHandsOnShareUrl() throws IOException {
        // Served for a POST to /behaviors/config.
        answer("behaviors/config", "{code:1,data:{end_text:'bye',need_level:4,share_video_url:'http://v.example/s'}}");
        List<String> urls = new ArrayList<>();

        RemoteConfig.requestBehaviorConfig(urls::add);

        assertEquals("bye", RemoteConfig.endText);
        assertEquals(4, RemoteConfig.needLevel);
        assertEquals(List.of("http://v.example/s"), urls);
    }

    @Test
    void requestAgreementForcePostsToItsPath() {
        // No answer file exists for this path, so the server replies 404. The test only checks
        // that the handler printed a POST to the path.
        String printed = output(RemoteConfig::requestAgreementForce);

        assertTrue(printed.contains("POST /agreement_force"), printed);
    }
}
