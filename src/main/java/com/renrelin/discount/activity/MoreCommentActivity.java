/*
 * Shows the comment list for one target, identified by the type, id and like count passed in the
 * starting Intent, and lets the user post a comment or reply to someone else's. initData loads the
 * first page, and addCommenData, triggered by the pull-to-refresh gesture, fetches the next page
 * by advancing pager. Both feed parseCommData, which appends beans to commList and posts
 * GET_COMMENT_DATA to handler, where the adapter is created on the first non-empty load and the
 * empty-state text is toggled. Tapping a row sets isReply and replyId, which decide whether the
 * send button calls replyComment or pushComment, and a successful post reloads the list through
 * initData.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.renrelin.discount.adapter.BottomCommentAdapter;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.CommentBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.SoftKeyboardManager;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论页面
 */
@SuppressLint("HandlerLeak")
public class MoreCommentActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Together with mCommentID, copied from the starting Intent in initView and sent as type and
     * target_id with every list, create and reply request, so both must be set before initData
     * runs.
     */
    private String mType = "";
    private String mCommentID = "";
    /**
     * Raw like count string from the Intent, shown with a suffix; for example "12" is displayed as
     * 12个人点赞.
     */
    private String mCommentLikeNum = "";
    private ImageView imgSendComment;
    private PullToRefreshListView mlvComment;
    /**
     * Shared by both load paths and the adapter: initData clears it on success, parseCommData
     * appends to it, and handler passes it to BottomCommentAdapter when the adapter is first
     * built.
     */
    private List<CommentBean> commList = new ArrayList<CommentBean>();
    private RelativeLayout rlytMoreLike;
    private BottomCommentAdapter cadapter;
    private static final int GET_COMMENT_DATA = 1;
    private TextView mtvLikeNum, mFinish, mtvCommentNo;// 点赞人数,完成按钮,无评论显示
    private EditText metComment;
    /**
     * Page last requested by addCommenData; initData sets it back to 1 and each pull raises it by
     * one before sending, so the first pull after a reload asks for page 2.
     */
    private int pager = 1;
    /**
     * replyId holds the id of the last tapped comment, and isReply is true only when that comment
     * belongs to another user; together they route the send button between reply and plain
     * comment.
     */
    private String replyId;// 评论ID
    private boolean isReply = false;// 是否是回复

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_bottom_comment);
    }

    @Override
    protected void initView() {
        // onRestart calls initView again, so these extras are re-read and the views rebound
        // whenever the activity comes back to the foreground.
        mType = getIntent().getStringExtra("comm_type");
        mCommentID = getIntent().getStringExtra("comm_id");
        mCommentLikeNum = getIntent().getStringExtra("comm_like_num");
        mFinish = (TextView) findViewById(R.id.tv_edit_finish);
        mFinish.setOnClickListener(this);
        mtvLikeNum = (TextView) findViewById(R.id.tv_commnum_likenum);
        rlytMoreLike = (RelativeLayout) findViewById(R.id.rl_comm_morelike);

        mtvCommentNo = (TextView) findViewById(R.id.tv_no_comment);
        mlvComment = (PullToRefreshListView) findViewById(R.id.lv_bottom_comment);
        metComment = (EditText) findViewById(R.id.et_comment);

        imgSendComment = (ImageView) findViewById(R.id.iv_comment_send);
        imgSendComment.setOnClickListener(this);
        mtvLikeNum.setText(mCommentLikeNum + "个人点赞");
        // Opens the list of users who liked this target, passing the same type and id under the
        // like_type and like_id keys.
        rlytMoreLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentl = new Intent(MoreCommentActivity.this, MyMoreLikeActivity.class);
                intentl.putExtra("like_type", mType);
                intentl.putExtra("like_id", mCommentID);
                startActivity(intentl);
            }
        });
        // Every refresh gesture loads the next page rather than reloading, and the results are
        // appended to commList.
        mlvComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                addCommenData();
            }
        });
        // 禁止刷新的时候滑动ListView
        mlvComment.setScrollingWhileRefreshingEnabled(false);
            mlvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping the first comment row reports position 1 and reads commList
                // index 0.
                CommentBean commentBean = commList.get(position-1);// 由于刷新状态,所有本item添加刷新后,有一个1的位移,ListView item的顶部View也会有一个位移，所以索引要-1
                String uuid = commentBean.uid;// 用户UUID
                replyId = commentBean.id;
                // Own comments switch the input back to a plain comment; someone else's comment
                // sets an @nickname/ hint and marks the next send as a reply to replyId.
                if (uuid.equals(UserUtil.getUUid(MoreCommentActivity.this))) {
                    metComment.setHint("请输入评论内容");
                    isReply = false;
                } else {
                    metComment.setHint("@" + commentBean.nickname + "/");
                    isReply = true;
                }
                SoftKeyboardManager.newInstance(MoreCommentActivity.this).openKeyboard();
            }
        });
    }

    @Override
    protected void initData() {
        // Resets paging so the following pull fetches page 2; this request sends only type and
        // target_id, with no page parameter.
        pager = 1;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", mType + "");
        params.addQueryStringParameter("target_id", mCommentID + "");
        getDataFromServer(HttpRequest.HttpMethod.GET,
                "http://api.tripapp.example/comment/getCommentList", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        // The list is cleared only when a response arrives, so a failed reload
                        // leaves the old comments visible; the refresh indicator is closed in both
                        // callbacks.
                        commList.clear();
                        mlvComment.onRefreshComplete();
                        if (!TextUtils.isEmpty(responseInfo.result)) {// 解析数据
                            parseCommData(responseInfo.result);
                        }
                        // Notifies an existing adapter directly; on the first load it is still
                        // null, and handler creates it after parseCommData posts its message.
                        if (cadapter != null) {
                            cadapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        mlvComment.onRefreshComplete();
                    }
                });
    }


    /**
     * 加载评论数据
     */
    private void addCommenData() {
        // Example: after initData the first pull sends page=2 and the next sends page=3, since
        // pager is raised before each request.
        pager++;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", mType + "");
        params.addQueryStringParameter("target_id", mCommentID + "");
        params.addQueryStringParameter("page", pager + "");
        getDataFromServer(HttpRequest.HttpMethod.GET,
                "http://api.tripapp.example/comment/getCommentList", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        mlvComment.onRefreshComplete();
                        // Unlike initData, commList is not cleared here, so the new page is
                        // appended after the comments already loaded.
                        if (responseInfo.result != null) {// 解析数据
                            parseCommData(responseInfo.result);
                        }
                        if (cadapter != null) {
                            cadapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        mlvComment.onRefreshComplete();
                    }
                });
    }

    /**
     * 解析数据
     *
     * @param result
     */
    private void parseCommData(String result) {
        // Expects a JSON object with a code field; 000000 marks success, and then data must be an
        // array of comment objects, each converted to CommentBean through GsonUtil, with null
        // results skipped.
        JSONObject jsonObject = JSON.parseObject(result);
        String code = jsonObject.getString("code");
        if ("000000".equals(code)) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                CommentBean commentBean = GsonUtil.json2Bean(
                        jo.toJSONString(), CommentBean.class);
                if (commentBean != null) {
                    commList.add(commentBean);
                }
            }
            // The message is sent even when data is empty, so handler can switch to the no-comment
            // text when commList ends up with no items.
            Message msg = Message.obtain();
            msg.what = GET_COMMENT_DATA;
            handler.sendMessage(msg);
        } else {
            // Any other code adds nothing and posts no message, so the views keep their current
            // state.
            String msg = jsonObject.getString("msg");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit_finish:
                finish();
                break;
            case R.id.iv_comment_send://发送评论
                // The text is trimmed first, so input made only of spaces is rejected with a toast
                // instead of being sent.
                String comment = metComment.getText().toString().trim();
                if (!TextUtils.isEmpty(comment)) {
                    // isReply was set by the last row tap; if no row has been tapped it stays
                    // false and a top-level comment is posted.
                    if (isReply) {
                        replyComment(comment);// 回复的评论
                    } else {
                        pushComment(comment);
                    }
                } else {
                    ToastUtils.show(this, "您发表的评论不能为空！");
                }
                break;
        }
    }

    // 发表评论
    private void pushComment(String comment) {
        // Posts a top-level comment on the target, carrying only type, target_id and content.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", mType + "");
        params.addQueryStringParameter("target_id", mCommentID + "");
        params.addQueryStringParameter("content", comment + "");
        getDataFromServer(HttpRequest.HttpMethod.GET,
                "http://api.tripapp.example/comment/create", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            JSONObject jsonObject = JSON
                                    .parseObject(responseInfo.result);
                            String code = jsonObject.getString("code");
                            // On success the list is reloaded from page 1, the input is emptied
                            // and the keyboard is hidden; otherwise the server's msg is shown. A
                            // network failure shows nothing.
                            if ("000000".equals(code)) {
                                initData();
                                metComment.setText("");
                                TConstants.keyboardcancel(MoreCommentActivity.this);
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.show(MoreCommentActivity.this, "" + msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    // 回复评论
    private void replyComment(String replyContent) {
        // Sends the reply_id taken from the last tapped row along with the target, so a row must
        // have been tapped before this is reached.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("content", replyContent);
        params.addQueryStringParameter("reply_id", replyId);
        params.addQueryStringParameter("type", mType);
        params.addQueryStringParameter("target_id", mCommentID);
        getDataFromServer(
                HttpRequest.HttpMethod.GET,
                "http://api.tripapp.example/comment/reply", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            JSONObject jsonObject = JSON
                                    .parseObject(responseInfo.result);
                            String code = jsonObject.getString("code");
                            // After a successful reply the hint and isReply are reset, so the next
                            // send is a plain comment unless another row is tapped.
                            if ("000000".equals(code)) {
                                initData();
                                metComment.setText("");
                                metComment.setHint("请输入评论内容");
                                isReply = false;
                                TConstants.keyboardcancel(MoreCommentActivity.this);
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.show(MoreCommentActivity.this, "" + msg);
                            }
                        }
                    }
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }

    /**
     * parseCommData only posts GET_COMMENT_DATA here; this is where the views are switched between
     * the list and the empty text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_COMMENT_DATA:
                    if (commList != null && commList.size() > 0) {
                        mtvCommentNo.setVisibility(View.GONE);
                        mlvComment.setVisibility(View.VISIBLE);
                        // The adapter is built once, on the first load that has items, and reused
                        // afterwards.
                        if (cadapter == null) {
                            cadapter = new BottomCommentAdapter(context, commList, MoreCommentActivity.this);
                            mlvComment.setAdapter(cadapter);
                        } else {
                            cadapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty commList hides the list and shows the no-comment text instead.
                        mtvCommentNo.setVisibility(View.VISIBLE);
                        mlvComment.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onRestart() {
        // Coming back to the activity re-reads the Intent, rebinds the views and reloads the first
        // page of comments.
        super.onRestart();
        initView();
        initData();
    }
}
