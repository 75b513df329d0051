/*
 * Shows a blank FrameLayout, lacking the engine's GL surface view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's activity: no native libraries and no renderer, only a plain
 * content view where the game's GL surface would be.
 */
public class Cocos2dxActivity extends Activity {

    protected static final String TAG = "Cocos2dxActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        setContentView(new FrameLayout(this));
    }

    /**
     * The engine loads its native game library here; the stand-in has none to load.
     */
    protected void onLoadNativeLibraries() {
    }
}
