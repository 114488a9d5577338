/*
 * Runs the app's screens inside one activity. It starts with StartFragment, then swaps in
 * SelectFragment, GameFragment1 and DialogFragment as the fragments report button presses through
 * OnSelect. At startup it loads a banner, a Google interstitial and an AdsDialog ad, reloads each
 * full-screen ad after it closes, and paces showing them through the shared counters countADS and
 * ads. Two unlock flags, tied to game modes 5 and 6, are set after a Unity ad is shown from the
 * dialog. They are kept in the activity's private preferences and handed to each new
 * SelectFragment. The select screen opens only after camera permission is granted, and the last
 * reported page name is sent to Firebase Analytics whenever the activity stops.
 */
package com.calvofen.lightupbulbprank;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.UnityAds;

/**
 * Each OnSelect callback switches on a button index and ignores any index it has no case for.
 */
public class MainActivity extends AppCompatActivity implements OnSelect {

    private InterstitialAd mInterstitialAd;
    /**
     * Name of the preferences file that holds the rating counter; the lock flags live in the
     * separate file returned by getPreferences.
     */
    public static final String APP_PREFERENCES = "mysettings";
    private SharedPreferences mSettings;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Last mode passed to onSelectFragment; onDialogSelect reads it to decide which unlock flag to
     * set.
     */
    private int game_mode;
    /**
     * Screen name from onAnalytics, sent with the exit_app event in onStop; it stays null until a
     * fragment reports one.
     */
    private String page;

    /**
     * Unlock flags for modes 5 and 6, read from preferences in onCreate and passed to every new
     * SelectFragment.
     */
    private boolean AdVideo1;
    private boolean AdVideo2;
    /**
     * Both point at the same activity-private preferences file; only the keys differ.
     */
    SharedPreferences sPref;
    SharedPreferences sPref1;

    AdsDialog appacheADS;

    /**
     * Count of showADS and showGoogleADS calls, persisted so it carries over between launches.
     */
    private int mCountShowRaiting;

    /**
     * Writes only true, and no shown path clears it; commit writes synchronously, so the flag is
     * stored before the method returns.
     */
    void saveLocked() {
        sPref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean("locked1",true);
        ed.commit();
    }

    /**
     * Defaults to false, so the mode stays locked until saveLocked has run once.
     */
    void loadLocked() {
        sPref = getPreferences(MODE_PRIVATE);
        AdVideo1 = sPref.getBoolean("locked1",false);
    }

    /**
     * Same as saveLocked, but for the key of the mode-6 flag.
     */
    void saveLocked_2() {
        sPref1 = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref1.edit();
        ed.putBoolean("locked2",true);
        ed.commit();
    }

