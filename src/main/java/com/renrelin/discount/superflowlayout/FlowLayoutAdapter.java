/*
 * Turns a list of strings into red-text ClearableTextView items with padding for a flow layout.
 * Clearing an item stores its string in textString, removes it from the list and notifies the base
 * Adapter.
 */
package com.renrelin.discount.superflowlayout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutAdapter extends Adapter{

    private List<String> mList = new ArrayList<>();
    private Context mContext;
    private ClearableTextView view;
    public String textString;
    /**
     * The list is kept by reference, so removals made in getView also change the caller's list.
     */
    public FlowLayoutAdapter(Context context, List list){
        mList = list;
        mContext = context;
    }

    public List getList(){
        return mList;
    }
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public View getView(View parent, final int position) {
        view = new ClearableTextView(mContext);

        view.setTextClearable(mList.get(position));
        view.setTextColor(Color.parseColor("#FF4547"));
        view.setPadding(15,15,15,15);
        view.setOnTextClearListener(new ClearableTextView.OnTextClearListener() {
            @Override
            public void onTextClear(ClearableTextView v) {
                // The cleared string is saved before removal, so callers can read textString to
                // learn which item went.
                textString = mList.get(position);
                mList.remove(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }


}
