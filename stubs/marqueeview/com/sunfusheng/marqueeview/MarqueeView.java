/*
 * Stand-in for com.sunfusheng:marqueeview, which no registry here serves: a plain replacement
 * written from the app's only call, startWithList. It shows the messages one after another, in
 * turn, a few seconds each.
 */
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends TextView {
    private static final long INTERVAL = 3000;
    private final List<String> messages = new ArrayList<>();
    private int position;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            setText(messages.get(position));
            position = (position + 1) % messages.size();
            postDelayed(this, INTERVAL);
        }
    };

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    public void startWithList(List<String> list) {
        removeCallbacks(showNext);
        messages.clear();
        messages.addAll(list);
        position = 0;
        if (!messages.isEmpty()) {
            showNext.run();
        }
    }
}
