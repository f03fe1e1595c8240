/*
 * Time here is the clock field, counted in milliseconds and advanced by run in 100 ms steps. Each
 * step idles the main looper, sleeps the same amount in real time so background work can advance,
 * builds every explicitly started activity, and shows each waiting activity whose age on that
 * clock has reached SETTLE_MILLIS. waiting keeps insertion order, so activities that come due in
 * the same step get their screenshot numbers in the order they were built.
 */
package com.talrotia.gameclubandroid;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrotia.gameclubandroid.tool.WebviewJsToken;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start, run by start.sh: the host's part under Robolectric. It launches MainActivity with the
 * domain setting pointing at the game server stand-in, plays the page's part (the page finishes
 * loading, then posts the session token through the registered bridge) and lets the app run,
 * launching each activity that the app starts. Each screen is printed with its visible texts and
 * saved as a screenshot under target/screens once it has been open for two seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final long SETTLE_MILLIS = 2000;
    /**
     * Maps each built activity to the clock value at which it was built. An entry is removed once
     * the activity has been shown, so every screen is shown at most once.
     */
    private final Map<Activity, Long> waiting = new LinkedHashMap<>();
    /**
     * Counts the screenshots so far, giving each file its two-digit prefix.
     */
    private int shots;
    private long clock;

    @Test
    public void start() throws Exception {
        // commit writes synchronously, so the domain is in place before MainActivity reads it. A
        // missing start.server property passes null, which removes the key instead.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("domain", System.getProperty("start.server")).commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waiting.put(main, clock);
        // Running 2500 ms lets MainActivity come due at 2000 and be shown before the page steps
        // begin.
        run(SETTLE_MILLIS + 500);

        WebView webView = (WebView) main.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        page.getWebViewClient().onPageFinished(webView, BuildConfig.webUrl);
        ((WebviewJsToken) page.getJavascriptInterface("WebviewJsToken")).postMessage(
                "{\"event\":\"sessionToken\",\"data\":{\"token\":\"" + System.getProperty("start.token") + "\",\"status\":\"success\"}}");
        // 8000 ms leaves room for the screens that the token starts and for any they start in
        // turn.
        run(4 * SETTLE_MILLIS);
    }

    private void run(long millis) throws Exception {
        // For example, clock 2500 with millis 8000 runs 80 steps and stops at 10500.
        for (long end = clock + millis; clock < end; clock += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null) continue; // the system's screens, such as the permission prompt
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Building with the received intent passes its extras to the new activity.
                waiting.put(Robolectric.buildActivity(screen, next).setup().get(), clock);
            }
            // The loop iterates over a copy because it removes entries from waiting.
            for (Map.Entry<Activity, Long> entry : new LinkedHashMap<>(waiting).entrySet()) {
                // For example, an activity built at clock 2600 is shown in the step where the
                // clock reaches 4600.
                if (clock - entry.getValue() >= SETTLE_MILLIS) {
                    show(entry.getKey());
                    waiting.remove(entry.getKey());
                }
            }
        }
    }

    private void show(Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The prefix grows with each screenshot, giving names such as 03-LuckyWheelActivity.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        // createBitmap needs the decor view to have a nonzero laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // isShown also checks the view's ancestors, so hidden subtrees and all their texts are
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
