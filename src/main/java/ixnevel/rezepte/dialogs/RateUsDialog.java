/*
 * Decides when to ask the user for a store rating and shows that prompt. Two counters live in the
 * default SharedPreferences: a legacy counter that drives the prompt and is capped just above
 * TIMES_BEFORE_RATE_US, and an open counter that keeps growing. isShowTime is meant to be called
 * once per launch; it bumps both counters and reports whether this is the call that should show
 * the dialog. The dialog's buttons report "rate", "later" or "cancel" to MainApplication's
 * analytics, and "later" resets the legacy counter so the countdown starts over.
 */
package ixnevel.rezepte.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import hamburger.recipes.R;

import ixnevel.rezepte.MainActivity;
import ixnevel.rezepte.MainApplication;
import ixnevel.rezepte.utils.Tools;

public class RateUsDialog extends DialogFragment 
{
	/**
	 * The legacy counter reaching this value marks the prompt call; a stored value above it means
	 * never prompt again.
	 */
	public static final int TIMES_BEFORE_RATE_US = 8;
	
	/**
	 * This key holds the prompt countdown, not a plain open count; PREF_OPENED_TIMES holds the
	 * ever-growing count.
	 */
	public static final String PREF_LEGACY_OPENED_TIMES = "rdt.PREF_OPENED_TIMES";
	public static final String PREF_OPENED_TIMES = "app.PREF_OPENED_TIMES";
	
	/**
	 * True once the legacy counter is 9 or more, the value setAlreadyRated writes and isShowTime
	 * stops at.
	 */
	public static boolean alreadyRated(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int openedTimes = preferences.getInt(PREF_LEGACY_OPENED_TIMES, 0);
		
		// Above limit so we wont show it again
		return openedTimes > TIMES_BEFORE_RATE_US;
	}
		
	/**
	 * Writing 9 puts the counter past the limit, so isShowTime will neither increment it nor
	 * return true again.
	 */
	public static void setAlreadyRated(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putInt(PREF_LEGACY_OPENED_TIMES, TIMES_BEFORE_RATE_US + 1).commit();
	}
	
	/**
	 * Starting from 0, calls one to eight read 0 to 7 and return false; the ninth reads 8, returns
	 * true and stores 9; later calls read 9 and return false.
	 */
	public static boolean isShowTime(AppCompatActivity parent)
	{
		boolean ret = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(parent);
		int legacyOpenedTimes = preferences.getInt(PREF_LEGACY_OPENED_TIMES, 0);
		int openedTimes = preferences.getInt(PREF_OPENED_TIMES, 0);
		
		// Seeds the open count from the legacy counter the first time it is read, so earlier
		// launches counted only by the legacy key are not lost.
		if (openedTimes == 0 && legacyOpenedTimes > 0)
			openedTimes = legacyOpenedTimes;
		
		if (legacyOpenedTimes == TIMES_BEFORE_RATE_US)
			ret = true;
		
		// The increment stops at 9 so the counter cannot climb back to 8 and trigger the prompt
		// twice.
		if (legacyOpenedTimes <= TIMES_BEFORE_RATE_US)
		{
			legacyOpenedTimes++;
			preferences.edit().putInt(PREF_LEGACY_OPENED_TIMES, legacyOpenedTimes).commit();
		}

		// ! Needs to be increased always!
		openedTimes++;
		preferences.edit().putInt(PREF_OPENED_TIMES, openedTimes).commit();
		
		return ret;
	}
	
	/**
	 * Taking the maximum covers both keys: after the open count is seeded it is normally the
	 * larger, while the legacy value is the only data before that.
	 */
	public static int getHowOftenOpened(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int legacyOpenedTimes = preferences.getInt(PREF_LEGACY_OPENED_TIMES, 0);
		int allOpenedTimes = preferences.getInt(PREF_OPENED_TIMES, 0);
		
		return Math.max(legacyOpenedTimes, allOpenedTimes);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// Analytics tracking
		try
		{
			// Assumes the host is MainActivity for its awsAnalytics field; any failure only skips
			// the "show" event.
			MainApplication.getInstance().onRateUsDialog("show", ((MainActivity)getActivity()).awsAnalytics, getContext());
		}
		catch (Exception ex)
		{
			
		}
		
		// Captured here so the "later" listener can reset the countdown after this method has
		// returned.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_rate_title)
				.setMessage(R.string.dialog_rate_message)
				.setPositiveButton(R.string.dialog_rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try
						{
							// If opening the store throws, the thank-you toast is skipped too, but
							// the "rate" analytics event below still runs.
							Tools.openMarket(getActivity());
							Toast.makeText(getActivity(), R.string.dialog_rate_thank_you, Toast.LENGTH_SHORT).show(); 
						}
						catch (Exception e)
						{
							
						}
						
						// Analytics tracking
						try
						{
							MainApplication.getInstance().onRateUsDialog("rate", ((MainActivity)getActivity()).awsAnalytics, getContext());
						}
						catch (Exception ex)
						{
							
						}
					}
				})
				.setNeutralButton(R.string.dialog_rate_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resetting to 0 means nine more isShowTime calls before the prompt
						// appears again.
						preferences.edit().putInt(PREF_LEGACY_OPENED_TIMES, 0).commit();
						
						// Analytics tracking
						try
						{
							MainApplication.getInstance().onRateUsDialog("later", ((MainActivity)getActivity()).awsAnalytics, getContext());
						}
						catch (Exception ex)
						{
							
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Analytics tracking
						MainApplication.getInstance().onRateUsDialog("cancel", ((MainActivity)getActivity()).awsAnalytics, getContext());
						
						// Sends the "cancel" event and closes the dialog; the counters are left
						// unchanged.
						dismiss();
					};
				})
				.create();
	}
}
