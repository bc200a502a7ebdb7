/*
 * Shows a swipeable list of recipe cards loaded from a backend, for a source chosen by the
 * starting intent: a web link whose page is scraped for recipe ids, the bookmarked recipes, a
 * search query or a category URL. Both start-up and the retry button run onNewIntent. It shows the
 * loading state, may first show or preload an interstitial ad, then calls loadContent. That method
 * builds the source URL and passes it to loadRecipesFromEndpoint, whose callback filters the
 * result into the pager adapter and switches to the content or retry state. The nested adapter
 * builds one fragment per item and reads bookmark flags from the activity.
 */
package ixnevel.rezepte;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import hamburger.recipes.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

import ixnevel.api.BackendService;
import ixnevel.data.DAO;
import ixnevel.data.Recipe;
import ixnevel.data.Recipes;
import ixnevel.rezepte.dialogs.FastAccessRecipesDialog;
import ixnevel.rezepte.utils.AdConfiguration;
import ixnevel.rezepte.utils.Tools;

/**
 * Implements OnGetRecipes and OnSelectRecipe so callers of those interfaces can read the live card
 * list through getRecipes and jump to a card by name through selectRecipe.
 */
public class RecipeListActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, OnGetRecipes, OnSelectRecipe {

    /**
     * Bundle key under which the visible pager position is saved, so a recreated activity reopens
     * on the same card.
     */
    private static final String EXTRA_POSITION = "rezeptesammlung.viewpager.pos";
    /**
     * The three values accepted by setState; any other value leaves the layouts as they are.
     */
    private static int STATE_LOADING = 0;
    static int STATE_RETRY = 1 ;
    static int STATE_DONE = 2 ;
    /**
     * Static, so it holds whichever analytics manager the most recently created instance fetched,
     * and the nested callbacks and static context share it.
     */
    public static MobileAnalyticsManager awsAnalytics;
    RecipeListAdapter mAdapter;
    ViewPager mPager;
    int currentPage = 0;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private LinearLayout contentLayout;
    /**
     * Recipe id to bookmark flag; filled with true for each stored bookmark in loadContent and
     * updated by setIsBookmarked, which can also store false.
     */
    private HashMap<String, Boolean> ids = new HashMap<>();
    private List<String> idsOrdered = new ArrayList<String>();
    /**
     * Set once a backend request is queued and cleared only on failure, so loadContent does
     * nothing while a request is pending or after one has succeeded.
     */
    boolean loading = false;
    InterstitialAd mAdmobInterstitial;
    /**
     * Set when an interstitial is actually shown; the fallback timers check it so they do not load
     * content underneath a visible ad. It is never reset.
     */
    boolean showingAd;
    com.facebook.ads.InterstitialAd mFBInterstitial;
    /**
     * True while the list comes from a scraped web link; onDestroy reads it to decide whether to
     * open the main screen afterwards.
     */
    private boolean handleWebHook;
    /**
     * Kept so the no-results branch of the backend callback can report which search found nothing.
     */
    String searchQuery;

