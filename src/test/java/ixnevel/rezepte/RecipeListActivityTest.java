/*
 * Drives RecipeListActivity in Robolectric through each way it can be opened: a category link from
 * a caller activity, bookmarks, search and a website link. It checks the cards it shows, the
 * intents it starts, and the toasts, logs and preferences it writes. Each test first sets state in
 * default shared preferences: tutorialsSeen keeps tutorial screens from starting, and ads writes
 * ad flags through AdConfiguration. open builds the activity and uses ServerTest.waitFor to pump
 * the main looper until loading ends; ids, card, fragment and the text helpers then read the
 * result back.
 */
package ixnevel.rezepte;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import hamburger.recipes.R;
import ixnevel.data.DAO;
import ixnevel.data.Recipe;
import ixnevel.rezepte.dialogs.RateUsDialog;
import ixnevel.rezepte.utils.AdConfiguration;

/** The recipe list screen against the recipe-server stand-in. */
public class RecipeListActivityTest extends ServerTest {
    /**
     * Category URL prefix; category(...) appends the category name, and the event log assertion
     * expects the same joined string.
     */
    private static final String RECIPES = "http://api.recipes.example/recipes?category=";
    private Application app;
    private Activity caller; // the app opens the list from an activity (the home screen)

    /**
     * Runs before each test, so every test gets a new caller whose list of recorded started
     * intents begins empty.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        caller = Robolectric.buildActivity(Activity.class).create().get();
    }

    /**
     * Pasta has two recipes and no ad flags are written, so the list holds only r1 and r2, and the
     * indicator counts the cards one-based as 1 von 2.
     */
    @Test
    public void categoryShowsItsRecipeCards() throws Exception {
        tutorialsSeen();
        RecipeListActivity a = open(category("pasta", "Pasta"));
        assertEquals("Pasta", a.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("r1", "r2"), ids(a)); // promo, native and video cards dropped
        assertEquals("1 von 2", indicator(a));
        assertTrue(log("EventClient").contains("recordEvent OpenCategory {category=" + RECIPES + "pasta"));
        assertTrue(log("Tracker").contains("hitType=screenview, screenName=RecipeList"));

        View r1 = card(a, "r1");
        assertEquals("Spaghetti Carbonara", text(r1, R.id.recipeNameTV));
        assertEquals("Zutaten für 4 Personen:", text(r1, R.id.ingredientsLabelTV));
        assertTrue(text(r1, R.id.ingredientsTV).startsWith(" - 400 g Spaghetti\n - 150 g Speck\n - 3 Eier\n"));
        assertEquals("Zubereitung (25 Min.):", text(r1, R.id.instructionsLabelTV));
        assertTrue(text(r1, R.id.instructionsTV).startsWith(
                "1. Spaghetti in reichlich Salzwasser bissfest kochen.\n\n2. Speck in einer Pfanne"));
        // The recipe image arrives through a background request; waitFor pumps the looper until
        // the loading overlay is gone, and the drawable is checked only after that.
        waitFor(() -> r1.findViewById(R.id.loadingImageLyt).getVisibility() == GONE);
        assertNotNull(((ImageView) r1.findViewById(R.id.promoImg)).getDrawable());
        assertEquals(VISIBLE, r1.findViewById(R.id.recipeCreditsTV).getVisibility());
        assertEquals("Platzhalterbild", text(r1, R.id.recipeCreditsTV));

        r1.findViewById(R.id.shareImg).performClick();
        // The share chooser is started from the activity, so its intent is read from shadowOf(a);
        // tutorialsSeen keeps a tutorial intent from being the one read here.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Spaghetti Carbonara\n\nRezept-Link: http://recipe-site.example/rezept/spaghetti-carbonara",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // One click raises 4 to 5 servings and scales each amount by 5/4, so 400 g becomes 500 g.
        r1.findViewById(R.id.incNumServingsImg).performClick();
        assertEquals("Zutaten für 5 Personen:", text(r1, R.id.ingredientsLabelTV));
        assertTrue(text(r1, R.id.ingredientsTV).startsWith(" - 500 g Spaghetti\n"));
        View r2 = card(a, "r2");
        // Card r2 hides its share button while r1 shows one; INVISIBLE still keeps the button's
        // space in the layout.
        assertEquals(INVISIBLE, r2.findViewById(R.id.shareImg).getVisibility());

        // r2 counts Portionen rather than Personen, so the label wording depends on the recipe.
        assertEquals("Zutaten für 6 Portionen:", text(r2, R.id.ingredientsLabelTV));
        r2.findViewById(R.id.incNumServingsImg).performClick();
        assertEquals("Zutaten für 7 Portionen:", text(r2, R.id.ingredientsLabelTV));
        String seven = text(r2, R.id.ingredientsTV);
        // Going from 6 to 7 scales by 7/6, with fractions for units like onions and litres. The
        // 7-portion and 1-portion values differ by a factor of 7, for example 1 3/4 versus 1/4
        // onions. Gram values are cut down rather than rounded, so 291 g / 7 ≈ 41.6 shows as 41
        // below.
        assertTrue(seven, seven.startsWith(" - 291 g Lasagneplatten\n - 583 g Hackfleisch\n"
                + " - 1 3/4 Zwiebeln\n - 7/8 l Milch\n - 2 1/3 EL Öl\n"));
        // Seven clicks from 7 would reach 0, so the expected label of 1 shows the count stops at
        // one, where the singular Portion is used.
        for (int i = 0; i < 7; i++) {
            r2.findViewById(R.id.decNumServingsImg).performClick();
        }
        assertEquals("Zutaten für 1 Portion:", text(r2, R.id.ingredientsLabelTV));
        assertTrue(text(r2, R.id.ingredientsTV).startsWith(" - 41 g Lasagneplatten\n - 83 g Hackfleisch\n - 1/4 Zwiebeln\n"));
    }

