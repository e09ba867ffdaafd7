/*
 * Lets the user enter a price and pick a currency from a drop-down list, then returns both to the
 * caller with result code 8080 under "publish_prices". The currency list is filled in initView and
 * shared by reference with the adapter. The popup is built on first use and reused after that;
 * choosing an entry updates both the label and priceKindString. The finish button joins the number
 * and the currency name into one string.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.SoftKeyboardManager;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.view.AutoClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 购买价格
 */
public class PublishPriceActivity extends BaseActivity {

    private AutoClearEditText metPrice;
    private RelativeLayout mFinish;
    private TextView mPrice;
    private ListView lv_group;
    private View parentView;
    private View popView;
    private PopupWindow popupWindow;
    private ViewHolder vHolder;
    /**
     * Defaults to the first list entry, so a price submitted without opening the popup carries
     * this currency.
     */
    private String priceKindString = "人民币";

    /**
     * The order of entries fixes the positions that onItemClick maps back to currency names.
     */
    private final List<String> priceList = new ArrayList<String>();

    @Override
    protected void setContentView() {
        parentView = View.inflate(this, R.layout.activity_publish_price, null);
        setContentView(parentView);
    }

    @Override
    protected void initView() {
        priceList.add("人民币");
        priceList.add("港币");
        priceList.add("日元");
        priceList.add("韩元");
        priceList.add("美元");
        priceList.add("欧元");
        priceList.add("英镑");
        priceList.add("泰铢");
        priceList.add("澳元");
        priceList.add("台币");
        priceList.add("加拿大元");
        priceList.add("新加坡币");
        priceList.add("迪拉姆");
        metPrice = (AutoClearEditText) findViewById(R.id.et_price);
        // 获取焦点
        metPrice.requestFocus();
        // Focus is requested and the view is made focusable so the delayed keyboard call has a
        // target.
        metPrice.setFocusable(true);
        metPrice.setFocusableInTouchMode(true);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread 100 ms after initView and opens the keyboard for
                // metPrice.
                SoftKeyboardManager.newInstance(PublishPriceActivity.this).openKeyboard(metPrice);
            }
        }, 100);

        mPrice = (TextView) findViewById(R.id.price);
        mPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the currency label toggles the popup: it dismisses an open one,
                // otherwise it shows it below the label.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showPopupWindow(mPrice);
                }
            }
        });

        mFinish = (RelativeLayout) findViewById(R.id.price_finish);
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = metPrice.getEditableText().toString().trim();
                // priceKindString always holds the default or a list entry, so in practice only an
                // empty price shows the toast.
                if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(priceKindString)) {
                    TConstants.hideInput(PublishPriceActivity.this, metPrice);
                    Intent intent = new Intent();
                    // The two parts are joined without a separator; for example "25" with "人民币"
                    // becomes "25人民币".
                    intent.putExtra("publish_prices", num + priceKindString);
                    setResult(8080, intent);
                    finish();
                } else {
                    Toast.makeText(PublishPriceActivity.this, "输入价格不能为空!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void initData() {
    }

    /**
     * 显示分组popupWindow
     */
    private void showPopupWindow(View v) {
        // 一个自定义的布局，作为显示的内容
        if (popupWindow == null) {
            // The view, adapter and window are created only on the first call and then reused. The
            // width is the label's current width plus 15 px. phoneheight / 3 * 2 divides first in
            // integer arithmetic, so a height of 1000 gives 333 * 2 = 666.
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            popView = inflater.inflate(R.layout.price_kind, null);

            lv_group = (ListView) popView.findViewById(R.id.lv_group);

            GroupAdapter groupAdapter = new GroupAdapter(this, priceList);
            lv_group.setAdapter(groupAdapter);

            // 创建一个PopuWidow对象
            popupWindow = new PopupWindow(popView, mPrice.getWidth() + 15, phoneheight / 3 * 2);
        }

        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // Outside touch together with a background drawable lets a tap outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Shown below v, shifted 10 dp to the left and 10 px down.
        popupWindow.showAsDropDown(v, -CommonUtils.dip2px(this, 10), 10);
        // The listener is set again on every show. It maps position to priceList, so the label and
        // priceKindString always match the tapped row.
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String priceKind = priceList.get(position);
                mPrice.setText("" + priceKind);
                priceKindString = "" + priceKind;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Adapter over the currency names; getItemId returns the position itself.
     */
    class GroupAdapter extends BaseAdapter {

        List<String> priceList;

        public GroupAdapter(Context context, List<String> priceList) {
            this.priceList = priceList;
        }

        @Override
        public int getCount() {
            return priceList.size();
        }

        @Override
        public Object getItem(int position) {
            return priceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through the tag. vHolder is an activity field that each getView call
            // overwrites, so it holds only the row being bound.
            if (convertView == null) {
                vHolder = new ViewHolder();

                convertView = View.inflate(PublishPriceActivity.this, R.layout.item_public_location, null);
                vHolder.mtvPrice = (TextView) convertView.findViewById(R.id.tv_ago_location);

                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }

            // Gravity, colour and text are set on every bind, so a reused row never keeps another
            // row's content.
            vHolder.mtvPrice.setGravity(Gravity.CENTER);
            vHolder.mtvPrice.setTextColor(Color.WHITE);
            vHolder.mtvPrice.setText("" + priceList.get(position));

            return convertView;
        }
    }

    class ViewHolder {
        TextView mtvPrice;
    }
}
