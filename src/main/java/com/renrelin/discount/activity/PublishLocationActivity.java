/*
 * Lets the user type a community location and returns it to the caller with result code 2 under
 * the extra "publish_location". The back button closes the screen without a result. Text that is
 * empty after trimming, or whose word count is above 30, shows a toast and keeps the screen open.
 * The keyboard is opened 100 ms after the views are set up.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.SoftKeyboardManager;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 社区位置
 */
@SuppressLint("ShowToast")
public class PublishLocationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mFinish;
    private EditText mLocation;
    private LinearLayout mllytLocate;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_publish_location);
    }

    @Override
    protected void initView() {

        mBack = (ImageView) findViewById(R.id.iv_public_back);
        mBack.setOnClickListener(this);

        mFinish = (TextView) findViewById(R.id.tv_finish);
        mFinish.setOnClickListener(this);

        mLocation = (EditText) findViewById(R.id.et_location);
        mllytLocate = (LinearLayout) findViewById(R.id.llyt_locate);
        mllytLocate.setOnClickListener(this);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread after 100 ms and opens the keyboard for mLocation.
                SoftKeyboardManager.newInstance(PublishLocationActivity.this).openKeyboard(mLocation);
            }
        }, 100);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_public_back:
                finish();
                break;

            case R.id.llyt_locate:
                // Tapping the locate area only calls keyboardcancel; it sets no result and leaves
                // the screen open.
                TConstants.keyboardcancel(this);

                break;

            case R.id.tv_finish:
                // Trimming makes input made only of spaces count as empty.
                String location = mLocation.getText().toString().trim();
                if (TextUtils.isEmpty(location)) {
                    Toast.makeText(this, "输入位置不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    // Counted with CommonUtils.getWordCount; only values above 30 are rejected.
                    if (CommonUtils.getWordCount(location) > 30) {
                        ToastUtils.show(context, "最多输入15个字!");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("publish_location", "" + location);
                        // The caller identifies this result by code 2.
                        setResult(2, intent);

                        finish();
                    }
                }

                break;

            default:
                break;
        }
    }
}
