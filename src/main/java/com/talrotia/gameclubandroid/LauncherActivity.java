/*
 * Shows a loading GIF until a "finish_activity" broadcast arrives, then closes itself three
 * seconds later with a fade-out. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives as long as the activity.
 */
package com.talrotia.gameclubandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import pl.droidsonroids.gif.GifImageView;

public class LauncherActivity extends AppCompatActivity {
    private GifImageView giv_bg;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_layout);

        giv_bg = findViewById(R.id.gif_logo);
        giv_bg.setBackgroundResource(R.drawable.loading_default);



        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("finish_activity")){
                    // Receivers registered this way run onReceive on the main thread, so this
                    // Handler posts to the main looper. The 3000 ms delay keeps the splash visible
                    // after the signal.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            overridePendingTransition(0,R.anim.splashfadeout);
                        }
                    },3000);
                }

            }
        };
        registerReceiver(broadcastReceiver,new IntentFilter("finish_activity"));

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
