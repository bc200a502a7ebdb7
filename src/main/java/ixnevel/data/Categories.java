/*
 * Holds one decoded response of the categories endpoint: a set of boolean flags, two timing
 * numbers, a provider name and the list of Category entries, each field bound to its JSON key by
 * SerializedName. The getters for the two numbers and the provider replace missing or unexpected
 * values with defaults, so callers get usable values even when the JSON leaves those keys out.
 * Boolean flags whose keys are absent keep the Java default of false.
 */
package ixnevel.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Categories {

    @SerializedName("int_chartboost_enabled")
    @Expose
    private boolean intChartboostEnabled;
    @SerializedName("int_home_enabled")
    @Expose
    private boolean intHomeEnabled;
    @SerializedName("int_list_back_enabled")
    @Expose
    private boolean intListBackEnabled;
    @SerializedName("int_list_enabled")
    @Expose
    private boolean intListEnabled;
    @SerializedName("nat_enabled")
    @Expose
    private boolean natEnabled;
    @SerializedName("promo_cards_enabled")
    @Expose
    private boolean promoCardsEnabled;
    @SerializedName("ban_home_enabled")
    @Expose
    private boolean banHomeEnabled;
    @SerializedName("ban_list_enabled")
    @Expose
    private boolean banListEnabled;
    /**
     * Boxed, so a missing key stays null instead of becoming 0; getIntMinOpenedTime turns that
     * null into 0.
     */
    @SerializedName("int_min_opened_time")
    @Expose
    private Integer intMinOpenedTime;
    /**
     * Boxed, so an absent key can be told apart from a real number; the getter maps both null and
     * 0 to 1.
     */
    @SerializedName("int_max_every_x_hours")
    @Expose
    private Integer intMaxEveryXHours;
    /**
     * Raw string from the JSON, which may be null or any text; it is narrowed to a known value
     * only when read through getIntProvider.
     */
    @SerializedName("int_provider")
    @Expose
    private String intProvider;
    @SerializedName("int_after_rate")
    @Expose
    private boolean intAfterRate;
    /**
     * Starts as an empty list, so getCategories returns an empty list rather than null when the
     * key is missing from the JSON.
     */
    @SerializedName("categories")
    @Expose
    private List<Category> categories = new ArrayList<Category>();

    /**
     *
     * @return
     * The intChartboostEnabled
     */
    public boolean getIntChartboostEnabled() {
        return intChartboostEnabled;
    }

    /**
     *
     * @param intChartboostEnabled
     * The int_chartboost_enabled
     */
    public void setIntChartboostEnabled(boolean intChartboostEnabled) {
        this.intChartboostEnabled = intChartboostEnabled;
    }

    /**
     *
     * @return
     * The intHomeEnabled
     */
    public boolean getIntHomeEnabled() {
        return intHomeEnabled;
    }

    /**
     *
     * @param intHomeEnabled
     * The int_home_enabled
     */
    public void setIntHomeEnabled(boolean intHomeEnabled) {
        this.intHomeEnabled = intHomeEnabled;
    }

    /**
     *
     * @return
     * The intListEnabled
     */
    public boolean getIntListEnabled() {
        return intListEnabled;
    }

    public void setIntListBackEnabled(boolean intListBackEnabled) {
        this.intListBackEnabled = intListBackEnabled;
    }

    public boolean getIntListBackEnabled() {
        return intListBackEnabled;
    }

    /**
     *
     * @param intListEnabled
     * The int_list_enabled
     */
    public void setIntListEnabled(boolean intListEnabled) {
        this.intListEnabled = intListEnabled;
    }

    /**
     *
     * @return
     * The natEnabled
     */
    public boolean getNatEnabled() {
        return natEnabled;
    }

    /**
     *
     * @param natEnabled
     * The nat_enabled
     */
    public void setNatEnabled(boolean natEnabled) {
        this.natEnabled = natEnabled;
    }

    /**
     *
     * @return
     * The promoCardsEnabled
     */
    public boolean getPromoCardsEnabled() {
        return promoCardsEnabled;
    }

    /**
     *
     * @param promoCardsEnabled
     * The promo_cards_enabled
     */
    public void setPromoCardsEnabled(boolean promoCardsEnabled) {
        this.promoCardsEnabled = promoCardsEnabled;
    }

    public void setBanHomeEnabled(boolean banHomeEnabled) {
        this.banHomeEnabled = banHomeEnabled;
    }

    public boolean getBanHomeEnabled() {return banHomeEnabled; }

    public void setBanListEnabled(boolean banListEnabled) {
        this.banListEnabled = banListEnabled;
    }

    public boolean getBanListEnabled() {return banListEnabled; }

    /**
     *
     * @return
     * The intMinOpenedTime
     */
    public Integer getIntMinOpenedTime() {
        // Replaces null with 0 and writes it back into the field, so the field itself stays 0
        // after the first call until setIntMinOpenedTime(null) is called again.
        if(intMinOpenedTime == null) {
            intMinOpenedTime = 0;
        }
        return intMinOpenedTime;
    }

    /**
     *
     * @param intMinOpenedTime
     * The int_min_opened_time
     */
    public void setIntMinOpenedTime(Integer intMinOpenedTime) {
        this.intMinOpenedTime = intMinOpenedTime;
    }

    /**
     *
     * @return
     * The intMaxEveryXHours
     */
    public Integer getIntMaxEveryXHours() {
        // Unlike getIntMinOpenedTime, this does not store the default. A JSON value of 0 or no
        // value gives 1, and 6 gives 6; a negative number is returned unchanged.
        if(intMaxEveryXHours == null || intMaxEveryXHours == 0) {
            // minimum every 1 hour...
            return 1;
        }
        return intMaxEveryXHours;
    }

    /**
     *
     * @param intMaxEveryXHours
     * The int_max_every_x_hours
     */
    public void setIntMaxEveryXHours(Integer intMaxEveryXHours) {
        this.intMaxEveryXHours = intMaxEveryXHours;
    }

    /**
     *
     * @return
     * The intProvider
     */
    public String getIntProvider() {
        // default = admob
        if("admob".equals(intProvider) || "fb".equals(intProvider)) {
            return intProvider;
        } else {
            // Reached for null and for any text other than the exact lowercase values: "fb" gives
            // "fb", but "FB", "" or null give "admob", because equals is case-sensitive and is
            // called on the constant.
            return "admob";
        }
    }

    /**
     *
     * @param intProvider
     * The int_provider
     */
    public void setIntProvider(String intProvider) {
        // Accepts any string. The filtering happens only on read, so getIntProvider can return
        // something other than what was set here.
        this.intProvider = intProvider;
    }

    public boolean getIntAfterRate() {
        return intAfterRate;
    }

    public void setIntAfterRate(boolean intAfterRate) {
        this.intAfterRate = intAfterRate;
    }

    /**
     *
     * @return
     * The categories
     */
    public List<Category> getCategories() {
        return categories;
    }

    /**
     *
     * @param categories
     * The categories
     */
    public void setCategories(List<Category> categories) {
        // Keeps the given reference and replaces the default empty list; passing null makes
        // getCategories return null.
        this.categories = categories;
    }

}
