/*
 * Shows a pull-to-refresh list of recommended topics, fetched page by page from the server.
 * initData loads the adapter's current page and clears topicList before parsing, so that load
 * replaces the list. Each pull calls addData, which requests the page the adapter now reports and
 * appends to topicList. parseTopicData fills topicList and posts a message, and the handler then
 * gives the list to the adapter and redraws it. After every successful response the adapter's page
 * is advanced.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.adapter.ItemTopicAdapter;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.MoreTopicBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 小编推荐更多
 */
@SuppressLint("HandlerLeak")
public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private ImageView mimgBack;
    private PullToRefreshListView mlvRecommend;

    private ItemTopicAdapter rlvadapter;
    /**
     * The same list object is given to the adapter at construction and again through setList.
     */
    private List<MoreTopicBean> topicList = new ArrayList<>();

    private static final int GET_RECOMM_DATA = 1;

    /**
     * Created with the activity, so it handles messages on the main thread and can update the
     * adapter safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_RECOMM_DATA:
                    rlvadapter.setList(topicList);
                    rlvadapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_recommend);
    }

    @Override
    protected void initView() {
        mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
        mimgBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_activity_title);
        mTitle.setText("小编推荐");

        mlvRecommend = (PullToRefreshListView) findViewById(R.id.lv_more_recommend);
        mlvRecommend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                addData();
            }
        });
        // Scrolling is blocked while a request is running, until onRefreshComplete is called in
        // either callback.
        mlvRecommend.setScrollingWhileRefreshingEnabled(false);
        rlvadapter = new ItemTopicAdapter(topicList, this, options);
        mlvRecommend.setAdapter(rlvadapter);
    }

    @Override
    protected void initData() {
        RequestParams params = new RequestParams();
        // The page comes from the adapter; each successful response calls addPage, so the next
        // request asks for the following page.
        params.addQueryStringParameter("page", "" + rlvadapter.getPage());

        getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.service.example/recomm/getRecommTopics", params,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mlvRecommend.onRefreshComplete();
                // The list is cleared before parsing, so this first load replaces any earlier
                // items instead of adding to them.
                topicList.clear();
                rlvadapter.addPage();

                if (responseInfo.result != null) {
                    parseTopicData(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.show(RecommendActivity.this, "网络异常，请检查网络！");
                mlvRecommend.onRefreshComplete();
            }
        });
    }

    /**
     * Unlike initData, this does not clear topicList, so each pull adds the next page below the
     * rows already shown.
     */
    private void addData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", "" + rlvadapter.getPage());

        getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.service.example/recomm/getRecommTopics", params,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                rlvadapter.addPage();
                mlvRecommend.onRefreshComplete();
                if (responseInfo.result != null) {
                    parseTopicData(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the page is not advanced, so the next pull asks for the same page
                // again.
                ToastUtils.show(RecommendActivity.this, "网络异常，请检查网络！");
                mlvRecommend.onRefreshComplete();
            }
        });
    }

    /**
     * 更多推荐的解析
     *
     * @param result
     */
    protected void parseTopicData(String result) {
        JSONObject jsonObject = JSON.parseObject(result);
        String code = jsonObject.getString("code");
        // Only the code "000000" leads to parsing; any other code shows the server's "msg" text
        // and leaves the list unchanged.
        if ("000000".equals(code)) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // Each array item is turned back into JSON text and mapped to MoreTopicBean; items
                // that give null are skipped.
                MoreTopicBean topicBean = GsonUtil.json2Bean(item.toJSONString(), MoreTopicBean.class);
                if (topicBean != null) {
                    topicList.add(topicBean);
                }
            }
            // The handler is notified even when the data array is empty, so the adapter is
            // refreshed anyway.
            Message msg = Message.obtain();
            msg.what = GET_RECOMM_DATA;
            handler.sendMessage(msg);
        } else {
            String msg = jsonObject.getString("msg");
            ToastUtils.show(this, "" + msg);
        }
    }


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
