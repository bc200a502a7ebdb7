/*
 * Tutorial about navigating right and down, stored under the flag "tutorial.navigate.right.down".
 * Unlike the other tutorials, show starts it only while RateUsDialog.getHowOftenOpened is at most
 * 3. Above that it marks the tutorial as shown without displaying it, so it never appears
 * afterwards.
 */
package ixnevel.rezepte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import hamburger.recipes.R;

import ixnevel.rezepte.dialogs.RateUsDialog;

public class TutorialNavigateRightDown extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_navigate_right_down);

        this.findViewById(R.id.buttonClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        close();
    }

    private void close() {
        setAlreadyShown(this);
        finish();
    }

    /**
     * Static and taking any Context, so both close and show can set the flag.
     */
    private static void setAlreadyShown(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tutorial.navigate.right.down", true).commit();
    }

    public static boolean alreadyShown(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tutorial.navigate.right.down", false);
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
        if(always || !alreadyShown(activity)) {
            // Example: a count of 4 sets the flag and returns false; a count of 3 starts the
            // tutorial and returns true. Even with always set, a count above 3 only sets the flag
            // and nothing is shown.
            if(RateUsDialog.getHowOftenOpened(activity) > 3){
                setAlreadyShown(activity);
            } else{
                Intent nextScreen = new Intent(activity, TutorialNavigateRightDown.class);
                activity.startActivity(nextScreen);
                return true;
            }
        }
        return false;
    }
}
