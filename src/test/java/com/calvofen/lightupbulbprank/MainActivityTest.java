/*
 * Robolectric tests that drive MainActivity by dispatching touch events to its fragments' views.
 * They check fragments by tag, drawables by resource id, started intents, toasts, preferences, and
 * the log lines tagged InterstitialAd and FirebaseAnalytics. The helpers build on each other:
 * launch sets up the activity and keeps its controller, openSelect presses start, and openGame
 * then presses a lamp. Every sent event idles the main looper so that posted fragment transactions
 * finish before the asserts. blink steps the clock by 5 ms to time the game's flash loop, and
 * ShadowTrackedCamera records the camera the game opened.
 */
package com.calvofen.lightupbulbprank;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by launch, so that recreate, pause, stop and destroy act on the most recently launched
     * activity.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The grant must happen before setup. With false the permission stays ungranted, and the
     * activity asks for it, as the first test checks.
     */
    private MainActivity launch(boolean cameraGranted) {
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static void send(View v, int action, float y) {
        // The arguments are downTime 0, eventTime 0, the action, x 0, y and metaState 0. Only y
        // varies, because the panel test reads it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 0, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
        // Runs whatever the listener posted, such as fragment transactions, before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(View v) {
        send(v, MotionEvent.ACTION_DOWN, 0);
        send(v, MotionEvent.ACTION_UP, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(MainActivity activity, String tag) {
        // Gives null when no fragment has the tag. A fragment of another type fails with
        // ClassCastException at the caller's assignment.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int imageOf(ImageView view) {
        // The resource id the drawable was loaded from, so tests compare it with R.drawable
        // values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private SelectFragment openSelect(MainActivity activity) {
        // Requires the start screen to be showing. Returns null when start did not open the select
        // screen, as happens without camera permission.
        touch(fragment(activity, "start_fragment").getView().findViewById(R.id.imageViewStart));
        return fragment(activity, "select_fragment");
    }

    private GameFragment1 openGame(MainActivity activity, int mode) {
        // Lamp mode sits at index mode - 1. Lamps 5 and 6 must already be open, or the dialog
        // opens and this returns null.
        touch(openSelect(activity).imageViewBase[mode - 1]);
        return fragment(activity, "game_fragment");
    }

    private static List<String> screenLog() {
        List<String> lines = new ArrayList<>();
        // Messages come back in logging order, which the last test relies on.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Idles the blink loop for ms, in its own 5 ms steps; returns "time mode" at each change of the flash mode. */
    private static List<String> blink(GameFragment1 game, int ms) {
        List<String> changes = new ArrayList<>();
        // Starting from the current mode means a change in the first step is recorded as "5
        // <mode>". It assumes game.camera is not null.
        String last = game.camera.getParameters().getFlashMode();
        for (int t = 5; t <= ms; t += 5) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5));
            String mode = game.camera.getParameters().getFlashMode();
            if (!mode.equals(last)) {
                // The time recorded is the end of the 5 ms step in which the change appeared, so
                // the real toggle may have come up to 5 ms earlier.
                changes.add(t + " " + mode);
                last = mode;
            }
        }
        return changes;
    }

    private static void supportFlashModes(String... modes) {
        // Called before launch, so that the game finds these flash modes when it checks the
        // camera.
        Camera camera = Camera.open(0);
        shadowOf(camera.getParameters()).setSupportedFlashModes(modes);
        camera.release();
    }

    /** Keeps the camera that the game opens, so that a test can see whether it was released. */
    @Implements(Camera.class)
    public static class ShadowTrackedCamera extends ShadowCamera {
        /**
         * Static, so it keeps the last camera opened through open() until the next such call.
         */
        static Camera lastOpened;

        /**
         * Only the no-argument open is replaced, so the Camera.open(0) in supportFlashModes leaves
         * lastOpened alone.
         */
        @Implementation
        protected static Camera open() {
            lastOpened = ShadowCamera.open();
            return lastOpened;
        }
    }

    @Test
    public void launchShowsStartScreenLoadsAdsAndAsksForCamera() {
        MainActivity activity = launch(false);

        // The activity keeps its launcher theme and shows no action bar.
        assertEquals(R.style.AppTheme_Launcher, activity.getThemeResId());
        assertNull(activity.getSupportActionBar());
        assertTrue(fragment(activity, "start_fragment").isVisible());
        // The text "Ad" shows that loadAd was called on the banner.
        assertEquals("Ad", ((AdView) activity.findViewById(R.id.adView)).getText().toString());
        assertTrue(activity.appacheADS.isLoaded());
        assertTrue(UnityAds.isInitialized());
        // Without a grant, CAMERA is the first permission requested at launch.
        assertEquals(permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Recreated, as on rotation, the activity keeps its restored screen and adds no second one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void startAsksAgainWithoutCameraAndOpensSelectOnceGranted() {
        MainActivity activity = launch(false);
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();

        // Without the grant, start asks again instead of opening the select screen, so a new
        // request object is recorded.
        assertNull(openSelect(activity));
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        assertTrue(fragment(activity, "start_fragment").isVisible());

        // Delivers the grant directly, as the system would after the dialog.
        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST_CAMERA,
                new String[]{permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(openSelect(activity).isVisible());
        // A single entry means the failed first press added nothing to the back stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void moreAppsOpensDevelopersPage() {
        MainActivity activity = launch(true);
        touch(activity.findViewById(R.id.imageViewMore));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page comes from the developin string resource, opened with ACTION_VIEW.
        assertEquals(activity.getString(R.string.developin), intent.getDataString());
    }

    @Test
    public void rateOpensThisAppsPage() {
        MainActivity activity = launch(true);
        touch(activity.findViewById(R.id.imageViewRate));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith("?id=com.calvofen.lightupbulbprank"));
    }

    @Test
    @Config(shadows = ShadowTrackedCamera.class)
    public void freeLampOpensGameWithItsImage() {
        // A camera with neither torch nor on mode.
        supportFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        MainActivity activity = launch(true);
        // Lamp 3 is never locked, so it opens the game directly.
        GameFragment1 game = openGame(activity, 3);

        assertTrue(game.isVisible());
        assertEquals(R.drawable.btn_base_3_1, imageOf(game.imageViewLamp));
        // The game drops such a camera, and releases it for other apps.
        assertNull(game.camera);
        assertTrue(shadowOf(ShadowTrackedCamera.lastOpened).isReleased());

        // Recreated, as on rotation, the game keeps its lamp.
        controller.recreate();
        // Recreation makes a new fragment, so the old reference's views are no longer the shown
        // ones.
        game = fragment(controller.get(), "game_fragment");
        assertEquals(R.drawable.btn_base_3_1, imageOf(game.imageViewLamp));
    }

    @Test
    public void lockedLampOpensUnlockDialogOverSelect() {
        MainActivity activity = launch(true);
        SelectFragment select = openSelect(activity);
        assertEquals(View.VISIBLE, select.imageViewLock6.getVisibility());
        // Index 5 is lamp 6, which is locked at first.
        touch(select.imageViewBase[5]);

        assertTrue(fragment(activity, "dialog_fragment").isVisible());
        // The dialog is added over the select screen, which stays visible, and no game starts.
        assertTrue(select.isVisible());
        assertNull(fragment(activity, "game_fragment"));
    }

    @Test
    public void yesUnlocksWhileAVideoIsReadyAndTheUnlockSurvivesARestart() {
        MainActivity activity = launch(true);
        SelectFragment select = openSelect(activity);
        // Index 4 is lamp 5.
        touch(select.imageViewBase[4]);
        // Yes succeeds here because launch's UnityAds.initialize made one video ready.
        touch(activity.findViewById(R.id.imageViewYes));

        assertNull(fragment(activity, "dialog_fragment"));
        assertEquals(View.INVISIBLE, select.imageViewLock5.getVisibility());

        // The one video is used up: lamp 6 waits.
        touch(select.imageViewBase[5]);
        touch(activity.findViewById(R.id.imageViewYes));
        // Without a ready video, Yes shows the wait toast and leaves the dialog open.
        assertEquals(activity.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(activity, "dialog_fragment").isVisible());
        assertEquals(View.VISIBLE, select.imageViewLock6.getVisibility());

        // Recreated, as on rotation, the select screen keeps the unlock.
        controller.recreate();
        select = fragment(controller.get(), "select_fragment");
        assertEquals(View.INVISIBLE, select.imageViewLock5.getVisibility());

        // Full destruction drops instance state, so the fresh launch must read the unlock from
        // storage. Lamp 6 stays locked.
        controller.pause().stop().destroy();
        MainActivity restarted = launch(true);
        select = openSelect(restarted);
        assertEquals(View.INVISIBLE, select.imageViewLock5.getVisibility());
        assertEquals(View.VISIBLE, select.imageViewLock6.getVisibility());
        touch(select.imageViewBase[4]);
        // Lamp 5, now open, goes straight to the game with its released image.
        assertEquals(R.drawable.btn_base_5_1, imageOf(((GameFragment1) fragment(restarted, "game_fragment")).imageViewLamp));
    }

    @Test
    public void noClosesDialogAndLampStaysLocked() {
        MainActivity activity = launch(true);
        SelectFragment select = openSelect(activity);
        touch(select.imageViewBase[4]);
        touch(activity.findViewById(R.id.imageViewNo));

        assertNull(fragment(activity, "dialog_fragment"));
        assertEquals(View.VISIBLE, select.imageViewLock5.getVisibility());
        // getPreferences is the activity's own file. Declining writes no locked1 key.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).contains("locked1"));
    }

    @Test
    public void holdingTheLampBlinksTheTorchAndVibratesOnEachFlash() {
        // Torch is supported here, so the game keeps the camera and blinks it.
        supportFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        MainActivity activity = launch(true);
        GameFragment1 game = openGame(activity, 2);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // Not held, the loop leaves the torch as the camera was opened (the shadow shows torch).
        assertTrue(blink(game, 1000).isEmpty());
        send(game.imageViewLamp, MotionEvent.ACTION_DOWN, 0);
        // The pressed lamp shows its pressed image.
        assertEquals(R.drawable.btn_base_2_2, imageOf(game.imageViewLamp));
        // The default rate toggles once more than 510 ms have passed, on the loop's 5 ms steps.
        assertEquals(List.of("5 off", "520 torch", "1035 off", "1550 torch"), blink(game, 1600));
        // The vibrator was last run for 300 ms.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        send(game.imageViewLamp, MotionEvent.ACTION_UP, 0);
        assertEquals(R.drawable.btn_base_2_1, imageOf(game.imageViewLamp));
        // Releasing turns the torch off and stops the loop, which the empty blink afterwards
        // shows.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, game.camera.getParameters().getFlashMode());
        assertTrue(blink(game, 1200).isEmpty());
    }

    @Test
    public void draggingOnThePanelMovesTheKnobWithinTheBandAndSetsTheRate() {
        supportFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        MainActivity activity = launch(true);
        GameFragment1 game = openGame(activity, 1);
        // Robolectric lays out the views, so the panel has a real height.
        int height = game.panel.getHeight();
        assertTrue(height > 0);
        float knobAtStart = game.imageViewSwitch.getY();

        send(game.panel, MotionEvent.ACTION_MOVE, height * 0.1f);
        // A move at 10 % of the height is outside the band, so the knob keeps its place within
        // 0.01 px.
        assertEquals(knobAtStart, game.imageViewSwitch.getY(), 0.01f);

        send(game.panel, MotionEvent.ACTION_MOVE, height * 0.2f);
        // Inside the band, the knob's centre follows the finger: its top is y minus half its
        // height, within 1 px.
        assertEquals(height * 0.2f - game.imageViewSwitch.getHeight() / 2, game.imageViewSwitch.getY(), 1f);
        send(game.imageViewLamp, MotionEvent.ACTION_DOWN, 0);
        // Counts the toggles in one second of holding at 20 %.
        int fast = blink(game, 1000).size();

        send(game.panel, MotionEvent.ACTION_MOVE, height * 0.8f);
        int slow = blink(game, 1000).size();
        // Expects more than 5 toggles per second high on the panel and 1 to 3 low on it. The
        // message shows both counts on failure.
        assertTrue(fast + " toggles high on the panel, " + slow + " low", fast > 5 && slow >= 1 && slow <= 3);
    }

    @Test
    public void gameBackClicksAndReturnsToSelect() {
        MainActivity activity = launch(true);
        GameFragment1 game = openGame(activity, 1);
        touch(game.imageViewBack);

        // The game's sp must have played click_1 when back was pressed.
        assertTrue(shadowOf(game.sp).wasResourcePlayed(R.raw.click_1));
        assertNull(fragment(activity, "game_fragment"));
        assertTrue(fragment(activity, "select_fragment").isVisible());
    }

    @Test
    public void backClosesDialogThenScreensCountingTowardAdsThenLeaves() {
        MainActivity activity = launch(true);
        SelectFragment select = openSelect(activity);
        touch(select.imageViewBase[5]);
        // The first back press closes only the unlock dialog.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(fragment(activity, "dialog_fragment"));
        assertTrue(select.isVisible());

        // Lamp 1 bumps the count past 1, so showGoogleADS shows the interstitial.
        touch(select.imageViewBase[0]);
        // One log line means show() was called once on the interstitial.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // No dialog tagged "tag" shows on this back press.
        assertNull(fragment(activity, "tag"));
        // The next back is the second since, so the first slot's AppAche dialog shows.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(fragment(activity, "start_fragment").isVisible());
        android.support.v4.app.DialogFragment ad = fragment(activity, "tag");
        assertTrue(ad.getDialog().isShowing());
        // Dismissing the ad calls its close listener, after which the ad is expected to be loaded
        // again.
        ad.dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.appacheADS.isLoaded());
        // The counter stored in APP_PREFERENCES is expected to be 4 after this sequence.
        assertEquals(4, activity.getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getInt("mCountShowRaiting", 0));

        // Start, then back: the slots alternate, so this one goes to the interstitial.
        openSelect(activity);
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // A second interstitial line confirms the alternation.
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());

        activity.onBackPressed();
        // Back on the start screen with no dialog open ends the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensReportTheirNamesAndExitLogsTheLast() {
        MainActivity activity = launch(true);
        SelectFragment select = openSelect(activity);
        touch(select.imageViewBase[4]);
        touch(activity.findViewById(R.id.imageViewNo));
        touch(select.imageViewBase[0]);
        // Pausing and stopping makes the activity log its exit event.
        controller.pause().stop();

        List<String> log = screenLog();
        // containsAll ignores order and repeats, so other lines may appear between these.
        assertTrue(log.toString(), log.containsAll(List.of("screen StartScreen", "screen SelectScreen",
                "screen DialogScreen", "screen GameScreen")));
        // The line right after the dialog screen must be the No event. The lookaheads accept its
        // parameters in any order, since the bundle's key order is not fixed.
        assertTrue(log.toString(), log.get(log.indexOf("screen DialogScreen") + 1)
                .matches("event select_content (?=.*item_id=unity_ads_no)(?=.*item_name=button_No)(?=.*content_type=button).*"));
        // The exit event is last and names the last screen shown.
        assertEquals("event exit_app screen_name=GameScreen", log.get(log.size() - 1));
    }
}
