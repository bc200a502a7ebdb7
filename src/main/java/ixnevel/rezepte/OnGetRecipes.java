/*
 * Interface whose implementer hands back the current list of recipes.
 */
package ixnevel.rezepte;

import java.util.List;

import ixnevel.data.Recipe;

public interface OnGetRecipes {
    List<Recipe> getRecipes();
}
