/*
 * Checks how Recipe scales and formats ingredients, builds the ingredient and preparation labels,
 * classifies types, survives a JSON round trip and swaps words for the Swiss locale. Recipes are
 * built from JSON with Gson, and only the person count, serving count and ingredient text change
 * between tests.
 */
package ixnevel.data;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The doubled backslashes leave a JSON escape that Gson turns into a real newline, so the
     * ingredient and instruction texts contain line breaks.
     */
    private static Recipe recipe(String persons, String servings, String ingredients) {
        return new Gson().fromJson("{recipe_id:'r2',name:'Lasagne',image_url:'http://img/r2.png',share_url:'http://s/r2',promo_text:'Neu',"
                + "image_credits:'Foto',type:'recipe_type',optional_var:'x',disable_bookmark:true,prep_time:'90 Min.',"
                + "instructions:'Kochen.\\n\\nBacken.',num_persons:'" + persons + "',num_servings:'" + servings
                + "',ingredients:'" + ingredients + "'}", Recipe.class);
    }

    /**
     * A blank line and a line without a quantity are included to check how formatting treats them.
     */
    private static final String LASAGNE = "250 g Lasagneplatten\\n1 1/2 Zwiebeln\\n3/4 l Milch\\n2 EL Öl\\n\\n200 ml Sahne\\nSalz";

    /**
     * The base is 6 servings, so the factor for 4 is 2/3: 250 g becomes 166.67 and is cut to 166,
     * 1 1/2 becomes 1, 3/4 becomes 1/2, 2 becomes 1 1/3 and 200 ml becomes 133. For 7 the factor
     * is 7/6: 291, 1 3/4, 7/8, 2 1/3 and 233. Each line gets a " - " prefix, the blank line is
     * dropped and Salz is unchanged.
     */
    @Test
    public void scalingConvertsWholeFractionAndMixedQuantitiesAndCutsGramsAndMillilitres() {
        Recipe r = recipe("", "6", LASAGNE);
        assertEquals(" - 166 g Lasagneplatten\n - 1 Zwiebeln\n - 1/2 l Milch\n - 1 1/3 EL Öl\n - 133 ml Sahne\n - Salz",
                r.getIngredientsFormatted(4));
        assertEquals(" - 291 g Lasagneplatten\n - 1 3/4 Zwiebeln\n - 7/8 l Milch\n - 2 1/3 EL Öl\n - 233 ml Sahne\n - Salz",
                r.getIngredientsFormatted(7));
    }

    /**
     * A target of 0, a target equal to the base, or a base that is not a number leaves every
     * quantity as written, although the lines are still prefixed.
     */
    @Test
    public void noScalingForZeroOrBaseServingsOrMissingBase() {
        String unchanged = " - 250 g Lasagneplatten\n - 1 1/2 Zwiebeln\n - 3/4 l Milch\n - 2 EL Öl\n - 200 ml Sahne\n - Salz";
        assertEquals(unchanged, recipe("", "6", LASAGNE).getIngredientsFormatted(0));
        assertEquals(unchanged, recipe("", "6", LASAGNE).getIngredientsFormatted(6));
        assertEquals(unchanged, recipe("viele", "", LASAGNE).getIngredientsFormatted(3));
    }

    /**
     * With 4 persons and a target of 2, quantities are halved. With 2 persons and 4 servings they
     * are halved too, which shows that the servings are the base when both are set.
     */
    @Test
    public void scalingBaseIsServingsElsePersons() {
        assertEquals(" - 1/4 Becher Sahne\n - 1 Eier", recipe("4", "", "1/2 Becher Sahne\\n2 Eier").getIngredientsFormatted(2));
        assertEquals(" - 1/4 Becher Sahne\n - 1 Eier", recipe("2", "4", "1/2 Becher Sahne\\n2 Eier").getIngredientsFormatted(2));
    }

    /**
     * With 4 persons and a target of 8, only the leading 1 doubles; the numbers in brackets and a
     * line that starts with a word stay as they are.
     */
    @Test
    public void scalingChangesOnlyTheLeadingQuantity() {
        assertEquals(" - 2 Becher Schmand (150 g)\n - Springform (26 cm)",
                recipe("4", "", "1 Becher Schmand (150 g)\\nSpringform (26 cm)").getIngredientsFormatted(8));
    }

    /**
     * 0 means the recipe's own count, 1 takes the singular and a count that is not a number gives
     * the plain label. A recipe with no servings also gets the plain label from the servings
     * method.
     */
    @Test
    public void ingredientsLabelNamesPersonsOrServings() {
        Recipe persons = recipe("4", "", LASAGNE), servings = recipe("", "6", LASAGNE);
        assertEquals("Zutaten für 4 Personen:|Zutaten für 1 Person:|Zutaten für 3 Personen:|Zutaten:", String.join("|",
                persons.getIngredientsLabelWithNumPersons(ctx, 0), persons.getIngredientsLabelWithNumPersons(ctx, 1),
                persons.getIngredientsLabelWithNumPersons(ctx, 3), recipe("viele", "", LASAGNE).getIngredientsLabelWithNumPersons(ctx, 0)));
        assertEquals("Zutaten für 6 Portionen:|Zutaten für 1 Portion:|Zutaten für 2 Portionen:|Zutaten:", String.join("|",
                servings.getIngredientsLabelWithNumServings(ctx, 0), servings.getIngredientsLabelWithNumServings(ctx, 1),
                servings.getIngredientsLabelWithNumServings(ctx, 2), persons.getIngredientsLabelWithNumServings(ctx, 0)));
    }

    /**
     * The preparation time appears in brackets only when it is not empty and not null; instruction
     * paragraphs separated by a blank line are numbered 1., 2. and so on.
     */
    @Test
    public void instructionsLabelShowsPrepTimeOnlyWhenSetAndStepsAreNumbered() {
        Recipe r = recipe("4", "", LASAGNE);
        assertEquals("Zubereitung (90 Min.):", r.getInstructionsLabelWithTime(ctx));
        assertEquals("1. Kochen.\n\n2. Backen.", r.getInstructionsHTMLFormatted().toString());
        r.setPrepTime("");
        assertEquals("Zubereitung:", r.getInstructionsLabelWithTime(ctx));
        r.setPrepTime(null);
        assertEquals("Zubereitung:", r.getInstructionsLabelWithTime(ctx));
    }

    /**
     * A recipe with no type counts as a recipe, and four types are known. Only recipe_type is a
     * recipe, and video is unknown.
     */
    @Test
    public void missingTypeIsRecipeAndOnlyUnlistedTypesAreUnknown() {
        Recipe r = new Recipe();
        assertTrue(r.isRecipeType());
        assertFalse(r.hasUnkownType());
        for (String known : new String[]{"recipe_type", "playstore_app", "website", "native"}) {
            r.setType(known);
            assertFalse(known, r.hasUnkownType());
            assertEquals(known, "recipe_type".equals(known), r.isRecipeType());
        }
        r.setType("video");
        assertTrue(r.hasUnkownType());
    }

    /**
     * The rebuilt recipe keeps the fields shown on the recipe screen, reads as bookmarked and
     * keeps the bookmark-disable flag, and its ingredients scale the same way.
     */
    @Test
    public void jsonRoundTripKeepsWhatTheRecipeScreenShows() throws Exception {
        Recipe r = recipe("", "6", LASAGNE);
        r.setType(null); // an untyped recipe stays a recipe
        Recipe back = new Recipe(new JSONObject(r.toJsonString()), true);
        assertEquals("r2|Lasagne|http://img/r2.png|http://s/r2|Neu|Foto|x|6|90 Min.", String.join("|", back.getRecipeId(),
                back.getName(), back.getImageUrl(), back.getShareUrl(), back.getPromoText(), back.getImageCredits(),
                back.getOptionalVar(), back.getNumServings(), back.getPrepTime()));
        assertTrue(back.getDisableBookmark() && back.isBookmarked() && back.isRecipeType());
        assertEquals(r.getIngredientsFormatted(4), back.getIngredientsFormatted(4));
        assertEquals(r.getInstructions(), back.getInstructions());
    }

    /**
     * Only the de-CH locale swaps the four words; de-DE leaves the text unchanged. The previous
     * default locale is restored in finally so later tests are not affected.
     */
    @Test
    public void swissNamesOnlyForSwissLocale() {
        Locale saved = Locale.getDefault();
        Recipe r = recipe("4", "", "200 ml Sahne\\n1 Paprika\\n2 Schnitzel\\nFeldsalat");
        try {
            Locale.setDefault(new Locale("de", "CH"));
            assertEquals("200 ml Rahm\n1 Peperoni\n2 Plätzli\nNüsslisalat", r.getIngredients());
            Locale.setDefault(Locale.GERMANY);
            assertEquals("200 ml Sahne\n1 Paprika\n2 Schnitzel\nFeldsalat", r.getIngredients());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
