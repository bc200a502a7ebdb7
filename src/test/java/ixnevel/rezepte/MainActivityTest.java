/*
 * Drives the home screen under Robolectric: each test launches MainActivity, waits until its
 * categories request has been answered, and then checks the grid, the started intents, the dialogs
 * and toasts, the default preferences and the tracking logs. Helpers lay out the grid so that view
 * holders exist, tap cards, run pending main-looper tasks and save a bookmark directly through
 * DAO. Tests that depend on German titles store the language preference before launching.
 */
package ixnevel.rezepte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.view.View.MeasureSpec.EXACTLY;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.squareup.okhttp.ConnectionPool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import hamburger.recipes.R;
import ixnevel.data.DAO;
import ixnevel.data.Recipe;
import ixnevel.rezepte.dialogs.RateUsDialog;
import ixnevel.rezepte.utils.AdConfiguration;

/** Jobs of the home screen (MainActivity) and of the app-wide menu, settings and tracking. */
public class MainActivityTest extends ServerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so that tests can pause and resume the launched activity later.
     */
    private ActivityController<MainActivity> controller;

    /** Launches the home screen and waits until its categories request has been answered. */
    private MainActivity launch() throws Exception {
        // setup runs create, start and resume, so both the load in onCreate and the tutorial check
        // in onResume have run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // The loading view disappears on success and on failure alike, so callers then check
        // whether the grid or the retry view is visible.
        waitFor(() -> a.findViewById(R.id.loadingLyt).getVisibility() == View.GONE);
        return a;
    }

    /** Lays the grid out tall enough for every card and returns the category titles it shows. */
    private static List<String> titles(MainActivity a) {
        RecyclerView grid = a.findViewById(R.id.categoriesGrid);
        // 5000 pixels of height makes the RecyclerView create a child for every item, not only
        // those a phone screen would fit.
        grid.measure(MeasureSpec.makeMeasureSpec(720, EXACTLY), MeasureSpec.makeMeasureSpec(5000, EXACTLY));
        grid.layout(0, 0, 720, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Rows without a title view, such as the header, label and footer, are skipped, so
            // only category cards are counted.
            TextView title = grid.getChildAt(i).findViewById(R.id.categoryTitleTxt);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private static void tap(MainActivity a, int adapterPosition) {
        // Laying out first makes the view holder for the position exist before it is looked up.
        titles(a);
        ((RecyclerView) a.findViewById(R.id.categoriesGrid)).findViewHolderForAdapterPosition(adapterPosition)
                .itemView.performClick();
        idle();
    }

    private static void idle() {
        // Runs the tasks a click has posted to the main looper, such as showing dialogs and
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bookmark() {
        Recipe r = new Recipe();
        r.setName("Carbonara");
        r.setImageUrl("http://api.recipes.example/images/r1.png");
        r.setIngredients("Spaghetti");
        r.setInstructions("Kochen.");
        r.setRecipeId("r1");
        // The save only succeeds if no bookmark with this name is stored yet.
        assertTrue(DAO.saveRecipe(app, r));
    }

    private static List<String> logs(String tag) {
        // Messages logged under the tag during this test, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    @Test
    public void homeShowsCategoriesOfTheLanguageAndStoresAdSettings() throws Exception {
        prefs.edit().putString("lang", "de-DE").commit();
        MainActivity a = launch();
        assertEquals(List.of("Pasta", "Suppen", "Salate", "Desserts", "Kuchen-App", "Rezepte im Web"), titles(a));
        RecyclerView grid = a.findViewById(R.id.categoriesGrid);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        int[] sizes = IntStream.range(0, grid.getAdapter().getItemCount()).map(spans::getSpanSize).toArray();
        // Nine adapter items for six categories: the header and label span both columns, each card
        // one, and the footer both.
        assertArrayEquals(new int[]{2, 2, 1, 1, 1, 1, 1, 1, 2}, sizes); // header, label, 6 cards, footer
        // Stored from the categories response by the load's AdConfiguration.update call.
        assertTrue(AdConfiguration.shouldShowPromoCards(a));
        // This launch counts as the first opening for the rating prompt.
        assertEquals(1, RateUsDialog.getHowOftenOpened(a));
        assertTrue(logs("Tracker").stream().anyMatch(m -> m.startsWith("send {hitType=screenview, screenName=Main")));
    }

    @Test
    public void failedLoadShowsRetryAndRetryButtonReloads() throws Exception {
        // Saved so that the working proxy port can be restored.
        String port = System.getProperty("http.proxyPort");
        int closed;
        // Port 0 picks a free port, and closing the socket at once leaves a port on which nothing
        // listens.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        ConnectionPool.getDefault().evictAll(); // no kept-alive connection to the working proxy
        // Requests made during launch now fail to connect, so the failure callback shows the retry
        // view.
        System.setProperty("http.proxyPort", String.valueOf(closed));
        MainActivity a;
        try { // OkHttp now reaches no proxy (and no host directly)
            a = launch();
        } finally {
            // Restored before the retry click, so the second request succeeds.
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.retryLyt).getVisibility());

        a.findViewById(R.id.buttonRetry).performClick();
        // The second load is asynchronous as well, so the test waits for the grid.
        waitFor(() -> a.findViewById(R.id.categoriesGrid).getVisibility() == View.VISIBLE);
        assertEquals(6, titles(a).size());
    }

    @Test
    public void tappingCategoriesOpensMarketWebsiteAndRecipeList() throws Exception {
        prefs.edit().putString("lang", "de-DE").commit();
        MainActivity a = launch();

        // Position 6 is the fifth card, because positions 0 and 1 are the header and the label.
        tap(a, 6); // Kuchen-App (playstore_app)
        assertEquals("market://details?id=example.other.app&referrer=utm_source%3Dhamburger.recipes"
                + "%26utm_medium%3Ddevice%26utm_campaign%3Dhamburger.recipes",
                shadowOf(a).getNextStartedActivity().getDataString());
        // The promo click is also recorded as a ClickPromo event carrying the card's type and
        // optional_var.
        assertEquals(a.getString(R.string.message_open_market), ShadowToast.getTextOfLatestToast());
        assertTrue(logs("EventClient").stream().anyMatch(m -> m.startsWith("recordEvent ClickPromo")
                && m.contains("type=playstore_app") && m.contains("optional_var=example.other.app")));

        tap(a, 7); // Rezepte im Web (website)
        assertEquals("http://recipe-site.example/", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(a.getString(R.string.message_open_website), ShadowToast.getTextOfLatestToast());

        // A dish-type card opens the recipe list, passing the category's URL and title as extras.
        tap(a, 3); // Suppen (dish_type)
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(RecipeListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("http://api.recipes.example/recipes?category=suppen", list.getStringExtra("url"));
        assertEquals("Suppen", list.getStringExtra("title"));
    }

    @Test
    public void bookmarksMenuNeedsABookmarkThenOpensTheBookmarkList() throws Exception {
        MainActivity a = launch();
        // No bookmark exists yet, so only the toast appears and no activity starts.
        shadowOf(a).clickMenuItem(R.id.menu_bookmarks);
        idle();
        assertEquals(a.getString(R.string.message_no_bookmarks), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        bookmark();
        // The list opens in bookmark mode, marked by the load_bookmarked_recipes extra.
        shadowOf(a).clickMenuItem(R.id.menu_bookmarks);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(RecipeListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("load_bookmarked_recipes", false));
    }

    @Test
    public void changeLanguageToEnglishReloadsEnglishCategories() throws Exception {
        prefs.edit().putString("lang", "de-DE").commit();
        MainActivity a = launch();
        shadowOf(a).clickMenuItem(R.id.menu_change_lang);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the language dialog is English.
        assertEquals(a.getString(R.string.dialog_lang_en), shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        assertEquals("en-GB", prefs.getString("lang", null));
        // The reload is asynchronous, so the test waits until an English title appears.
        waitFor(() -> titles(a).contains("Soups"));
        assertEquals(List.of("Pasta", "Soups", "Salads", "Desserts", "Cake App", "Recipes on the Web"), titles(a));
    }

    @Test
    public void ninthOpeningShowsRateUsDialog() throws Exception {
        // Both counters at eight make this launch the ninth opening, when the prompt is due.
        prefs.edit().putInt(RateUsDialog.PREF_LEGACY_OPENED_TIMES, 8).putInt(RateUsDialog.PREF_OPENED_TIMES, 8).commit();
        MainActivity a = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_rate_title), shadowOf(dialog).getTitle().toString());
        // The positive button opens the store page of the app's own package and shows a thank-you
        // toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=hamburger.recipes", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(a.getString(R.string.dialog_rate_thank_you), ShadowToast.getTextOfLatestToast());

        // "later" on the next prompt starts the legacy count again
        prefs.edit().putInt(RateUsDialog.PREF_LEGACY_OPENED_TIMES, 8).commit();
        // The legacy counter is back at eight, so this launch prompts again.
        launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button sets the counter to zero rather than removing it, since a missing key
        // would read as the -1 default.
        assertEquals(0, prefs.getInt(RateUsDialog.PREF_LEGACY_OPENED_TIMES, -1));
    }

    @Test
    public void settingsOpenImprintLicencesAndSwitchTrackingOff() throws Exception {
        prefs.edit().putString("lang", "de-DE").commit();
        MainActivity a = launch();
        shadowOf(a).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // On the SDK these tests run with, the settings menu opens the fragment-based screen.
        assertEquals(SettingsActivityHC.class.getName(), intent.getComponent().getClassName());
        SettingsActivityHC settings = Robolectric.buildActivity(SettingsActivityHC.class, intent).setup().get();
        idle();
        // SettingsActivityHC placed the fragment in the content area, so the test finds it there.
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);

        // Preferences are clicked through their list rows, as a user would click them.
        clickPreference(list, fragment.findPreference(a.getString(R.string.settings_impressum)));
        assertEquals(a.getString(R.string.terms_url), shadowOf(settings).getNextStartedActivity().getDataString());

        clickPreference(list, fragment.findPreference(a.getString(R.string.settings_licences)));
        String licences = new String(settings.getAssets().open("licences.txt").readAllBytes(), "UTF-8");
        // The licences dialog shows the text of the licences.txt asset, compared without
        // surrounding whitespace.
        assertEquals(licences.trim(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());

        clickPreference(list, fragment.findPreference(a.getString(R.string.analyticsEnabledKey)));
        List<String> optOut = logs("GoogleAnalytics");
        // Clicking the analytics preference opts the app out, and the last GoogleAnalytics log
        // line records this.
        assertEquals("setAppOptOut true", optOut.get(optOut.size() - 1));
        assertFalse(MainApplication.getInstance().isTrackingEnabled());
    }

    private static void clickPreference(ListView list, Object preference) {
        // Rows are matched by identity with the preference object, and performItemClick with a
        // null view makes the list handle the click as for a tap.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails the test when the preference is not one of the list's rows.
        throw new AssertionError("not listed: " + preference);
    }

    @Test
    public void bookmarkTutorialIsShownOnceOnResume() throws Exception {
        // A bookmark stored before launch makes onResume start the bookmark tutorial.
        bookmark();
        MainActivity a = launch();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TutorialBookmarks.class.getName(), intent.getComponent().getClassName());

        TutorialBookmarks tutorial = Robolectric.buildActivity(TutorialBookmarks.class, intent).setup().get();
        // Closing marks the tutorial as shown and finishes it.
        tutorial.findViewById(R.id.buttonClose).performClick();
        assertTrue(TutorialBookmarks.alreadyShown(tutorial));
        assertTrue(tutorial.isFinishing());

        // Resuming again starts nothing, so the tutorial appears only once.
        controller.pause().resume();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void storedAdSettingsAddBannerAndRequestHomeInterstitial() throws Exception {
        // The arguments follow MainActivity's order: home interstitial on, one hour between
        // interstitials, provider admob, promo cards on, home banner on, the rest off. They are
        // stored before launch because onCreate reads them.
        AdConfiguration.update(app, false, true, false, false, 0, 1, "admob", false, true, true, false, false);
        MainActivity a = launch();
        RelativeLayout root = a.findViewById(R.id.relativeLyt);
        View banner = a.findViewById(R.id.adView), content = root.getChildAt(0);
        assertTrue(banner instanceof AdView && banner.getParent() == root);
        // The content ends above the banner because of the ABOVE rule, and the banner's bottom
        // equals the root's because of ALIGN_PARENT_BOTTOM.
        assertTrue(banner.getHeight() > 0 && content.getBottom() <= banner.getTop());
        assertEquals(root.getHeight(), banner.getBottom());

        // The provider is not fb, so the AdMob interstitial was requested.
        assertTrue(a.mAdmobInterstitial != null);
        assertFalse(prefs.contains("LastTimeInterstitialShown")); // no fill: nothing shown
    }

    @Test
    public void tellAFriendAndFeedbackSendMail() throws Exception {
        MainActivity a = launch();
        shadowOf(a).clickMenuItem(R.id.menu_tellafriend);
        Intent tell = shadowOf(a).getNextStartedActivity();
        // Both menu entries start a send intent, and the tell-a-friend subject contains the app
        // name.
        assertEquals(Intent.ACTION_SEND, tell.getAction());
        assertEquals(a.getString(R.string.tellafriend_subject, a.getString(R.string.app_name)),
                tell.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(a).clickMenuItem(R.id.menu_feedback);
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        // The feedback address is the only recipient.
        assertArrayEquals(new String[]{a.getString(R.string.feedback_email)},
                feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void nothingIsTrackedOnceTrackingIsOff() throws Exception {
        // Tracking is switched off before launch, so even the first screen view must not be
        // logged.
        MainApplication.getInstance().setEnableTracking(false);
        MainActivity a = launch();
        tap(a, 6); // a promo card would record ClickPromo
        controller.pause().resume();
        // Screen views, events, sessions and app-event logging all stay empty after a launch, a
        // promo tap, and a pause and resume.
        for (String tag : List.of("Tracker", "EventClient", "SessionClient", "AppEventsLogger")) {
            assertEquals(tag, List.of(), logs(tag));
        }
        // the stored choice is what a later start of the app reads
        MainApplication fresh = new MainApplication() {{ attachBaseContext(app); }};
        assertFalse(fresh.isTrackingEnabled());
    }
}
