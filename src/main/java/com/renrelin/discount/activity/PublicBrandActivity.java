/*
 * Lets the user type a brand name or pick a previously used one, then hands it back to the calling
 * screen as an activity result. Past brands are stored in shared preferences under "brand" as one
 * comma-separated string. getData loads that string into brandList, which backs the ListView, and
 * the finish button appends new names to the same string. Picking a row and confirming typed text
 * both return result code 7070 with the extra "publish_brand", then close the screen.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.SharedPreferencesUtil;
import com.renrelin.discount.utils.SoftKeyboardManager;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.view.AutoClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PublicBrandActivity extends BaseActivity {
    private AutoClearEditText mEtBrand;
    private RelativeLayout mFinish;
    private ListView mlv;

    private BrandAdapter brAdapter;
    /**
     * Stored brand names after splitting, with empty entries and duplicates removed. The adapter
     * is built over this same list.
     */
    private List<String> brandList = new ArrayList<>();
    /**
     * The raw preference string as read by getData. New brands are appended to it and the whole
     * string is written back.
     */
    String brandString = "";

    @Override
    protected void setContentView() {
        // The theme must be set before the layout is inflated, or the layout will not pick up the
        // transparent style.
        setTheme(R.style.brandTransparent);
        setContentView(R.layout.activity_public_brand);
    }

    @Override
    protected void initView() {
        mEtBrand = (AutoClearEditText) findViewById(R.id.et_brand);
        mEtBrand.requestFocus();
        mEtBrand.setFocusable(true);
        mEtBrand.setFocusableInTouchMode(true);

        // Opens the soft keyboard on mEtBrand from the Timer's background thread, 100 ms after
        // initView runs.
        Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            public void run(){
                SoftKeyboardManager.newInstance(PublicBrandActivity.this).openKeyboard(mEtBrand);
            }
        }, 100);

        mFinish = (RelativeLayout) findViewById(R.id.rl_finish);
        mlv = (ListView) findViewById(R.id.lv_brand);
        // getData must run before the visibility check, because brandList stays empty until it has
        // read the preferences.
        getData();
        if (brandList == null || brandList.size() == 0) {
            mlv.setVisibility(View.GONE);
        } else {
            mlv.setVisibility(View.VISIBLE);
            brAdapter = new BrandAdapter(brandList);
            mlv.setAdapter(brAdapter);

            mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a stored brand copies it into the field and hides the keyboard. It
                    // then returns the brand with result 7070 without touching the preferences.
                    String s = brandList.get(position);
                    mEtBrand.setText("" + s);
                    TConstants.hideInput(PublicBrandActivity.this, mEtBrand);
                    Intent intent = new Intent();
                    intent.putExtra("publish_brand", "" + s);
                    setResult(7070, intent);
                    finishSelf();
                }
            });
        }

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms typed text. Empty or whitespace-only input shows a toast and keeps the
                // screen open. Text whose CommonUtils.getWordCount exceeds 30 also shows a toast
                // and stays.
                String brandStr = mEtBrand.getEditableText().toString().trim();
                if (!TextUtils.isEmpty(brandStr)) {
                    int num = CommonUtils.getWordCount(brandStr);
                    if (num > 30) {
                        ToastUtils.show(context, "最多输入15个字!");
                    } else {
                        // Only names not already in brandList are saved. For example, stored
                        // "Nike" plus input "Puma" saves "Nike,Puma". A name containing a comma is
                        // saved as is, and the next getData splits it into separate entries.
                        if (!brandList.contains(brandStr)) {
                            if (!TextUtils.isEmpty(brandString)) {
                                brandString += "," + brandStr;
                            } else {
                                brandString = "" + brandStr;
                            }
                            SharedPreferencesUtil.saveStringData(getApplicationContext(), "brand", brandString);
                        }
                        TConstants.hideInput(PublicBrandActivity.this, mEtBrand);
                        Intent intent = new Intent();
                        intent.putExtra("publish_brand", "" + brandStr);
                        // The typed brand is returned whether or not it was newly saved.
                        setResult(7070, intent);
                        finishSelf();
                    }
                } else {
                    Toast.makeText(PublicBrandActivity.this, "输入品牌不能为空!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Closes the screen after a result is set. Being protected lets a subclass change how the
     * screen closes.
     */
    protected void finishSelf() {
        finish();
    }

    @Override
    protected void initData() {
    }

    /**
     * Rebuilds brandList from the stored string. For example, "Nike,,Adidas,Nike" gives [Nike,
     * Adidas], because empty pieces and repeats are skipped. A missing key yields the default "",
     * so the list stays empty.
     */
    public void getData() {
        brandString = SharedPreferencesUtil.getStringData(getApplicationContext(), "brand", "");
        if (!TextUtils.isEmpty(brandString)) {
            String[] strs = brandString.split(",");
            for (int i =0 ; i < strs.length; i++) {
                if (!TextUtils.isEmpty(strs[i])) {
                    if (!brandList.contains(strs[i])) {
                        brandList.add(strs[i]);
                    }
                }
            }
        }
    }

    TextHolder tholder;

    class TextHolder {
        TextView tv_brand;
    }

    /**
     * Shows brandList rows using the item_brand layout. Position doubles as the item id.
     */
    class BrandAdapter extends BaseAdapter {

        private List<String> brandList;

        public BrandAdapter(List<String> brandList) {
            this.brandList = brandList;
        }

        @Override
        public int getCount() {
            return brandList.size();
        }

        @Override
        public Object getItem(int position) {
            return brandList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets a TextHolder stored as its tag. A recycled row reuses the holder from
            // its tag, so findViewById runs once per row view.
            if (convertView == null) {
                tholder = new TextHolder();
                convertView = View.inflate(context, R.layout.item_brand, null);
                tholder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);
                convertView.setTag(tholder);
            } else {
                tholder = (TextHolder) convertView.getTag();
            }
            tholder.tv_brand.setText("" + brandList.get(position));
            return convertView;
        }
    }
}
