/*
 * Shows an alphabetically sorted list of recipe names and tells the hosting activity which one was
 * tapped. The static show method refuses to open the dialog and shows a wait toast while the given
 * recipe list is null or empty. onCreateDialog pulls the recipes from the activity through
 * OnGetRecipes, keeps only those whose isRecipeType() is true, and stores their sorted names in
 * mRecipeNames. The click listener uses that same list to turn a tapped position back into a name
 * for OnSelectRecipe.
 */
package ixnevel.rezepte.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import hamburger.recipes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ixnevel.data.Recipe;
import ixnevel.rezepte.OnGetRecipes;
import ixnevel.rezepte.OnSelectRecipe;
import ixnevel.rezepte.utils.Tools;

public class FastAccessRecipesDialog extends DialogFragment 
{
	private static final String DATA_KEY = "RecipeDataKey";
	/**
	 * Backs the adapter and is read by the click listener, so a tapped position indexes directly
	 * into this list.
	 */
	List<String>  mRecipeNames;
	
	public static void showFastAccessRecipesDialog(AppCompatActivity parent, List<Recipe> recipes) 
	{
		try
		{
			// Only the recipes passed in are checked here; the dialog itself reads the list again
			// from the activity when it builds its content.
			if (recipes == null || recipes.size() == 0)
			{
				Toast.makeText(parent, R.string.message_plz_wait_till_recipes_loaded, Toast.LENGTH_SHORT).show();
			}
			else
			{
				FastAccessRecipesDialog fastAccessRecipesDialog = new FastAccessRecipesDialog();
				fastAccessRecipesDialog.setArguments(new Bundle());
				Tools.showDialog(parent, fastAccessRecipesDialog);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setRetainInstance(true);
	}
	
	@Override
	public void onDestroyView() 
	{
		if (getDialog() != null && getRetainInstance()) 
			getDialog().setDismissMessage(null);
		
		super.onDestroyView();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    // Get recipe names
	    try
	    {
	    	// A ClassCastException from an activity lacking OnGetRecipes ends up in the empty
	    	// catch below, leaving mRecipeNames as it was.
	    	OnGetRecipes ogr = (OnGetRecipes) getActivity();
	    	List<Recipe> recipes = ogr.getRecipes();
	    	
	    	if (recipes == null || recipes.size() == 0)
	    	{
    			Toast.makeText(getActivity(), R.string.message_plz_wait_till_recipes_loaded, Toast.LENGTH_SHORT).show();
    			// dismiss() does not return from this method, so building continues after the
    			// toast.
    			dismiss();
	    	}
	    	
	    	mRecipeNames = new ArrayList<String>();
			
	    	for (Recipe recipe : recipes)
			{
	    		// Entries that are not of recipe type are left out, so the list can be shorter
	    		// than the recipe count.
	    		if (recipe.isRecipeType())
	    		{
	    			mRecipeNames.add(recipe.getName());
	    		}
			}
			
			// Sorting in place keeps adapter positions and list indices the same, which the click
			// listener depends on.
			Collections.sort(mRecipeNames, new NameComparator());
	    }
	    catch(Exception ex)
	    {
	    	
	    }
	    
	    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
	            getActivity(),
	            android.R.layout.simple_list_item_1,
	            mRecipeNames);

	    builder.setTitle(R.string.dialog_title_fastaccess)
	           .setCancelable(true)
               .setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
		    {
		    	@Override
		    	public void onClick(DialogInterface dialog, int which)
		    	{
		    		try
		    		{
		    			// Position 2 in the shown list is mRecipeNames.get(2), because the adapter
		    			// was built over this exact list.
		    			String selectedRecipeName = mRecipeNames.get(which);
		    			
		    			OnSelectRecipe osrs = (OnSelectRecipe) getActivity();
		    			osrs.selectRecipe(selectedRecipeName);
		    		}
		    		catch(Exception ex)
		    		{
		    			
		    		}
		    	}
		    })
	           .setNeutralButton(android.R.string.cancel, null);
	           
	    return builder.create();
	}
	
	/**
	 * Uses String.compareTo, so ordering is case-sensitive by UTF-16 code unit: "Zucchini" sorts
	 * before "apple".
	 */
	public class NameComparator implements Comparator<String> 
	{
		@Override
		public int compare(String left, String right) 
		{
			return left.compareTo(right);
		}
	}
}
