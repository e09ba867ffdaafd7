/*
 * Makes its CheckBox children act as a single-choice set. Inflation gives each child a click
 * handler: tapping an unchecked box unchecks every child and checks that one, and tapping the
 * checked box puts its tick back. getCheckId reads the choice back by scanning the children in
 * order.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * 自定义checkbox容器
 * 确保至少有一个checkbox被选中
 *
 */
public class MyCheckGroup extends LinearLayout {

    public MyCheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child must be a CheckBox, or this cast throws during inflation.
            CheckBox check = (CheckBox) getChildAt(i);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox check = (CheckBox) v;
                    // CheckBox toggles itself before it calls the click listener, so isChecked
                    // here is the state after the tap.
                    if(! check.isChecked()){
                        //如果点击取消选择按钮,强制保持选中状态
                        check.setChecked(true);
                    }else{
                        setButtonEnable(v.getId());
                    }
                }
            });
        }
    }

    /**
     * 获得现在选中的checkbox的ID
     * @return
     */
    public int getCheckId(){
        // 0 is returned when no child is checked; if several are checked, the first in child order
        // wins.
        int id =0;
        int count = getChildCount();
        for(int i=0;i<count;i++){
            CheckBox check = (CheckBox) getChildAt(i);
            if(check.isChecked()){
                id = check.getId();
                break;
            }
        }
        return id;
    }
    /**
     * 修改checkbox的状态
     * 将所有的checkbox设置成false,然后将id对应的checkbox设置成为true
     * @param id
     */
    public void setButtonEnable(int id) {
        int count = getChildCount();
        for(int i=0;i<count;i++){
            CheckBox check = (CheckBox) getChildAt(i);
            check.setChecked(false);
        }
        // id must belong to a child, otherwise findViewById returns null and setChecked throws.
        CheckBox btn = (CheckBox) findViewById(id);
        btn.setChecked(true);
    }
}
