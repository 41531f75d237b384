/*
 * A base activity that fixes portrait orientation, applies the app language and offers typed
 * shortcuts for reading the starting intent's extras. onCreate reads the "languages" default
 * preference, where the placeholder "ln" means none was chosen. In that case the first two letters
 * of the device language pick one of the supported codes, falling back to English. The chosen
 * locale becomes the JVM default and is pushed into the application resources before the
 * ViewFinder is created.
 */
package com.miretor.callrecorder.ui;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.miretor.callrecorder.core.service.UdidProvider;
import com.github.kevinsawicki.wishlist.ViewFinder;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;

import java.io.Serializable;
import java.util.Locale;

public class BaseActivity extends RoboSherlockFragmentActivity {

	protected ViewFinder finder;
	SharedPreferences language;

	@Inject
	protected UdidProvider udidProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
		String lang = language.getString("languages","ln");
		String defLang = Locale.getDefault().getLanguage();
		// Trims longer codes to two letters, e.g. "uzb" becomes "uz", so the comparisons below can
		// match.
		if(defLang.length() > 2){
			defLang = defLang.substring(0, 2);
		}
		// "ln" means no language chosen yet: follow the device language if supported
		if(lang.equals("ln")){
			if(defLang.equals("en")){
				lang = "en";
			}else if(defLang.equals("ru")){
				lang = "ru";
			}else if(defLang.equals("ar")){
				lang = "ar";
			}else if(defLang.equals("fr")){
				lang = "fr";
			}
			else if(defLang.equals("uz")){
				lang = "uz";
			}
			else if(defLang.equals("iw")){
				lang = "iv";
			}
			else if(defLang.equals("sv")){
				lang = "sv";
			}
			else if(defLang.equals("de")){
				lang = "de";
			}
			else if(defLang.equals("pt")){
				lang = "pt";
			}
			else if(defLang.equals("es")){
				lang = "es";
			}else{
				lang = "en";
			}
		}
		
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		// The new Configuration is applied to the application context's resources, so string
		// lookups through that context use the chosen language.
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		finder = new ViewFinder(this);
	}

	@SuppressWarnings("unchecked")
	protected <V extends Serializable> V getSerializableExtra(String name) {
		return (V) getIntent().getSerializableExtra(name);
	}

	protected int getIntExtra(String name) {
		// Returns -1 when the extra is absent.
		return getIntent().getIntExtra(name, -1);
	}
	
	protected String getStringExtra(String name) {
		return getIntent().getStringExtra(name);
	}
	
	protected String[] getStringArrayExtra(String name) {
		return getIntent().getStringArrayExtra(name);
	}
	
}
