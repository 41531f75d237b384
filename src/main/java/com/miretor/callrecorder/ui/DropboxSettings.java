/*
 * A preference screen for linking the app to Dropbox, unlinking it and starting a sync, with a
 * banner ad beneath. onCreate builds the Dropbox session, wires the login and sync preferences,
 * and sets their state from whether the account is linked. mLoggedIn then decides whether a login
 * click starts authentication or asks to log out. Authentication completes outside this activity
 * and comes back through onResume, which finishes it and stores the token pair. The ad view is
 * looked up in onCreate and then paused, resumed and destroyed with the activity.
 */
package com.miretor.callrecorder.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.TokenPair;
import com.miretor.callrecorder.CallRecorderApplication;
import com.miretor.callrecorder.R;
import com.miretor.callrecorder.sync.Dropbox;
import com.miretor.callrecorder.util.ServiceUtils;
import com.miretor.callrecorder.util.ToastUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DropboxSettings extends SherlockPreferenceActivity {

	private DropboxAPI<AndroidAuthSession> mApi;
	private Dropbox dropbox;
	private boolean mLoggedIn;

	private Preference prefLogin, prefSynced;
	private AdView adView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		dropbox = new Dropbox(this);				
		mApi = dropbox.getAPI();							
		// The layout is set before the preferences are added, so the list and adView lookups below
		// find their views in it.
		setContentView(R.layout.ads_layout);
		addPreferencesFromResource(R.xml.dropbox_settings);		
		prefLogin = findPreference("dropbox_login");
		prefSynced = findPreference("dropbox_sync");
		prefLogin.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// When linked, a click asks to confirm logout; otherwise it starts Dropbox
				// authentication, whose result is picked up in onResume.
				if (mLoggedIn) {
					logOut();
				} else {
					mApi.getSession().startAuthentication(DropboxSettings.this);
				}
				return true;
			}
		});
		prefSynced.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				setSyncedData();
				return true;
			}
		});
		// The padding is applied only on API level 11 and later.
		if(Build.VERSION.SDK_INT > 10){	
		    ((ListView)findViewById(android.R.id.list)).setPadding(20, 0, 10, 0); 	
		}			
		
		setLoggedIn(dropbox.isLinked());
		setActionBarValue();	
		setAdsViewValues();
	}
	private void setAdsViewValues() {			
		adView = (AdView)this.findViewById(R.id.adView);
	    // The ad stays hidden until onAdLoaded shows it, and is hidden again if a load fails.
	    adView.setVisibility(View.GONE);	    
	    adView.setAdListener(new AdListener() {
	    	
	    	@Override
	    	public void onAdFailedToLoad(int errorCode) {
	    		adView.setVisibility(View.GONE);	 	    		  
	    	}
	    	@Override
	    	public void onAdLoaded() {	   
	    		adView.setVisibility(View.VISIBLE); 	    		
	    	}		    	
	    });	    
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);	    
	}
	private void setSyncedData() {
		// The progress dialog is shown for a fixed one second and is dismissed by the handler
		// regardless of the sync's progress.
		final AlertDialog pDialog = LightProgressDialog.create(this, "Synchronizing data ...");
		pDialog.setCancelable(true);
		pDialog.show();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				pDialog.dismiss();
			}
		}, 1000);

		// When ServiceUtils finds no sync service, the application is asked to bind its services
		// through bingServices.
		if (ServiceUtils.getSyncService(this) == null) {
			CallRecorderApplication callApplication = ServiceUtils.getCallRecorderApplication(this);
			callApplication.bingServices();
		}
	}

	/**
	 * Logout
	 */
	private void logOut() {
		AlertDialog.Builder aleBuilder = new AlertDialog.Builder(this);
		aleBuilder.setTitle(getString(R.string.dropbox_logout));
		aleBuilder.setPositiveButton(getString(R.string.message_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unlinks the session and clears the stored keys before switching the
						// screen to logged out, which disables the sync preference again.
						mApi.getSession().unlink();
						dropbox.clearKeys();
						setLoggedIn(false);
					}
				})
				.setNegativeButton(getString(R.string.message_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setCancelable(false);
		AlertDialog dialog = aleBuilder.create();
		dialog.show();
	}
	
	private void setActionBarValue() {
		final ActionBar bar = getSupportActionBar();
		bar.setCustomView(R.layout.setting_actionbar);
		bar.setDisplayShowTitleEnabled(false);
		View view = bar.getCustomView();
		TextView textView = (TextView) view.findViewById(R.id.textView);
		textView.setText(R.string.dropbox_title_cloud); 
		bar.setIcon(getResources().getDrawable(R.drawable.rec_icon));
		bar.setDisplayShowCustomEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Logged in
	 * 
	 * @param loggedIn
	 */
	private void setLoggedIn(boolean loggedIn) {
		// Keeps mLoggedIn and both preferences consistent: logged in shows the logout summary and
		// enables sync, while logged out shows the login summary and disables it.
		mLoggedIn = loggedIn;
		if (loggedIn) {
			prefLogin.setSummary(R.string.login_dropbox_out);
			prefSynced.setEnabled(true);
		} else {
			prefLogin.setSummary(R.string.login_dropbox_in);
			prefSynced.setEnabled(false);

		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home returns to SettingsController; CLEAR_TOP removes activities above an existing
			// instance of it instead of stacking a new one.
			Intent intent = new Intent(getApplicationContext(),	SettingsController.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);			
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		AndroidAuthSession session = mApi.getSession();
		// The next part must be inserted in the onResume() method of the
		// activity from which session.startAuthentication() was called, so
		// that Dropbox authentication completes properly.
		if (session.authenticationSuccessful()) {
			try {
				// Mandatory call to complete the auth
				session.finishAuthentication();
				// Store it locally in our app for later use
				TokenPair tokens = session.getAccessTokenPair();
				dropbox.storeKeys(tokens.key, tokens.secret);
				setLoggedIn(true);
			} catch (IllegalStateException e) {
				// On failure a toast shows the reason and the screen stays in its logged-out
				// state.
				ToastUtils.show(this,"Couldn't authenticate with Dropbox:"+ e.getLocalizedMessage());
			}
		}
	}
	@Override
	protected void onDestroy() {
		// The ad view is released before the activity itself is torn down.
		adView.destroy();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}
		
}
