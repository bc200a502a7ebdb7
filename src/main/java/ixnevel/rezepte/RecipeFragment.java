/*
 * Shows one recipe with its image, ingredients scaled to a chosen number of servings,
 * instructions, sharing and a bookmark toggle. loadAppArgument turns a JSON string under "recipe"
 * into a Recipe, first from the arguments and then from the saved state; onSaveInstanceState
 * writes the same JSON and the servings count back. onActivityCreated fills the views and wires
 * the buttons. The plus and minus buttons change customNumServings and call refreshIngredients,
 * and the bookmark button goes through toggleBookmark to bookmarkRecipe, which updates storage,
 * the recipe, the host activity and the star icon. Several calls cast the host to
 * RecipeListActivity.
 */
package ixnevel.rezepte;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hamburger.recipes.R;

import android.content.Intent;

import org.json.JSONObject;

import ixnevel.data.DAO;
import ixnevel.data.Recipe;

public class RecipeFragment extends Fragment {

    /**
     * Assigned in onActivityCreated, so refreshIngredients and refreshBookmarkBtn can only run
     * after that method has reached these lookups.
     */
    private ImageButton mBookmarkBtn;
    private TextView tvIngredientsLabel, tvIngredients;

    /**
     * Zero means "not set yet". It is filled from the recipe's own servings (or persons) in onActivityCreated
     * and never goes below 1 once the user changes it.
     */
    int customNumServings;

    /**
     * Stays null when neither the arguments nor the saved state held a readable recipe;
     * onActivityCreated then returns early and leaves the layout unfilled.
     */
    Recipe mRecipe;

