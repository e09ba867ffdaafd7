/*
 * Shows the posts the user has liked in a pull-to-refresh grid whose cells are half the screen
 * wide, fetched page by page from the getLikedTopics endpoint. initData requests the adapter's
 * current page and replaces likedList. Each pull runs addData, which requests the next page and
 * appends. Both pass the body to parseLikeData, which adds parsed MyLikedBean entries and posts
 * GET_LIKE_DATA whatever the response code, so the handler redraws the grid. MyLikedAdapter keeps
 * the page counter, pads odd counts with a hidden cell, disables item clicks and opens
 * TopicDetailActivity from each cell's image instead.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.MyLikedBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MyCenterLikeActivity extends BaseActivity implements
        View.OnClickListener {
    private static final int GET_LIKE_DATA = 1;
    private ImageView mimgBack;
    private TextView mTitle;
    private ImageView mimgDevider;
    private PullToRefreshGridView mgvLike;

    private MyLikedAdapter ladapter;
    private List<MyLikedBean> likedList = new ArrayList<MyLikedBean>();
    /**
     * Holder for the cell being bound; one field shared by every getView call and replaced each
     * time.
     */
    LikedHolder lholder;

    /**
     * Handles messages on the thread that creates the activity; it gives the adapter the same
     * likedList that parseLikeData has just filled, then redraws.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_LIKE_DATA:
                    ladapter.setList(likedList);
                    ladapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_like);
    }

    @Override
    protected void initView() {
        mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
        mimgBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_activity_title);
        mTitle.setText("我赞过的帖子");
        mimgDevider = (ImageView) findViewById(R.id.iv_divider);
        mimgDevider.setVisibility(View.GONE);
        mgvLike = (PullToRefreshGridView) findViewById(R.id.gv_my_like);

        mgvLike.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                addData();
            }
        });

        // Blocks scrolling while the refresh header is shown.
        mgvLike.setScrollingWhileRefreshingEnabled(false);
        ladapter = new MyLikedAdapter(likedList);
        mgvLike.setAdapter(ladapter);
    }

    @Override
    protected void initData() {
        RequestParams params = new RequestParams();
        // The page starts at 1, so the first call asks for page 1; after success addPage makes it
        // 2 and the next pull asks for 2. Nothing here resets the counter.
        params.addQueryStringParameter("page", ladapter.getPage() + "");
        getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.sample-app.example/ucenter/getLikedTopics", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The page advances before the body is checked, so an empty body or a
                        // failing code still moves it on.
                        ladapter.addPage();
                        mgvLike.onRefreshComplete();
                        // Clearing first makes this load replace the grid's contents; addData
                        // leaves the list and appends.
                        likedList.clear();
                        // TextUtils.isEmpty catches both a null and an empty body; in that case
                        // the list stays cleared and no message reaches the handler, so the grid
                        // is not told to redraw.
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            parseLikeData(responseInfo.result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String arg1) {
                        ToastUtils.show(MyCenterLikeActivity.this, "网络异常，请检查网络！");
                        // The refresh is ended on failure too, or the header keeps spinning.
                        mgvLike.onRefreshComplete();
                    }
                });
    }

    protected void parseLikeData(String result) {
        JSONObject jsonObject = JSON.parseObject(result);
        String code = jsonObject.getString("code");
        // Only "000000" counts as success; with any other code nothing is added.
        if ("000000".equals(code)) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                MyLikedBean myLikedBean = GsonUtil.json2Bean(jo.toJSONString(), MyLikedBean.class);
                if (myLikedBean != null) {
                    likedList.add(myLikedBean);
                }
            }
        } else {
            String msg = jsonObject.getString("msg");
        }
        // Posted in both branches, so every parsed response redraws the grid, including one that
        // leaves the list empty after initData cleared it.
        Message msg = Message.obtain();
        msg.what = GET_LIKE_DATA;
        handler.sendMessage(msg);
    }

    /**
     * Loads the next page for the pull gesture and keeps the posts already shown, so new ones are
     * appended.
     */
    protected void addData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", ladapter.getPage() + "");
        getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.sample-app.example/ucenter/getLikedTopics", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ladapter.addPage();
                        mgvLike.onRefreshComplete();
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            parseLikeData(responseInfo.result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String arg1) {
                        ToastUtils.show(MyCenterLikeActivity.this, "网络异常，请检查网络！");
                        mgvLike.onRefreshComplete();
                    }
                });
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

    class LikedHolder {
        LinearLayout ll_recomment;
        ImageView iv_topic_recommend;
        TextView tv_topic_recommendname;
        TextView tv_topic_recommendlikenum;
        TextView tv_topic_recommendcommnum;
    }

    class MyLikedAdapter extends BaseAdapter {

        /**
         * Starts at 1 and only grows; each successful request, from initData or addData, adds one.
         */
        private int page = 1;
        List<MyLikedBean> list;

        /**
         * Swaps the backing list; the handler passes likedList, the same list given to the
         * constructor.
         */
        public void setList(List<MyLikedBean> list) {
            this.list = list;
        }

        private void addPage() {
            page++;
        }

        private int getPage() {
            return page;
        }

        public MyLikedAdapter(List<MyLikedBean> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            // Adds one blank cell to an odd count: 5 posts give 6 cells, and the sixth is hidden
            // by getView.
            return list.size() % 2 == 0 ? list.size() : list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            int beposition;
            // Maps the blank cell to the last real post: with 5 posts, position 5 becomes index 4.
            beposition = position < list.size() ? position : list.size() - 1;
            return list.get(beposition);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Reports that some positions are disabled, which lets isEnabled below be consulted.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every cell is disabled as a grid item, so taps are not handled by the grid; the
            // image's own listener in getView handles them.
            return false;
        }

        @Override
        public long getItemId(int position) {
            int beposition;
            beposition = position < list.size() ? position : list.size() - 1;
            return beposition;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // A new cell inflates item_topic_recommend and keeps its lookups in the tag; a
            // recycled cell reads them back.
            if (convertView == null) {
                lholder = new LikedHolder();
                convertView = View.inflate(MyCenterLikeActivity.this,
                        R.layout.item_topic_recommend, null);
                lholder.iv_topic_recommend = (ImageView) convertView
                        .findViewById(R.id.iv_topic_recommend);
                lholder.tv_topic_recommendname = (TextView) convertView
                        .findViewById(R.id.tv_topic_recommendname);
                lholder.tv_topic_recommendlikenum = (TextView) convertView
                        .findViewById(R.id.tv_topic_recommendlikenum);
                lholder.tv_topic_recommendcommnum = (TextView) convertView
                        .findViewById(R.id.tv_topic_recommendcommnum);
                lholder.ll_recomment = (LinearLayout) convertView
                        .findViewById(R.id.ll_recomment);
                convertView.setTag(lholder);
            } else {
                lholder = (LikedHolder) convertView.getTag();
            }
            // A recycled cell may have been the hidden padding cell or had its title hidden, so
            // both are shown again before binding.
            lholder.ll_recomment.setVisibility(View.VISIBLE);
            lholder.tv_topic_recommendname.setVisibility(View.VISIBLE);
            if (position < list.size()) {
                // Image size is half the screen wide minus 5 by half the screen tall; with
                // phonewidth 720 that is 355 by 360.
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                        phonewidth / 2 - 5, phonewidth / 2);
                lholder.iv_topic_recommend.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(list.get(position).cover,
                        lholder.iv_topic_recommend, options);
                // A new listener is set at every bind, so a recycled cell opens the post it now
                // shows; position is final so the listener can read it later.
                lholder.iv_topic_recommend
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        MyCenterLikeActivity.this,
                                        TopicDetailActivity.class);
                                // The post's id is sent as text under the extra key "topticuid",
                                // spelled exactly as here.
                                intent.putExtra("topticuid",
                                        list.get(position).id + "");
                                startActivity(intent);
                            }
                        });
                // A null or empty content hides the title rather than showing blank text.
                if (list.get(position).content != null
                        && !"".equals(list.get(position).content)) {
                    lholder.tv_topic_recommendname.setText(list.get(position).content + "");
                } else {
                    lholder.tv_topic_recommendname.setVisibility(View.GONE);
                }
                // Appending "" turns the like and comment counts into text for setText.
                lholder.tv_topic_recommendlikenum.setText(list.get(position).like_num + "");
                lholder.tv_topic_recommendcommnum.setText(list.get(position).comment_num + "");
            } else {
                // The padding cell hides its content block so the extra slot shows nothing.
                lholder.ll_recomment.setVisibility(View.GONE);
            }

            return convertView;
        }

    }
}
