/*
 * Drives LuckyWheelActivity against GameServerFixture with native graphics, so the wheel is really
 * drawn and its pixels can be checked. The tests cover a fresh round from play through to the next
 * round's screen, an error and a network failure when asking for the next round, a resumed round
 * that releases the server's id, and a prize list of the wrong size. Each test puts the round into
 * the statics of gameDataCentral before the activity is built.
 */
package com.talrotia.gameclubandroid;

import static android.os.Looper.getMainLooper;
import static com.talrotia.gameclubandroid.GameServerFixture.answer;
import static com.talrotia.gameclubandroid.GameServerFixture.await;
import static com.talrotia.gameclubandroid.GameServerFixture.failure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.data.gamelifeStatus;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuckyWheelActivityTest {
    @Rule
    public final GameServerFixture server = new GameServerFixture();

    /**
     * setup() takes the activity through create, start and resume, so the round and ids must be in
     * place before it runs.
     */
    private LuckyWheelActivity open(String count, int prizes) {
        gameDataCentral.uuid = "u1";
        gameDataCentral.player_game_id = "7";
        gameDataCentral.resultdata = server.wheelRound(count, prizes);
        // Every test that opens the wheel gets release_bonus allowed.
        server.answers.put("release_bonus", answer(true));
        return Robolectric.buildActivity(LuckyWheelActivity.class).setup().get();
    }

    /** Dark pixels of the won prize's name, drawn only on the slot under the cursor at the top. */
    private static int darkPixelsUnderCursor(LuckyWheelActivity activity) {
        // Uses the width for both sides, taking the view as square.
        int size = activity.luckyWheelView.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        activity.luckyWheelView.draw(new Canvas(bitmap));
        int dark = 0;
        // The band is 60 px wide at the centre line and runs from 0.4 to 0.25 of the size above
        // the centre. For a 1000 px view that is x 470 to 529 and y 100 to 249, which holds the
        // text baseline at y 150 for a 500 px radius.
        for (int x = size / 2 - 30; x < size / 2 + 30; x++) {
            for (int y = size / 2 - size * 4 / 10; y < size / 2 - size / 4; y++) {
                // A red value below 100 counts as dark, since the label paint is black.
                if (Color.red(bitmap.getPixel(x, y)) < 100) dark++;
            }
        }
        return dark;
    }

    @Test
    public void playReleasesRoundAndWheelStopsOnRewardThenNextAsksNewRound() {
        LuckyWheelActivity wheel = open("3", 12);
        final Button play = (Button) wheel.findViewById(R.id.play);
        // Before a spin, slot 0 is at the top and its name is empty, so the band has no dark
        // pixels.
        assertEquals(0, darkPixelsUnderCursor(wheel));

        play.performClick();
        // The button label changing to "下一局" is the sign that release_bonus was answered.
        await(() -> "下一局".contentEquals(play.getText()));
        // A new round sends the local uuid u1 as external_request_id and an empty game_para.
        assertEquals("token=tk&game_type=luckywheel&external_request_id=u1&request_promotion_id=p1&game_para=",
                server.lastRequest("release_bonus"));
        // Six seconds of looper time lets the spin animation end and its listener show the reward
        // toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("won 5", ShadowToast.getTextOfLatestToast());
        // The winning slot's name now lies in the band, so the wheel stopped on index 4.
        assertTrue(darkPixelsUnderCursor(wheel) > 20);

        server.answers.put("request_bonus", answer(server.wheelRound("2", 12)));
        play.performClick();
        // The second press asks for the next round; this screen finishes once the new round's
        // screen is started.
        await(wheel::isFinishing);
        // uuid is read when the check runs, so the check holds for whatever value the screen has
        // set.
        assertTrue(server.lastRequest("request_bonus").startsWith("token=tk&external_request_id=" + gameDataCentral.uuid + "&player_game_id=7"));
        LuckyWheelActivity next = (LuckyWheelActivity) Robolectric.buildActivity(LuckyWheelActivity.class,
                shadowOf(wheel).getNextStartedActivity()).setup().get();
        // The new round arrived with count 2, and its label then reads 1 round left.
        assertEquals("剩余1局", ((TextView) next.findViewById(R.id.labCount)).getText().toString());
    }

    @Test
    public void nextRoundAnsweredWithErrorClosesDialogAndFailureClosesScreen() {
        LuckyWheelActivity wheel = open("3", 12);
        final Button play = (Button) wheel.findViewById(R.id.play);
        play.performClick();
        await(() -> "下一局".contentEquals(play.getText()));

        for (boolean network : new boolean[]{false, true}) {
            // First an HTTP 500, then a dropped connection: both must close the waiting dialog,
            // but only the network failure closes the screen.
            server.answers.put("request_bonus", failure(network));
            play.performClick();
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(network, wheel.isFinishing());
        }
    }

    @Test
    public void resumedRoundReleasesServersIdAndEnds() {
        // _old marks a round resumed from the server, so the id released must be the server's
        // srv-luckywheel, not u1.
        gameDataCentral.lifeStatus = gamelifeStatus._old;
        LuckyWheelActivity wheel = open("3", 12);
        final Button play = (Button) wheel.findViewById(R.id.play);

        play.performClick();
        // A resumed round offers "结束" instead of a next round, and pressing it finishes the
        // screen.
        await(() -> "结束".contentEquals(play.getText()));
        assertTrue(server.lastRequest("release_bonus").contains("external_request_id=srv-luckywheel&"));
        play.performClick();
        assertTrue(wheel.isFinishing());
    }

    @Test
    public void listThatIsNotTwelvePrizesClosesScreen() {
        // Eleven prizes must make the screen finish during setup.
        assertTrue(open("3", 11).isFinishing());
    }
}
