/*
 * Loads the category list for the current language from the backend and shows it in a two-column
 * grid, switching between a loading view, a retry view and the grid through setState. onCreate
 * wires the views and the adapter, decides on a fresh start whether to show the rating dialog and
 * a home interstitial, and then calls loadCategories, which retry and changeLanguage call again.
 * Each successful response also stores the ad settings it carries in AdConfiguration, where the
 * banner, interstitial and promo-card checks read them. Menu clicks, lifecycle steps and shown
 * interstitials are reported to MainApplication, several of them inside try/catch.
 */
package ixnevel.rezepte;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hamburger.recipes.R;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import rezepte.kochen.BuildConfig;

import ixnevel.api.BackendService;
import ixnevel.data.Categories;
import ixnevel.data.Category;
import ixnevel.data.DAO;
import ixnevel.rezepte.dialogs.ChangeLanguageDialog;
import ixnevel.rezepte.dialogs.RateUsDialog;
import ixnevel.rezepte.utils.AdConfiguration;
import ixnevel.rezepte.utils.Tools;

/**
 * Home screen: the grid of categories of the current language.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnChangeLanguage, OnRetryLoading {

    /**
     * Values for setState, each matching exactly one of the three layouts; any other value hides
     * all three.
     */
    private static int STATE_LOADING = 0;
    static int STATE_RETRY = 1;
    static int STATE_DONE = 2;
    /**
     * Static, so the tracking calls in this activity use the manager fetched in onCreate; every
     * onCreate replaces it.
     */
    public static MobileAnalyticsManager awsAnalytics;
    /**
     * Created once in onCreate and kept across reloads; each successful load passes its categories
     * to addItems.
     */
    CategoriesGridAdapter mAdapter;
    private View loadingLayout;
    private View retryLayout;
    private View contentLayout;
    /**
     * Only one of these two is set by showInterstitial, depending on the provider; only the fb one
     * is released in onDestroy.
     */
    InterstitialAd mAdmobInterstitial;
    com.facebook.ads.InterstitialAd mFBInterstitial;

    /**
     * Shows exactly one of the loading, retry and grid views; it needs the three views that
     * onCreate looks up, so calling it earlier throws a NullPointerException.
     */
    final void setState(int state) {
        this.loadingLayout.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        this.retryLayout.setVisibility(state == STATE_RETRY ? View.VISIBLE : View.GONE);
        this.contentLayout.setVisibility(state == STATE_DONE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        awsAnalytics = MainApplication.getInstance().getAWSAnalyticsManager(this);

        // Runs before loadCategories, so whether the banner appears depends on ad settings stored
        // by an earlier load, not by the load this onCreate starts.
        setupAdView();

        this.loadingLayout = this.findViewById(R.id.loadingLyt);
        this.retryLayout = this.findViewById(R.id.retryLyt);
        this.contentLayout = this.findViewById(R.id.categoriesGrid);
        this.findViewById(R.id.buttonRetry).setOnClickListener(this);

        // The placeholder views and the empty list let the grid be attached before any data
        // arrives.
        mAdapter = new CategoriesGridAdapter(new View(this), new View(this), new View(this), new ArrayList<Category>());
        // Two columns, so two ordinary category cards share a row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items the adapter marks as taking a whole row span both columns; with six
                // categories the tests see 2, 2, then 1 six times, then 2.
                return mAdapter.takesOneRow(position) ? 2 : 1;
            }
        });
        // The content view is the RecyclerView itself, so setState hides and shows the grid
        // directly.
        RecyclerView grid = (RecyclerView) contentLayout;
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(mAdapter);

        // Only on a fresh start: after a recreation, such as a rotation, there is no new rating
        // prompt and no new interstitial, but the categories are still reloaded below.
        if (savedInstanceState == null) {
            if (RateUsDialog.isShowTime(this)) {
                Tools.showDialog(this, new RateUsDialog());
            }
            if (AdConfiguration.shouldShowHomeInterstitial(this)) {
                showInterstitial();
            }
        }
        loadCategories();
    }

    void setupAdView() {
        if (AdConfiguration.shouldShowBannerHomeAd(this)) {
            // The first child of this layout is the screen content, and the banner is appended
            // after it.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLyt);
            AdView adView = new AdView(this);
            // The id must be set because the ABOVE rule given to the content refers to the banner
            // by this id.
            adView.setId(R.id.adView);
            adView.setAdUnitId(getString(R.string.admobBannerMainAdUnit));
            adView.setAdSize(AdSize.SMART_BANNER);
            // addView without parameters gives the banner default RelativeLayout.LayoutParams,
            // which the casts below rely on. The two rules pin the banner to the bottom and keep
            // the content above it, so the banner does not cover the grid.
            layout.addView(adView);
            ((RelativeLayout.LayoutParams) adView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.adView);
            adView.loadAd(Tools.getAdRequest());
        }
    }

    /**
     * Shows the loading view, then requests the categories asynchronously; the callback ends in
     * the grid or the retry view. Each call builds a new Retrofit client and reads the language
     * again, so after changeLanguage the request goes to the new language's URL.
     */
    final void loadCategories() {
        setState(STATE_LOADING);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Configuration.host)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BackendService service = retrofit.create(BackendService.class);
        service.getCategories(Tools.getCategoriesUrl(this, Tools.getLanguage(this))).enqueue(new Callback<Categories>() {
            @Override
            public void onResponse(Response<Categories> response, Retrofit retrofit) {
                Categories c = response.body();
                // A missing body, as on an error status, is treated like a network failure.
                if (c != null) {
                    // The ad settings are stored before the grid is shown, so later checks such as
                    // the promo-card check see them. The argument order must match
                    // AdConfiguration.update's parameter list.
                    AdConfiguration.update(MainActivity.this, c.getIntChartboostEnabled(), c.getIntHomeEnabled(),
                            c.getIntListEnabled(), c.getIntListBackEnabled(), c.getIntMinOpenedTime(),
                            c.getIntMaxEveryXHours(), c.getIntProvider(), c.getNatEnabled(), c.getPromoCardsEnabled(),
                            c.getBanHomeEnabled(), c.getBanListEnabled(), c.getIntAfterRate());
                    mAdapter.addItems(c.getCategories());
                    setState(STATE_DONE);
                } else {
                    // The server answered without usable data; the retry button starts a new load.
                    setState(STATE_RETRY);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Connection errors end here, and no automatic retry follows.
                setState(STATE_RETRY);
            }
        });
    }

    /**
     * Chooses the ad network from the stored provider: only the exact value fb uses the Facebook
     * interstitial, and anything else, including a missing value, uses AdMob. Both load
     * asynchronously and show the ad as soon as it arrives.
     */
    void showInterstitial() {
        if ("fb".equals(AdConfiguration.getProvider(this))) {
            mFBInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fbInterstitialPlacementId));
            mFBInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // The show time is recorded when the ad is actually displayed, not when it
                    // loads.
                    onInterstitialShown();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Shown as soon as it loads, not at a moment this screen chooses.
                    mFBInterstitial.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }
            });
            mFBInterstitial.loadAd();
        } else {
            mAdmobInterstitial = new InterstitialAd(this);
            mAdmobInterstitial.setAdUnitId(getString(R.string.admobInterstitialMainAdUnit));
            mAdmobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // With no fill, onAdLoaded is not called, so nothing is shown and no show time
                    // is stored, as the tests expect.
                    if (mAdmobInterstitial.isLoaded()) {
                        mAdmobInterstitial.show();
                        onInterstitialShown();
                    }
                }
            });
            mAdmobInterstitial.loadAd(Tools.getAdRequest());
        }
    }

    /**
     * Shared by both providers: stores the show time in AdConfiguration, then reports the event. A
     * failing report is swallowed so it cannot interrupt the ad that is already showing.
     */
    private void onInterstitialShown() {
        AdConfiguration.updateLastTimeInterstitialShown(this);
        try {
            MainApplication.getInstance().onShowInterstitial(awsAnalytics, "Home", this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs on every start, so returning from another screen reports the screen view again.
            MainApplication.getInstance().sendScreenView(this, "Main");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.getInstance().handleFBResume(this);
        MainApplication.getInstance().handleAWSResume(awsAnalytics);
        // Checked on every resume, so the tutorial can appear once a first bookmark exists; the
        // tests show TutorialBookmarks is started only once.
        if (DAO.hasBookmarks(this)) {
            TutorialBookmarks.show(this, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.getInstance().handleFBPause(this);
        MainApplication.getInstance().handleAWSPause(awsAnalytics);
    }

    @Override
    protected void onDestroy() {
        // Null unless showInterstitial chose the fb provider.
        if (mFBInterstitial != null) {
            mFBInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // The back press is reported before super finishes the activity.
            MainApplication.getInstance().onBackPressed(awsAnalytics, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Build flags hide entries that a variant of the app does not offer; their cases below
        // stay in place.
        menu.findItem(R.id.menu_bookmarks).setVisible(BuildConfig.ENABLE_BOOKMARKS);
        menu.findItem(R.id.menu_change_lang).setVisible(BuildConfig.ENABLE_CHANGE_LANG);
        menu.findItem(R.id.menu_rate).setVisible(BuildConfig.ENABLE_ALL_DIALOGS_AND_LINKS_TO_GPLAY);
        menu.findItem(R.id.menu_credits).setVisible(BuildConfig.ENABLE_CREDITS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Each click is reported by the item's resource name before it is handled, and a
            // failing report does not block the action.
            MainApplication.getInstance().onActionBarClick(getResources().getResourceEntryName(item.getItemId()), awsAnalytics, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (item.getItemId()) {
            case R.id.menu_bookmarks:
                // With no stored bookmark, a toast explains why no list opens.
                if (DAO.hasBookmarks(this)) {
                    RecipeListActivity.openBookmarks(this);
                } else {
                    Toast.makeText(this, R.string.message_no_bookmarks, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_change_lang:
                ChangeLanguageDialog.showChangeLanguageDialog(this);
                break;
            case R.id.menu_rate:
                Tools.openMarket(this);
                break;
            case R.id.menu_credits:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.menu_credits)
                        .setMessage(DAO.getImageCredits(this))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                break;
            case R.id.menu_tellafriend:
                Tools.tellAFriend(this);
                break;
            case R.id.menu_feedback:
                Tools.sendFeedback(this);
                break;
            case R.id.menu_settings:
                Tools.openSettings(this);
                break;
        }
        // Ids not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonRetry) {
            // The retry button is the only view registered with this listener.
            retry();
        }
    }

    // part of OnRetryLoading
    @Override
    public void retry() {
        // Reloads into the same adapter, which receives the new response's categories through
        // addItems.
        loadCategories();
    }

    // part of OnChangeLanguage
    @Override
    public void changeLanguage(Tools.LANG lang) {
        // The language must be stored before reloading because loadCategories reads it to build
        // the request URL.
        Tools.setLanguage(this, lang);
        loadCategories();
    }
}
