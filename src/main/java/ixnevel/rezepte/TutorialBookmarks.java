/*
 * Full-screen tutorial about bookmarks that normally appears once. show starts it unless the
 * "tutorial.bookmarks" preference is already true, and starts it regardless when always is set.
 * Closing by button or back key stores that flag and finishes with a zoom exit animation.
 */
package ixnevel.rezepte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import hamburger.recipes.R;

public class TutorialBookmarks extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_bookmarks);

        this.findViewById(R.id.buttonClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        close();
    }

    private void close() {
        // commit writes synchronously, so alreadyShown returns true as soon as the screen closes.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("tutorial.bookmarks", true).commit();
        finish();
    }

    public static boolean alreadyShown(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tutorial.bookmarks", false);
    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity; close is still needed to store the flag.
        super.onBackPressed();
        close();
    }

    @Override
    public void finish() {
        super.finish();
        //Animation in or out
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    /**
     * Returns true only when the tutorial activity was started.
     */
    public static boolean show(Activity activity, boolean always){
        if(always || !alreadyShown(activity)) {
            Intent nextScreen = new Intent(activity, TutorialBookmarks.class);
            activity.startActivity(nextScreen);
            return true;
        }
        return false;
    }
}
