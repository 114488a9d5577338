/*
 * Shows a yes/no prompt, reports the screen to Firebase Analytics and to the host activity, and
 * turns touches on its two buttons into a choice. Pressing a button swaps in its pressed image.
 * Releasing it restores the image, logs a select-content event and passes 1 for yes or 2 for no to
 * the host's onDialogSelect. Both onCreateView and onTouch cast getActivity() to OnSelect, so the
 * host must implement that interface or a ClassCastException follows.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DialogFragment extends Fragment implements View.OnTouchListener {
    RelativeLayout dialogLayout;
    TextView textViewDial;
    ImageView imageViewNO,imageViewYES, imageViewBack;
    FirebaseAnalytics firebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_dialog, container, false);

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen(getActivity(), "DialogScreen", null);
        ((OnSelect)getActivity()).onAnalytics("DialogScreen");

        dialogLayout = rootView.findViewById(R.id.dialogLayout);
        // The background also uses this listener, and onTouch returns true for it, so touches on
        // empty parts of the prompt are consumed and do nothing because its id matches no case.
        dialogLayout.setOnTouchListener(this);
        imageViewNO = rootView.findViewById(R.id.imageViewNo);
        imageViewYES = rootView.findViewById(R.id.imageViewYes);
        imageViewBack = rootView.findViewById(R.id.imageViewBack);
        textViewDial = rootView.findViewById(R.id.textViewMark);
        // The back image is hidden and gets no listener, so this prompt offers no back action of
        // its own.
        imageViewBack.setVisibility(View.INVISIBLE);
        imageViewNO.setOnTouchListener(this);
        imageViewYES.setOnTouchListener(this);

        return rootView;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
       // The host is looked up on every event rather than cached, so it is always the activity the
       // fragment is currently attached to.
       OnSelect onSelect = (OnSelect)getActivity();
        // Masking strips the pointer-index bits that multi-touch adds, so a press still compares
        // equal to ACTION_DOWN or ACTION_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()){
                    case R.id.imageViewNo:
                        imageViewNO.setImageResource(R.drawable.btn_no_2);
                        break;
                    case R.id.imageViewYes:
                        imageViewYES.setImageResource(R.drawable.btn_yes_2);
                        break;
                }
                break;

            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.imageViewNo:
                        imageViewNO.setImageResource(R.drawable.btn_no_1);

                        Bundle params_btnNo = new Bundle();
                        params_btnNo.putString(FirebaseAnalytics.Param.ITEM_ID, "unity_ads_no");
                        params_btnNo.putString(FirebaseAnalytics.Param.ITEM_NAME, "button_No");
                        params_btnNo.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params_btnNo);

                        // 2 tells the host the user chose no. The event is logged first, so it is
                        // recorded even if the host then replaces this fragment.
                        onSelect.onDialogSelect(2);
                        break;
                    case R.id.imageViewYes:
                        imageViewYES.setImageResource(R.drawable.btn_yes_1);

                        Bundle params_btnYes = new Bundle();
                        params_btnYes.putString(FirebaseAnalytics.Param.ITEM_ID, "unity_ads_yes");
                        params_btnYes.putString(FirebaseAnalytics.Param.ITEM_NAME, "button_Yes");
                        params_btnYes.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params_btnYes);

                        // 1 tells the host the user chose yes.
                        onSelect.onDialogSelect(1);
                        break;

                }
                break;
        }
        // Returning true on ACTION_DOWN is what makes the view deliver the matching ACTION_UP to
        // this listener. With false, the release branch would never run.
        return true;
    }
}
