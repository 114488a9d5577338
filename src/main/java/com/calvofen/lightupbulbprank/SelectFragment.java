/*
 * Shows six lamp buttons and a back button, swaps each pressed button's image on touch down and
 * up, and on release reports the choice to the hosting activity through OnSelect.onSelectFragment.
 * Back gives (0, 0), an open lamp gives (1, lamp) and a locked lamp gives (2, lamp). The activity
 * may set the two open flags at any time. Each setter stores its flag and updates the lock mark
 * only once onCreateView has found it, and onCreateView applies the stored flags to the views it
 * creates. The flags survive recreation in the saved-state bundle.
 */
package com.calvofen.lightupbulbprank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Lamps 1 to 6 and a back button. Lamp 5 is open once openMode1 is set and lamp 6 once openMode2
 * is; a locked lamp asks the activity for the unlock dialog. The hosting activity must implement
 * OnSelect.
 */
public class SelectFragment extends Fragment implements View.OnTouchListener {
    /**
     * Parallel arrays indexed by lamp number minus one, giving each lamp's view id, its released
     * image and its pressed image. They must keep the same length, since imageViewBase is sized
     * from LAMP_IDS and onTouch indexes all three with one index.
     */
    static final int[] LAMP_IDS = {R.id.imageViewBase1, R.id.imageViewBase2, R.id.imageViewBase3,
            R.id.imageViewBase4, R.id.imageViewBase5, R.id.imageViewBase6};
    static final int[] LAMP_OFF = {R.drawable.btn_base_1_1, R.drawable.btn_base_2_1, R.drawable.btn_base_3_1,
            R.drawable.btn_base_4_1, R.drawable.btn_base_5_1, R.drawable.btn_base_6_1};
    static final int[] LAMP_ON = {R.drawable.btn_base_1_2, R.drawable.btn_base_2_2, R.drawable.btn_base_3_2,
            R.drawable.btn_base_4_2, R.drawable.btn_base_5_2, R.drawable.btn_base_6_2};

    ImageView imageViewBack, imageViewLock5, imageViewLock6;
    /**
     * Filled by onCreateView, so its slots are null until the layout is inflated.
     */
    ImageView[] imageViewBase = new ImageView[LAMP_IDS.length];
    FirebaseAnalytics firebaseAnalytics;

    private boolean openMode1, openMode2;

    /**
     * May be called before the view exists; the lock mark follows the flag once it does.
     */
    public void setOpenMode1(boolean openMode1) {
        this.openMode1 = openMode1;
        showLock(imageViewLock5, openMode1);
    }

    /**
     * Same as setOpenMode1, for lamp 6 and its lock mark.
     */
    public void setOpenMode2(boolean openMode2) {
        this.openMode2 = openMode2;
        showLock(imageViewLock6, openMode2);
    }

    /**
     * An open lamp hides its mark with INVISIBLE, which keeps its layout space, and a locked lamp
     * shows it. A null view, before inflation, is skipped.
     */
    private void showLock(ImageView lock, boolean open) {
        if (lock != null) {
            lock.setVisibility(open ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View rootView = inflater.inflate(R.layout.layout_select, container, false);
        // A fragment restored after the activity is recreated gets its flags from the saved state.
        if (savedInstanceState != null) {
            // A missing key gives false, so the lamp is locked. Saved values replace any flag set
            // through a setter before this point.
            openMode1 = savedInstanceState.getBoolean("openMode1");
            openMode2 = savedInstanceState.getBoolean("openMode2");
        }

        // The cast to OnSelect throws ClassCastException if the host does not implement it.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen(getActivity(), "SelectScreen", null);
        ((OnSelect)getActivity()).onAnalytics("SelectScreen");

        imageViewBack = rootView.findViewById(R.id.imageViewBack);
        imageViewBack.setOnTouchListener(this);
        // All lamps share this fragment as their touch listener, and onTouch tells them apart by
        // view id.
        for (int i = 0; i < LAMP_IDS.length; i++) {
            imageViewBase[i] = rootView.findViewById(LAMP_IDS[i]);
            imageViewBase[i].setOnTouchListener(this);
        }
        imageViewLock5 = rootView.findViewById(R.id.imageViewLock5);
        imageViewLock6 = rootView.findViewById(R.id.imageViewLock6);
        // Applies flags that were set before the lock views existed.
        showLock(imageViewLock5, openMode1);
        showLock(imageViewLock6, openMode2);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateView.
        outState.putBoolean("openMode1", openMode1);
        outState.putBoolean("openMode2", openMode2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OnSelect onSelect = (OnSelect)getActivity();
        // mode 0 is the back button, 1 to 6 the lamps.
        int mode = 0;
        // Maps the view id to a lamp number. For example, R.id.imageViewBase3 matches index 2 and
        // gives mode 3, while the back button matches nothing and leaves 0.
        for (int i = 0; i < LAMP_IDS.length; i++) {
            if (v.getId() == LAMP_IDS[i]) {
                mode = i + 1;
            }
        }
        // Masking drops the pointer-index bits. Only DOWN and UP act, and other actions such as
        // MOVE change nothing.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (mode == 0) {
                    imageViewBack.setImageResource(R.drawable.btn_back_2);
                } else {
                    imageViewBase[mode - 1].setImageResource(LAMP_ON[mode - 1]);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mode == 0) {
                    imageViewBack.setImageResource(R.drawable.btn_back_1);
                    onSelect.onSelectFragment(0, 0);
                    break;
                }
                // The released image is restored before the activity is called, which may replace
                // this screen.
                imageViewBase[mode - 1].setImageResource(LAMP_OFF[mode - 1]);
                // A locked lamp opens the unlock dialog instead of the game.
                if ((mode == 5 && !openMode1) || (mode == 6 && !openMode2)) {
                    onSelect.onSelectFragment(2, mode);
                } else {
                    onSelect.onSelectFragment(1, mode);
                }
                break;
        }
        // Consuming DOWN is what makes the view receive the later UP.
        return true;
    }
}
