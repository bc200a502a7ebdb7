/*
 * One category entry from the categories response, whose type string is sorted by the is-methods
 * into three known kinds. A null type counts as the dish kind, so entries without a type key are
 * handled as dishes. Any other unrecognised value is reported by hasUnkownType. The minimum opened
 * time getter stores 0 in place of a missing value.
 */
package ixnevel.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    /**
     * These constants are compared with the raw type through equals, so the match is exact and
     * case-sensitive.
     */
    private static final String TYPE_PLAYSTORE_APP = "playstore_app";
    private static final String TYPE_WEBSITE = "website";
    private static final String TYPE_DISH_TYPE = "dish_type";

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("recipes_url")
    @Expose
    private String recipesUrl;
    @SerializedName("optional_var")
    @Expose
    private String optionalVar;
    @SerializedName("min_opened_time")
    @Expose
    private Integer minOpenedTime;

    public boolean isPlaystoreApp() {
        return TYPE_PLAYSTORE_APP.equals(type);
    }

    public boolean isWebsite() {
        return TYPE_WEBSITE.equals(type);
    }

    /**
     * Null counts as a dish type, so for an entry with no type this is the only one of the three
     * checks that is true, and hasUnkownType returns false.
     */
    public boolean isDishType() {
        return type == null || TYPE_DISH_TYPE.equals(type);
    }

    public boolean hasUnkownType() {
        // True only for a non-null type that matches none of the three constants, for example
        // "video" or "Website" with a capital letter.
        return !isPlaystoreApp() && !isWebsite() && !isDishType();
    }

    /**
     *
     * @return
     * The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @param title
     * The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     *
     * @return
     * The type
     */
    public String getType() {
        return type;
    }

    /**
     *
     * @param type
     * The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     *
     * @return
     * The imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     *
     * @param imageUrl
     * The image_url
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     *
     * @return
     * The recipesUrl
     */
    public String getRecipesUrl() {
        return recipesUrl;
    }

    /**
     *
     * @param recipesUrl
     * The recipes_url
     */
    public void setRecipesUrl(String recipesUrl) {
        this.recipesUrl = recipesUrl;
    }

    /**
     *
     * @return
     * The optionalVar
     */
    public String getOptionalVar() {
        return optionalVar;
    }

    /**
     *
     * @param optionalVar
     * The optional_var
     */
    public void setOptionalVar(String optionalVar) {
        this.optionalVar = optionalVar;
    }

    /**
     *
     * @return
     * The minOpenedTime
     */
    public Integer getMinOpenedTime() {
        // Same lazy default as in Categories: null is replaced by 0 and written back, so after the
        // first call the field is no longer null.
        if(minOpenedTime == null) {
            minOpenedTime = 0;
        }
        return minOpenedTime;
    }

    /**
     *
     * @param minOpenedTime
     * The min_opened_time
     */
    public void setMinOpenedTime(Integer minOpenedTime) {
        this.minOpenedTime = minOpenedTime;
    }

}
