/*
 * Tests the lobby screen against GameServerFixture. setUp scripts a game list with a wheel (id 7)
 * and a card (id 8), two reward messages and an empty bonus history, and tests adjust these before
 * open() builds the activity. open() waits until both grid tiles are laid out, tap() clicks a tile
 * with a down/up pair, and awaitGame() returns the class name of the next started activity. The
 * tests cover the prompt for unfinished rounds, the request_bonus body and which game screen
 * opens, if any.
 */
package com.talrotia.gameclubandroid.game.lobby;

import static com.talrotia.gameclubandroid.GameServerFixture.answer;
import static com.talrotia.gameclubandroid.GameServerFixture.await;
import static com.talrotia.gameclubandroid.GameServerFixture.failure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talrotia.gameclubandroid.GameServerFixture;
import com.talrotia.gameclubandroid.LuckyWheelActivity;
import com.talrotia.gameclubandroid.R;
import com.talrotia.gameclubandroid.ScratchlotteryActivity;
import com.talrotia.gameclubandroid.ShareMethod;
import com.talrotia.gameclubandroid.ViewModel.BonusHistoryViewMode;
import com.talrotia.gameclubandroid.ViewModel.GameList;
import com.talrotia.gameclubandroid.ViewModel.GameMainViewModel;
import com.talrotia.gameclubandroid.ViewModel.Resultdata;
import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.data.gamelifeStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameLobbyActivityTest {
    @Rule
    public final GameServerFixture server = new GameServerFixture();
    /**
     * The fixture is handed this same object in setUp, so a test can set history.resultdata before
     * open() and the lobby receives it.
     */
    private final BonusHistoryViewMode history = new BonusHistoryViewMode();
    private ActivityController<GameLobbyActivity> controller;
    private GameLobbyActivity lobby;
    private RecyclerView grid;

    private static GameList game(String name, String id, String type) {
        GameList game = new GameList();
        game.gamename = name;
        game.player_game_id = id;
        game.gametype = type;
        return game;
    }

    @Before
    public void setUp() {
        GameMainViewModel games = answer(true);
        games.resultdata.game_list = Arrays.asList(game("wheel", "7", "luckywheel"), game("card", "8", "scratchcard"));
        server.answers.put("request_play_game_list", games);
        GameMainViewModel rewards = answer(true);
        rewards.resultdata.message = Arrays.asList("first reward", "second reward");
        server.answers.put("get_reward_history", rewards);
        history.success = true;
        history.resultdata = new ArrayList<>();
        server.answers.put("get_bonus_history_list", history);
    }

    private void open() {
        // setup() runs create, start and resume, so the lobby's requests go out here.
        controller = Robolectric.buildActivity(GameLobbyActivity.class).setup();
        lobby = controller.get();
        grid = (RecyclerView) lobby.findViewById(R.id.rv1);
        // Two child views in the grid mean the game list has been answered and bound.
        await(() -> grid.getChildCount() == 2);
    }

    private void tap(int row) {
        View cell = grid.getChildAt(row);
        long time = SystemClock.uptimeMillis();
        // Both events land 5 px inside the cell's top-left corner, 50 ms apart, so they form a tap
        // rather than a drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, cell.getLeft() + 5, cell.getTop() + 5, 0));
    }

    private String awaitGame() {
        // peek leaves the intent in the queue while the test waits. The get below then consumes
        // it.
        await(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        return shadowOf(lobby).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void gameListFillsGridAndRewardsReachMarquee() {
        open();
        assertEquals("wheel", ((TextView) grid.getChildAt(0).findViewById(R.id.gameName)).getText().toString());
        assertEquals("card", ((TextView) grid.getChildAt(1).findViewById(R.id.gameName)).getText().toString());
        assertEquals("first reward", ((TextView) lobby.findViewById(R.id.marqueeView)).getText().toString());
        // With an empty bonus history, no prompt may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unfinishedRoundsPromptAndContinueResumesFirstAsOld() {
        Resultdata card = server.cardRound("2", "1");
        // There are two unfinished rounds, with the card round listed first.
        history.resultdata = Arrays.asList(card, server.wheelRound("3", 12));
        open();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您有2未完成的游戏", shadowOf(prompt).getMessage().toString());

        // Continue must resume the first listed round as it was given, keeping its
        // external_request_id and marking the life status _old, without asking for a new bonus.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ScratchlotteryActivity.class.getName(), awaitGame());
        assertEquals("srv-scratchcard", gameDataCentral.resultdata.external_request_id);
        assertEquals(gamelifeStatus._old, gameDataCentral.lifeStatus);
        assertTrue(ShareMethod.isExistImage("masking1.png") && ShareMethod.isExistImage("prize1.png"));
        assertFalse(server.requests.containsKey("request_bonus"));
    }

    @Test
    public void tapAsksBonusWithFreshIdSavesImagesAndOpensWheel() {
        server.answers.put("request_bonus", answer(server.wheelRound("3", 12)));
        open();
        tap(0);
        assertEquals(LuckyWheelActivity.class.getName(), awaitGame());
        // A fresh id in the 36-character UUID text form is expected for each tap.
        assertTrue(gameDataCentral.uuid.matches("[0-9a-f-]{36}"));
        // The body carries the token, that fresh id and the tapped tile's player_game_id, 7.
        assertEquals("token=tk&external_request_id=" + gameDataCentral.uuid + "&player_game_id=7", server.lastRequest("request_bonus"));
        for (String image : new String[]{"bg.png", "arrow.png", "button.png", "skin.png"}) {
            assertTrue(image, ShareMethod.isExistImage(image));
        }
        // Once the game screen has opened, the loading dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void roundThatOpensNoGameOnlyClosesDialog() {
        ((GameMainViewModel) server.answers.get("request_play_game_list")).resultdata.game_list.set(1, game("bingo", "8", "bingo"));
        open();
        // Refused, answered with an error, failed on the network, and allowed for a type no screen plays.
        for (Object reply : new Object[]{answer(false), failure(false), failure(true), answer(server.wheelRound("3", 12))}) {
            server.answers.put("request_bonus", reply);
            tap(1);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertTrue(server.lastRequest("request_bonus").endsWith("&player_game_id=8"));
        assertTrue(ShareMethod.isExistImage("bg.png"));
        assertNull(shadowOf(lobby).getNextStartedActivity());
        assertFalse(lobby.isFinishing());
    }

    @Test
    public void emptyListOnResumeKeepsTilesPlayable() {
        server.answers.put("request_bonus", answer(false));
        open();
        ((GameMainViewModel) server.answers.get("request_play_game_list")).resultdata.game_list = new ArrayList<>();
        controller.pause().resume();
        // The test waits one second of real time for the refresh, then expects the two old tiles
        // to remain and to still send requests.
        long answered = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > answered);
        assertEquals(2, grid.getChildCount());
        tap(0);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.lastRequest("request_bonus").endsWith("&player_game_id=7"));
    }
}
