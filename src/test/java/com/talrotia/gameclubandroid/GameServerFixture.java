/*
 * A JUnit rule that starts a MockWebServer before each test and shuts it down afterwards, pointing
 * gameDataCentral's static server address and player fields at it. Tests fill answers by call
 * name, build rounds with wheelRound and cardRound, and read back what the app sent with
 * lastRequest. await bridges OkHttp's threads and Robolectric's paused main looper. The dispatcher
 * runs on the server's threads, so both maps are concurrent.
 */
package com.talrotia.gameclubandroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.talrotia.gameclubandroid.ViewModel.GameConfig;
import com.talrotia.gameclubandroid.ViewModel.GameMainViewModel;
import com.talrotia.gameclubandroid.ViewModel.Resultdata;
import com.talrotia.gameclubandroid.ViewModel.gameitemList;
import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.data.gamelifeStatus;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import org.junit.rules.ExternalResource;

/**
 * The game server of the game tests: each call answers with the JSON of the view model put under
 * its name (or the MockResponse put there), /img/NAME is a solid image of colour(NAME), and the
 * form bodies are kept per call.
 * gameDataCentral points at it, with the player's token "tk".
 */
public class GameServerFixture extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    /**
     * Maps a call name to its answer: a view model turned into JSON, or a MockResponse sent as it
     * is.
     */
    public final Map<String, Object> answers = new ConcurrentHashMap<>();
    /**
     * Maps a call name to every request body received for it, in arrival order.
     */
    public final Map<String, List<String>> requests = new ConcurrentHashMap<>();

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The name is the last path segment, so a call ending in /release_bonus is keyed
                // release_bonus and /img/bg.png is keyed bg.png.
                String name = path.substring(path.lastIndexOf('/') + 1);
                // Image requests are answered before anything is recorded, so they never show up
                // in requests.
                if (path.startsWith("/img/")) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // PNG is lossless, so the decoded pixels keep colour(name) exactly and tests
                    // can compare against it.
                    image(name).compress(Bitmap.CompressFormat.PNG, 100, png);
                    return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
                }
                // Bodies are read as UTF-8 text, which for form posts is the key=value&... string
                // the tests compare.
                requests.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(request.getBody().readUtf8());
                if (answers.get(name) instanceof MockResponse) return (MockResponse) answers.get(name);
                // A name with no answer gets Gson's JSON for null, so the body is null.
                return new MockResponse().setBody(new Gson().toJson(answers.get(name)));
            }
        });
        server.start();
        gameDataCentral.domain = server.url("/").toString();
        gameDataCentral.userToken = "tk";
        // Reset for each test because gameDataCentral is static and would otherwise carry over an
        // earlier test's uuid and life status.
        gameDataCentral.uuid = "";
        gameDataCentral.lifeStatus = gamelifeStatus._new;
    }

    @Override
    protected void after() {
        try {
            // Shutdown errors are swallowed so they cannot hide the test's own result.
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    public static int colour(String image) {
        // Forces the alpha to 0xFF over the name's hashCode, so every image is opaque and the same
        // name always gives the same colour.
        return 0xFF000000 | image.hashCode();
    }

    public static Bitmap image(String name) {
        // 8 by 8 is enough for a solid colour; eraseColor fills every pixel.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour(name));
        return bitmap;
    }

    public static GameMainViewModel answer(boolean allowed) {
        // A successful answer whose resultdata carries only is_allowed, for calls the tests need
        // only to allow or refuse.
        GameMainViewModel answer = new GameMainViewModel();
        answer.success = true;
        answer.resultdata = new Resultdata();
        answer.resultdata.is_allowed = allowed;
        return answer;
    }

    public static GameMainViewModel answer(Resultdata round) {
        // The round replaces the bare resultdata, so the round's own fields, including is_allowed,
        // are what the app reads.
        GameMainViewModel answer = answer(true);
        answer.resultdata = round;
        return answer;
    }

    /**
     * Holds the fields both games share. external_request_id srv-GAME is the server's id, which a
     * resumed round must send back.
     */
    private Resultdata round(String gameType, String count) {
        Resultdata round = new Resultdata();
        round.is_allowed = true;
        round.count = count;
        round.game_type = gameType;
        round.request_promotion_id = "p1";
        round.external_request_id = "srv-" + gameType;
        round.background_skin_url = server.url("/img/bg.png").toString();
        round.game_config = new GameConfig();
        round.game_config.list = new ArrayList<>();
        return round;
    }

    /** A wheel round with the given number of prizes; only the prize won, the fifth, has a name. */
    public Resultdata wheelRound(String count, int prizes) {
        Resultdata round = round("luckywheel", count);
        round.game_config.skinurl = server.url("/img/skin.png").toString();
        round.game_config.arrowurl = server.url("/img/arrow.png").toString();
        round.game_config.buttonurl = server.url("/img/button.png").toString();
        // Ids run from 101 to 100+prizes; with 12 prizes that is 101 to 112, and reward 105 is at
        // index 4.
        for (int id = 101; id <= 100 + prizes; id++) {
            gameitemList prize = new gameitemList();
            prize.id = id;
            // Only the reward slice has text, so any dark text pixels on the wheel come from that
            // slice.
            prize.name = id == 105 ? "WWWWWWWW" : "";
            round.game_config.list.add(prize);
        }
        round.game_config.reward_id = 105;
        round.game_config.reward_msg = "won 5";
        return round;
    }

    public Resultdata cardRound(String count, String images) {
        Resultdata round = round("scratchcard", count);
        // The images suffix goes into both URLs, so each card set gets its own names and therefore
        // its own colours.
        round.game_config.maskingurl = server.url("/img/masking" + images + ".png").toString();
        gameitemList prize = new gameitemList();
        prize.imgurl = server.url("/img/prize" + images + ".png").toString();
        prize.reward_msg = "card won";
        round.game_config.list.add(prize);
        return round;
    }

    public static MockResponse failure(boolean network) {
        // DISCONNECT_AFTER_REQUEST drops the connection after reading the request, which the
        // client sees as an I/O failure; the other case answers HTTP 500.
        return network ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                : new MockResponse().setResponseCode(500);
    }

    public String lastRequest(String call) {
        List<String> bodies = requests.get(call);
        // Returns null when the call was never made; otherwise the most recent body.
        return bodies == null ? null : bodies.get(bodies.size() - 1);
    }

    /** Runs the main looper while the network answers, until done holds or ten seconds pass. */
    public static void await(BooleanSupplier done) {
        // 500 passes of 20 ms make up the ten seconds. Each pass advances Robolectric's main
        // looper by 20 ms so posted callbacks run, then sleeps 20 ms of real time so OkHttp's
        // threads can progress.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test if the condition still does not hold after the last pass.
        assertTrue(done.getAsBoolean());
    }
}
