/*
 * Lists AppInfo's czmethods from SdkManager, so init must have stored AppInfo before this screen
 * opens. Each button hands its channel id to PurchaseManager.payByChannel and closes the screen.
 * Channel 18 gets the Google label, and every other channel gets a label formatted with its
 * number.
 */
package com.renvidor.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvidor.sdk.R;

import app.core.PurchaseManager;
import app.core.SdkManager;

/**
 * Pay channel picker: one button per channel of the app's config, each paying through it.
 */
public class StarwaveOpView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sw_op_view);
        LinearLayout list = findViewById(R.id.sw_channel_list);
        for (int channelId : SdkManager.getInstance().getAppInfo().getCzmethods()) {
            Button button = new Button(this);
            // For example, channel 7 shows sw_txt_channel formatted with 7.
            button.setText(channelId == 18 ? getString(R.string.sw_txt_channel_google)
                    : getString(R.string.sw_txt_channel, channelId));
            button.setOnClickListener(v -> {
                PurchaseManager.getInstance().payByChannel(channelId);
                finish();
            });
            list.addView(button);
        }
    }
}
