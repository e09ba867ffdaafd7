/*
 * Shows a pull-to-refresh list of recommended users and lets the logged-in user follow or unfollow
 * each one from its row. Pulling down calls initData, which resets the adapter's page counter and
 * replaces talentList; pulling up calls addData, which requests the current page and appends to
 * it. Both responses go through parseManData, which advances the page only on a success code,
 * fills talentList and posts GET_MAN_DATA so handler refreshes the adapter. The inner
 * ListViewAdapter owns the page counter and builds each row, and its follow button calls the add
 * or remove endpoint and flips the row's is_follow flag when the server accepts.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.adapter.ShowMoreAdapter;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.MoreManBean;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.MobileUtil;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;
import com.renrelin.discount.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多达人
 */
@SuppressLint("HandlerLeak")
public class MoreManActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private PullToRefreshListView mListView;
    private static final int GET_MAN_DATA = 1;// 获取达人数据
    /**
     * initData clears this on success, parseManData appends to it, and it is the list given to the
     * adapter at construction and again in handler.
     */
    private List<MoreManBean> talentList = new ArrayList<MoreManBean>();// 达人数据
    private ListViewAdapter mAdapter;
    private ImageView mimgBack;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_moreman);
    }

    @Override
    protected void initView() {
        mTitle = (TextView) findViewById(R.id.tv_activity_title);
        mTitle.setText("推荐达人");
        mListView = (PullToRefreshListView) findViewById(R.id.lv_moreman);
        mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
        mimgBack.setOnClickListener(this);
        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        initData();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        addData();
                    }
                });
        mListView.setScrollingWhileRefreshingEnabled(false);
        // The adapter is created here with the still-empty talentList, and initData calls
        // resetPage on it, so initView must run before initData.
        mAdapter = new ListViewAdapter(talentList);
        mListView.setAdapter(mAdapter);
    }


    @Override
    protected void initData() {
        // The page counter goes back to 1 and page=1 is sent; parseManData raises it to 2 on
        // success, which is what the next pull-up requests.
        mAdapter.resetPage();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("v", "2.0.0");
        params.addQueryStringParameter("ua", MobileUtil.getDeviceUUID() + "");
        params.addQueryStringParameter("page", mAdapter.getPage() + "");
        getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.tripapp.example/recomm/getTalentList", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        mListView.onRefreshComplete();
                        // The old list is cleared only once a response arrives, just before
                        // parsing, so a failed reload keeps the previous rows while a success
                        // replaces them.
                        talentList.clear();
                        mAdapter.notifyDataSetChanged();
                        if (arg0.result != null) {
                            parseManData(arg0.result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.show(MoreManActivity.this, "网络异常，请检查网络！");
                        mListView.onRefreshComplete();
                    }
                });
    }

    // 解析数据
    protected void parseManData(String result) {
        JSONObject jsonObject = JSON.parseObject(result);
        String code = jsonObject.getString("code");
        // A code of 000000 is success, and only then is the page counter advanced, so a failed or
        // rejected request makes the next pull-up ask for the same page again.
        if ("000000".equals(code)) {
            mAdapter.addPage();
            // data is read as an array of user objects, each converted to MoreManBean through
            // GsonUtil; beans that come back null are skipped.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                MoreManBean manBean = GsonUtil.json2Bean(
                        jo.toJSONString(), MoreManBean.class);
                if (manBean != null) {
                    talentList.add(manBean);
                }
            }
            Message msg = Message.obtain();
            msg.what = GET_MAN_DATA;
            handler.sendMessage(msg);
        } else {
            // Any other code shows the server's msg in a toast and leaves talentList and the page
            // counter unchanged.
            String msg = jsonObject.getString("msg");
            ToastUtils.show(this, "" + msg);
        }
    }

    /**
     * Loads the next page without clearing talentList. Example: after a successful initData the
     * page is 2, so this sends page=2, and a successful response moves it to 3.
     */
    private void addData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("v", "2.0.0");
        params.addQueryStringParameter("ua", MobileUtil.getDeviceUUID() + "");
        params.addQueryStringParameter("page", mAdapter.getPage() + "");
        getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.tripapp.example/recomm/getTalentList", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        mListView.onRefreshComplete();
                        if (arg0.result != null) {
                            parseManData(arg0.result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.show(MoreManActivity.this, "网络异常，请检查网络！");
                        mListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Extends ShowMoreAdapter with a page counter and row building; mList is the list that getView
     * reads by position.
     */
    private class ListViewAdapter extends ShowMoreAdapter<MoreManBean> {

        private int page = 1;
        private List<MoreManBean> mList;

        public ListViewAdapter(List<MoreManBean> list) {
            super(list);
            this.mList = list;
        }

        /**
         * Replaces the list that getView reads and hands it to the parent class through
         * setParentList; handler calls this with talentList after each parse.
         */
        public void setList(List<MoreManBean> list) {
            mList = list;
            setParentList(list);
        }

        /**
         * Called only from parseManData after a success code.
         */
        public void addPage() {
            page++;
        }

        public int getPage() {
            return page;
        }

        /**
         * Called from initData before each reload request.
         */
        private void resetPage() {
            page = 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new row inflates item_superman and stores its child views in a
            // ManViewHolder tag, a reused row reads them back, and the fields and click listeners
            // below are set again for the current position.
            ManViewHolder mholder;
            if (convertView == null) {
                mholder = new MoreManActivity.ManViewHolder();
                convertView = View.inflate(MoreManActivity.this,
                        R.layout.item_superman, null);
                mholder.ll_back_superman = (LinearLayout) convertView
                        .findViewById(R.id.ll_back_superman);
                mholder.iv_head_show = (CircleImageView) convertView
                        .findViewById(R.id.iv_head_show);
                mholder.tv_user_nickname = (TextView) convertView
                        .findViewById(R.id.tv_user_nickname);
                mholder.tv_user_show = (TextView) convertView
                        .findViewById(R.id.tv_user_show);
                mholder.tv_user_good = (TextView) convertView
                        .findViewById(R.id.tv_user_good);
                mholder.ib_focus = (ImageView) convertView
                        .findViewById(R.id.ib_focus);
                convertView.setTag(mholder);
            } else {
                mholder = (MoreManActivity.ManViewHolder) convertView
                        .getTag();
            }

            // The listener captures position, so a recycled row opens the user center of the item
            // it is now showing.
            mholder.iv_head_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    StartActivityUtils.startUserCenter(MoreManActivity.this, mList.get(position).uid + "");// 跳转到用户中心
                }
            });
            mholder.ll_back_superman
                    .setBackgroundResource(R.color.white);

            ImageLoader.getInstance().displayImage(
                    mList.get(position).avatar,
                    mholder.iv_head_show,
                    TApplication.getApplication().getUserHeadOptions());
            // Nicknames whose word count from CommonUtils.getWordCount exceeds 16 are cut to 16
            // with subStr; an empty or null nickname clears the view so a recycled row shows no
            // old name.
            if (!TextUtils.isEmpty(mList.get(position).nickname)) {
                if (CommonUtils.getWordCount(mList.get(position).nickname) > 16) {
                    // If subStr throws UnsupportedEncodingException, the exception is ignored and
                    // the nickname view is not set in this call.
                    try {
                        mholder.tv_user_nickname.setText(CommonUtils.subStr(mList.get(position).nickname, 16));
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    mholder.tv_user_nickname.setText(mList.get(position).nickname);
                }
            } else {
                mholder.tv_user_nickname.setText("");
            }
            mholder.tv_user_show.setText(mList.get(position).topic_num
                    + "个show");
            mholder.tv_user_good.setText(mList.get(position).like_num
                    + "个赞");
            // An official_uid of 1 gets the gray icon and is made not clickable; for other users
            // gray means already followed and the normal icon means not followed.
            if ("1".equals(mList.get(position).official_uid)) {
                mholder.ib_focus
                        .setImageResource(R.drawable.focus_line_gray);
                mholder.ib_focus.setClickable(false);
            } else {
                if ("1".equals(mList.get(position).is_follow)) {
                    mholder.ib_focus
                            .setImageResource(R.drawable.focus_line_gray);
                } else {
                    mholder.ib_focus
                            .setImageResource(R.drawable.focus_line);
                }
            }
            // Official accounts get no follow listener here; all other rows get one that toggles
            // following for this position.
            if ("1".equals(mList.get(position).official_uid)) {
                mholder.ib_focus.setClickable(false);
            } else {
                final MoreManActivity.ManViewHolder holder = mholder;
                mholder.ib_focus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a logged-in uid the tap opens LoginActivity instead of sending a
                        // request.
                        if (UidUtils.isEmptyUid(getApplicationContext())) {// 判断用户是否登录
                            Intent intentl = new Intent(MoreManActivity.this, LoginActivity.class);
                            startActivity(intentl);
                        } else {
                            RequestParams params = new RequestParams();
                            params.addQueryStringParameter("uid", mList.get(position).uid + "");
                            // 判断是否已经关注,还是取消关注
                            String url;
                            // The current is_follow value picks the endpoint: 1 means already
                            // followed, so the request removes the follow; any other value adds
                            // one.
                            if ("1".equals(mList.get(position).is_follow)) {
                                url = "https://api.tripapp.example/follow/remove";
                            } else {
                                url = "https://api.tripapp.example/follow/add";
                            }
                            getDataFromServer(
                                    HttpRequest.HttpMethod.GET, url, params,
                                    new RequestCallBack<String>() {
                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            // The button stays disabled while the request runs so
                                            // repeated taps cannot send duplicate requests; both
                                            // onSuccess and onFailure enable it again.
                                            holder.ib_focus.setEnabled(false);// 设置关注按钮不可点击
                                        }

                                        @Override
                                        public void onLoading(long total, long current, boolean isUploading) {
                                            super.onLoading(total, current, isUploading);
                                        }

                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            if (responseInfo.result != null) {
                                                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                                String code = jsonObject.getString("code");
                                                // Only on a success code is is_follow flipped in the
                                                // bean and the icon swapped, so the row and later
                                                // getView calls agree without a reload; for example,
                                                // is_follow 0 becomes 1 and the icon turns gray.
                                                if ("000000".equals(code)) {// 操作成功
                                                    if ("1".equals(mList.get(position).is_follow)) {
                                                        mList.get(position).is_follow = "0";
                                                        holder.ib_focus.setImageResource(R.drawable.focus_line);
                                                    } else {
                                                        mList.get(position).is_follow = "1";
                                                        holder.ib_focus.setImageResource(R.drawable.focus_line_gray);
                                                    }
                                                } else {
                                                    String msg = jsonObject.getString("msg");
                                                    ToastUtils.show(MoreManActivity.this, "" + msg);
                                                }
                                            }
                                            holder.ib_focus.setEnabled(true);
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            holder.ib_focus.setEnabled(true);
                                        }
                                    });
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Receives GET_MAN_DATA after parseManData, points the adapter at talentList and then redraws
     * it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GET_MAN_DATA:
                    mAdapter.setList(talentList);
                    mAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    /**
     * Caches the child views of one row so getView can skip findViewById on recycled rows.
     */
    class ManViewHolder {
        private LinearLayout ll_back_superman;
        private CircleImageView iv_head_show;
        private TextView tv_user_nickname, tv_user_show, tv_user_good;
        private ImageView ib_focus;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is wired to this listener, and it closes the activity.
        switch (v.getId()) {
            case R.id.iv_activity_back:
                finish();
                break;
        }
    }
}
