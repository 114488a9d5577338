/*
 * Runs a prank light screen. While the user holds a lamp image, the camera flash blinks on and
 * off, with a vibration at each turn-on. Sliding a switch along a panel sets how fast it blinks.
 * onCreateView loads a click sound, picks the lamp picture for game_mode, opens the camera with a
 * hidden preview target and a flash mode, then starts a Handler loop that polls every 5 ms. The
 * touch handlers and that loop share touch, switcher, frequency and time, and all of them run on
 * the main thread. onDestroy releases the sound pool, players and camera, and stops the loop.
 */
package com.calvofen.lightupbulbprank;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.List;

public class GameFragment1 extends Fragment implements View.OnTouchListener, SoundPool.OnLoadCompleteListener {
    ImageView imageViewLamp, imageViewSwitch, imageViewBack;

    Handler h;
    SoundPool sp;

    /**
     * The pool plays at most two sounds at once.
     */
    final int MAX_STREAMS = 2;
    int soundIdStart;
    final String LOG_TAG = "myLogs";

    Camera camera;
    Camera.Parameters params;

    PercentRelativeLayout panel;
    private int top,bottom;
    private int maxY;
    private int minY;

    MediaPlayer mp,mp1;



    Runnable run;
    /**
     * Time in milliseconds of the last flash toggle. It starts at 0, so the first poll with the
     * lamp held toggles at once.
     */
    private long time;
    /**
     * True only while a finger is down on the lamp. The loop blinks only then.
     */
    private boolean touch;
    /**
     * switcher true means the next toggle turns the flash on. It starts false, so the very first
     * hold begins with an off toggle. After any release it is true, so later holds begin with the
     * light on.
     */
    private boolean block, switcher;
    /**
     * Ranges roughly from 0 to 1000, set from the slider's position. Higher values shorten the
     * blink interval.
     */
    private int frequency=500;

    /**
     * Expected to be 1 to 6, picking one of six lamp pictures. Any other value leaves the layout's
     * default image in place.
     */
    private int game_mode;
    private FirebaseAnalytics mFirebaseAnalytics;

    public GameFragment1(){}

    /**
     * Must be called before the view is created, because onCreateView reads the mode once to pick
     * the lamp picture.
     */
    public void setGame_mode(int game_mode){
        this.game_mode = game_mode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_game_1, container, false);
        // A fragment restored after the activity is recreated gets its mode from the saved state.
        if (savedInstanceState != null) {
            game_mode = savedInstanceState.getInt("game_mode");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "GameScreen", null);
        ((OnSelect)getActivity()).onAnalytics("GameScreen");

        sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        sp.setOnLoadCompleteListener(this);
        // load is asynchronous and returns an id at once. onLoadComplete reports when the sample
        // is ready.
        soundIdStart = sp.load(getContext(), R.raw.click_1, 1);



        imageViewLamp = rootView.findViewById(R.id.imageViewLamp);
        imageViewSwitch = rootView.findViewById(R.id.imageViewSwitch);
        panel = rootView.findViewById(R.id.panel);
        imageViewBack = rootView.findViewById(R.id.imageViewBack);

