/*
 * Holds one recipe or promo entry, filled either by Gson through the annotated fields or by the
 * JSONObject constructor from a stored copy, and written back by generateJSON. The type field
 * decides whether the entry is a recipe, a Play Store app, a website or a native ad; a null or
 * empty type counts as a recipe. Ingredients and instructions are newline-separated text that is
 * formatted on read. getIngredientsFormatted rescales each line's leading quantity for a chosen
 * number of servings, using fractionToFloat to parse it and toFraction to print it. The json field
 * is patched by setBookmarked and replaced each time generateJSON runs.
 */
package ixnevel.data;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hamburger.recipes.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ixnevel.rezepte.utils.Tools;

public class Recipe {

    // Constants for supported content types
    private static final String TYPE_RECIPE = "recipe_type";
    private static final String TYPE_PLAYSTORE_APP = "playstore_app";
    private static final String TYPE_WEBSITE = "website";
    private static final String TYPE_NATIVE_AD = "native";


    /**
     * Has no Gson annotation and is neither read by the JSON constructor nor written by
     * generateJSON; only setId sets it.
     */
    private long id;
    @SerializedName("recipe_id")
    @Expose
    private String recipe_id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @Expose
    @SerializedName("promo_text")
    private String promo_text;
    @Expose
    @SerializedName("share_url")
    private String share_url;
    /**
     * Has no Gson annotation; it is filled by the JSON constructor or by setTip.
     */
    private String tip;
    @Expose
    @SerializedName("image_credits")
    private String image_credits;
    @Expose
    @SerializedName("ingredients")
    private String ingredients;
    @Expose
    @SerializedName("instructions")
    private String instructions;

    /**
     * Comes from the constructor argument or setBookmarked, never from Gson, and generateJSON
     * writes it under the key "bookmarked".
     */
    private boolean bookmarked;
    // Number of persons
    @Expose
    @SerializedName("num_persons")
    private String num_persons;
    // Number of servings. When empty, num_persons is used instead
    @Expose
    @SerializedName("num_servings")
    private String num_servings;
    // Preparation time, i.e. the time needed to prepare the recipe
    @Expose
    @SerializedName("prep_time")
    private String prep_time;

    // boolean indicating whether the user is allowed to bookmark the recipe
    @Expose
    @SerializedName("disable_bookmark")
    private boolean  disable_bookmark;

    // The type of recipe
    @Expose
    @SerializedName("type")
    private String type;

    // Optional variable depending on the type
    @Expose
    @SerializedName("optional_var")
    private String optionalVar;

    /**
     * The last JSON form of this recipe: the object handed to the constructor, or the one built by
     * generateJSON. It stays null after the no-argument constructor until generateJSON runs.
     */
    public JSONObject json;


    public Recipe() {
    }

    /**
     * The four fields read with getString (ingredients, instructions, num_persons, prep_time) are
     * required, so a missing key throws JSONException. Fields read with optString become "" when
     * absent, and disable_bookmark becomes false. The image is read from the key "imageUrl", the
     * key generateJSON writes, not Gson's "image_url". A "bookmarked" key in the object is ignored
     * in favour of the argument.
     */
    public Recipe(JSONObject json, boolean bookmarked) throws Exception {
        recipe_id = json.optString("recipe_id");
        name = json.optString("name");
        imageUrl = json.optString("imageUrl");
        promo_text = json.optString("promo_text");
        share_url = json.optString("share_url");
        tip = json.optString("tip");
        image_credits = json.optString("image_credits");
        ingredients = json.getString("ingredients");
        instructions = json.getString("instructions");
        this.bookmarked = bookmarked;
        num_persons = json.getString("num_persons");
        num_servings = json.optString("num_servings");
        prep_time = json.getString("prep_time");
        disable_bookmark = json.optBoolean("disable_bookmark");
        type = json.optString("type");
        optionalVar = json.optString("optional_var");
        // Keeps the caller's object itself, so setBookmarked later writes into that same instance.
        this.json = json;
    }

    public String toJsonString() {
        // Rebuilds json from the current fields first, so changes made through the setters appear
        // in the output.
        generateJSON();
        return json.toString();
    }

    /**
     * @return true if the type of this recipe is set to 'playstore_app'
     */
    public boolean isPlaystoreApp() {
        return TYPE_PLAYSTORE_APP.equals(type);
    }

    /**
     * @return true if the type of this recipe is set to 'website'
     */
    public boolean isWebsite() {
        return TYPE_WEBSITE.equals(type);
    }

    /**
     * @return true if the type of this recipe is set to 'recipe_type' or unset
     */
    public boolean isRecipeType() {
        return TextUtils.isEmpty(type) || TYPE_RECIPE.equals(type);
    }

