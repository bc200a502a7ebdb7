package ixnevel.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a recipes response: the list of recipes of a category, a search or the bookmarks.
 */
public class Recipes {

    @SerializedName("recipes")
    @Expose
    private List<Recipe> recipes = new ArrayList<Recipe>();

    public List<Recipe> getRecipes() {
        return recipes;
    }
}