        // The listener runs on every layout pass, because the switch's height is zero until the
        // views have been measured.
        panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                top = panel.getTop();
                bottom =panel.getBottom();
                maxY = top + imageViewSwitch.getHeight();
                minY = bottom - imageViewSwitch.getHeight();
            }
        });

        if (game_mode == 1){
            imageViewLamp.setImageResource(R.drawable.btn_base_1_1);
        }
        if (game_mode == 2){
            imageViewLamp.setImageResource(R.drawable.btn_base_2_1);
        }
        if (game_mode == 3){
            imageViewLamp.setImageResource(R.drawable.btn_base_3_1);
        }
        if (game_mode == 4){
            imageViewLamp.setImageResource(R.drawable.btn_base_4_1);
        }
        if (game_mode == 5){
            imageViewLamp.setImageResource(R.drawable.btn_base_5_1);
        }
        if (game_mode == 6){
            imageViewLamp.setImageResource(R.drawable.btn_base_6_1);
        }

        try {
            // Any RuntimeException while opening or setting up the camera, such as when it is in
            // use elsewhere or absent, is caught below. The screen then works with no light.
            camera = Camera.open();
            params = camera.getParameters();

            // The preview needs a target surface. This texture gives it one without showing
            // anything on screen.
            SurfaceTexture dummy = new SurfaceTexture(0);
            try {
                camera.setPreviewTexture(dummy);
            } catch (IOException e) {
                e.printStackTrace();
                alert("Ошибка превью!");
            }
            camera.startPreview();

            // getSupportedFlashModes returns null when the camera cannot set a flash mode. The
            // contains call then throws a NullPointerException, which the inner catch absorbs,
            // leaving the camera open.
            List<String> flashModes = params.getSupportedFlashModes();
            try{
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    // The choice is only stored in params. Nothing lights until flashSwitch
                    // applies params with setParameters.
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else {
                    // The camera is released and dropped. With camera null, later flashSwitch calls
                    // throw NullPointerException, which its RuntimeException catch absorbs. The
                    // lamp still animates, with no light.
                    camera.release();
                    camera = null;
                }
            }catch (NullPointerException e){

            }
        } catch (RuntimeException e) {

        }

        // A disabled view does not call its touch listener, so the switch moves only through the
        // panel's ACTION_MOVE branch.
        imageViewSwitch.setEnabled(false);
        imageViewBack.setOnTouchListener(this);
        imageViewLamp.setOnTouchListener(this);
        imageViewSwitch.setOnTouchListener(this);
        panel.setOnTouchListener(this);
        // The polling loop starts here and keeps running whether or not the lamp is touched.
        timerInit();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("game_mode", game_mode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sp!=null)
            sp.release();

        if (mp!=null)
            mp.release();

        if (mp1!=null)
            mp1.release();

        if (camera != null) {
            // The callback is cleared and the preview stopped before release, so no frame is
            // delivered to a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (h!=null){
            // Without this the runnable would keep reposting itself every 5 ms after the fragment
            // is gone.
            h.removeCallbacks(run);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
            OnSelect onSelect = (OnSelect)getActivity();
        switch (event.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()){
                    case R.id.imageViewBack:
                        sp.play(soundIdStart, 1, 1, 0, 0, 1);
                        imageViewBack.setImageResource(R.drawable.btn_back_2);
                        break;
                    case R.id.imageViewLamp:
                        // Setting this lets the loop start toggling on its next poll.
                        touch = true;
                        if (game_mode == 1){
                            imageViewLamp.setImageResource(R.drawable.btn_base_1_2);
                        }
                        if (game_mode == 2){
                            imageViewLamp.setImageResource(R.drawable.btn_base_2_2);
                        }
                        if (game_mode == 3){
                            imageViewLamp.setImageResource(R.drawable.btn_base_3_2);
                        }
                        if (game_mode == 4){
                            imageViewLamp.setImageResource(R.drawable.btn_base_4_2);
                        }
                        if (game_mode == 5){
                            imageViewLamp.setImageResource(R.drawable.btn_base_5_2);
                        }
                        if (game_mode == 6){
                            imageViewLamp.setImageResource(R.drawable.btn_base_6_2);
                        }
                        break;
                    case R.id.panel:
                        imageViewSwitch.setImageResource(R.drawable.btn_elevator_2);
                        break;

                    case R.id.imageViewSwitch:
                        imageViewSwitch.setImageResource(R.drawable.btn_elevator_2);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()){
                    case R.id.imageViewBack:
                        imageViewBack.setImageResource(R.drawable.btn_back_1);
                        // Hands 0 to the host, which decides what replaces this screen.
                        onSelect.onGameFragment(0);
                        break;
                    case R.id.imageViewLamp:
                        touch = false;
                        if (game_mode == 1){
                            imageViewLamp.setImageResource(R.drawable.btn_base_1_1);
                        }
                        if (game_mode == 2){
                            imageViewLamp.setImageResource(R.drawable.btn_base_2_1);
                        }
                        if (game_mode == 3){
                            imageViewLamp.setImageResource(R.drawable.btn_base_3_1);
                        }
                        if (game_mode == 4){
                            imageViewLamp.setImageResource(R.drawable.btn_base_4_1);
                        }
                        if (game_mode == 5){
                            imageViewLamp.setImageResource(R.drawable.btn_base_5_1);
                        }
                        if (game_mode == 6){
                            imageViewLamp.setImageResource(R.drawable.btn_base_6_1);
                        }
                        // The flash is forced off at release whatever phase it was in. Setting
                        // switcher makes the next hold begin with the light on.
                        flashInitOff();
                        switcher = true;
                        break;
                    case R.id.panel:
                        imageViewSwitch.setImageResource(R.drawable.btn_elevator_1);
                        break;

                    case R.id.imageViewSwitch:
                        imageViewSwitch.setImageResource(R.drawable.btn_elevator_1);
                        break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                switch (v.getId()){
                    case R.id.panel:
                        float y = event.getY();
                        // The finger must lie between 15% of the panel height and the height minus
                        // an eighth. For a panel 800 high, that is strictly between 120 and 700.
                        if (y > panel.getHeight()*15/100 && y < panel.getHeight()-panel.getHeight()/8) {
                            // The switch is centred on the finger.
                            imageViewSwitch.setY(event.getY()-imageViewSwitch.getHeight()/2);
                            // The formula maps the bottom limit to 0 and the top limit to 1000.
                            // For a panel 800 high, y=410 gives 1000*(700-410)/(700-120) =
                            // 1000*290/580 = 500.
                            frequency = (int) (1000 * ((panel.getHeight()-panel.getHeight()/8 - event.getY())/(panel.getHeight()-panel.getHeight()/8 - panel.getHeight()*15/100)));
                        }
                        break;
                }

                break;
        }
        return true;
    }

    private void timerInit(){
        // The Handler is built on the main thread, so the posted runnable never runs at the same
        // time as the touch handlers. The callback returns false, so it adds nothing to message
        // handling.
        h = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        run = new Runnable() {
            @Override
            public void run() {
                // The flash toggles once more than 1000-frequency+10 ms have passed. frequency 500
                // gives 510 ms, 0 gives 1010 ms, and values near 1000 give about 10 ms, limited by
                // the 5 ms polling.
                if (System.currentTimeMillis()-time > 1000-frequency+10 && touch) {
                    time = System.currentTimeMillis();
                    if (switcher) {
                        flashInitOn();
                        vibrateInit();
                        switcher = false;
                    } else {
                        flashInitOff();
                        switcher = true;
                    }
                }
                // The loop reposts unconditionally, so it only stops when onDestroy removes it.
                h.postDelayed(this,5);
            }
        };
        h.post(run);
    }

    private void flashInitOn(){
       flashSwitch(true);
    }

    private void flashInitOff(){
        flashSwitch(false);
    }

    private void vibrateInit(){
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Each turn-on vibrates for 300 ms. At short intervals, successive vibrations run into one
        // another.
        v.vibrate(300);
    }


    public void alert (String txt){
        Toast.makeText(getContext(), txt, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        Log.d(LOG_TAG, "onLoadComplete, sampleId = " + sampleId + ", status = " + status);
    }

    /**
     * Turning on reattaches a new hidden preview texture, sets torch mode, applies it and starts
     * the preview. Turning off sets flash off, applies it and stops the preview. Any
     * RuntimeException is swallowed, including calls with camera null or parameters the device
     * rejects, so the lamp animation and vibration go on even when no light appears.
     */
    public void flashSwitch(boolean sw){
        try {
            if(sw){
                SurfaceTexture dummy = new SurfaceTexture(0);
                try {
                    camera.setPreviewTexture(dummy);
                } catch (IOException e) {
                    e.printStackTrace();
                    alert("Ошибка превью!");
                }
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
            }
        } catch (RuntimeException e) {

        }
    }
}
