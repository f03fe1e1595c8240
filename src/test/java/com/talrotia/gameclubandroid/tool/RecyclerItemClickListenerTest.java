package com.talrotia.gameclubandroid.tool;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.talrotia.gameclubandroid.ViewModel.GameList;
import com.talrotia.gameclubandroid.game.lobby.GameLobbyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerItemClickListenerTest {
    @Test
    public void tapOnLobbyRowReachesOnItemClickWithItsPosition() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<GameList> games = new ArrayList<>();
        for (String name : new String[]{"wheel", "card", "dice"}) {
            GameList game = new GameList();
            game.gamename = name;
            games.add(game);
        }
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(new GameLobbyAdapter(games, Glide.with(activity)));
        final List<Integer> clicked = new ArrayList<>();
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        clicked.add(position);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                }));
        activity.setContentView(recyclerView);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 800);

        View third = recyclerView.getChildAt(2);
        float x = third.getLeft() + 5, y = third.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(List.of(2), clicked);
    }
}