    void loadLocked_2() {
        sPref1 = getPreferences(MODE_PRIVATE);
        AdVideo2 = sPref1.getBoolean("locked2",false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so the layout inflates
        // with it.
        setTheme(R.style.AppTheme_Launcher);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);

        // Flags must be loaded before any SelectFragment is built in onStartFragment, which copies
        // them.
        loadLocked();
        loadLocked_2();

        mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        mCountShowRaiting = mSettings.getInt("mCountShowRaiting", 0);

        AdView mAdView = findViewById(R.id.adView);
        // Devices registered with addTestDevice receive test ads instead of live ones; the same
        // list is repeated in requestNewInterstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.ID_DEVICE))
                .addTestDevice(getString(R.string.ID_DEVICE_1))
                .addTestDevice(getString(R.string.ID_DEVICE_2))
                .addTestDevice(getString(R.string.ID_DEVICE_3))
                .addTestDevice(getString(R.string.ID_DEVICE_4))
                .addTestDevice(getString(R.string.ID_DEVICE_6))
                .addTestDevice("EB10E3E62C20A031547CECF2001B24FE")
                .addTestDevice("13D696AF95751CD45403E28FD312AF36")
                .addTestDevice("ABE51A241F9ACF9EE5F8D6F7DE695725")
                .addTestDevice("6F4E4C8FC793B953671D6B0D72282DAA")
                .addTestDevice("F81659DD4A467576905D8D6F68098A40")
                .addTestDevice(getString(R.string.ID_DEVICE_5))
                .build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        // An interstitial can be shown once per load, so closing it starts the next load straight
        // away.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // First load; showADS and showGoogleADS check isLoaded and skip showing until a load has
        // finished.
        requestNewInterstitial();

        appacheADS = new AdsDialog();
        // Only a close triggers a reload; a failed load is not retried here.
        appacheADS.setListener(new AppAcheAdsListener() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                requestNewAppacheADS();
            }
        });
        requestNewAppacheADS();

        // Initialized with no listener; onDialogSelect checks isInitialized and isReady before
        // showing.
        UnityAds.initialize(this, getString(R.string.Unity_ID), null);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // A recreated activity gets its screens back from the saved state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            StartFragment startFragment = new StartFragment();
            fragmentTransaction.add(R.id.layout, startFragment, "start_fragment");
            fragmentTransaction.commit();
        }

        // Runs on every create; if the permission is missing, the request's outcome arrives later
        // in onRequestPermissionsResult.
        CheckPermissionsAndStart();
    }

    /**
     * Gate for opening the select screen; false until the check or the request result confirms the
     * grant.
     */
    boolean isPermission = false;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 10;
    /**
     * Starts nothing itself: it either sets isPermission or asks the system for the permission.
     * The start button calls it again while the permission is still missing.
     */
    public void CheckPermissionsAndStart() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            isPermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.i("3201", requestCode+" reqCode");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // Only one permission is requested, so only the first result matters; an empty
                // array from an interrupted request, or a denial, leaves isPermission false.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Fires on every stop, including when the app only goes to the background, with whatever
        // page was last reported.
        super.onStop();

        Bundle params = new Bundle();
        params.putString("screen_name", page);
        mFirebaseAnalytics.logEvent("exit_app", params);
    }

    private void requestNewAppacheADS() {
        appacheADS.LoadAd(getString(R.string.AppacheAd), getApplicationContext());
    }

    /**
     * ads alternates providers, even for the interstitial and odd for AdsDialog; countADS counts
     * actions since the last ad slot.
     */
    int ads = 1;
    int countADS = 1;

    /**
     * Starting from countADS=1 and ads=1: call 1 only raises countADS to 2; call 2 takes the
     * AdsDialog slot, leaving ads=2 and countADS=1; call 4 takes the interstitial slot. A slot is
     * used up even when its ad is not loaded.
     */
    public void showADS() {
        if(mCountShowRaiting >=0){
            mCountShowRaiting = mCountShowRaiting + 1;

            SharedPreferences.Editor e = mSettings.edit();
            e.putInt("mCountShowRaiting", mCountShowRaiting);
            e.apply();
        }

        if(countADS>1){
            if(ads % 2 == 0){
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

            }else{
                if(appacheADS.isLoaded()){
                    appacheADS.show(getSupportFragmentManager(), "tag");
                }
            }
            // Set to 0 because the increment below brings it to 1, so two more calls are needed
            // before the next slot.
            countADS = 0;
            ads = ads + 1;
        }
        countADS = countADS + 1;
    }

    private void requestNewInterstitial() {
        AdRequest adRequestI = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.ID_DEVICE))
                .addTestDevice(getString(R.string.ID_DEVICE_1))
                .addTestDevice(getString(R.string.ID_DEVICE_2))
                .addTestDevice(getString(R.string.ID_DEVICE_3))
                .addTestDevice(getString(R.string.ID_DEVICE_4))
                .addTestDevice(getString(R.string.ID_DEVICE_6))
                .addTestDevice("EB10E3E62C20A031547CECF2001B24FE")
                .addTestDevice("13D696AF95751CD45403E28FD312AF36")
                .addTestDevice("ABE51A241F9ACF9EE5F8D6F7DE695725")
                .addTestDevice("6F4E4C8FC793B953671D6B0D72282DAA")
                .addTestDevice("F81659DD4A467576905D8D6F68098A40")
                .addTestDevice(getString(R.string.ID_DEVICE_5))
                .build();
        mInterstitialAd.loadAd(adRequestI);
    }

    /**
     * Interstitial only, and it leaves ads unchanged. countADS resets only when the ad actually
     * shows, so an unloaded ad does not use up the slot.
     */
    public void showGoogleADS() {
        if(mCountShowRaiting >=0){
            mCountShowRaiting = mCountShowRaiting + 1;

            SharedPreferences.Editor e = mSettings.edit();
            e.putInt("mCountShowRaiting", mCountShowRaiting);
            e.apply();
        }

        if (mInterstitialAd.isLoaded() && countADS>1) {
            mInterstitialAd.show();
            countADS = 0;
        }
        countADS = countADS + 1;
    }

    @Override
    public void onStartFragment(int buttonIndex) {
        switch (buttonIndex){
            case 1:
                // Without the permission, the button only repeats the permission request.
                if(isPermission) {
                    showGoogleADS();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    SelectFragment selectFragment = new SelectFragment();

                    // Flags are copied before the commit, so the new screen starts with the
                    // current unlock state.
                    selectFragment.setOpenMode1(AdVideo1);
                    selectFragment.setOpenMode2(AdVideo2);

                    fragmentTransaction.replace(R.id.layout, selectFragment, "select_fragment");
                    // On the back stack, so back returns to the start screen and onBackPressed
                    // counts it as an ad-eligible step.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else CheckPermissionsAndStart();
                break;
            case 2:
                // Link presses count as actions: from countADS=1 one press gives 2, so the next ad
                // check can pass.
                countADS = countADS + 1;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.developin)));
                startActivity(intent);
                break;
            case 3:
                countADS = countADS + 1;
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                // Store page for this app, built from its own package name.
                intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onSelectFragment(int buttonIndex, int mode) {
        // Stored for every button, so when the dialog opens, onDialogSelect knows which mode it
        // was opened for.
        game_mode = mode;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        GameFragment1 gameFragment1 = new GameFragment1();
        DialogFragment dialogFragment = new DialogFragment();

        switch (buttonIndex){
            case 0:
                onBackPressed();
                break;
            // From countADS=1 this makes 2, so the showGoogleADS call just below shows the
            // interstitial if it is loaded.
            case 1:countADS = countADS + 1;
                showGoogleADS();
                gameFragment1.setGame_mode(game_mode);
                fragmentTransaction.replace(R.id.layout, gameFragment1, "game_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 2:countADS = countADS + 1;
                // Added over the current screen in a separate container and kept off the back
                // stack; onBackPressed and onDialogSelect remove it by its tag.
                fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                fragmentTransaction.commit();
                break;
        }
    }

    @Override
    public void onDialogSelect(int buttonIndex) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (buttonIndex){
            case 0:
                onBackPressed();
                break;
            case 1:
                // The single & evaluates both calls; both must be true before the ad is shown.
                if (UnityAds.isInitialized() & UnityAds.isReady()) {
                    UnityAds.show(this);

                    // Found by the tag given in onStartFragment, so the new flag reaches the
                    // select screen already showing beneath the dialog.
                    SelectFragment selectFragment = (SelectFragment)fragmentManager.findFragmentByTag("select_fragment");

                    // Mode 5 sets the first flag and mode 6 the second; any other mode shows the
                    // ad without setting a flag.
                    if(game_mode == 5){
                        AdVideo1 = true;
                        // Saved as soon as show is called; no completion callback is waited for,
                        // since initialize received a null listener.
                        saveLocked();
                        selectFragment.setOpenMode1(AdVideo1);
                    }
                    if(game_mode == 6){
                        AdVideo2 = true;
                        saveLocked_2();
                        selectFragment.setOpenMode2(AdVideo2);
                    }

                    // The dialog closes only after a successful show; otherwise it stays open and
                    // the toast is shown.
                    fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                    fragmentTransaction.commit();
                } else{
                    Toast.makeText(this,
                            getString(R.string.wait), Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                // Closes the dialog without showing an ad or changing any flag.
                fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                fragmentTransaction.commit();
                break;
        }
    }

    @Override
    public void onGameFragment(int buttonIndex) {
        switch (buttonIndex){
            // Only index 0 is handled; it behaves like the back button.
            case 0:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onAnalytics(String page) {
        this.page = page;
    }

    /**
     * An open dialog is closed first, with no back-stack pop and no ad. If the dialog fragment
     * exists but is not visible, nothing happens.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("dialog_fragment");
        if(dialogFragment != null){
            if(dialogFragment.isVisible()){
                fragmentTransaction.remove(dialogFragment);
                fragmentTransaction.commit();
            }
        } else {
            // On the start screen the back stack is empty, so leaving the app shows no ad and adds
            // nothing to the counters.
            if(fragmentManager.getBackStackEntryCount() != 0){
                showADS();
            }
            super.onBackPressed();
        }
    }
}
