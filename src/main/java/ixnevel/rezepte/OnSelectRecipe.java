package ixnevel.rezepte;

/**
 * Callback invoked with the name of the recipe that was chosen.
 */
public interface OnSelectRecipe {
    void selectRecipe(String recipeName);
}
