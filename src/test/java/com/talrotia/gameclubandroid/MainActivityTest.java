/*
 * Drives MainActivity under Robolectric and plays the page's part itself, calling the WebView
 * client and the two JavaScript bridges found on the WebView's shadow. Each test builds a fresh
 * activity in setUp, after setting the static gameDataCentral.wasOpen to false. The tests then
 * check the splash timing, the hand-off of the session token to the lobby, the download list shown
 * after APK downloads, and deletion of a listed APK by swiping its row.
 */
package com.talrotia.gameclubandroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.game.lobby.GameLobbyActivity;
import com.talrotia.gameclubandroid.tool.WebviewJs;
import com.talrotia.gameclubandroid.tool.WebviewJsToken;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private ShadowWebView page;

    @Before
    public void setUp() {
        gameDataCentral.wasOpen = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow exposes the registered JavaScript interfaces and the WebViewClient, so the
        // tests can act as the page without loading anything.
        page = shadowOf((WebView) main.findViewById(R.id.webView));
    }

    /**
     * Skips started intents that have no component and returns the first one that names an
     * activity, or null once the queue is empty. Each call consumes every intent it looks at. For
     * example, a queue of [implicit, LauncherActivity] yields the LauncherActivity intent and
     * leaves the queue empty.
     */
    private Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * Collects, depth first and parent before children, every view of the given type in the tree
     * under view into out. The instanceof test in the loop condition keeps the cast from running
     * on leaf views.
     */
    private static <T> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * Polls up to 200 times at 20 ms each, about four seconds. Each pass sleeps in real time so
     * background download threads can advance, then idles the main looper so their posted UI work
     * runs. The last idle flushes anything posted after the dialog appeared. If no dialog ever
     * appeared, this returns null.
     */
    private AlertDialog waitForApkList() throws InterruptedException {
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startRegistersBothBridgesAndFinishedPageClosesSplash() {
        // setUp writes no preferences, so the domain must come out as the app's default.
        assertEquals("https://player.sampleclubsite.example/", gameDataCentral.domain);
        assertTrue(page.getJavascriptInterface("WebviewJs") instanceof WebviewJs);
        assertTrue(page.getJavascriptInterface("WebviewJsToken") instanceof WebviewJsToken);
        // The first explicit intent after setup is expected to be the splash screen.
        Intent splashIntent = nextScreen();
        assertEquals(LauncherActivity.class.getName(), splashIntent.getComponent().getClassName());
        // The splash is built from the intent the activity sent, so the test can watch whether it
        // finishes.
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class, splashIntent).setup().get();

        // This calls onPageFinished directly, as the page's finished load would.
        page.getWebViewClient().onPageFinished((WebView) main.findViewById(R.id.webView), BuildConfig.webUrl);
        // Together with the step at 93, this bounds the delay after which the splash closes to
        // between 2900 and 3100 ms of looper time after the page finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void postedTokenOpensLobbyOnceAndLogoutClearsIt() {
        WebviewJsToken bridge = (WebviewJsToken) page.getJavascriptInterface("WebviewJsToken");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        // Drains the splash intent, so the next nextScreen call sees only what the token triggers.
        nextScreen();

        // A successful sessionToken event must store the token under the key "token" in the
        // default preferences and start the lobby.
        bridge.postMessage("{\"event\":\"sessionToken\",\"data\":{\"token\":\"tk1\",\"status\":\"success\"}}");
        assertEquals("tk1", preferences.getString("token", null));
        assertEquals(GameLobbyActivity.class.getName(), nextScreen().getComponent().getClassName());
        // A second successful token must not start another lobby.
        bridge.postMessage("{\"event\":\"sessionToken\",\"data\":{\"token\":\"tk2\",\"status\":\"success\"}}");
        assertNull(nextScreen());

        // A logout event carries no token, and both the stored token and gameDataCentral.userToken
        // must become the empty string, not null.
        bridge.postMessage("{\"event\":\"sessionToken\",\"data\":{\"status\":\"logout\"}}");
        assertEquals("", preferences.getString("token", null));
        assertEquals("", gameDataCentral.userToken);
    }

    @Test
    public void downloadUrlsDownloadsTheApksThenListsThem() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("first apk"));
        server.enqueue(new MockResponse().setBody("second apk"));
        WebviewJs bridge = (WebviewJs) page.getJavascriptInterface("WebviewJs");

        // Three URLs are passed but only two responses are queued. The request count of 2 shows
        // that the middle URL, which does not end in .apk, is never fetched.
        bridge.downloadUrls(new String[]{server.url("/a.apk").toString(), server.url("/page.html").toString(),
                server.url("/b.apk").toString()});
        AlertDialog list = waitForApkList();
        // Shutting the server down still leaves getRequestCount reporting the requests it already
        // took.
        server.shutdown();

        assertEquals(2, server.getRequestCount());
        List<String> shown = new ArrayList<>();
        for (TextView text : find(list.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            shown.add(text.getText().toString());
        }
        // The summary line must report 2 downloaded and 0 failed, and the rows must show the two
        // file names.
        assertTrue(shown.toString(), shown.contains("已下载2个，失败0个"));
        assertTrue(shown.toString(), shown.contains("a.apk") && shown.contains("b.apk"));
    }

    @Test
    public void swipedApkRowIsDeleted() throws Exception {
        // The APK is placed in the download folder under external storage, so the list has a row
        // without any download taking place.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/old.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // Showing and then hiding the HUD with 1 success and 0 failures is what opens the APK list
        // here.
        main.showProgressHUD("正在下載1/1");
        main.hideProgressHUD(1, 0);
        AlertDialog list = waitForApkList();
        RecyclerView recyclerView = find(list.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        View row = recyclerView.getChildAt(0);

        // The swipe goes down at x=5 in the row's middle, then makes ten moves of a tenth of the
        // width each, 20 ms apart, then goes up at the full width at 220 ms. With a 400 px width,
        // the moves run from x=45 to x=405.
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int step = 1; step <= 10; step++) {
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20, MotionEvent.ACTION_MOVE,
                    5 + step * recyclerView.getWidth() / 10f, y, 0));
        }
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, recyclerView.getWidth(), y, 0));
        // Two seconds of looper time let the swipe animation end and the row be removed before the
        // file and the adapter count are checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(apk.exists());
        assertEquals(0, recyclerView.getAdapter().getItemCount());
    }
}
