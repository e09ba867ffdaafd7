/*
 * Button that only displays follow state. Its owner decides when to call onFocus or offFocus, and
 * what a click does, through FocusSwitchViewClickListener.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.renrelin.discount.R;
import com.renrelin.discount.utils.UidUtils;

public class FocusSwitchView extends Button {
    private Context context;
    private FocusSwitchViewClickListener focusSwitchViewClick;

    public FocusSwitchView(Context context) {
        this(context, null);
    }

    public FocusSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        ininView();
    }

    /**
     * With no stored uid the button starts in the unfollowed, enabled look; otherwise it keeps its
     * inflated background until the owner sets one.
     */
    private void ininView() {
        if (UidUtils.isEmptyUid(context)) {
            offFocus();
        }
    }


    public void click() {
        // Throws NullPointerException unless setOnFocusSwitchViewClick ran first.
        focusSwitchViewClick.FocusSwitchViewClick();
    }

    public void setOnFocusSwitchViewClick(FocusSwitchViewClickListener focusSwitchViewClick) {

        this.focusSwitchViewClick = focusSwitchViewClick;
    }

    public void onFocus() {
        Log.i("buttonclick", "onFocus");
        setBackgroundResource(R.drawable.user_center_focus);
        // A followed button is disabled, so it cannot be pressed again until offFocus runs.
        setEnabled(false);
    }

    public void offFocus() {
        Log.i("buttonclick", "offFocus");
        setBackgroundResource(R.drawable.user_center_focus_red);
        setEnabled(true);
    }

    public interface FocusSwitchViewClickListener {
        void FocusSwitchViewClick();
    }

}
