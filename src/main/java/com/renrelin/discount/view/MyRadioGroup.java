/*
 * Marks one child as chosen by disabling it and enabling the rest, so the chosen one ignores
 * further taps. Inflation makes this group every child's click listener. A click updates the
 * states and then passes the child's id to the optional CheckChangeListener. When throttling is
 * on, clicks within 300 ms of the last accepted one are dropped.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 自定义的按钮集合
 * 确保只有一个radio selected的状态
 *
 */
public class MyRadioGroup extends LinearLayout implements View.OnClickListener {

    private boolean isDelay = false;
    /**
     * Set at construction, so with throttling on, clicks in the first 300 ms after the view is
     * built are dropped too.
     */
    private long lastTime = System.currentTimeMillis();

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * 如果设置为true那么不允许快速点击
     * @param isDelay
     */
    public void setIsDelay(boolean isDelay){
        this.isDelay = isDelay;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View btn = getChildAt(i);
            btn.setOnClickListener(this);
        }
    }

    /**
     * 修改btn的状态
     * 将所有的按钮Enable设置成true然后将选中的disenable设置成为false
     *  enable = false 这样可以保证选中的View不能被点击
     * @param id
     */
    public void setButtonEnable(int id){
        int count = getChildCount();
        for(int i=0;i<count;i++){
            getChildAt(i).setEnabled(true);
        }
        findViewById(id).setEnabled(false);
    }

    private CheckChangeListener checkChangeListener;
    public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }
    @Override
    public void onClick(View v) {
        long delayTime = System.currentTimeMillis() - lastTime;
        // Example with throttling on: if the last accepted click was at 1000 ms, a click at 1200
        // gives 200 and is ignored, while one at 1400 gives 400 and passes. A negative gap, from
        // the clock moving back, is let through.
        if (!isDelay || delayTime > 300 || delayTime < 0) {
            setButtonEnable(v.getId());
            if(checkChangeListener != null){
                checkChangeListener.change(v.getId());
            }
            lastTime = System.currentTimeMillis();
        }
    }

    public interface CheckChangeListener{
        public void change(int id);
    }
}
