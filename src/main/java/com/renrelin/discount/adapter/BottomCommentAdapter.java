/*
 * Shows the comments under an item in swipeable rows. generateView inflates a row and fillValues
 * binds it with avatar, nickname, time and content, adding a highlighted "@nickname:" prefix when
 * the comment replies to someone. Swiping reveals a single action. If the comment's uid equals the
 * value stored under "my_uid", the action deletes the comment on the server; otherwise it reports
 * it. Both actions ask for confirmation and close the swipe afterwards. A successful delete
 * removes the comment from the list shared with the caller and refreshes the rows.
 */
package com.renrelin.discount.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.bean.CommentBean;
import com.renrelin.discount.net.PersistentCookieStore;
import com.renrelin.discount.utils.DialogUtil;
import com.renrelin.discount.utils.SharedPreferencesUtil;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.view.CircleImageView;
import com.renrelin.discount.view.SimpleSwipeListener;
import com.renrelin.discount.view.SwipeLayout;

import java.util.List;

public class BottomCommentAdapter extends BaseSwipeAdapter{
	Activity activity;
	
	private Context mContext;
	private List<CommentBean> bottomCommList;
	public DisplayImageOptions options;
	/**
	 * Starts at 1 and changes only through addPage, which the caller uses to ask for the next
	 * page.
	 */
	private int mPage = 1;
	
	public BottomCommentAdapter(Context mContext,List<CommentBean> bottomCommList,Activity activity ) {
		super();
		this.mContext = mContext;
		this.bottomCommList = bottomCommList;
		this.activity = activity;
		options = TApplication.getApplication().getOptions();
	}
	
	public void addPage() {
		this.mPage++;
	}
	
