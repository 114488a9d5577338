/*
 * Runs the start screen's three buttons: each touched button shows its pressed image on touch down
 * and its released image again on touch up, and release calls OnSelect.onStartFragment with 1 for
 * start, 2 for more and 3 for rate. On creation the fragment reports StartScreen both to Firebase
 * and to the activity's onAnalytics.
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
 * The first screen: start, the developer's other apps and rate this app. The hosting activity must
 * implement OnSelect.
 */
public class StartFragment extends Fragment implements View.OnTouchListener {
    ImageView imageViewStart, imageViewMore, imageViewRate;
    FirebaseAnalytics firebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view.
        View rootView = inflater.inflate(R.layout.layout_start, container, false);

        // The cast to OnSelect throws ClassCastException if the hosting activity does not
        // implement it.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen(getActivity(), "StartScreen", null);
        ((OnSelect)getActivity()).onAnalytics("StartScreen");

        imageViewStart = rootView.findViewById(R.id.imageViewStart);
        imageViewMore = rootView.findViewById(R.id.imageViewMore);
        imageViewRate = rootView.findViewById(R.id.imageViewRate);
        // All three buttons share one listener, and onTouch switches on the view id.
        imageViewStart.setOnTouchListener(this);
        imageViewMore.setOnTouchListener(this);
        imageViewRate.setOnTouchListener(this);

        return rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OnSelect onSelect = (OnSelect)getActivity();
        // Masking drops the pointer-index bits. Only DOWN and UP act, and any other action leaves
        // the images as they are.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()){
                    case R.id.imageViewStart:
                        imageViewStart.setImageResource(R.drawable.btn_start_2);
                        break;
                    case R.id.imageViewMore:
                        imageViewMore.setImageResource(R.drawable.btn_more_2);
                        break;
                    case R.id.imageViewRate:
                        imageViewRate.setImageResource(R.drawable.btn_rate_2);
                        break;
                }
                break;

            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.imageViewStart:
                        // Each button gets its released image back before the activity is called,
                        // because that call may move to another screen.
                        imageViewStart.setImageResource(R.drawable.btn_start_1);
                        onSelect.onStartFragment(1);
                        break;
                    case R.id.imageViewMore:
                        imageViewMore.setImageResource(R.drawable.btn_more_1);
                        onSelect.onStartFragment(2);
                        break;
                    case R.id.imageViewRate:
                        imageViewRate.setImageResource(R.drawable.btn_rate_1);
                        onSelect.onStartFragment(3);
                        break;
                }
                break;
        }
        // Consuming DOWN is needed for the same view to receive UP.
        return true;
    }
}
