/*
 * Builds a view intent for the store's details page of the calling app's own package and starts it
 * from the given activity.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page, for when the in-app review flow cannot run.
 */
public class ReviewFallback {

    public static void open(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        // When no installed app can handle the intent, the activity is not started and only a
        // warning is logged.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("no activity can open the store page");
        }
    }
}
