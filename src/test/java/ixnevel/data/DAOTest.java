/*
 * Checks DAO's bookmark store and Gson's parsing of Categories on Robolectric's application
 * context, where each test starts with no bookmarks. Recipes are built from JSON so every stored
 * field is filled, and the toasts DAO shows are read back through ShadowToast.
 */
package ixnevel.data;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {
    /**
     * Passed to DAO as the context for its storage and its toasts.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a recipe whose fields all come from the id and name, so stored values can be checked
     * field by field; Gson accepts the unquoted keys and single quotes.
     */
    private static Recipe recipe(String id, String name) {
        return new Gson().fromJson("{recipe_id:'" + id + "',name:'" + name + "',image_url:'http://img/" + id
                + "',share_url:'http://s/" + id + "',image_credits:'Foto " + id + "',ingredients:'1 Ei',"
                + "instructions:'Kochen.',num_persons:'4',prep_time:'5 Min.'}", Recipe.class);
    }

    /**
     * Duplicates are detected by name, not by id: r9 is rejected because Spaghetti already exists,
     * without a second toast and without a second row.
     */
    @Test
    public void saveRecipeStoresOnceAndRejectsASecondRecipeWithTheSameName() {
        assertFalse(DAO.hasBookmarks(ctx));
        assertTrue(DAO.saveRecipe(ctx, recipe("r1", "Spaghetti")));
        assertEquals("Rezept gemerkt", ShadowToast.getTextOfLatestToast());
        assertTrue(DAO.hasBookmarks(ctx));

        // The toast count stays at 1, so the rejected save shows no toast.
        assertFalse(DAO.saveRecipe(ctx, recipe("r9", "Spaghetti")));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("r1"), DAO.getBookmarkedRecipeIds(ctx));
    }

    /**
     * Ids and recipes come back newest first, while the image credits come oldest first, with each
     * credit followed by a newline.
     */
    @Test
    public void bookmarksAreReadNewestFirstWithTheirStoredFields() {
        DAO.saveRecipe(ctx, recipe("r1", "Spaghetti"));
        DAO.saveRecipe(ctx, recipe("r2", "Lasagne"));
        assertEquals(Arrays.asList("r2", "r1"), DAO.getBookmarkedRecipeIds(ctx));
        assertEquals("Foto r1\nFoto r2\n", DAO.getImageCredits(ctx));

        List<Recipe> recipes = DAO.getBookmarkedRecipes(ctx);
        assertEquals(2, recipes.size());
        Recipe r = recipes.get(0);
        // Every saved field survives the round trip, and a recipe read from the store reports
        // itself as bookmarked.
        assertEquals("r2|Lasagne|http://img/r2|http://s/r2|Foto r2|1 Ei|Kochen.|4|5 Min.|true", String.join("|", r.getRecipeId(),
                r.getName(), r.getImageUrl(), r.getShareUrl(), r.getImageCredits(), r.getIngredients(), r.getInstructions(),
                r.getNumPersons(), r.getPrepTime(), "" + r.isBookmarked()));
        assertEquals("Spaghetti", recipes.get(1).getName());
    }

    /**
     * Deletion matches on the recipe id, so a different name still removes r1, and deleting the
     * last row leaves no bookmarks.
     */
    @Test
    public void deleteRecipeRemovesTheRowWithThatRecipeId() {
        DAO.saveRecipe(ctx, recipe("r1", "Spaghetti"));
        DAO.saveRecipe(ctx, recipe("r2", "Lasagne"));
        DAO.deleteRecipe(ctx, recipe("r1", "anderer Name"));
        assertEquals("Rezept nicht mehr gemerkt", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("r2"), DAO.getBookmarkedRecipeIds(ctx));
        DAO.deleteRecipe(ctx, recipe("r2", "Lasagne"));
        assertFalse(DAO.hasBookmarks(ctx));
    }

    private static Categories parse(String json) {
        return new Gson().fromJson(json, Categories.class);
    }

    /**
     * An empty object gives a minimum opened time of 0, one hour between interstitials, admob, an
     * empty category list and afterRate false. A zero hour count also becomes 1 and an unknown
     * provider becomes admob, while valid values such as 2, 5 and fb are kept.
     */
    @Test
    public void categoriesAdSettingsFallBackWhenMissingZeroOrUnknown() {
        Categories c = parse("{}");
        assertEquals("0 1 admob true false", c.getIntMinOpenedTime() + " " + c.getIntMaxEveryXHours() + " "
                + c.getIntProvider() + " " + c.getCategories().isEmpty() + " " + c.getIntAfterRate());
        c = parse("{int_max_every_x_hours:0,int_provider:'unity'}");
        assertEquals("1 admob", c.getIntMaxEveryXHours() + " " + c.getIntProvider());
        c = parse("{int_max_every_x_hours:5,int_min_opened_time:2,int_provider:'fb'}");
        assertEquals("2 5 fb", c.getIntMinOpenedTime() + " " + c.getIntMaxEveryXHours() + " " + c.getIntProvider());
    }

    /**
     * A category without a type counts as a dish type. dish_type, website and playstore_app are
     * known types, while video is unknown.
     */
    @Test
    public void categoryWithoutTypeIsADishTypeAndOnlyUnlistedTypesAreUnknown() {
        Categories c = parse("{categories:[{title:'Pasta'},{type:'dish_type'},{type:'website'},{type:'playstore_app'},{type:'video'}]}");
        assertTrue(c.getCategories().get(0).isDishType());
        for (int i = 0; i < 4; i++) {
            assertFalse(String.valueOf(i), c.getCategories().get(i).hasUnkownType());
        }
        assertFalse(c.getCategories().get(2).isDishType());
        assertTrue(c.getCategories().get(4).hasUnkownType());
    }
}
