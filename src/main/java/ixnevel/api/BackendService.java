package ixnevel.api;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Url;

import ixnevel.data.Categories;
import ixnevel.data.Recipes;

/**
 * Endpoints for our Rest API
 */
public interface BackendService {

    // Get all categories
    @GET()
    Call<Categories> getCategories(@Url String url);

    // Get all recipes
    @GET()
    Call<Recipes> getRecipes(@Url String url);
}
