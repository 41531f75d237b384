/*
 * Main screen: a ViewPager of record pages under an action bar with a custom title and checkbox,
 * plus a left sliding menu holding call filters, a recording on/off toggle and a settings link.
 * onCreate lays out the content and menu, configures the menu, makes sure the recordings folder
 * and its .nomedia marker exist, sets up the pager and menu items, binds the sync services when
 * needed, and on newer SDKs loads banner and interstitial ads. A menu choice stores a filter that
 * is applied only after the menu finishes closing, by pushing it into the first page's list
 * fragment and refreshing it. Back either leaves selection mode or, pressed twice within three
 * seconds, exits.
 */
package com.miretor.callrecorder.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miretor.callrecorder.CallRecorderApplication;
import com.miretor.callrecorder.R;
import com.miretor.callrecorder.core.History;
import com.miretor.callrecorder.persistence.DataManager;
import com.miretor.callrecorder.util.Constants;
import com.miretor.callrecorder.util.PreferenceUtils;
import com.miretor.callrecorder.util.ServiceUtils;
import com.miretor.callrecorder.util.TimeUtils;
import com.github.kevinsawicki.wishlist.TypefaceUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.inject.Inject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.IOException;

import roboguice.inject.InjectView;

public class HomeActivity extends SlidingFragmentActivity {

