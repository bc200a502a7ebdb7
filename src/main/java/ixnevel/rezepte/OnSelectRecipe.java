package ixnevel.rezepte;

/**
 * Callback invoked with the id of the recipe that was chosen.
 */
public interface OnSelectRecipe {
    void selectRecipe(String recipeId);
}