	public int getPage() {
		return mPage;
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.bottom_comm_swipe;
	}
	/**
	 * Only swaps the reference and does not refresh the rows, so the caller still has to call
	 * notifyDataSetChanged.
	 */
	public void setList(List<CommentBean> bottomCommList) {
		this.bottomCommList = bottomCommList;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		// The parent is passed only for layout parameters. attachToRoot is false, which leaves the
		// list view to add the row itself.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.item_bottom_comment, parent, false);
		SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {

			}
		});
		return v;
	}

	@Override
	public void fillValues(final int position, final View convertView) {
		// Nothing caches these views in a holder, so every bind looks them up again on the
		// recycled row.
		final SwipeLayout swipeLayout = (SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position));
		CircleImageView iv_comment_show;
		TextView tv_comment_nickname;
		TextView tv_user_show;
		TextView tv_comment_time;
		
		iv_comment_show = (CircleImageView) convertView.findViewById(R.id.iv_comment_show);
		tv_comment_nickname = (TextView) convertView.findViewById(R.id.tv_comment_nickname);
		tv_user_show = (TextView) convertView.findViewById(R.id.tv_user_show);
		tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
		LinearLayout ll_bottom_comm = (LinearLayout) convertView.findViewById(R.id.ll_bottom_comm);
		
		ll_bottom_comm.setBackgroundResource(R.color.white);
		ImageLoader.getInstance().displayImage(bottomCommList.get(position).avatar, iv_comment_show,
				TApplication.getApplication().getUserHeadOptions());
		// Concatenating with "" turns a null nickname or time into the text "null" instead of
		// throwing.
		tv_comment_nickname.setText(""+bottomCommList.get(position).nickname);
		tv_comment_time.setText(""+bottomCommList.get(position).time);
		iv_comment_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到个人界面
				StartActivityUtils.startUserCenter(mContext, ""+bottomCommList.get(position).uid);
			}
		});
		// Both the reply nickname and the content are HTML-escaped before they go into the font
		// markup, so a "<" or "&" typed by a user shows literally instead of being parsed. For
		// example, reply_nickname "Ann" with content "hi" renders "@Ann:" in red followed by "hi".
		if (bottomCommList.get(position).reply_nickname!=null&&!"".equals(bottomCommList.get(position).reply_nickname)) {
			String html = "<font color='#ff474d'>@"+""+TextUtils.htmlEncode(bottomCommList.get(position).reply_nickname)+":</font>"+TextUtils.htmlEncode(""+bottomCommList.get(position).content);
			Spanned ss = Html.fromHtml(html);
			tv_user_show.setText(ss, TextView.BufferType.SPANNABLE);
		}else{
			tv_user_show.setText(""+bottomCommList.get(position).content);
		}
		
		LinearLayout ll_comm_delete = (LinearLayout) convertView.findViewById(R.id.ll_comm_delete);
		TextView delete = (TextView) convertView.findViewById(R.id.delete);
		// The comment's uid is compared with the uid saved in preferences under "my_uid". Only a
		// match gets the delete action, and every other comment gets the report action.
		if (SharedPreferencesUtil.getStringData(mContext, "my_uid", "").equals(bottomCommList.get(position).uid)){
			delete.setText("删除");
			// The bean itself is captured so that the later removal targets this exact comment,
			// even if positions shift while the request is pending.
			final CommentBean comment = bottomCommList.get(position);
			ll_comm_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil dialog = new DialogUtil(mContext,"","您确定删除这条评论吗？");
					dialog.showDialog(new DialogUtil.DialogDeal() {
						
						@Override
						public void dealPositive() {
							// A fresh HttpUtils is built on each confirmation and given a
							// PersistentCookieStore created from the application instance.
							HttpUtils utils = new HttpUtils();
							utils.configCookieStore(new PersistentCookieStore(TApplication.mApp));
							RequestParams params = new RequestParams();
							params.addQueryStringParameter("comment_id", ""+comment.id);
							utils.send(HttpRequest.HttpMethod.GET, "https://api.tripdeals.example/comment/delete", params, new RequestCallBack<Object>() {

								@Override
								public void onFailure(HttpException e, String s) {
					
								}

								@Override
								public void onSuccess(ResponseInfo<Object> responseInfo) {
									// The result is parsed as a JSON object. Code "000000" leads
									// to removal; any other code shows the server's "msg" as a
									// toast.
									if (responseInfo.result != null) {
										JSONObject jsonObject = JSON.parseObject(responseInfo.result.toString());
										String code = jsonObject.getString("code");
										if("000000".equals(code)){
											if (bottomCommList != null && bottomCommList.size() > 0) {
												// The comment is removed by object rather than by
												// position. notifyDataSetChanged then redraws the
												// list without it.
												bottomCommList.remove(comment);
												ToastUtils.show(mContext, "删除成功！");
												notifyDataSetChanged();
											}
										}else{
											String msg = jsonObject.getString("msg");
											ToastUtils.show(mContext, ""+msg);
										}
									}
									
								}
								
							});
							
							// send is asynchronous, so the swipe closes right after the request is
							// queued, not after the reply arrives.
							swipeLayout.close();
						}
						
						@Override
						public void dealNegative() {
							swipeLayout.close();
						}
					});
				}
			});
			
		}else{
			delete.setText("举报");
			ll_comm_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil dialog = new DialogUtil(mContext,"","您确定举报这条评论吗？");
					dialog.showDialog(new DialogUtil.DialogDeal() {
						
						@Override
						public void dealPositive() {
							HttpUtils utils = new HttpUtils();
							utils.configCookieStore(new PersistentCookieStore(TApplication.mApp));
							RequestParams params = new RequestParams();
							// The author's uid, the comment id and the content are sent as query
							// parameters. They are read by position when the user confirms, not
							// when the row was bound.
							params.addQueryStringParameter("to_uid", ""+bottomCommList.get(position).uid);
							params.addQueryStringParameter("comment_id", ""+bottomCommList.get(position).id);
							params.addQueryStringParameter("content", ""+bottomCommList.get(position).content);
							utils.send(HttpRequest.HttpMethod.GET, "http://api.tripdeals.example/comment/report", params, new RequestCallBack<Object>() {

								@Override
								public void onFailure(HttpException e, String s) {
									
									
								}

								@Override
								public void onSuccess(ResponseInfo<Object> responseInfo) {
									if (responseInfo.result != null) {
										JSONObject jsonObject = JSON.parseObject(responseInfo.result.toString());
										String code = jsonObject.getString("code");
										// A successful report only shows a toast and leaves the
										// list as it is.
										if("000000".equals(code)){
											ToastUtils.show(mContext, "您的举报信息已发送！");
											notifyDataSetChanged();
										}else{
											String msg = jsonObject.getString("msg");
											// An empty or missing msg shows no toast here. The
											// delete branch, by contrast, would show the text
											// "null".
											if (!TextUtils.isEmpty(msg)) {
												ToastUtils.show(mContext, msg);
											}
										}
									}
								}
							});
							swipeLayout.close();
						}
						
						@Override
						public void dealNegative() {
							swipeLayout.close();
						}
					});
				}
			});
		}
		
	}

	@Override
	public int getCount() {
		// Throws if setList or the constructor supplied a null list.
		return bottomCommList.size();
	}

	@Override
	public Object getItem(int position) {
		return bottomCommList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	
}