    /**
     * @return true if the type of this recipe is set to 'native'
     */
    public boolean isNativeAdType() {
        return TYPE_NATIVE_AD.equals(type);
    }

    /**
     * Returns true if this recipe has a type that isn't recognized/supported by this version of the
     * app.
     */
    public boolean hasUnkownType() {
        // True for any non-empty type other than the four constants, e.g. "video".
        return !isPlaystoreApp() && !isWebsite() && !isRecipeType() && !isNativeAdType();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getTip() {
        return tip;
    }

    public String getImageCredits() {
        return image_credits;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    // Method to mark/unmark the recipe as bookmarked.
    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
        try {
            // Updates the stored JSON in place so it matches the field without a full regenerate;
            // with no json yet only the field changes.
            if (json != null) {
                json.put("bookmarked", bookmarked);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIngredients() {
        // The stored text is left untouched; the Swiss wording is applied on each read.
        return translateIngredients(ingredients);
    }

    /**
     * Replaces ingredient names with their Swiss variants when the user is from Switzerland.
     */
    private String translateIngredients(String ingredients) {
        if (Tools.userFromSwitzerland()
                && ingredients != null) {
            // These are plain substring replacements, so they also hit longer words:
            // "Paprikapulver" becomes "Peperonipulver".
            return ingredients.replace("Paprika", "Peperoni").replace("Hähnchen", "Poulet")
                    .replace("Sahne", "Rahm").replace("Feldsalat", "Nüsslisalat")
                    .replace("Zuccini", "Zucchetti").replace("Weisskohl", "Weisskabis")
                    .replace("Schnitzel", "Plätzli");
        }
        return ingredients;
    }

    /**
     * Get the Formatted Ingredient list without scaling the quantities
     * @return Formatted String containing the ingredient list
     */
    public String getIngredientsFormatted() {
        return getIngredientsFormatted(0);
    }

    /**
     * servings of 0 means no scaling. The base count comes from num_servings when that is
     * non-empty, otherwise from num_persons. If the chosen value is not an integer, the base stays
     * 0 and the list is left unscaled. ingredients must be non-null, because it is trimmed
     * straight away.
     */
    public String getIngredientsFormatted(int servings) {
        int base_num_servings = 0;
        try {
            if(!TextUtils.isEmpty(num_servings)) {
                base_num_servings = Integer.parseInt(num_servings);
            } else {
                base_num_servings = Integer.parseInt(num_persons);
            }
        } catch (NumberFormatException nfe) {
            // the stored value is not a number
        }


        // With no known base, no target, or a target equal to the base, each line only gets a " -
        // " bullet. Empty lines are dropped and the remaining lines are joined with single
        // newlines.
        if(base_num_servings == 0 || servings == 0 || servings == base_num_servings) {
            StringBuilder ingredientsTextBuilder = new StringBuilder();
            String[] ingredientsList = ingredients.trim().split("\n");
            int nonEmptyCnt = 0;
            for (String ingredient : ingredientsList) {
                if (!TextUtils.isEmpty(ingredient) && !ingredient.equals("\n")) {
                    if (nonEmptyCnt != 0) {
                        ingredientsTextBuilder.append("\n");
                    }
                    ingredientsTextBuilder.append(" - " + ingredient);
                    nonEmptyCnt++;
                }
            }
            return ingredientsTextBuilder.toString();
        }

        StringBuilder ingredientsTextBuilder = new StringBuilder();
        String[] ingredientsList = ingredients.trim().split("\n");
        int nonEmptyCnt = 0;
        for (String ingredient : ingredientsList) {
            if (!TextUtils.isEmpty(ingredient) && !ingredient.equals("\n")) {
                if (nonEmptyCnt != 0) {
                    ingredientsTextBuilder.append("\n");
                }
                try {
                    // The pattern matches a leading mixed number such as "1 1/2", a fraction such
                    // as "1/2", or an integer such as "200".
                    Matcher m = Pattern.compile("^((:?-?\\d+ )?-?\\d+/-?\\d+|\\d+)").matcher(ingredient.trim());
                    String quantityVar = null;
                    // When a line has no leading number, quantityVar stays null and
                    // fractionToFloat throws on it. The catch below then prints the line unscaled.
                    if (m.find()) {
                        quantityVar = m.group(0);
                    }

                    // The unit is the first word after the quantity, lowercased: "200 g Mehl"
                    // gives "g".
                    String unit = ingredient.trim()
                            .replace(quantityVar + " ", "")
                            .split(" ")[0].trim().toLowerCase();

                    // Example: with a base of 4 and a target of 6, "1/2 Zwiebel" gives 0.5 * 6 / 4
                    // = 0.75. That is not whole and the unit is not g or ml, so toFraction prints
                    // "3/4".
                    float quantity = (fractionToFloat(quantityVar) * servings) / base_num_servings;
                    String scaledQuantity;
                    // A whole result is printed without decimals, so 3.0 becomes "3".
                    if (quantity == Math.floor(quantity) && !Double.isInfinite(quantity)) {
                        scaledQuantity = "" + (int) quantity;
                    } else {
                        // Gram and millilitre amounts are truncated to an integer instead of shown
                        // as fractions: "150 g" at 3 of 4 servings is 112.5, printed as "112".
                        if ("g".equals(unit) || "ml".equals(unit)) {
                            scaledQuantity = "" + (int) quantity;
                        } else {
                            scaledQuantity = toFraction(quantity, 1000).trim();
                        }
                    }

                    // Only the first occurrence of the quantity text is replaced, and it is quoted
                    // so that characters such as "/" match literally.
                    ingredientsTextBuilder.append(" - " + ingredient.replaceFirst(Pattern.quote(quantityVar), scaledQuantity));
                } catch (Exception e) {
                    ingredientsTextBuilder.append(" - " + ingredient);
                }
                nonEmptyCnt++;
            }
        }
        return ingredientsTextBuilder.toString();
    }

    /**
     * Converts a string of characters that represents a fraction to a floating point format.
     *
     * @param fraction the string containing the fraction to convert
     * @return a float representation of the fraction
     */
    private static float fractionToFloat(String fraction)
    {
        // Example: "1 1/2" splits into a whole part of 1 and a fraction "1/2" worth 0.5, giving
        // 1.5; "3" parses directly to 3.
        float f = 0.0F;
        float i = 0.0F;
        if (fraction.contains("/") && fraction.contains(" ")) {
            String[] parts = fraction.split(" ");
            i = Float.parseFloat(parts[0]);
            fraction = parts[1];
        }

        if (fraction.contains("/")) {
            String[] parts = fraction.split("/");
            f = Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
        } else {
            f = Float.parseFloat(fraction);
        }

        return i + f;
    }

    /**
     * Returns a fraction string approximation of the double given.
     *
     * @param d the double to convert to a String
     * @param den the max value for the denominator in the fraction.
     * @return a String containing a fraction approximation of the double given
     */
    private static String toFraction(double d, int den)
    {
        // The sign is written first and the whole part is written only when non-zero. Only the
        // remainder below one is approximated.
        double g = d;

        StringBuilder fract = new StringBuilder();
        if (g < 0.0D)
        {
            fract.append('-');
            g = -g;
        }
        long whole = (long)g;
        if (whole != 0L) {
            fract.append(whole);
        }
        g -= whole;
        double err = Math.abs(g);
        // Tries each denominator from 2 to den, with the nearest numerator for each. The strict
        // "<" keeps the smallest denominator on ties, so for 0.75 the search settles on 4 and
        // prints "3/4".
        int num = 1;
        for (int n = 2; n <= den; n++)
        {
            double fitErr = Math.abs(g - (double) Math.round(n * g) / n);
            if (fitErr < err)
            {
                err = fitErr;
                num = n;
            }
        }
        // num stays 1 when no denominator beats the plain remainder, for example a remainder of 0,
        // and then no fraction is appended.
        if (num > 1) {
            fract.append(" ").append(Math.round(num * g)).append('/').append(num);
        }
        return fract.toString();
    }

    public String getInstructions() {
        return instructions;
    }

    /**
     * Get the instructions (steps) as HTML formatted spanned object.
     */
    public Spanned getInstructionsHTMLFormatted() {
        // Non-empty lines are numbered from 1 in bold and separated by a blank line. Each
        // instruction is inserted as HTML text, so any tags it contains are rendered.
        StringBuilder instructionsTextBuilder = new StringBuilder();
        String[] instructionList = instructions.trim().split("\n");
        int nonEmptyCnt = 0;
        for (String instruction : instructionList) {
            if (!TextUtils.isEmpty(instruction) && !instruction.equals("\n")) {
                if (nonEmptyCnt != 0) {
                    instructionsTextBuilder.append("<br><br>");
                }
                instructionsTextBuilder.append("<b>" + (nonEmptyCnt + 1) + "</b>. " + instruction);
                nonEmptyCnt++;
            }
        }
        return Html.fromHtml(instructionsTextBuilder.toString());
    }

    public String getNumPersons() {
        return num_persons;
    }

    public String getNumServings() {
        return num_servings;
    }

    public void setNumPersons(String numPersons) {
        num_persons = numPersons;
    }


    public String getPrepTime() {
        return prep_time;
    }

    public void setPrepTime(String prepTime) {
        prep_time = prepTime;
    }


    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getPromoText() {
        return promo_text;
    }

    public void setPromoText(String promoText) {
        promo_text = promoText;
    }

    public String getShareUrl() {
        return share_url;
    }

    public void setShareUrl(String shareUrl) {
        share_url = shareUrl;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setImageCredits(String credits) {
        image_credits = credits;
    }

    public String getRecipeId() {
        return recipe_id;
    }

    public void setRecipeId(String recipeId) {
        recipe_id = recipeId;
    }

    public String getOptionalVar() {
        return optionalVar;
    }

    public void setOptionalVar(String optionalVar) {
        this.optionalVar = optionalVar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Method to set whether the recipe can be bookmarked.
     * @param disableBookmark boolean to indicate whether the user can bookmark or not
     */
    public void setDisableBookmark(boolean disableBookmark) {
        this.disable_bookmark = disableBookmark;
    }

    /**
     * Method to get whether the recipe can be bookmarked
     * @return boolean to indicate whether the recipe can be bookmarked or not
     */
    public boolean getDisableBookmark() {
        return disable_bookmark;
    }

    public String getShareContent(Context context, int numOfPersons) {
        // Only the name and the share link are used: the name, a blank line, then "Rezept-Link: "
        // and the URL.
        return getName() + "\n\n"
                + "Rezept-Link: " + getShareUrl();
    }

    public String getIngredientsLabelWithNumPersons(Context context, int numOfPersons) {
        // A count of 0 means use num_persons. If that is empty or not a number, the count stays 0
        // and the generic label is chosen.
        if (numOfPersons == 0) {
            try {
                numOfPersons = Integer.parseInt(getNumPersons());
            } catch (Exception e) {
                // value is empty or not a number
                numOfPersons = 0;
            }
        }
        String ingredientsLabel = "Zutaten:";
        try {
            // Picks the generic label for 0 and the singular label for 1; any other count is
            // formatted into the plural label, e.g. 4. If the lookup throws, the German default
            // above is kept.
            ingredientsLabel = (numOfPersons == 0)
                    ? context.getString(R.string.recipe_ingredients_label)
                    : (numOfPersons == 1)
                    ? context.getString(R.string.recipe_ingredients_label_1_person)
                    : context.getString(R.string.recipe_ingredients_label_x_persons,
                    numOfPersons);
        } catch (Exception e) {
        }
        return ingredientsLabel;
    }

    public String getIngredientsLabelWithNumServings(Context context, int numOfServings) {
        // Unlike the persons label, this falls back only to num_servings, never to num_persons.
        if (numOfServings == 0) {
            try {
                numOfServings = Integer.parseInt(getNumServings());
            } catch (Exception e) {
                // value is empty or not a number
                numOfServings = 0;
            }
        }
        String ingredientsLabel = "Zutaten:";
        try {
            ingredientsLabel = (numOfServings == 0)
                    ? context.getString(R.string.recipe_ingredients_label)
                    : (numOfServings == 1)
                    ? context.getString(R.string.recipe_ingredients_label_1_serving)
                    : context.getString(R.string.recipe_ingredients_label_x_servings, numOfServings);
        } catch (Exception e) {
        }
        return ingredientsLabel;
    }

    public String getInstructionsLabelWithTime(Context context) {
        // The preparation time is passed in brackets with a leading space, or as an empty string
        // when it is unset.
        return context.getString(R.string.recipe_instructions_label,
                (!TextUtils.isEmpty(getPrepTime()) ? " (" + getPrepTime() + ")" : ""));
    }

    /**
     * Uses the same keys the JSON constructor reads, including "imageUrl", and leaves out id.
     * org.json drops a key whose value is null, so a null ingredients, instructions, num_persons
     * or prep_time makes the JSON constructor throw when this output is read back. json is
     * replaced only when every put succeeds.
     */
    public void generateJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);

            jsonObject.put("imageUrl", imageUrl);

            jsonObject.put("promo_text", promo_text);

            jsonObject.put("share_url", share_url);

            jsonObject.put("tip", tip);

            jsonObject.put("image_credits", image_credits);

            jsonObject.put("recipe_id", recipe_id);

            jsonObject.put("ingredients", ingredients);

            jsonObject.put("instructions", instructions);

            jsonObject.put("bookmarked", bookmarked);

            jsonObject.put("disable_bookmark", disable_bookmark);

            jsonObject.put("num_persons", num_persons);

            jsonObject.put("num_servings", num_servings);

            jsonObject.put("prep_time", prep_time);

            jsonObject.put("type", type);


            jsonObject.put("optional_var", optionalVar);

            this.json = jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
