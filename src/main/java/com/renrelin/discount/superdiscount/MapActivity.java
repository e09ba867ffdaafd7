/*
 * Shows one shop on an AMap map and offers turn-by-turn navigation to it in the Baidu Map or AMap
 * app. onCreate reads the shop's latitude, longitude and names from the Intent extras. init() then
 * centres the map and adds a single marker, and initLocation() starts network location updates.
 * The location callback stores the device's current address. The Baidu branch of the title bar's
 * right button uses that address as the route origin, so it only works after at least one
 * successful fix. Each Activity lifecycle callback is forwarded to the MapView, and onDestroy also
 * stops the location updates.
 */
package com.renrelin.discount.superdiscount;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.renrelin.discount.R;
import com.renrelin.discount.gallery.ImageEditUtils;
import com.renrelin.discount.superpubilc.view.CommonTitleBar;
import com.renrelin.discount.utils.LogUtils;
import com.renrelin.discount.utils.Utility;

import java.net.URISyntaxException;

public class MapActivity extends Activity implements AMapLocationListener{
	
	private CommonTitleBar titleBar;
	private AMap aMap;
	private MapView mapView;
	private Bundle shopInfo;
	private LatLng latLng;
	private final int GET_LOCATION = 1;
	private UiSettings mUiSettings;
	private Marker marker;
	private TextView shopAddr;
	private String province= "";
	private String city;
	private String country = "";
	private String street;
	/**
	 * Set only by onLocationChanged(AMapLocation) after a fix with error code 0; it stays null
	 * until then, and the Baidu navigation branch refuses to start while it is empty.
	 */
	private String address;
	private double longitude;
	private double latitude;
	private LocationManagerProxy mLocationManagerProxy;
	
	private void initLocation() {
		LogUtils.d(LogUtils.TAG, "--initLocation--");
		// Uses the network provider ("lbs") with GPS turned off, with a 60 * 1000 ms interval and
		// a 15 m distance argument; results arrive in onLocationChanged(AMapLocation) on this
		// activity.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigmap);
		
		mapView = (MapView) findViewById(R.id.map);
		// Passes the saved state to the MapView before init() calls getMap(), so the map exists by
		// the time it is configured.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		titleBar = (CommonTitleBar) findViewById(R.id.layout_head);
		shopAddr = (TextView) findViewById(R.id.shop_en_name);

		Intent intent = getIntent();
		// The starting Intent must carry extras; Bundle.getDouble returns 0.0 for a missing key,
		// so missing coordinates would put the marker and camera at 0,0.
		shopInfo = intent.getExtras();
		latLng = new LatLng(shopInfo.getDouble("latitude"),shopInfo.getDouble("longitude"));
		titleBar.setTitleTxt(shopInfo.getString("shopName"));
		shopAddr.setText(shopInfo.getString("shopAddr"));

		titleBar.setRightBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageEditUtils.showMapDialog(MapActivity.this,
						new ImageEditUtils.MapListener() {
							@Override
							public void select(int flag) {
								// Flag 0 picks Baidu Map and flag 1 picks the AMap app; any other
								// flag does nothing.
								if(flag == 0){
									if(Utility.isAppInstalled(MapActivity.this, "com.baidu.BaiduMap")){
										String mode = "driving";
										String address = MapActivity.this.address;
										String region = "+";
										String origin = address;
										// Baidu destination format, e.g. latitude 31.2, longitude
										// 121.5 and name "Cafe" give
										// "latlng:31.2,121.5|name:Cafe".
										String destination = "latlng:" + shopInfo.getDouble("latitude")
												+ "," + shopInfo.getDouble("longitude")
												+ "|name:" + shopInfo.getString("shopName");
										try {
											// An empty address means no successful location fix
											// yet, so a toast is shown and no navigation is
											// launched.
											if(TextUtils.isEmpty(address)){
												Toast.makeText(
														MapActivity.this,
														"定位当前位置失败，请检查网络",
														Toast.LENGTH_SHORT).show();
												return;
											}
													// Intent.getIntent parses an intent: URI that
													// targets the com.baidu.BaiduMap package with scheme
													// bdapp; a malformed URI is only printed in the
													// catch below.
													Intent intent = Intent
													.getIntent("intent://map/direction?origin="
															+ origin
															+ "&destination="
															+ destination
															+ "&mode="
															+ mode
															+ "&"
															+ region
															+ "&src=examplecorp|ExampleApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
											startActivity(intent);
										} catch (URISyntaxException e) {
											e.printStackTrace();
										}
									}else{
										Toast.makeText(
												MapActivity.this,
												"请先安装百度地图",
												Toast.LENGTH_SHORT).show();
									}
								}else if(flag == 1){
									if(Utility.isAppInstalled(MapActivity.this, "com.autonavi.minimap")){
										Intent intent = new Intent(
												"android.intent.action.VIEW",
												Uri
														.parse("androidamap://navi?sourceApplication="
																+ "ExampleApp"
																+ "&lat="
																+ shopInfo.getDouble("latitude")
																+ "&lon="
																+ shopInfo.getDouble("longitude")
																+ "&dev=1"
																+ "&style=" + 2));
										intent.setPackage("com.autonavi.minimap");
										intent.addCategory("android.intent.category.DEFAULT");
										startActivityForResult(intent, 100);
									}else{
										Toast.makeText(
												MapActivity.this,
												"请先安装高德地图",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
			}
		});

		titleBar.setLeftBtnOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapActivity.this.finish();
			}
		});
		// init() must run first because it reads latLng and shopInfo, which are set above;
		// location updates start only after the map and marker exist.
		init();
		initLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	private void init() {
		// getMap() and the UI settings are fetched once, so a repeated init() reuses the same map.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setScaleControlsEnabled(true);
		setLayer("标准");
		// Centres on the shop first and then sets zoom level 9 as a separate camera move.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(9));
		addMarkersToMap();
	}

	/**
	 * 切换图层
	 * 
	 * @param layer
	 *            当前被点击的图层
	 */
	private void setLayer(String layer) {
		// Layer names are matched against fixed Chinese labels; an unknown label leaves the
		// current map type unchanged.
		if (layer.equals("标准")) {
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		} else if (layer.equals("卫星")) {
			aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
		} else if (layer.equals("夜景")) {
			aMap.setMapType(AMap.MAP_TYPE_NIGHT);
		}
	}

	private void addMarkersToMap() {// 添加自定义marker
		// The snippet comes from shopEnName and the title from shopName; showInfoWindow opens the
		// info window right away, without a tap.
		marker = aMap.addMarker(new MarkerOptions()
				.position(latLng)
				.snippet(shopInfo.getString("shopEnName"))
				.title(shopInfo.getString("shopName"))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_location))
				.draggable(false).visible(true));
		marker.showInfoWindow();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The proxy is null only if initLocation() never ran; updates are removed before the proxy
		// is destroyed.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
	}

	/**
	 * The plain android.location callbacks are left empty; fixes are handled only by the
	 * AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a non-null fix with error code 0 replaces the stored values; a failed fix keeps
		// whatever the last good fix set.
		if (amapLocation != null&&amapLocation.getAMapException().getErrorCode() == 0){
			
			
			country = amapLocation.getCountry();
			province = amapLocation.getProvince();
			address = amapLocation.getAddress();
			street = amapLocation.getStreet();
			city = amapLocation.getCity();
			latitude = amapLocation.getLatitude();
			longitude = amapLocation.getLongitude();
		}
	}
}
