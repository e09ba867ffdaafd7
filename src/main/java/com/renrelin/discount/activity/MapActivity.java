/*
 * Shows a map image. Tapping it opens ImageEditUtils' map chooser, and the choice starts
 * navigation in an installed map app. Tag 0 uses Baidu Map through an intent: URI parsed by
 * Intent.getIntent, and tag 1 uses Amap through an androidamap: view intent bound to its package.
 * If the chosen app is missing, a toast asks the user to install it. Other tags do nothing.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.gallery.ImageEditUtils;
import com.renrelin.discount.utils.Utility;

import java.net.URISyntaxException;

public class MapActivity extends BaseActivity {
    private ImageView mMap;
    private TextView mTitle;
    @Override
    protected void initView() {
        mTitle = (TextView) findViewById(R.id.tv_activity_title);
        mMap = (ImageView) findViewById(R.id.image_map);
        mMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageEditUtils.showMapDialog(MapActivity.this, new ImageEditUtils.MapListener() {
                    @Override
                    public void select(int tag) {
                        if(tag == 0){
                            // Checking for the package first means startActivity is never reached
                            // when the app is missing.
                            if (!Utility.isAppInstalled(context, "com.baidu.BaiduMap")) {
                                Toast.makeText(MapActivity.this, "请先安装百度地图", 1000).show();
                                return;
                            }
                            try {
                                // The text before #Intent becomes the intent data, and the scheme
                                // and package entries after it set its scheme and target package.
                                // A malformed string throws URISyntaxException, which is only
                                // printed.
                                Intent intent = Intent
                                        .getIntent("intent://map/direction?" +
                                                "origin=latlng:34.264642646862,108.95108518068|name:我家&" +
                                                "destination=大雁塔&" +
                                                "mode=driving&" +
                                                "region=西安&" +
                                                "src=yourCompanyName|yourAppName" +
                                                "#Intent;" +
                                                "scheme=bdapp;" +
                                                "package=com.baidu.BaiduMap;" +
                                                "end");
                                startActivity(intent); //启动调用
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }else if (tag == 1){
                            if (Utility.isAppInstalled(context, "com.autonavi.minimap")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("androidamap://navi?sourceApplication=appname&poiname=fangheng&lat=36.547901&lon=104.258354&dev=1&style=2"));
                                // setPackage restricts the view intent to Amap, so no other app
                                // that handles the scheme can receive it.
                                intent.setPackage("com.autonavi.minimap");
                                startActivity(intent);
                            } else {
                                Toast.makeText(MapActivity.this, "请先安装高德地图", 1000).show();
                            }

                        }

                    }
                });

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_map);
    }

}