	@InjectView(R.id.vp_pages) ViewPager pager;
	@Inject private DataManager dataManager;
	private SlidingMenu sm;
    ActionBar bar;
    TextView tvName;
    public CheckBox titleCheckBox;
    RelativeLayout rl_all_calls, rl_received_calls, rl_dialled_calls, rl_all_settings;
    /**
     * Call-direction filter handed to the list fragment: "1" for received, "0" for dialled, null
     * for all calls.
     */
    String filterCalls;
    HistoryListFragment historyListFragment;
    /**
     * True during the three-second window after the first back press.
     */
    boolean isExit = false;
    private Handler handler = new Handler();
    /**
     * Set by a menu item click so the closed listener applies the filter once and clears it;
     * closing the menu any other way does not refresh.
     */
    private boolean mItemClick = false;
    AdView adView;
    private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of the
        // superclass call and setContentView.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.carousel_view);
        setBehindContentView(R.layout.menu_layout);
		setActionBarParameters();
        PreferenceUtils.setCheckBoxVisible(true);
        setSwitchButton();
        // configure the SlidingMenu
        Display display = ServiceUtils.getDisplay(this);
        sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow_menu);
        // The behind offset is the part of the content left visible when the menu is open, a
        // quarter of the width: 180 pixels on a 720-pixel display.
        sm.setBehindOffset(display.getWidth()/4);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				if(mItemClick){
					// handleIntent ignores its argument; the filter comes from filterCalls.
					handleIntent(getIntent());
					mItemClick = false;
				}
			}
		});
        // Runs before the pager is set up, so the folder already exists when the pages are
        // created.
        createFolderIfNeeded();
        initScreen();
        setMenuItemCreate();

        // Services are bound only when no sync service exists yet and the auto-cloud preference is
        // on.
        if (ServiceUtils.getSyncService(this) == null){
            if (PreferenceUtils.isAutoCloud()){
                CallRecorderApplication callApplication = ServiceUtils.getCallRecorderApplication(this);
                callApplication.bingServices();
            }
        }

        // Ads are set up only above SDK 9; otherwise adView and interstitial stay null, which the
        // lifecycle methods and displayInterstitial check for.
        if (Build.VERSION.SDK_INT > 9) {
            setAdsViewValues();
        }
	}

    private void setAdsViewValues() {
        adView = (AdView) findViewById(R.id.adView);
        // The banner stays hidden until an ad loads, and is hidden again when a load fails.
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
        try{
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        } catch (Exception e){
            e.printStackTrace();
        }
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                    // The interstitial is shown as soon as it loads, subject to the checks in
                    // displayInterstitial.
                    displayInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad records the banner time again, as showing it did.
                PreferenceUtils.updateBannerTime();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        try {
            interstitial.loadAd(adRequest);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Invoke displayInterstitial() when you are ready to display an interstitial.
    public void displayInterstitial() {
        if (interstitial != null){
            // Shows only when an ad is loaded and the preference check allows it; the time of
            // showing is then recorded.
            if (interstitial.isLoaded() && PreferenceUtils.showBanner()) {
                interstitial.show();
                PreferenceUtils.updateBannerTime();
            }
        }
    }

    private void setActionBarParameters(){
		bar = getSupportActionBar();
		bar.setCustomView(R.layout.title_bar);
		bar.setIcon(getResources().getDrawable(R.drawable.menu));
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setHomeButtonEnabled(true);
		// The checkbox and title are looked up inside the custom title view, not the activity
		// layout.
		titleCheckBox = (CheckBox) bar.getCustomView().findViewById(R.id.checkBox);
		tvName = (TextView) bar.getCustomView().findViewById(R.id.tvName);
		tvName.setText(R.string.all_call);
    }

    private void setSwitchButton(){
        ToggleButton toggle = (ToggleButton) findViewById(R.id.mSwitch);
        toggle.setTextSize(12);
        // For the two listed language codes the padding goes on the opposite side of the on and
        // off labels.
        if (PreferenceUtils.getLanguage().equals("ar") || PreferenceUtils.getLanguage().equals("iv")){
            toggle.setTextOff(getResources().getString(R.string.switch_off) + "  ");
            toggle.setTextOn("  " + getResources().getString(R.string.switch_on));
        } else {
            toggle.setTextOff("   " + getResources().getString(R.string.switch_off));
            toggle.setTextOn(getResources().getString(R.string.switch_on) + "   ");
        }
        // The toggle shows the stored recording on/off preference and writes each change back to
        // it.
        toggle.setChecked(PreferenceUtils.isOnOff());
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.setOnOff(isChecked);
            }
        });
    }

    private void setMenuItemCreate(){
        // Menu views live in the behind layout, so they are found through the sliding menu rather
        // than the activity.
        rl_all_calls = (RelativeLayout) sm.findViewById(R.id.rl_all_calls);
        rl_received_calls = (RelativeLayout) sm.findViewById(R.id.rl_received_calls);
        rl_dialled_calls = (RelativeLayout) sm.findViewById(R.id.rl_dialled_calls);
        rl_all_settings = (RelativeLayout) sm.findViewById(R.id.rl_all_settings);
        TextView tvAllRecord = (TextView) sm.findViewById(R.id.mtAllRecord);
        TextView tvMenuTitle = (TextView) sm.findViewById(R.id.menuTitle);
        TextView tvSwitch = (TextView) sm.findViewById(R.id.mtSwitch);
        TextView tvReceived = (TextView) sm.findViewById(R.id.mtReceived);
        TextView tvSettings = (TextView) sm.findViewById(R.id.tvSettings);
        TextView tvDialled = (TextView) sm.findViewById(R.id.mtDialled);
        TypefaceUtils.setTypeface("font/Roboto-Regular.ttf", tvAllRecord, tvMenuTitle, tvSwitch, tvReceived, tvSettings, tvDialled);
        // Each filter item sets the title and the filter, then closes the menu; the list itself is
        // refreshed in the closed listener.
        rl_received_calls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvName.setText(R.string.received_calls);
                slideMenuOnClick("1");
            }
        });
        rl_dialled_calls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvName.setText(R.string.dialled_calls);
                slideMenuOnClick("0");
            }
        });
        rl_all_calls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvName.setText(R.string.all_call);
                slideMenuOnClick(null);
            }
        });
        rl_all_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings opens without closing the menu or changing the filter.
                startActivity(new Intent(getApplicationContext(), SettingsController.class));
            }
        });
    }
	
	private void initScreen(){
		pager.setAdapter(new CallRecorderPagerAdapter(getResources(), getSupportFragmentManager()));
        pager.setCurrentItem(0);
	}
	
	private void createFolderIfNeeded(){
        // The .nomedia file marks the folder so media scanners skip the recordings; an error
        // creating it is only printed.
        File folder = new File(Constants.CALL_RECORDER_Folder);
        if (!folder.exists()) {
            // mkdir creates only the last path element, so the parent directory must already
            // exist.
            folder.mkdir();
        }
        File nomedia = new File(folder, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // The home icon opens or closes the sliding menu; refresh reloads the list with
	            // the current filter.
	            toggle();
	            break;
	        case R.id.menu_refresh:
	            handleIntent(getIntent());
	            break;
	        default:
	            break;
        }
        return super.onOptionsItemSelected(item);
	}
	
	private void slideMenuOnClick(String coming){
		filterCalls = coming;
		mItemClick = true;
		toggle();
	}
	private void handleIntent(Intent intent) {
		 // The first page's fragment is found by the tag form android:switcher:<pager
		 // id>:<position>, here position 0; if no such fragment exists yet, nothing is refreshed.
		 historyListFragment = (HistoryListFragment)getSupportFragmentManager().findFragmentByTag(
                 "android:switcher:"+String.valueOf(R.id.vp_pages)+":0");
		 if (historyListFragment != null){
			 historyListFragment.filterCalls = filterCalls;
			 historyListFragment.refreshWithProgress();
		 }
	}
	private void handleIntent(Intent intent, boolean boxVisibleChecked) {
		PreferenceUtils.setCheckBoxVisible(boxVisibleChecked);
		handleIntent(getIntent());
	}
	 
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!isExit) {
					// With the selection checkbox visible, back leaves selection mode: the box is
					// hidden and unchecked, the list is refreshed and the options menu is rebuilt.
					if (titleCheckBox.getVisibility() == View.VISIBLE){
                        titleCheckBox.setVisibility(View.GONE);
						PreferenceUtils.setCheckBoxVisible(true);
						titleCheckBox.setChecked(false);
						handleIntent(getIntent());
						invalidateOptionsMenu();
					} else {
						Toast.makeText(this, R.string.for_exit, Toast.LENGTH_SHORT).show();
						isExit = true;
						// A second back press within 3000 ms exits; after that the runnable clears
						// the flag and the next press starts over.
						handler.postDelayed(runnable, 3000);
					}
				} else {
					super.onBackPressed();
				}
			}
			return false;
		}
	 
		private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				isExit = false;
			}
		};
	 
@SuppressWarnings("unused") private void setDefaultValues(){
for(int i=0;i<5;i++){
	try{
		History history = new History();
		String callComing = "";
		if(i%2==1){
			callComing= "incoming";
		}else{
			callComing = "outgoing";
		}
		String pathOnPhone = "TelNumber-"+TimeUtils.getDate(System.currentTimeMillis())+callComing+"_"+i+".3gp";
	history.setObjectId(pathOnPhone);
    history.setSynced(false);
	history.setName("User"+i);
	history.setComing(i%2);
	history.setDate(System.currentTimeMillis());
	history.setNumber("+15550100000"+i);
	dataManager.storeHistory(history);
	}catch(Exception e){
		e.printStackTrace();
		}
	}
}

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause and resume follow the activity so it stops refreshing while the
        // screen is hidden.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        // Dropping the interstitial makes any later displayInterstitial call do nothing.
        interstitial = null;
        super.onDestroy();
    }
}
