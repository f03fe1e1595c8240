/*
 * Tests the scratch-card screen against GameServerFixture, whose answers and requests maps are
 * keyed by the name of the server call. open() fills the static gameDataCentral fields with a
 * round and saves the mask and prize images through ShareMethod before building the activity.
 * Native graphics mode makes draw render real pixels, so each test tells the mask from the prize
 * by the colour at the card's centre.
 */
package com.talrotia.gameclubandroid;

import static com.talrotia.gameclubandroid.GameServerFixture.answer;
import static com.talrotia.gameclubandroid.GameServerFixture.await;
import static com.talrotia.gameclubandroid.GameServerFixture.colour;
import static com.talrotia.gameclubandroid.GameServerFixture.failure;
import static com.talrotia.gameclubandroid.GameServerFixture.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.game.scratchlottery.FogImageView;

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
public class ScratchlotteryActivityTest {
    @Rule
    public final GameServerFixture server = new GameServerFixture();

    private ScratchlotteryActivity open() {
        // These values reappear in the expected request bodies as external_request_id=u2 and
        // player_game_id=8.
        gameDataCentral.uuid = "u2";
        gameDataCentral.player_game_id = "8";
        gameDataCentral.resultdata = server.cardRound("3", "1");
        ShareMethod.SaveImage(image("masking1.png"), "masking1.png");
        ShareMethod.SaveImage(image("prize1.png"), "prize1.png");
        return Robolectric.buildActivity(ScratchlotteryActivity.class).setup().get();
    }

    /** The screen draws the card, and draws it again after each stroke. */
    private static Bitmap draw(FogImageView card) {
        // The bitmap takes the card's laid-out size. Bitmap.createBitmap throws on a zero width or
        // height, so the card must already be laid out.
        Bitmap screen = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(screen));
        return screen;
    }

    /** Scratches the top half of the shown card, then draws it until the round is released. */
    private static void scratchHalf(FogImageView card) {
        draw(card);
        long time = SystemClock.uptimeMillis();
        // Every event shares one timestamp. Only the coordinates change from stroke to stroke.
        card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Strokes sweep a 40 px grid over the whole width and down to just past half the height.
        // With a height of 400, y takes the values 0, 40 and so on up to 240, which is 7 rows and
        // covers the centre that the tests sample.
        for (int y = 0; y < card.getHeight() / 2 + 60; y += 40) {
            for (int x = 0; x < card.getWidth(); x += 40) {
                card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        draw(card);
        draw(card);
    }

    @Test
    public void scratchingHalfReleasesRoundOnceThenNextLoadsNewCard() {
        server.answers.put("release_bonus", answer(true));
        ScratchlotteryActivity activity = open();
        FogImageView card = (FogImageView) activity.findViewById(R.id.fogImageView);
        // Before any stroke, the centre pixel must match the mask image.
        assertEquals(colour("masking1.png"), draw(card).getPixel(card.getWidth() / 2, card.getHeight() / 2));
        scratchHalf(card);
        assertEquals(colour("prize1.png"), draw(card).getPixel(card.getWidth() / 2, card.getHeight() / 2));
        assertEquals("card won", ShadowToast.getTextOfLatestToast());

        // Next asks a new round once the release has been answered; until then it only says so.
        server.answers.put("request_bonus", answer(server.cardRound("2", "2")));
        // The lambda clicks Next on every evaluation until a dialog exists, so a click that only
        // shows a toast is simply repeated. performClick returns true when a click listener is
        // set.
        await(() -> activity.findViewById(R.id.btnnext).performClick() && ShadowDialog.getLatestDialog() != null);
        // Although the card is drawn several times after the scratch, the release must be sent
        // exactly once.
        assertEquals(1, server.requests.get("release_bonus").size());
        // The release body carries the token, the game type, the uuid, the promotion id and an
        // empty game_para, in that order.
        assertEquals("token=tk&game_type=scratchcard&external_request_id=u2&request_promotion_id=p1&game_para=",
                server.lastRequest("release_bonus"));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.lastRequest("request_bonus").endsWith("&player_game_id=8"));
        // Once the new round has been answered, the count label must read one round left.
        assertEquals("剩余1局", ((TextView) activity.findViewById(R.id.labCount)).getText().toString());
        // The new round brings its own mask image, and that is what the card must show next.
        assertEquals(colour("masking2.png"), draw(card).getPixel(card.getWidth() / 2, card.getHeight() / 2));
    }

    @Test
    public void nextRoundAnsweredWithErrorClosesDialogAndFailureClosesScreen() {
        server.answers.put("release_bonus", answer(true));
        ScratchlotteryActivity activity = open();
        scratchHalf((FogImageView) activity.findViewById(R.id.fogImageView));
        // With failure(false), the dialog closes and the screen stays open. With failure(true) at
        // 258, the screen finishes.
        server.answers.put("request_bonus", failure(false));
        await(() -> activity.findViewById(R.id.btnnext).performClick() && ShadowDialog.getLatestDialog() != null);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        server.answers.put("request_bonus", failure(true));
        activity.findViewById(R.id.btnnext).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roundWithoutPrizeClosesScreen() {
        // An empty prize list must make the activity finish during onCreate, so the activity is
        // only created, not resumed.
        gameDataCentral.resultdata = server.cardRound("3", "1");
        gameDataCentral.resultdata.game_config.list.clear();
        ScratchlotteryActivity activity = Robolectric.buildActivity(ScratchlotteryActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextBeforeCardIsScratchedOnlyAsksToFinishIt() {
        ScratchlotteryActivity activity = open();
        // Before the card is scratched, Next only shows a toast asking to finish the round and
        // sends no request_bonus.
        activity.findViewById(R.id.btnnext).performClick();
        assertEquals("请先完成此局游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.containsKey("request_bonus"));
    }
}
