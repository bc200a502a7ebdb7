/*
 * Fast-access-list tutorial built like the bookmarks one, with its own flag
 * "tutorial.fast.access.list". show offers it only once RateUsDialog.getHowOftenOpened reports at
 * least 5, unless always is set. Closing by button or back key stores the flag and finishes with a
 * zoom exit animation.
 */
package ixnevel.rezepte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import hamburger.recipes.R;

import ixnevel.rezepte.dialogs.RateUsDialog;

public class TutorialFastAccessList extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_fast_access_list);

        this.findViewById(R.id.buttonClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        close();
    }

    private void close() {
        // Only closing sets the flag, so show keeps starting the tutorial until the user dismisses
        // it.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("tutorial.fast.access.list", true).commit();
        finish();
    }

    public static boolean alreadyShown(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tutorial.fast.access.list", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    @Override
    public void finish() {
        super.finish();
        //Animation in or out
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    public static boolean show(Activity activity, boolean always){
        // Example: a count of 4 returns false and starts nothing; at 5, a tutorial never closed
        // before is started. always skips both checks.
        if(always || (!alreadyShown(activity) && RateUsDialog.getHowOftenOpened(activity) >= 5)) {
            Intent nextScreen = new Intent(activity, TutorialFastAccessList.class);
            activity.startActivity(nextScreen);
            return true;
        }
        return false;
    }
}
