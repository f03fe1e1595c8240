/*
 * Builds a LuckyWheelView with 12 differently coloured items and three rounds, spins it to index
 * 7, and runs ten seconds of looper time so the spin can end. The listener must be called exactly
 * once, with 7. Drawing the 200x200 view natively must then show item 7's colour at (100, 10),
 * just below the top centre.
 */
package com.talrotia.gameclubandroid.game.luckywheel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.talrotia.gameclubandroid.game.luckywheel.model.LuckyItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuckyWheelViewTest {
    @Test
    public void spinStopsWithTargetSlotUnderCursorAndCallsListenerOnce() {
        LuckyWheelView wheel = new LuckyWheelView(Robolectric.buildActivity(Activity.class).get(), null);
        List<LuckyItem> items = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            LuckyItem item = new LuckyItem();
            // Red rises by 20 and green falls by 20 per item, from (0,255) to (220,35), so no two
            // items share a colour.
            item.color = Color.rgb(i * 20, 255 - i * 20, 128);
            items.add(item);
        }
        wheel.setData(items);
        wheel.setRound(3);
        final List<Integer> selected = new ArrayList<>();
        wheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                selected.add(index);
            }
        });
        // A manual layout gives the parentless view its 200x200 size, which both the spin and the
        // drawing work on.
        wheel.layout(0, 0, 200, 200);

        wheel.startLuckyWheelWithTargetIndex(7);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(List.of(7), selected);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(bitmap));
        assertEquals(items.get(7).color, bitmap.getPixel(100, 10));
    }
}
