/*
 * Keeps one inflated ball view for the lifetime of the object and moves it between activities'
 * decor views. show adds the view only when it has no parent and then makes it visible. hide only
 * changes visibility, so the view stays attached. attach re-parents a ball that is already
 * attached, and destroy detaches it. A click always goes to SdkManager's account screen.
 */
package widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvidor.sdk.R;

import app.core.SdkManager;

/**
 * The SDK's floating ball: a small button over the activity's decor view that opens the account
 * screen. It is added to the window on the first show.
 */
public class FloatWindow {

    private Activity activity;
    private final View ball;

    public FloatWindow(Activity activity) {
        this.activity = activity;
        // Inflating with the decor as parent but without attaching gives the view the decor's
        // layout params; it is added only in show or attach.
        ball = LayoutInflater.from(activity).inflate(R.layout.sw_float_ball, decorOf(activity), false);
        ball.setOnClickListener(v -> SdkManager.getInstance().openAccountView());
    }

    public void show() {
        // The parent check keeps repeated shows from adding the same view twice, which would
        // throw.
        if (ball.getParent() == null) {
            decorOf(activity).addView(ball);
        }
        ball.setVisibility(View.VISIBLE);
    }

    public void hide() {
        ball.setVisibility(View.GONE);
    }

    /**
     * Moves the ball, if already shown somewhere, onto the given activity.
     */
    public void attach(Activity activity) {
        // The new activity is stored even when nothing is moved, so a later show adds the ball to
        // this activity.
        this.activity = activity;
        // A ball that was never shown, or that is already on this decor, is left as it is; only
        // one on another decor is moved.
        if (ball.getParent() != null && ball.getParent() != decorOf(activity)) {
            destroy();
            decorOf(activity).addView(ball);
        }
    }

    /**
     * Removal works from whatever parent the view currently has, so it also works after attach has
     * moved the ball.
     */
    public void destroy() {
        if (ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
    }

    private static ViewGroup decorOf(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }
}