    @Test
    public void starBookmarksAndBookmarksListLoadsThem() throws Exception {
        tutorialsSeen();
        RecipeListActivity a = open(category("suppen", "Suppen"));
        // r5's card shows no bookmark button, while r3 starts unbookmarked with the grey star.
        assertEquals(GONE, card(a, "r5").findViewById(R.id.bookmarkImg).getVisibility());
        View star = card(a, "r3").findViewById(R.id.bookmarkImg);
        assertEquals(R.drawable.ic_action_star_10_grey, star(star));
        star.performClick();
        assertToast(R.string.message_bookmarked);
        // Each click toggles the stored list and the activity's isBookmarked answer together, and
        // swaps the star drawable.
        assertEquals(Arrays.asList("r3"), DAO.getBookmarkedRecipeIds(app));
        assertTrue(a.isBookmarked("r3"));
        assertEquals(R.drawable.ic_action_star_10, star(star));
        star.performClick();
        assertToast(R.string.message_unbookmarked);
        assertTrue(DAO.getBookmarkedRecipeIds(app).isEmpty());
        assertFalse(a.isBookmarked("r3"));
        assertEquals(R.drawable.ic_action_star_10_grey, star(star));

        // r3 is bookmarked again before r4, so r4 is the newer bookmark and the bookmarks list
        // puts it first.
        star.performClick();
        card(a, "r4").findViewById(R.id.bookmarkImg).performClick();
        // openBookmarks only starts an intent on caller; open(...) then builds the list activity
        // from that recorded intent.
        RecipeListActivity.openBookmarks(caller);
        RecipeListActivity b = open(shadowOf(caller).getNextStartedActivity());
        assertEquals(app.getString(R.string.bookmarked), b.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("r4", "r3"), ids(b)); // newest first
        assertEquals(R.drawable.ic_action_star_10, star(card(b, "r4").findViewById(R.id.bookmarkImg)));
    }

