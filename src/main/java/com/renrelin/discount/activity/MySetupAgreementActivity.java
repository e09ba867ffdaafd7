/*
 * Shows the user agreement page in a WebView below a title bar, and the back arrow closes the
 * screen.
 */
package com.renrelin.discount.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;

public class MySetupAgreementActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mimgBack;
    private TextView mTitle;
    private LinearLayout mDivider;
    private WebSettings webSettings;
    private WebView wView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_setup_agreement);
    }

    /**
     * Fills in the shared title bar with the agreement title and a visible divider, then starts
     * loading the fixed agreement page into the WebView.
     */
    @Override
    protected void initView() {
        mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
        mimgBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_activity_title);
        mTitle.setText("用户协议");
        mDivider = (LinearLayout) findViewById(R.id.title_divider);
        mDivider.setVisibility(View.VISIBLE);
        wView = (WebView) findViewById(R.id.wv_agreement);
        webSettings = wView.getSettings();
        wView.loadUrl("http://api.app-host.example/site/agreement");
    }

    @Override
    protected void initData() {

    }

    /**
     * The back arrow is the only view registered with this listener. Any other id falls through to
     * default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_back:
                finish();
                break;
            default:
                break;
        }
    }
}