    /**
     * The url and title extras are read later: the title becomes the action bar title in onCreate,
     * and the url is the category source in loadContent.
     */
    public static void openWithUrl(Context con, String url, String name) {
        Intent intent = new Intent(con, RecipeListActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", name);
        con.startActivity(intent);
    }

    /**
     * Only sets the flag that makes loadContent build the bookmarks URL; the title is replaced
     * there by the bookmarked string.
     */
    public static void openBookmarks(Context con) {
        Intent intent = new Intent(con, RecipeListActivity.class);
        intent.putExtra("load_bookmarked_recipes", true);
        con.startActivity(intent);
    }

    /**
     * Exactly one of the loading, retry and content layouts is visible at a time; this must run
     * after onCreate has looked up the three layouts.
     */
    final void setState(int state) {
        if (state == STATE_LOADING) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.retryLayout.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.GONE);
        } else if (state == STATE_RETRY) {
            this.loadingLayout.setVisibility(View.GONE);
            this.retryLayout.setVisibility(View.VISIBLE);
            this.contentLayout.setVisibility(View.GONE);
        } else if (state == STATE_DONE) {
            this.loadingLayout.setVisibility(View.GONE);
            this.retryLayout.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_recipe_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupAdView and the findViewById calls below, which all
        // look up views in it.
        setContentView(R.layout.activity_recipe_list);

        // Fetched before any load starts because every analytics call below, including those in ad
        // callbacks, passes this manager.
        awsAnalytics = MainApplication.getInstance().getAWSAnalyticsManager(this);

        // Runs before the pager is configured; it only edits the layout tree and starts a banner
        // request when the configuration allows one.
        setupAdView();


        this.loadingLayout = (LinearLayout) this.findViewById(R.id.loadingLyt);
        this.retryLayout = (LinearLayout) this.findViewById(R.id.retryLyt);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.contentLyt);
        // The retry button sends clicks to onClick, which reruns onNewIntent with the original
        // intent.
        this.findViewById(R.id.buttonRetry).setOnClickListener(this);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter starts with an empty list that it owns; replaceItems later appends the
        // fetched items to this same list.
        mAdapter = new RecipeListAdapter(this, getSupportFragmentManager(), new ArrayList<Recipe>());
        mPager = (ViewPager) findViewById(R.id.pager);
        // A negative margin of one card gap makes neighbouring pages overlap by that amount.
        mPager.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.card_gap));
        // Keeps two pages on each side of the current one alive, so their fragments are not
        // rebuilt while swiping nearby.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mAdapter);
        // currentPage must be restored before loading, because replaceItems jumps the pager to it
        // once data arrives.
        if(savedInstanceState != null) {
            this.currentPage = savedInstanceState.getInt(EXTRA_POSITION, 0);
        } else {
            this.currentPage = 0;
        }
        // Start-up uses the same path as a new intent, so the ad decision and loading run in one
        // place.
        onNewIntent(getIntent());
    }

    /**
     * Adds a smart banner to the bottom of the relative layout and anchors the layout's first
     * child above it, so the content never sits under the ad. It depends on that first child being
     * the content container, and does nothing when the configuration turns the banner off.
     */
    void setupAdView(){
        if(AdConfiguration.shouldShowBannerListAd(this)) {
            String adUnitId = getString(R.string.admobBannerListAdUnit);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLyt);
            AdView adView = new AdView(this);
            adView.setId(R.id.adView);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.SMART_BANNER);
            layout.addView(adView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // getChildAt(0) is the child that existed before the banner was added, because addView
            // appended the banner at the end.
            RelativeLayout.LayoutParams lytParams = (RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
            lytParams.addRule(RelativeLayout.ABOVE, R.id.adView);
            adView.loadAd(Tools.getAdRequest());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Analytics failures are caught and printed so they can never stop the screen from
            // starting.
            MainApplication.getInstance().sendScreenView(this, "RecipeList");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with handleAWSPause in onPause so the analytics session follows the activity's
        // foreground time.
        MainApplication.getInstance().handleAWSResume(awsAnalytics);
        if(this.mPager!=null) {
            // The page listener is set on each resume. onPageSelected then keeps currentPage and
            // the indicator in step with swipes.
            this.mPager.setOnPageChangeListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.getInstance().handleAWSPause(awsAnalytics);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_POSITION, this.currentPage);
        super.onSaveInstanceState(outState);
    }

    /**
     * Decides how content loading starts. If either tutorial call returns true, content loads at
     * once with no ad; the second call runs only when the first returns false. Otherwise a list
     * interstitial is shown and content loads from its callbacks or timer. Otherwise a back
     * interstitial may be preloaded for later, and content loads at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A finishing activity gets no new load or ad.
        if(!this.isFinishing()) {
            setState(STATE_LOADING);
            if (TutorialNavigateRightDown.show(this, false) || TutorialFastAccessList.show(this, false)) {
                loadContent();
            } else if(AdConfiguration.shouldShowListInterstitial(this)) {
                showInterstitial();
            } else if(AdConfiguration.shouldShowListBackInterstitial(this)) {
                preloadInterstitial();
                loadContent();
            } else {
                loadContent();
            }
        }
    }

    /**
     * Synchronized and guarded by the loading flag because ad callbacks and the fallback timers
     * can call it more than once for the same intent. When the intent is a web link, the scraping
     * task takes over. Otherwise the bookmark ids are refreshed, and the URL comes from the
     * bookmarks flag, a search action or the url extra, checked in that order. If none applies,
     * loadRecipesFromEndpoint still runs with a null URL.
     */
    final synchronized void loadContent() {
        if (!this.loading) {
            // Cleared first so handleWebHook can set it again only when it really takes over the
            // intent.
            handleWebHook = false;
            Intent intent= getIntent();
            if(!handleWebHook(intent)) {
                // The bookmark ids are loaded for every source, not only the bookmarks list, so
                // recipe cards from any source show their bookmark state.
                this.idsOrdered = DAO.getBookmarkedRecipeIds(this);
                for (String id : this.idsOrdered) {
                    this.ids.put(id, true);
                }
                String url = null;
                if (intent.getBooleanExtra("load_bookmarked_recipes", false)) {
                    getSupportActionBar().setTitle(R.string.bookmarked);
                    url = Configuration.createBookmarksRecipesUrl(this.idsOrdered, this);
                    try {
                        MainApplication.getInstance().onOpenBookmarks(awsAnalytics, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                    // Stored in the field so a later empty result can be reported together with
                    // the query that caused it.
                    searchQuery = intent.getStringExtra(SearchManager.QUERY);
                    getSupportActionBar().setTitle(getString(R.string.search_title, searchQuery));
                    url = Configuration.createSearchUrl(searchQuery, getApplicationContext());
                    try {
                        MainApplication.getInstance().onSearch(searchQuery, awsAnalytics, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
                    url = intent.getStringExtra("url");
                    try {
                        MainApplication.getInstance().onOpenCategory(url, awsAnalytics, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loadRecipesFromEndpoint(url);
            }
        }
    }

    /**
     * Queues an asynchronous GET through the backend service and returns at once; the result is
     * handled in the callback. On a usable body, items of unknown type are dropped, as are promo
     * cards when promos are off and native ad items when native ads are off. What remains is
     * appended to the adapter. An empty result shows a toast and closes the screen. A null body or
     * a failure clears the loading flag and shows the retry state.
     */
    final void loadRecipesFromEndpoint(String url) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.recipe-site.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BackendService service = retrofit.create(BackendService.class);
        Call<Recipes> call = service.getRecipes(url);
        // The callback uses the activity's views and adapter directly, so it expects the activity
        // to still exist when the response arrives.
        call.enqueue(new Callback<Recipes>() {
            @Override
            public void onResponse(Response<Recipes> response, Retrofit retrofit) {
                if(response.body()!=null && response.body().getRecipes()!=null) {
                    List<Recipe> r = response.body().getRecipes();

                    boolean showPromoCards = AdConfiguration.shouldShowPromoCards(RecipeListActivity.this);
                    boolean showNativeAds = AdConfiguration.shouldShowNativeAd(RecipeListActivity.this);
                    List<Recipe> toRemove = new ArrayList<>();
                    // Example: five items, one of unknown type and one app promo, with promo cards
                    // turned off, leaves three cards. An item that matches two rules is added to
                    // toRemove twice, and removeAll still removes it only from r.
                    for(Recipe recipe : r) {
                        if(recipe.hasUnkownType()){
                            toRemove.add(recipe);
                        }
                        if(!showPromoCards && (recipe.isPlaystoreApp() || recipe.isWebsite())) {
                            toRemove.add(recipe);
                        }
                        if(!showNativeAds && recipe.isNativeAdType()) {
                            toRemove.add(recipe);
                        }
                    }

                    r.removeAll(toRemove);


                    // An empty result after filtering also counts as no recipes, so a list holding
                    // only disabled promo or ad items closes the screen.
                    if(r.isEmpty()){
                        Toast.makeText(getApplicationContext(), R.string.message_no_recipes_found, Toast.LENGTH_SHORT).show();
                        try{
                            if(!TextUtils.isEmpty(searchQuery))
                                MainApplication.getInstance().onSearchNotFound(searchQuery, awsAnalytics, RecipeListActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // loading stays true here, which does not matter because the activity is
                        // closing.
                        finish();
                    } else {
                        // The loading flag is not cleared on success, so a later call to
                        // loadContent does not fetch a second time and append duplicates.
                        mAdapter.replaceItems(r);
                        setState(RecipeListActivity.STATE_DONE);
                    }
                } else {
                    loading = false;
                    setState(STATE_RETRY);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("ggg", t.toString());
                loading = false;
                setState(STATE_RETRY);
            }
        });
        // Set after enqueue but still on the calling thread, before the callback can run, so
        // loadContent sees it on any later call.
        this.loading = true;
    }

    /**
     * Returns true when the intent carries a data URI with a non-empty path. In that case it
     * starts a background task that loads the page at that path on the recipe site and reads its
     * meta tags, and the task then calls loadRecipesFromEndpoint itself. An intent without a data
     * URI or path, or any exception while starting, returns false so loadContent uses the normal
     * sources. The empty catch keeps that fallback silent.
     */
    private boolean handleWebHook(Intent intent) {
        boolean intercepted = false;
        try{
            if(intent!=null) {
                Uri data = intent.getData();
                String path = data.getPath();
                if(!TextUtils.isEmpty(path)) {
                    // Set before the task starts so onDestroy returns to the main screen even if
                    // the page later yields nothing and the activity finishes.
                    this.handleWebHook = true;
                    String url = "http://recipe-site.example" + path;

                    new AsyncTask<String ,Void, String>(){

                        // Written on the background thread while the page is parsed and read in
                        // onPostExecute, which runs after doInBackground has returned.
                        private String title;

                        // Runs off the main thread because it does blocking network I/O. It
                        // returns the backend URL only when a name meta tag was found and a URL
                        // could be built. Every other case, including a non-200 status or an empty
                        // body, returns null.
                        @Override
                        protected String doInBackground(String... params) {
                            String url = params[0];
                            try {
                                Request request = new Request.Builder()
                                        .url(url)
                                        .build();

                                OkHttpClient client = new OkHttpClient();
                                com.squareup.okhttp.Response response = client.newCall(request).execute();

                                if(response!=null) {
                                    if (response.code() == 200) {
                                        String body = response.body().string();
                                        if (!TextUtils.isEmpty(body)) {
                                            // the page URL is kept unless the meta tags point to other recipes
                                            String fullurl = url;
                                            String recipe = null;
                                            try {
                                                Document doc = Jsoup.parse(body);
                                                Elements elements = doc.select("meta");
                                                // Tags are read in document order and each match
                                                // overwrites fullurl, so the last relevant tag wins.
                                                // For example, an ids tag followed by a url tag
                                                // leaves the url tag's content.
                                                for (Element e : elements) {
                                                    if(TextUtils.equals("rdtrecipe:id", e.attr("property"))) {
                                                        String id = e.attr("content");
                                                        final List<String> ids = new ArrayList<String>();
                                                        ids.add(id);
                                                        fullurl = Configuration.createWebHookRecipesUrl(ids, RecipeListActivity.this);
                                                    }
                                                    if(TextUtils.equals("rdtrecipe:name", e.attr("property"))) {
                                                        recipe = e.attr("content");
                                                        this.title = recipe;
                                                    }
                                                    if(TextUtils.equals("rdtrecipe:ids", e.attr("property"))) {
                                                        String idList = e.attr("content");
                                                        // A content of "12,34" becomes the list ["12",
                                                        // "34"]. The list is copied into an ArrayList so it
                                                        // is independent of the array returned by split.
                                                        List<String> ids = new ArrayList<String>(Arrays.asList(idList.split(",")));
                                                        fullurl = Configuration.createWebHookRecipesUrl(ids, RecipeListActivity.this);
                                                    }
                                                    if(TextUtils.equals("rdtrecipe:url", e.attr("property"))) {
                                                        fullurl = e.attr("content");
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // A page without a name tag returns null even when an
                                            // id tag built a URL, because the name is also the
                                            // title shown in onPostExecute.
                                            if(!TextUtils.isEmpty(recipe) && !TextUtils.isEmpty(fullurl)) {
                                                try {
                                                    MainApplication.getInstance().onOpenWebHook(recipe, fullurl, awsAnalytics, RecipeListActivity.this);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                                return fullurl;
                                            }
                                        }
                                    } else {
                                        // On a non-200 status the body is closed to release the
                                        // connection; the 200 path reads the body with string(),
                                        // which consumes it.
                                        response.body().close();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            if(TextUtils.isEmpty(s)) {
                                Toast.makeText(getApplicationContext(), R.string.message_no_recipes_found, Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                            getSupportActionBar().setTitle(title);
                            loadRecipesFromEndpoint(s);
                        }
                    }.execute(url);
                    // Set as soon as the task is started, before it finishes, so loadContent skips
                    // the bookmark, search and category sources for this intent.
                    intercepted = true;
                }
            }

        } catch (Exception e ) {

        }
        return intercepted;
    }

    /**
     * Returns true only for ids stored with a true flag; unknown ids and ids set to false both
     * count as not bookmarked.
     */
    public boolean isBookmarked(String id) {
        return this.ids!=null && this.ids.containsKey(id) && this.ids.get(id);
    }

    /**
     * Stores the new flag, including false, and rebuilds the options menu so it can reflect the
     * change.
     */
    public void setIsBookmarked(String id, boolean v) {
        if(this.ids!=null) {
            this.ids.remove(id);
            this.ids.put(id, v);
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // set The changed page on scroll of recipes view pager
        this.currentPage = position;
        // Page 0 of 12 cards formats the indicator string with 1 and 12, since positions are
        // zero-based.
        updatePageIndicator(position);
    }

    /**
     * update position indicator of recipes view pager
     */
    final void updatePageIndicator(int position) {
        if (mPager != null && mAdapter != null) {
            TextView indicator = (TextView) findViewById(R.id.pageIndicatorTxt);
            indicator.setText(getString(R.string.recipe_num_of, position + 1, mAdapter.getCount()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button follows the same route as back: it may show a preloaded
                // interstitial before closing.
                handleBackButton();
                break;
            case R.id.menu_list_recipes:
                // Passes the adapter's live list, not a copy, so the dialog sees the items
                // currently in the pager.
                FastAccessRecipesDialog.showFastAccessRecipesDialog(this, mAdapter.mRecipeList);
                try{
                    MainApplication.getInstance().onActionBarClick("fast_access_dialog", awsAnalytics, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Falls through to the superclass for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonRetry:
                // Reruns the full start path, so a retry can show an interstitial again before the
                // next load.
                onNewIntent(getIntent());
                break;
        }
    }

    /**
     * Picks the ad SDK named by the configured provider, "admob" or "fb"; the chosen method loads
     * content from its callbacks or fallback timer.
     */
    void showInterstitial() {
        if("admob".equals(AdConfiguration.getProvider(this))) {
            showAdmobInterstitial();
        } else if("fb".equals(AdConfiguration.getProvider(this))) {
            showFBInterstitial();
        }
    }

    /**
     * Only creates and starts loading an interstitial; no listener is attached until
     * showPreloadedInterstitial runs on back.
     */
    void preloadInterstitial() {
        if("admob".equals(AdConfiguration.getProvider(this))) {
            preloadAdmobInterstitial();
        } else if("fb".equals(AdConfiguration.getProvider(this))) {
            preloadFBInterstitial();
        }
    }

    /**
     * Called on back or up; the provider method finishes the activity after the ad closes or
     * fails, or at once when no ad is ready.
     */
    void showPreloadedInterstitial() {
        if("admob".equals(AdConfiguration.getProvider(this))) {
            showPreloadedAdmobInterstitialAndQuit();
        } else if("fb".equals(AdConfiguration.getProvider(this))) {
            showPreloadedFBInterstitialAndQuit();
        }
    }

    /**
     * Loads an interstitial that shows as soon as it is ready. Content loads after the ad closes,
     * after it fails to load, or when the 4-second timer ends with no ad shown, whichever comes
     * first. The loading flag guards against loading twice after a request has been queued.
     */
    void showAdmobInterstitial() {
        mAdmobInterstitial = new InterstitialAd(this);
        mAdmobInterstitial.setAdUnitId(getString(R.string.admobInterstitialListAdUnit));
        mAdmobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showingAd = true;
                // Checked again because show only works on a loaded ad; showingAd is already true
                // here, so the timer will not load content even if the ad is not shown.
                if (mAdmobInterstitial.isLoaded()) {
                    AdConfiguration.updateLastTimeInterstitialShown(RecipeListActivity.this);
                    mAdmobInterstitial.show();
                    try{
                    MainApplication.getInstance().onShowInterstitial(awsAnalytics, "List", RecipeListActivity.this);
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadContent();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        Timber.d("ERROR_CODE_INTERNAL_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        Timber.d("ERROR_CODE_INVALID_REQUEST:");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        Timber.d("ERROR_CODE_NETWORK_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        Timber.d("ERROR_CODE_NO_FILL:");
                        break;
                }
                loadContent();
            }
        });
        // load the content anyway if no ad is shown before the timer runs out
        new CountDownTimer(4000, 4000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!showingAd) {
                    loadContent();
                }
            }
        }.start();
        // The request is started after the listener and timer are set up, so a fast load or
        // failure still reaches the listener.
        requestAdmobInterstitial();
    }

    void requestAdmobInterstitial() {
        AdRequest adRequest = Tools.getAdRequest();
        mAdmobInterstitial.loadAd(adRequest);
    }

    void preloadAdmobInterstitial() {
        // Overwrites any earlier admob interstitial; the back handler uses whichever instance was
        // preloaded last.
        mAdmobInterstitial = new InterstitialAd(RecipeListActivity.this);
        mAdmobInterstitial.setAdUnitId(getString(R.string.admobInterstitialListAdUnit));
        requestAdmobInterstitial();
    }

    /**
     * The listener is attached only now, so only ad events after this point finish the activity.
     * If the ad is still loading, the activity closes at once instead of waiting. With no
     * preloaded instance it simply finishes.
     */
    void showPreloadedAdmobInterstitialAndQuit() {
        if (mAdmobInterstitial == null) {
            finish();
        } else {
            mAdmobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            Timber.d("ERROR_CODE_INTERNAL_ERROR:");
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            Timber.d("ERROR_CODE_INVALID_REQUEST:");
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            Timber.d("ERROR_CODE_NETWORK_ERROR:");
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            Timber.d("ERROR_CODE_NO_FILL:");
                            break;
                    }
                    finish();
                }
            });
            if (mAdmobInterstitial.isLoaded()) {
                AdConfiguration.updateLastTimeInterstitialShown(RecipeListActivity.this);
                mAdmobInterstitial.show();
                try{
                    MainApplication.getInstance().onShowInterstitial(awsAnalytics, "ListBack", RecipeListActivity.this);
                } catch (Exception e){}
            } else {
                finish();
            }
        }
    }

    // part of OnGetRecipes
    @Override
    public List<Recipe> getRecipes() {
        // Returns the adapter's own list, so changes made by the caller show up in the pager.
        return (mAdapter!=null?mAdapter.mRecipeList:null);
    }

    // part of OnSelectRecipe
    @Override
    public void selectRecipe(String name) {
        try{
            int idx=0;
            for (Recipe r : mAdapter.mRecipeList) {
                if(r.getName().equals(name)) {
                    break;
                }
                idx++;
            }
            // currentPage, the pager and the indicator are updated together, because
            // onPageSelected may not fire for a programmatic move and the saved position reads
            // currentPage.
            currentPage = idx;
            mPager.setCurrentItem(idx, true);
            updatePageIndicator(idx);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the admob version, with a 3-second timeout. The ad is shown from onAdLoaded as
     * soon as it arrives. showingAd is set only when the SDK reports the ad as displayed, and
     * dismissal or an error loads the content.
     */
    private void showFBInterstitial() {
        mFBInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fbInterstitialPlacementId));
        mFBInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdConfiguration.updateLastTimeInterstitialShown(RecipeListActivity.this);
                showingAd = true;
                try{
                    MainApplication.getInstance().onShowInterstitial(awsAnalytics, "List", RecipeListActivity.this);
                } catch (Exception e) {}
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadContent();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Timber.d("fb int " + adError.getErrorMessage());
                loadContent();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                mFBInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        // Unlike the admob path, the request starts before the timer is created; the listener is
        // already attached, so no event is missed.
        mFBInterstitial.loadAd();
        new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!showingAd) {
                    loadContent();
                }
            }
        }.start();
    }

    /**
     * Creates and loads the instance without a listener; showPreloadedFBInterstitialAndQuit
     * attaches the one that finishes the activity.
     */
    private void preloadFBInterstitial() {
        mFBInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fbInterstitialPlacementId));
        mFBInterstitial.loadAd();
    }

    /**
     * Shows the preloaded ad only if it finished loading; in every other case the activity
     * finishes at once. Once shown, dismissal or an error finishes it.
     */
    private void showPreloadedFBInterstitialAndQuit() {
        if (mFBInterstitial == null) {
            finish();
        } else {
            mFBInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    AdConfiguration.updateLastTimeInterstitialShown(RecipeListActivity.this);
                    try{
                        MainApplication.getInstance().onShowInterstitial(awsAnalytics, "ListBack", RecipeListActivity.this);
                    } catch (Exception e) {}
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Timber.d("fb int " + adError.getErrorMessage());
                    finish();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Timber.d("fb loaded");
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            if (mFBInterstitial.isAdLoaded()) {
                mFBInterstitial.show();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ad SDK's resources held by the interstitial instance.
        if (mFBInterstitial != null) {
            mFBInterstitial.destroy();
        }
        // A list opened from a web link is replaced by the main screen when it really closes. A
        // rotation is excluded because the activity is recreated.
        if(this.handleWebHook && !isChangingConfigurations()) {
            startMainActivity();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same choice as handleBackButton, except that without a back interstitial it uses the
        // default back behaviour instead of finish.
        if(AdConfiguration.shouldShowListBackInterstitial(RecipeListActivity.this)) {
            showPreloadedInterstitial();
        } else {
            super.onBackPressed();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts the main screen as the only activity in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void handleBackButton() {
        if(AdConfiguration.shouldShowListBackInterstitial(RecipeListActivity.this)) {
            showPreloadedInterstitial();
        } else {
            finish();
        }
    }

    /**
     * Serves pages from the shared mRecipeList. Each item's type picks a recipe, app promo,
     * website promo or native ad card. Recipe cards get their bookmark flag from the activity
     * before being serialized into the fragment arguments.
     */
    static class RecipeListAdapter extends FragmentPagerAdapter {
        List<Recipe> mRecipeList;
        final RecipeListActivity activity;

        /**
         * A recipe fragment reports the index of its recipe in the list, which depends on how
         * Recipe defines equality. Other card types report POSITION_NONE, which ViewPager treats
         * as removed when notifyDataSetChanged runs.
         */
        @Override
        public int getItemPosition(Object object) {
            int pos;
            if(object instanceof RecipeFragment) {
                RecipeFragment f = ((RecipeFragment)object);
                pos = this.mRecipeList.indexOf(f.getRecipe());
            } else {
                pos = POSITION_NONE;
            }
            return pos;
        }

        /**
         * Keeps the caller's list rather than copying it, so getRecipes and the dialog work on the
         * same object.
         */
        public RecipeListAdapter(RecipeListActivity activity, FragmentManager fm, List recipeList) {
            super(fm);
            this.activity = activity;
            this.mRecipeList = recipeList;
        }

        /**
         * Appends rather than replaces, then restores the saved page. For example, a restored
         * currentPage of 3 with 10 new items moves the pager to the fourth card and the indicator
         * to 4 of 10. It must run after the activity has set mPager.
         */
        public void replaceItems(List<Recipe> recipes) {
            this.mRecipeList.addAll(recipes);
            notifyDataSetChanged();
            activity.mPager.setCurrentItem(activity.currentPage, true);
            activity.mAdapter.notifyDataSetChanged();
            activity.updatePageIndicator(activity.currentPage);

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            View fragment = (View) object;
            ((ViewPager) container).removeView(fragment);
        }


        @Override
        public int getCount() {
            // The count is the list size, so items appended by replaceItems appear after the
            // notify calls.
            return this.mRecipeList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            if (mRecipeList != null) {
                if (mRecipeList.size() > position) {
                    Recipe data = mRecipeList.get(position);
                    Bundle args = new Bundle();
                    if(data.isRecipeType()) {
                        frag = new RecipeFragment();
                        // The flag is written into the shared Recipe object before toJsonString,
                        // so the serialized recipe carries the current bookmark state.
                        if (activity.isBookmarked(data.getRecipeId())) {
                            data.setBookmarked(true);
                        } else {
                            data.setBookmarked(false);
                        }
                        args.putString("recipe", data.toJsonString());
                    } else if(data.isPlaystoreApp()) {
                        frag = new PromoteAppCardFragment();
                        args.putString("package_name", data.getOptionalVar());
                        args.putString("image_url", data.getImageUrl());
                        args.putString("title", data.getName());
                        args.putString("desc", data.getIngredients());
                    } else if(data.isWebsite()){
                        frag = new PromoteWebsiteCardFragment();
                        args.putString("url", data.getOptionalVar());
                        args.putString("image_url", data.getImageUrl());
                        args.putString("title", data.getName());
                        args.putString("desc", data.getIngredients());
                    }else if(data.isNativeAdType()) {
                        frag = new NativeCardFragment();
                    }

                    frag.setArguments(args);
                }
                else if (mRecipeList.size() == 0) {
                }
            }
            return frag;
        }
    }
}