    /**
     * Native ads, promo cards and the list banner are on, and both list interstitials are off.
     */
    @Test
    public void promoAndNativeCardsAndFastAccessWhenEnabled() throws Exception {
        tutorialsSeen();
        ads(false, false, true, true, true);
        RecipeListActivity a = open(category("pasta", "Pasta"));
        // Promo cards are mixed in after r1 and r2 and the native card goes last; the indicator
        // now counts all five cards.
        assertEquals(Arrays.asList("r1", "promo_app1", "r2", "promo_web1", "native1"), ids(a));
        assertEquals("1 von 5", indicator(a));
        assertEquals(null, ((ViewGroup) a.findViewById(R.id.relativeLyt)).findViewById(R.id.adView)); // no banner with native

        // idle runs the queued main-looper work once, so the fast-access dialog exists before
        // ShadowDialog reads it.
        shadowOf(a).clickMenuItem(R.id.menu_list_recipes);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter names = dialog.getListView().getAdapter();
        // The dialog lists only the two recipes, not the promo or native cards, and Lasagne (r2)
        // comes first even though it is the third card.
        assertEquals(2, names.getCount());
        assertEquals("Lasagne", names.getItem(0));
        assertEquals("Spaghetti Carbonara", names.getItem(1));
        // Choosing item 0 jumps the pager to r2's position among all cards: index 2, shown
        // one-based as 3 von 5.
        dialog.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("3 von 5", indicator(a));

        // fragment(...) needs the card's view to exist, so these lookups rely on the pager having
        // built these pages.
        View appCard = fragment(a, PromoteAppCardFragment.class);
        assertEquals("Kuchen & Torten", text(appCard, R.id.titleTV));
        assertEquals("Die App mit den besten Rezepten für Kuchen und Torten", text(appCard, R.id.descTV));
        appCard.findViewById(R.id.downloadBtn).performClick();
        assertToast(R.string.message_open_play);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Only the prefix of the market link is compared: the other app's package and the start of
        // the referrer query.
        assertTrue(market.getDataString(), market.getDataString().startsWith("market://details?id=example.other.app&referrer="));

        View webCard = fragment(a, PromoteWebsiteCardFragment.class);
        assertEquals("Noch mehr Pasta", text(webCard, R.id.titleTV));
        webCard.findViewById(R.id.content).performClick();
        assertToast(R.string.message_open_website);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://recipe-site.example/rezept/spaghetti-carbonara"), browser.getData());

        View nativeCard = fragment(a, NativeCardFragment.class);
        // The native card carries its own AdView inside its content layout, in place of the list
        // banner checked above.
        assertTrue(nativeCard.findViewById(R.id.contentLyt).findViewById(R.id.adView) instanceof AdView);
    }

    /**
     * An empty category answer makes the list finish with a toast; a request the server cannot
     * answer leaves the retry layout shown instead.
     */
    @Test
    public void emptyAnswerFinishesAndFailedLoadOffersRetry() throws Exception {
        tutorialsSeen();
        RecipeListActivity none = open(category("none", "Leer"));
        assertTrue(none.isFinishing());
        assertToast(R.string.message_no_recipes_found);

        RecipeListActivity.openWithUrl(caller, "http://api.recipes.example/unknown", "Kaputt");
        RecipeListActivity a = open(shadowOf(caller).getNextStartedActivity());
        assertEquals(VISIBLE, a.findViewById(R.id.retryLyt).getVisibility());
        // The fast-access menu refuses with a toast while no recipes are loaded.
        shadowOf(a).clickMenuItem(R.id.menu_list_recipes);
        assertToast(R.string.message_plz_wait_till_recipes_loaded);

        // Retry swaps the retry layout for the loading layout at once; the same failing request
        // then brings the retry layout back.
        a.findViewById(R.id.buttonRetry).performClick();
        assertEquals(VISIBLE, a.findViewById(R.id.loadingLyt).getVisibility());
        assertEquals(GONE, a.findViewById(R.id.retryLyt).getVisibility());
        waitFor(() -> a.findViewById(R.id.retryLyt).getVisibility() == VISIBLE);
    }

    /**
     * Search intents carry the query in SearchManager.QUERY and the list is titled with it; a
     * query with no matches finishes with the same toast as an empty category.
     */
    @Test
    public void searchShowsMatchesOrFinishes() throws Exception {
        tutorialsSeen();
        RecipeListActivity a = open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kartoffel"));
        assertEquals("Suche: kartoffel", a.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("r3", "r7"), ids(a));

        RecipeListActivity none = open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sushi"));
        assertTrue(none.isFinishing());
        assertToast(R.string.message_no_recipes_found);
    }

