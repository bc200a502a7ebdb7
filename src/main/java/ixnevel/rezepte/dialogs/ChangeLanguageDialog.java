/*
 * Offers a two-entry single-choice list of languages and hands the chosen one to the hosting
 * activity through its OnChangeLanguage interface. The static show method builds the fragment and
 * passes it to Tools.showDialog; onCreateDialog builds the list, and its click listener maps the
 * tapped position to a Tools.LANG value.
 */
package ixnevel.rezepte.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;

import hamburger.recipes.R;

import ixnevel.rezepte.OnChangeLanguage;
import ixnevel.rezepte.utils.Tools;

public class ChangeLanguageDialog extends DialogFragment 
{
	/**
	 * Gives the fragment an empty arguments Bundle; any exception while showing is only printed,
	 * so the caller gets no signal of failure.
	 */
	public static void showChangeLanguageDialog(AppCompatActivity parent) 
	{
		try
		{
			ChangeLanguageDialog changeLanguageDialog = new ChangeLanguageDialog();
			changeLanguageDialog.setArguments(new Bundle());
			Tools.showDialog(parent, changeLanguageDialog);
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
		// Retaining the instance keeps this fragment object alive across configuration changes
		// such as rotation.
		setRetainInstance(true);
	}
	
	@Override
	public void onDestroyView() 
	{
		// Clearing the dismiss message on a retained dialog keeps the dialog from being dismissed
		// when only its view is torn down during a configuration change.
		if (getDialog() != null && getRetainInstance()) 
			getDialog().setDismissMessage(null);
		
		super.onDestroyView();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
	            getActivity(),
	            android.R.layout.select_dialog_singlechoice);

	    // The order of these two adds fixes the positions the click switch relies on: position 0
	    // is German, position 1 is English.
	    arrayAdapter.add(getActivity().getString(R.string.dialog_lang_de));
	    arrayAdapter.add(getActivity().getString(R.string.dialog_lang_en));

	    builder.setTitle(R.string.dialog_lang_title)
	           .setCancelable(true)
               .setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
		    {
		    	@Override
		    	public void onClick(DialogInterface dialog, int which)
		    	{
		    		try
		    		{
		    			// Any position other than 0 or 1 falls back to German, as does the initial
		    			// value.
		    			Tools.LANG selectedLang = Tools.LANG.DE;
		    			
		    			switch(which)
		    			{
		    			case 0:		selectedLang = Tools.LANG.DE;
										break;
		    			case 1:		selectedLang = Tools.LANG.EN_GB;
		    							break;
		    			default:	selectedLang = Tools.LANG.DE;
		    			}
		    			
		    			
		    			// If the activity does not implement OnChangeLanguage, the cast throws and
		    			// the empty catch turns the tap into a no-op.
		    			OnChangeLanguage ocl = (OnChangeLanguage)getActivity();
		    			ocl.changeLanguage(selectedLang);
		    		}
		    		catch(Exception ex)
		    		{
		    			
		    		}
		    	}
		    })
	           .setNeutralButton(android.R.string.cancel, null);
	           
	    return builder.create();
	}
	
}