    public Recipe getRecipe() {
        return mRecipe;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The bookmark flag is not taken from the JSON but asked from the host activity by recipe_id.
     * A null bundle does nothing. Any failure, such as a missing key, bad JSON or a host of
     * another type, is printed and leaves mRecipe unchanged.
     */
    private void loadAppArgument(Bundle savedInstanceState) {
        //get the argument
        if (savedInstanceState != null) {
            try {
                JSONObject jsonObject = new JSONObject(savedInstanceState.getString("recipe"));
                boolean isBookmarked = ((RecipeListActivity)getActivity()).isBookmarked(jsonObject.getString("recipe_id"));
                mRecipe = new Recipe(jsonObject, isBookmarked);

                // A stored 0 means the count was never set, so it is skipped and any value already
                // held stays.
                if(savedInstanceState.getInt("customNumServings") > 0){
                    customNumServings = savedInstanceState.getInt("customNumServings");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // With no recipe, the exception from mRecipe.json is swallowed and nothing is stored, so a
        // later restore falls back on the arguments alone.
        try {
            savedInstanceState.putString("recipe", mRecipe.json.toString());
            savedInstanceState.putInt("customNumServings", customNumServings);
        } catch (Exception e) {
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipe, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments load first and saved state second, so a restored recipe and servings count
        // replace those from the arguments.
        loadAppArgument(getArguments());

        if (savedInstanceState != null) {
            loadAppArgument(savedInstanceState);
        }

        if (mRecipe == null) {
            return;
        }

        try {
            // Runs only when no saved state supplied a count. Example: servings "" and persons "4"
            // give 4.
            if(customNumServings == 0){
                // Recipes with no servings value count persons; if that is no number either, the count stays 0.
                customNumServings = Integer.parseInt(TextUtils.isEmpty(mRecipe.getNumServings()) ? mRecipe.getNumPersons() : mRecipe.getNumServings());
            }

        } catch (Exception ex) {
        }

        final View view = getView();

        mBookmarkBtn = (ImageButton) view.findViewById(R.id.bookmarkImg);
        mBookmarkBtn.setVisibility(mRecipe.getDisableBookmark() ? View.GONE : View.VISIBLE);

        View shareImg = view.findViewById(R.id.shareImg);
        // INVISIBLE keeps the icon's space in the layout, whereas the bookmark button above uses
        // GONE and gives its space up.
        shareImg.setVisibility(TextUtils.isEmpty(mRecipe.getShareUrl()) ? View.INVISIBLE : View.VISIBLE);

        final ImageView img = (ImageView) view.findViewById(R.id.promoImg);
        Glide.with(getActivity())
                .load(mRecipe.getImageUrl())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        view.findViewById(R.id.loadingImageLyt).setVisibility(View.GONE);

                        view.findViewById(R.id.recipeCreditsTV).setVisibility(TextUtils.isEmpty(mRecipe.getImageCredits()) ? View.GONE : View.VISIBLE);
                        return false;
                    }
                })
                .into(img);

        RecipeListActivity recipeListActivity = ((RecipeListActivity)getActivity());

        ((TextView) view.findViewById(R.id.recipeNameTV)).setText(mRecipe.getName());

        TextView tvCredits = (TextView) view.findViewById(R.id.recipeCreditsTV);
        tvCredits.setVisibility(View.GONE);
        tvCredits.setText(mRecipe.getImageCredits());

        tvIngredientsLabel =((TextView) view.findViewById(R.id.ingredientsLabelTV));
        tvIngredients = ((TextView) view.findViewById(R.id.ingredientsTV));

        // Needs the two ingredient views assigned just above and customNumServings already
        // initialised.
        refreshIngredients();

        ((TextView) view.findViewById(R.id.instructionsLabelTV)).setText(mRecipe.getInstructionsLabelWithTime(getActivity()));

        ((TextView) view.findViewById(R.id.instructionsTV)).setText(mRecipe.getInstructionsHTMLFormatted());

        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is built with the current customNumServings, so shared
                // quantities match what is on screen.
                sendIntent.putExtra(Intent.EXTRA_TEXT, mRecipe.getShareContent(getActivity(), customNumServings));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, mRecipe.getName() + " - Rezept");

                startActivity(Intent.createChooser(sendIntent, "Rezept teilen"));

                try {
                    MainApplication.getInstance().onShare(mRecipe.getShareUrl(), ((RecipeListActivity)getActivity()).awsAnalytics, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.incNumServingsImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit; each tap adds one and rescales the ingredients.
                customNumServings++;
                refreshIngredients();
            }
        });
        view.findViewById(R.id.decNumServingsImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is clamped at 1. Example: 1 becomes 0, which max lifts back to 1; a
                // count left at 0 by a failed parse becomes -1 and then 1.
                customNumServings--;
                customNumServings = Math.max(1, customNumServings);
                refreshIngredients();
            }
        });

        mBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark();
            }
        });
        // Sets the star icon to match the bookmark state loaded with the recipe.
        refreshBookmarkBtn();
    }

    /**
     * Uses the persons label when the recipe has no servings value, the same fallback used to
     * initialise customNumServings. Ingredient amounts are formatted for the current count.
     */
    final void refreshIngredients(){
        if(TextUtils.isEmpty(mRecipe.getNumServings()))
            tvIngredientsLabel.setText(mRecipe.getIngredientsLabelWithNumPersons(getActivity(), customNumServings));
        else
            tvIngredientsLabel.setText(mRecipe.getIngredientsLabelWithNumServings(getActivity(), customNumServings));
        tvIngredients.setText(mRecipe.getIngredientsFormatted(customNumServings));
    }

    /**
     * Filled star when bookmarked, grey star otherwise; without a recipe the icon is left as it
     * is.
     */
    private void refreshBookmarkBtn(){
        if(mRecipe != null) {
            if (mRecipe.isBookmarked())
                mBookmarkBtn.setImageResource(R.drawable.ic_action_star_10);
            else
                mBookmarkBtn.setImageResource(R.drawable.ic_action_star_10_grey);
        }
    }

    public void toggleBookmark(){
        if(mRecipe != null)
            bookmarkRecipe(!mRecipe.isBookmarked());
    }
    /**
     * Storage is changed first, then the recipe's flag and the host's record by id, so a later
     * loadAppArgument sees the same state through isBookmarked. The analytics call casts the host
     * without the instanceof check, and a failure there is only printed. The icon refresh comes
     * last.
     */
    public void bookmarkRecipe(boolean bookmarked){
        if(mRecipe != null) {
            if (bookmarked)
                DAO.saveRecipe(getActivity(), mRecipe);
            else
                DAO.deleteRecipe(getActivity(), mRecipe);

            mRecipe.setBookmarked(bookmarked);
            if(getActivity() instanceof RecipeListActivity){
                ((RecipeListActivity) getActivity()).setIsBookmarked(mRecipe.getRecipeId(), bookmarked);
            }
            String id = (mRecipe != null) ? mRecipe.getRecipeId() + "" : "";

            try{
                if(bookmarked)
                    MainApplication.getInstance().onBookmark(mRecipe.getName(), id, ((RecipeListActivity)getActivity()).awsAnalytics, getContext());
                else
                    MainApplication.getInstance().onRemoveBookmark(mRecipe.getName(), id, ((RecipeListActivity)getActivity()).awsAnalytics, getContext());
            } catch(Exception e){
                e.printStackTrace();
            }

            refreshBookmarkBtn();
        }
    }
}