    @Test
    public void websiteLinkLoadsTheRecipesOfThePage() throws Exception {
        tutorialsSeen();
        // Each row holds a page path, the expected title and the expected ids as List.toString
        // prints them; the paths cover a single recipe, a collection and a category.
        String[][] pages = {{"rezept/spaghetti-carbonara", "Spaghetti Carbonara", "[r1]"},
                {"sammlung/suppen-klassiker", "Suppen-Klassiker", "[r3, r4]"},
                {"kategorie/desserts", "Desserts", "[r8, r9, r10]"}};
        for (String[] page : pages) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://recipe-site.example/" + page[0]));
            // The controller is kept instead of calling open(...), so the same activity can go
            // through a configuration change and then be destroyed.
            ActivityController<RecipeListActivity> c = Robolectric.buildActivity(RecipeListActivity.class, view).setup();
            RecipeListActivity a = c.get();
            waitFor(() -> a.findViewById(R.id.contentLyt).getVisibility() == VISIBLE);
            assertEquals(page[1], a.getSupportActionBar().getTitle());
            assertEquals(page[2], ids(a).toString());
            android.content.res.Configuration turned = new android.content.res.Configuration(a.getResources().getConfiguration());
            turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            c.configurationChange(turned); // the list is made again, without the home screen
            assertNull(shadowOf(app).getNextStartedActivity());
            waitFor(() -> c.get().findViewById(R.id.contentLyt).getVisibility() == VISIBLE);
            assertEquals(page[2], ids(c.get()).toString());
            // Destroying this list starts MainActivity with NEW_TASK and CLEAR_TASK, which
            // replaces the task's back stack with the home screen.
            c.pause().stop().destroy();
            Intent main = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        }
        // An unknown recipe page finishes the list with the no-recipes toast; waitFor is needed
        // because setup returns before the answer arrives.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("http://recipe-site.example/rezept/unbekannt"));
        RecipeListActivity none = Robolectric.buildActivity(RecipeListActivity.class, unknown).setup().get();
        waitFor(none::isFinishing);
        assertToast(R.string.message_no_recipes_found);
    }

    @Test
    public void tutorialsOnFirstAndFifthOpening() throws Exception {
        // No tutorialsSeen here: with empty preferences the first list opening starts the navigate
        // tutorial while the content is still shown.
        RecipeListActivity a = open(category("pasta", "Pasta"));
        assertEquals(VISIBLE, a.findViewById(R.id.contentLyt).getVisibility());
        Intent navigate = shadowOf(a).getNextStartedActivity();
        assertEquals(TutorialNavigateRightDown.class.getName(), navigate.getComponent().getClassName());
        TutorialNavigateRightDown t1 = Robolectric.buildActivity(TutorialNavigateRightDown.class, navigate).setup().get();
        t1.findViewById(R.id.buttonClose).performClick();
        assertTrue(t1.isFinishing());
        // Closing the tutorial finishes it and stores its flag, so the next opening does not start
        // it again.
        assertTrue(prefs().getBoolean("tutorial.navigate.right.down", false));

        // With the stored opening count set to 5 and the first tutorial already seen, opening the
        // list starts the fast-access tutorial instead.
        prefs().edit().putInt(RateUsDialog.PREF_OPENED_TIMES, 5).commit();
        RecipeListActivity b = open(category("pasta", "Pasta"));
        Intent fast = shadowOf(b).getNextStartedActivity();
        assertEquals(TutorialFastAccessList.class.getName(), fast.getComponent().getClassName());
        TutorialFastAccessList t2 = Robolectric.buildActivity(TutorialFastAccessList.class, fast).setup().get();
        t2.findViewById(R.id.buttonClose).performClick();
        assertTrue(t2.isFinishing());
        assertTrue(prefs().getBoolean("tutorial.fast.access.list", false));
    }

    @Test
    public void listInterstitialsAndBanner() throws Exception {
        tutorialsSeen();
        // Only the list interstitial and the list banner are on.
        ads(true, false, false, false, true);
        RecipeListActivity a = open(category("pasta", "Pasta"));
        assertNotNull(a.mAdmobInterstitial); // requested before the content
        assertEquals(VISIBLE, a.findViewById(R.id.contentLyt).getVisibility());
        assertEquals(Arrays.asList("r1", "r2"), ids(a));
        View banner = a.findViewById(R.id.adView);
        assertTrue(banner instanceof AdView);
        // The banner is added to the activity's relative layout, not inside a card.
        assertEquals(a.findViewById(R.id.relativeLyt), banner.getParent());

        // Only the back interstitial is on; both the up arrow and the back key must still finish
        // the list.
        ads(false, true, false, false, false);
        RecipeListActivity up = open(category("pasta", "Pasta"));
        assertNotNull(up.mAdmobInterstitial); // preloaded for the way back
        shadowOf(up).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(up.isFinishing());
        RecipeListActivity back = open(category("pasta", "Pasta"));
        back.onBackPressed();
        idle();
        assertTrue(back.isFinishing());
    }

    /**
     * Runs only tasks already queued on the main looper, without waiting for background answers as
     * waitFor does.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Marks both tutorials as seen, so opening the list starts no tutorial activity that would
     * otherwise be the first intent recorded on it.
     */
    private void tutorialsSeen() {
        prefs().edit().putBoolean("tutorial.navigate.right.down", true)
                .putBoolean("tutorial.fast.access.list", true).commit();
    }

    /**
     * Passes the five flags at their places in AdConfiguration.update and sets the remaining flags
     * false, with a minimum opening count of 0, an hour window of 1 and the admob provider.
     */
    private void ads(boolean list, boolean listBack, boolean nativeAds, boolean promo, boolean bannerList) {
        AdConfiguration.update(app, false, false, list, listBack, 0, 1, "admob", nativeAds, promo, false, bannerList, false);
    }

    /** The intent the home screen's category tile starts. */
    private Intent category(String category, String title) {
        // Going through openWithUrl yields the same intent the app builds; the intent is only
        // recorded on caller, not run.
        RecipeListActivity.openWithUrl(caller, RECIPES + category, title);
        return shadowOf(caller).getNextStartedActivity();
    }

    private static RecipeListActivity open(Intent intent) throws Exception {
        RecipeListActivity a = Robolectric.buildActivity(RecipeListActivity.class, intent).setup().get();
        // setup runs create, start and resume. The wait ends when loading is over or when the
        // activity finishes, as it does for empty answers, so callers check which case happened.
        waitFor(() -> a.isFinishing() || a.findViewById(R.id.loadingLyt).getVisibility() == GONE);
        return a;
    }

    private static List<String> ids(RecipeListActivity a) {
        // Ids come in the order the list holds them, promo and native entries included.
        return a.getRecipes().stream().map(Recipe::getRecipeId).collect(Collectors.toList());
    }

    /** The shown card (fragment view) of a recipe. */
    private static View card(RecipeListActivity a, String id) {
        // Only fragments whose view exists are searched, so a card the pager has not built yet
        // fails the lookup with an AssertionError.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            Recipe r = f instanceof RecipeFragment ? ((RecipeFragment) f).getRecipe() : null;
            if (f.getView() != null && r != null && id.equals(r.getRecipeId())) {
                return f.getView();
            }
        }
        throw new AssertionError("no card " + id);
    }

    private static View fragment(RecipeListActivity a, Class<? extends Fragment> type) {
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> type.isInstance(f) && f.getView() != null)
                .findFirst().orElseThrow(() -> new AssertionError("no " + type.getSimpleName())).getView();
    }

    /**
     * Only the latest toast is compared, so each call checks the toast from the step just before
     * it.
     */
    private void assertToast(int message) {
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static int star(View star) {
        // Reads which drawable resource the button's image was created from, to tell the grey star
        // from the filled one.
        return shadowOf(((ImageButton) star).getDrawable()).getCreatedFromResId();
    }

    private static String indicator(RecipeListActivity a) {
        return ((TextView) a.findViewById(R.id.pageIndicatorTxt)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String log(String tag) {
        // Joins all messages of the tag with line breaks, so contains(...) can find one entry
        // among many.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }
}
