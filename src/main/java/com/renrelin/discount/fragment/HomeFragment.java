/*
 * Builds a scrolling home screen from one JSON document, fetched over HTTP or replayed from a
 * local cache when offline. initData shows a progress dialog and then calls getHomeAllData or
 * freshFromLocal. Each of these passes non-empty raw text to parseHomeAllData, which fills a
 * rolling banner and a recommended-user header. It then walks the list entries and sends each, by
 * cell_type, to a section builder that inflates a layout and appends it to mMainParentGroup. The
 * section builders share the widget fields declared below, so each must bind them from its newly
 * inflated view before filling them. The header's follow button calls the server itself and keeps
 * its state in the static is_follow field and in the user bean.
 */
package com.renrelin.discount.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.activity.EventDetailActivity;
import com.renrelin.discount.activity.LoginActivity;
import com.renrelin.discount.activity.MainActivity;
import com.renrelin.discount.activity.MoreManActivity;
import com.renrelin.discount.activity.MoreTopicActivity;
import com.renrelin.discount.activity.ShowSearchResultActivity;
import com.renrelin.discount.activity.TopicDetailActivity;
import com.renrelin.discount.adapter.ShowMoreAdapter;
import com.renrelin.discount.base.BaseFragment;
import com.renrelin.discount.base.RollViewPager;
import com.renrelin.discount.bean.HomeAllDataBean;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.MobileUtil;
import com.renrelin.discount.utils.NetUtil;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;
import com.renrelin.discount.view.CircleImageView;
import com.renrelin.discount.view.FocusButton;
import com.renrelin.discount.view.NavIndexBar;
import com.renrelin.discount.view.UserTopicView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on inherited members that are not declared here: rootView, context, activity, phonewidth,
 * mDisplayImageOpt, the progress dialog helpers, the editGetString/editPutString cache and
 * getDataFromServer.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Vertical container that every section builder appends to, so sections appear in the same
     * order as their entries in the response list; nothing is removed from it before appending.
     */
    private LinearLayout mMainParentGroup;
    /**
     * Host for the banner; initView fixes its size, and parseHomeAllData adds a new RollViewPager
     * to it each time it runs.
     */
    private LinearLayout mHomePagerGroup;
    /**
     * Index bar whose button count parseHomeAllData sets to the number of slide URLs before the
     * pager is created.
     */
    private NavIndexBar mPagerIndexGroup;
    /**
     * Dot views built by initPagerIndexDot, kept in step with the children of mPagerIndexGroup:
     * both are cleared and refilled together.
     */
    private List<View> dotList;
    /**
     * Slide image URLs in response order; created in initData, so parseHomeAllData must not run
     * before initData.
     */
    private List<String> viewPagerUrlList;
    private View recmanView;
    private View discountView;
    private View topicView;
    /**
     * Title view of whichever section was bound last; the topic, discount and talent builders each
     * rebind it to their own inflated layout before setting the text.
     */
    private TextView tv_home_discount;
    private RelativeLayout rl_home_morediscount;
    private RelativeLayout rl_home_moreman;
    /**
     * Holder of the destination row that DestiAdapter.getView is filling at the moment; it is
     * reassigned on every getView call.
     */
    private DestiViewHolder dholder;
    private CircleImageView iv_head_show;
    private TextView tv_user_nickname;
    private TextView tv_user_show;
    private TextView tv_user_good;
    /**
     * The discount image, name and area fields point into the most recently inflated discount
     * layout; initDisCountView1, 2 or 3 rebinds them, so they are only valid right after that
     * call.
     */
    private ImageView iv_discout1;
    private ImageView iv_discout2;
    private ImageView iv_discout3;
    private ImageView iv_discout4;
    private ImageView iv_discout5;
    private TextView tv_discount_name1;
    private TextView tv_discount_name2;
    private TextView tv_discount_name3;
    private TextView tv_discount_name4;
    private TextView tv_discount_name5;
    private TextView tv_discount_area1;
    private TextView tv_discount_area2;
    private TextView tv_discount_area3;
    private TextView tv_discount_area4;
    private TextView tv_discount_area5;
    /**
     * Topic widgets rebound by initTopicView to the topic layout that initTopic has just inflated.
     */
    private ImageView iv_topic1;
    private ImageView iv_topic2;
    private ImageView iv_topic3;
    private TextView tv_topic_name1;
    private TextView tv_topic_name2;
    private TextView tv_topic_name3;
    private TextView tv_like_num1;
    private TextView tv_like_num2;
    private TextView tv_like_num3;
    private TextView tv_comment_num1;
    private TextView tv_comment_num2;
    private TextView tv_comment_num3;
    private LinearLayout home_user_content;
    private ImageView ib_focus;
    /**
     * Follow state of the header user as "1" or "0". It is static, so every HomeFragment instance
     * in the process shares the same value.
     */
    private static String is_follow = "0";
    /**
     * Talent list adapter; created on the first talent section and reused by later ones.
     */
    private HomeManAdapter madapter;
    /**
     * The last parsed response body, kept after parseHomeAllData finishes.
     */
    private HomeAllDataBean mHomeAllDataBean;
    private List<HomeAllDataBean.HomeTalent> talents = new ArrayList<>();

    @Override
    protected int setMyContentView() {
        // Returns the layout id for this fragment's content; initView then finds its children
        // through rootView.
        return R.layout.frag_home;
    }

    @Override
    protected void initView() {
        // Looks up only the widgets that live in the base layout; each section's widgets are
        // looked up later, once that section's layout has been inflated.
        mMainParentGroup = (LinearLayout) rootView.findViewById(R.id.main_parent);

        mHomePagerGroup = (LinearLayout) rootView.findViewById(R.id.home_viewpager);
        // The banner is screen-wide and four fifths as tall, computed in integer pixels; for a
        // 1080 px width the height is 1080 * 4 / 5 = 864.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(phonewidth,
                phonewidth * 4 / 5);
        mHomePagerGroup.setLayoutParams(params);
        mPagerIndexGroup = (NavIndexBar) rootView.findViewById(R.id.pager_index_group);

        rl_home_moreman = (RelativeLayout) rootView.findViewById(R.id.rl_home_moreman);

        iv_head_show = (CircleImageView) rootView.findViewById(R.id.iv_head_show);
        tv_user_nickname = (TextView) rootView.findViewById(R.id.tv_user_nickname);
        tv_user_show = (TextView) rootView.findViewById(R.id.tv_user_show);
        tv_user_good = (TextView) rootView.findViewById(R.id.tv_user_good);
        ib_focus = (ImageView) rootView.findViewById(R.id.ib_focus);

    }

    @Override
    protected void initData() {
        // The dialog is closed at the end of parseHomeAllData, in the request's onFailure, or
        // offline when nothing is cached.
        showProgressDialog();
        // Both lists are created here, before either data path runs, because parseHomeAllData and
        // initPagerIndexDot write to them without null checks.
        dotList = new ArrayList<>();
        viewPagerUrlList = new ArrayList<>();
        // Chooses the live request when a network is reachable; otherwise it warns the user and
        // tries the copy cached by the last successful request.
        if (NetUtil.isConnect(context)) {
            getHomeAllData();
        } else {
            ToastUtils.show(context, "请检查网络！");
            freshFromLocal();
        }
    }

    private void freshFromLocal() {
        // The cache key is the same request URL that onSuccess writes under, so this reads back
        // the last body the server returned.
        String data = editGetString("http://api.shop.example/home/index", "");
        if (!TextUtils.isEmpty(data)) {
            parseHomeAllData(data);
        } else {
            // Nothing is cached, so no parse will run; the dialog opened in initData is closed
            // here instead.
            closeProgressDialog();
        }
    }

    private void getHomeAllData() {
        RequestParams params = new RequestParams();
        // Sends a client version and the device UUID as query parameters; the "" + concatenation
        // turns a null UUID into the text "null" rather than dropping the parameter.
        params.addQueryStringParameter("v", "2.0.0");
        params.addQueryStringParameter("ua", "" + MobileUtil.getDeviceUUID());
        getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop.example/home/index", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The raw body is stored before the emptiness check, so the offline path later
                // replays exactly what this request returned.
                editPutString("http://api.shop.example/home/index", responseInfo.result);
                String result = responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    parseHomeAllData(result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only the dialog is closed on failure; the cache and any views already built stay
                // as they are.
                closeProgressDialog();
            }
        });
    }

    private void parseHomeAllData(String jsonData) {
        // fastjson parses the envelope; text that is not a JSON object makes this throw, so the
        // body must be an object carrying code and data fields.
        JSONObject jsonObject = JSON.parseObject(jsonData);
        String code = jsonObject.getString("code");
        // The page is built only when the code field matches this value; for any other code, the
        // method skips straight to closing the dialog.
        if ("000000".equals(code)) {
            JSONObject data = jsonObject.getJSONObject("data");
            // The data object is serialized again and mapped onto HomeAllDataBean with the
            // Gson-based GsonUtil, because the bean classes are read through Gson rather than
            // fastjson.
            mHomeAllDataBean = GsonUtil.json2Bean(data.toJSONString(), HomeAllDataBean.class);
            /**
             * header数据：1.初始化轮播图2.初始化推荐用户
             */
            HomeAllDataBean.HomeHeaderBean homeHeaderBean = mHomeAllDataBean.header;
            // header and its slides list must both be present; a missing one throws before any
            // section is built.
            List<HomeAllDataBean.HomeHeaderBean.HomeSlideBean> slides = homeHeaderBean.slides;
            // An empty slides list leaves viewPagerUrlList as it was, which is empty on the first
            // parse.
            if (slides.size() > 0) {
                viewPagerUrlList.clear();
                for (HomeAllDataBean.HomeHeaderBean.HomeSlideBean homeSlideBean : slides) {
                    viewPagerUrlList.add(homeSlideBean.image);
                }
            }
            // 初始化导航索引点
            mPagerIndexGroup.initButton(viewPagerUrlList.size());
            // The pager receives the URL list, the raw slide beans and the index bar, so the pager
            // and the index bar must agree on the count set just above.
            RollViewPager rollViewPager = new RollViewPager(context, activity, viewPagerUrlList, mPagerIndexGroup, slides,
                    mDisplayImageOpt);
            rollViewPager.startRoll();
            // A fresh pager is appended without removing any earlier one, so each parse adds
            // another banner to the host.
            mHomePagerGroup.addView(rollViewPager);
            //初始化推荐用户
            initSuperman(homeHeaderBean.recomm_user);

            /**
             * list根据cell_type来解析数据
             * “event”：折扣
             * "official_topic"：话题精选
             * "user_topic","recomm_topic","daily_hot"：话题推荐
             * "talent"：达人推荐
             */
            List<HomeAllDataBean.HomeListBean> list = mHomeAllDataBean.list;
            // A single Gson instance converts each untyped item back to JSON text so that it can
            // be mapped onto its typed bean.
            Gson gson = new Gson();
            // New lists are made for every entry, so each section sees only its own items; two
            // "event" entries, for example, produce two separate discount sections.
            for (HomeAllDataBean.HomeListBean homeListBean : list) {
                List<HomeAllDataBean.HomeEventBean> homeEventList = new ArrayList<>();
                List<HomeAllDataBean.HomeTopic> homeTopicList = new ArrayList<>();
                List<String> userTopicList = new ArrayList<>();
                List<HomeAllDataBean.HomeTalent> userTalentList = new ArrayList<>();

                // cell_type must be non-null because equals is called on it; a type matching none
                // of the branches is skipped without adding a view.
                if (homeListBean.cell_type.equals("event")) {
                    for (Object obj : homeListBean.items) {
                        // Items come back as generic objects, since the list is declared with
                        // Object elements; serializing one, such as an object with img, title,
                        // shop and id keys, and mapping it again yields a HomeEventBean.
                        String json = gson.toJson(obj);
                        HomeAllDataBean.HomeEventBean homeEventBean = GsonUtil.json2Bean(
                                json, HomeAllDataBean.HomeEventBean.class);
                        homeEventList.add(homeEventBean);
                    }
                    // The number of event items decides which discount layout is used; see
                    // initDiscount.
                    initDiscount(homeEventList);
                } else if (homeListBean.cell_type.equals("official_topic")) {
                    for (Object obj : homeListBean.items) {
                        String json = gson.toJson(obj);
                        HomeAllDataBean.HomeTopic homeTopic = GsonUtil.json2Bean(
                                json, HomeAllDataBean.HomeTopic.class);
                        homeTopicList.add(homeTopic);
                    }
                    initTopic(homeTopicList);
                } else if (homeListBean.cell_type.equals("user_topic") ||
                        homeListBean.cell_type.equals("recomm_topic") ||
                        homeListBean.cell_type.equals("daily_hot")) {
                    for (Object obj : homeListBean.items) {
                        // Items in the topic-recommendation types are cast to String, so any item
                        // that is not a string throws ClassCastException here.
                        String strItem = (String) obj;
                        userTopicList.add(strItem);
                    }
                    // The whole list entry, title included, is passed on, and UserTopicView reads
                    // its items itself.
                    initRecommend(homeListBean);
                } else if (homeListBean.cell_type.equals("talent")) {
                    for (Object obj : homeListBean.items) {
                        String json = gson.toJson(obj);
                        HomeAllDataBean.HomeTalent homeTalent = GsonUtil.json2Bean(
                                json, HomeAllDataBean.HomeTalent.class);
                        userTalentList.add(homeTalent);
                    }
                    // Passes the locally built list, which shadows the talents field inside
                    // initTalents.
                    initTalents(userTalentList);
                }
            }
        }
        // Reached for matching and non-matching codes alike, so the dialog always closes once
        // parsing returns without throwing.
        closeProgressDialog();
    }

    private void initTalents(List<HomeAllDataBean.HomeTalent> talents) {
        // An empty or null list adds no section and leaves madapter untouched.
        if (talents !=null &&talents.size()>0){
            // The talent section is inflated from scratch on every call; the ListView below is new
            // as well, so an earlier adapter is attached to a new list each time.
            recmanView = View.inflate(context, R.layout.frag_home_recsuperman, null);
            home_user_content = (LinearLayout) recmanView.findViewById(R.id.home_user_content);
            tv_home_discount = (TextView) recmanView.findViewById(R.id.tv_home_discount);
            // The title text is set from code rather than from the layout, because the same header
            // views serve several section layouts.
            tv_home_discount.setText("达人推荐");
            rl_home_morediscount = (RelativeLayout) recmanView.findViewById(R.id.rl_home_morediscount);
            // The "more" row opens MoreManActivity, the same target as the header's
            // rl_home_moreman.
            rl_home_morediscount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MoreManActivity.class);
                    startActivity(intent);
                }
            });
            ListView home_man_lv = new ListView(context);
            // Height is 80 dp per row times the row count, so every row shows without inner
            // scrolling; 3 talents at a density of 3 give 240 * 3 = 720 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(phonewidth, CommonUtils.dip2px(context, 80) * talents.size());
            home_man_lv.setLayoutParams(params);
            // The top padding of 20 is in raw pixels, not dp, so its visible size varies with
            // screen density.
            home_man_lv.setPadding(0, 20, 0, 0);

            home_user_content.addView(home_man_lv);
            mMainParentGroup.addView(recmanView);
            // The first talent section creates the adapter; later ones swap its list with setList,
            // notify it and attach it to the new ListView.
            if (madapter == null) {
                madapter = new HomeManAdapter(talents);
                home_man_lv.setAdapter(madapter);
            } else {
                madapter.setList(talents);
                madapter.notifyDataSetChanged();
                home_man_lv.setAdapter(madapter);
            }

        }
    }

    private void initPagerIndexDot() {
        // Clears the bar's children and dotList together so that index i in dotList matches child
        // i of the bar.
        mPagerIndexGroup.removeAllViews();
        dotList.clear();
        for (int i = 0; i < viewPagerUrlList.size(); i++) {
            View view = new View(context);
            // Only the first dot starts highlighted, matching the pager's first page.
            if (i == 0) {
                view.setBackgroundResource(R.drawable.dot_focus);
            } else {
                view.setBackgroundResource(R.drawable.dot_normal);
            }
            // Each dot is an 8 dp square converted to pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 8), CommonUtils.dip2px(
                    context, 8));
            view.setLayoutParams(params);
            // Margins are set on the same params object after setLayoutParams; the view holds that
            // object, so the 5 px side margins still apply at the next layout pass.
            params.setMargins(5, 0, 5, 0);
            mPagerIndexGroup.addView(view);
            dotList.add(view);
        }
    }

    /**
     * 初始化首页 话题推荐
     *
     * @param homeListBean
     */
    private void initRecommend(HomeAllDataBean.HomeListBean homeListBean) {
        // The root of the user_topic layout must be a UserTopicView, or this cast throws.
        UserTopicView view = (UserTopicView) View.inflate(context, R.layout.user_topic, null);
        view.setTitle(homeListBean.title);
        // Each child cell is a square half the width after a 5 dp gap; with 1080 px and 5 dp = 15
        // px, (1080 - 15) / 2 = 532 by integer division.
        view.setChildSize((phonewidth - CommonUtils.dip2px(context, 5)) / 2, (phonewidth - CommonUtils.dip2px(context, 5)) / 2);
        view.setPadding(CommonUtils.dip2px(context, 5), CommonUtils.dip2px(context, 5));
        // The view is attached before setData, so UserTopicView fills itself while already in the
        // page.
        mMainParentGroup.addView(view);
        view.setData(homeListBean);
    }

    /**
     * 初始化首页 话题精选
     *
     * @param topics
     */
    private void initTopic(final List<HomeAllDataBean.HomeTopic> topics) {
        // The layout has exactly three slots, so a list of any other size, 2 or 4 included, adds
        // no topic section at all.
        if (topics != null && topics.size() == 3) {
            topicView = View.inflate(context, R.layout.frag_home_topic, null);
            mMainParentGroup.addView(topicView);
            // Must run after inflation and before the lines below, since it rebinds the shared
            // topic widgets to this new layout.
            initTopicView();
            ImageLoader.getInstance().displayImage(topics.get(0).img, iv_topic1, mDisplayImageOpt);
            iv_topic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent tintent1 = new Intent(context, TopicDetailActivity.class);
                    // The topic id is turned into text with "" + and sent under the extra key
                    // "topticuid", which TopicDetailActivity has to read with the same spelling.
                    tintent1.putExtra("topticuid", "" + topics.get(0).id);
                    startActivity(tintent1);
                }
            });
            tv_topic_name1.setText("" + topics.get(0).title);
            tv_like_num1.setText("" + topics.get(0).like_num);
            tv_comment_num1.setText("" + topics.get(0).comment_num);

            ImageLoader.getInstance().displayImage(topics.get(1).img, iv_topic2, mDisplayImageOpt);
            iv_topic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent tintent2 = new Intent(context, TopicDetailActivity.class);
                    tintent2.putExtra("topticuid", "" + topics.get(1).id);
                    startActivity(tintent2);
                }
            });
            tv_topic_name2.setText("" + topics.get(1).title);
            tv_like_num2.setText("" + topics.get(1).like_num);
            tv_comment_num2.setText("" + topics.get(1).comment_num);

            ImageLoader.getInstance().displayImage(topics.get(2).img, iv_topic3, mDisplayImageOpt);
            iv_topic3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent tintent3 = new Intent(context, TopicDetailActivity.class);
                    tintent3.putExtra("topticuid", "" + topics.get(2).id);
                    startActivity(tintent3);
                }
            });
            tv_topic_name3.setText("" + topics.get(2).title);
            tv_like_num3.setText("" + topics.get(2).like_num);
            tv_comment_num3.setText("" + topics.get(2).comment_num);
        }
    }

    private void initTopicView() {
        // Binds the shared title and "more" row to this topic layout; "more" opens
        // MoreTopicActivity.
        tv_home_discount = (TextView) topicView.findViewById(R.id.tv_home_discount);
        tv_home_discount.setText("话题精选");
        rl_home_morediscount = (RelativeLayout) topicView.findViewById(R.id.rl_home_morediscount);
        rl_home_morediscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MoreTopicActivity.class);
                startActivity(intent);
            }
        });
        iv_topic1 = (ImageView) topicView.findViewById(R.id.iv_topic1);
        // The first topic image is a full-width square; the other two below are half-width
        // squares, e.g. 540 x 540 on a 1080 px screen.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(phonewidth, phonewidth);
        iv_topic1.setLayoutParams(params1);
        tv_topic_name1 = (TextView) topicView.findViewById(R.id.tv_topic_name1);
        tv_like_num1 = (TextView) topicView.findViewById(R.id.tv_like_num1);
        tv_comment_num1 = (TextView) topicView.findViewById(R.id.tv_comment_num1);

        iv_topic2 = (ImageView) topicView.findViewById(R.id.iv_topic2);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(phonewidth / 2, phonewidth / 2);
        iv_topic2.setLayoutParams(params2);
        tv_topic_name2 = (TextView) topicView.findViewById(R.id.tv_topic_name2);
        tv_like_num2 = (TextView) topicView.findViewById(R.id.tv_like_num2);
        tv_comment_num2 = (TextView) topicView.findViewById(R.id.tv_comment_num2);

        iv_topic3 = (ImageView) topicView.findViewById(R.id.iv_topic3);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(phonewidth / 2, phonewidth / 2);
        iv_topic3.setLayoutParams(params3);
        tv_topic_name3 = (TextView) topicView.findViewById(R.id.tv_topic_name3);
        tv_like_num3 = (TextView) topicView.findViewById(R.id.tv_like_num3);
        tv_comment_num3 = (TextView) topicView.findViewById(R.id.tv_comment_num3);
    }

    /**
     * 初始化首页 折扣信息
     *
     * @param events
     */
    private void initDiscount(List<HomeAllDataBean.HomeEventBean> events) {
        // The item count picks one of three layouts; a list of more than three items matches no
        // case and adds no discount section.
        if (events != null && events.size() > 0) {
            switch (events.size()) {
                case 1:
                    discountView = View.inflate(context, R.layout.frag_home_discount1, null);
                    mMainParentGroup.addView(discountView);
                    // Binding must follow the addView above, because it rebinds the shared
                    // discount fields to this inflated layout.
                    initDisCountView1();
                    // Declared final so the click listener below can capture this bean; the
                    // listener sends its id under "eventuid" to EventDetailActivity.
                    final HomeAllDataBean.HomeEventBean homeEventBean1 = events.get(0);
                    ImageLoader.getInstance().displayImage(homeEventBean1.img, iv_discout1, mDisplayImageOpt);
                    iv_discout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dintent1 = new Intent(context, EventDetailActivity.class);
                            dintent1.putExtra("eventuid", "" + homeEventBean1.id);
                            startActivity(dintent1);
                        }
                    });
                    // An empty title or shop hides its text view with GONE instead of showing
                    // blank text, so the image takes the freed space.
                    if (!TextUtils.isEmpty(homeEventBean1.title)) {
                        tv_discount_name1.setText(homeEventBean1.title);
                    } else {
                        tv_discount_name1.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(homeEventBean1.shop)) {
                        tv_discount_area1.setText("" + homeEventBean1.shop);
                    } else {
                        tv_discount_area1.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    discountView = View.inflate(context, R.layout.frag_home_discount2, null);
                    mMainParentGroup.addView(discountView);
                    initDisCountView2();
                    // In the two-item layout both items keep their own captured bean, so each
                    // image opens its own event.
                    final HomeAllDataBean.HomeEventBean homeEventBean12 = events.get(0);
                    ImageLoader.getInstance().displayImage(homeEventBean12.img, iv_discout1, mDisplayImageOpt);
                    iv_discout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dintent1 = new Intent(context, EventDetailActivity.class);
                            dintent1.putExtra("eventuid", "" + homeEventBean12.id);
                            startActivity(dintent1);
                        }
                    });
                    if (!TextUtils.isEmpty(homeEventBean12.title)) {
                        tv_discount_name1.setText(homeEventBean12.title);
                    } else {
                        tv_discount_name1.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(homeEventBean12.shop)) {
                        tv_discount_area1.setText("" + homeEventBean12.shop);
                    } else {
                        tv_discount_area1.setVisibility(View.GONE);
                    }

                    final HomeAllDataBean.HomeEventBean homeEventBean22 = events.get(1);
                    ImageLoader.getInstance().displayImage(homeEventBean22.img, iv_discout2, mDisplayImageOpt);
                    iv_discout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dintent2 = new Intent(context, EventDetailActivity.class);
                            dintent2.putExtra("eventuid", "" + homeEventBean22.id);
                            startActivity(dintent2);
                        }
                    });
                    if (!TextUtils.isEmpty(homeEventBean22.title)) {
                        tv_discount_name2.setText(homeEventBean22.title);
                    } else {
                        tv_discount_name2.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(homeEventBean22.shop)) {
                        tv_discount_area2.setText("" + homeEventBean22.shop);
                    } else {
                        tv_discount_area2.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    discountView = View.inflate(context, R.layout.frag_home_discount3, null);
                    mMainParentGroup.addView(discountView);
                    initDisCountView3();
                    // In the three-item layout the first item fills the large square and the next
                    // two fill the half-width squares set up by initDisCountView3.
                    final HomeAllDataBean.HomeEventBean homeEventBean = events.get(0);
                    ImageLoader.getInstance().displayImage(homeEventBean.img, iv_discout1, mDisplayImageOpt);
                    iv_discout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dintent1 = new Intent(context, EventDetailActivity.class);
                            dintent1.putExtra("eventuid", "" + homeEventBean.id);
                            startActivity(dintent1);
                        }
                    });
                    if (!TextUtils.isEmpty(homeEventBean.title)) {
                        tv_discount_name1.setText(homeEventBean.title);
                    } else {
                        tv_discount_name1.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(homeEventBean.shop)) {
                        tv_discount_area1.setText("" + homeEventBean.shop);
                    } else {
                        tv_discount_area1.setVisibility(View.GONE);
                    }

                    final HomeAllDataBean.HomeEventBean homeEventBean2 = events.get(1);
                    ImageLoader.getInstance().displayImage(homeEventBean2.img, iv_discout2, mDisplayImageOpt);
                    iv_discout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dintent2 = new Intent(context, EventDetailActivity.class);
                            dintent2.putExtra("eventuid", "" + homeEventBean2.id);
                            startActivity(dintent2);
                        }
                    });
                    if (!TextUtils.isEmpty(homeEventBean2.title)) {
                        tv_discount_name2.setText(homeEventBean2.title);
                    } else {
                        tv_discount_name2.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(homeEventBean2.shop)) {
                        tv_discount_area2.setText("" + homeEventBean2.shop);
                    } else {
                        tv_discount_area2.setVisibility(View.GONE);
                    }

                    final HomeAllDataBean.HomeEventBean homeEventBean3 = events.get(2);
                    ImageLoader.getInstance().displayImage(homeEventBean3.img, iv_discout3, mDisplayImageOpt);
                    iv_discout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent dintent3 = new Intent(context, EventDetailActivity.class);
                            dintent3.putExtra("eventuid", "" + homeEventBean3.id);
                            startActivity(dintent3);
                        }
                    });
                    if (!TextUtils.isEmpty(homeEventBean3.title)) {
                        tv_discount_name3.setText(homeEventBean3.title);
                    } else {
                        tv_discount_name3.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(homeEventBean3.shop)) {
                        tv_discount_area3.setText("" + homeEventBean3.shop);
                    } else {
                        tv_discount_area3.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    private void initDisCountView2() {
        // Binds the shared widgets for the two-item layout; both images get the same full-width
        // size.
        tv_home_discount = (TextView) discountView.findViewById(R.id.tv_home_discount);
        tv_home_discount.setText("99惠");
        rl_home_morediscount = (RelativeLayout) discountView.findViewById(R.id.rl_home_morediscount);
        // "More" does not start an activity here: it posts a message to the host's handler, so the
        // host must be a MainActivity or the cast throws.
        rl_home_morediscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                // what and obj both carry 4; the handler in MainActivity decides what that means.
                msg.what = 4;
                msg.obj = 4;
                ((MainActivity) getActivity()).getHandler().sendMessage(msg);
            }
        });
        iv_discout1 = (ImageView) discountView.findViewById(R.id.iv_discout1);
        // Height is screen width minus 150 raw pixels, e.g. 1080 - 150 = 930 px, so the image is
        // slightly wider than tall.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(phonewidth, phonewidth - 150);
        iv_discout1.setLayoutParams(params1);
        tv_discount_name1 = (TextView) discountView.findViewById(R.id.tv_discount_name1);
        tv_discount_area1 = (TextView) discountView.findViewById(R.id.tv_discount_area1);

        iv_discout2 = (ImageView) discountView.findViewById(R.id.iv_discout2);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(phonewidth, phonewidth - 150);
        iv_discout2.setLayoutParams(params2);
        tv_discount_name2 = (TextView) discountView.findViewById(R.id.tv_discount_name2);
        tv_discount_area2 = (TextView) discountView.findViewById(R.id.tv_discount_area2);
    }

    private void initDisCountView1() {
        // Binds the shared widgets for the one-item layout, with the same sizing and "more"
        // handling as the two-item version.
        tv_home_discount = (TextView) discountView.findViewById(R.id.tv_home_discount);
        tv_home_discount.setText("99惠");
        rl_home_morediscount = (RelativeLayout) discountView.findViewById(R.id.rl_home_morediscount);
        rl_home_morediscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = 4;
                ((MainActivity) getActivity()).getHandler().sendMessage(msg);
            }
        });
        iv_discout1 = (ImageView) discountView.findViewById(R.id.iv_discout1);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(phonewidth, phonewidth - 150);
        iv_discout1.setLayoutParams(params1);
        tv_discount_name1 = (TextView) discountView.findViewById(R.id.tv_discount_name1);
        tv_discount_area1 = (TextView) discountView.findViewById(R.id.tv_discount_area1);
    }

    private void initDisCountView3() {
        // Binds the shared widgets for the three-item layout, with the same "more" handling as the
        // other two.
        tv_home_discount = (TextView) discountView.findViewById(R.id.tv_home_discount);
        tv_home_discount.setText("99惠");
        rl_home_morediscount = (RelativeLayout) discountView.findViewById(R.id.rl_home_morediscount);
        rl_home_morediscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = 4;
                ((MainActivity) getActivity()).getHandler().sendMessage(msg);
            }
        });
        iv_discout1 = (ImageView) discountView.findViewById(R.id.iv_discout1);
        // The lead image is a full-width square, while images 2 and 3 below are half-width squares
        // set side by side.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(phonewidth, phonewidth);
        iv_discout1.setLayoutParams(params1);
        tv_discount_name1 = (TextView) discountView.findViewById(R.id.tv_discount_name1);
        tv_discount_area1 = (TextView) discountView.findViewById(R.id.tv_discount_area1);

        iv_discout2 = (ImageView) discountView.findViewById(R.id.iv_discout2);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(phonewidth / 2, phonewidth / 2);
        iv_discout2.setLayoutParams(params2);
        tv_discount_name2 = (TextView) discountView.findViewById(R.id.tv_discount_name2);
        tv_discount_area2 = (TextView) discountView.findViewById(R.id.tv_discount_area2);

        iv_discout3 = (ImageView) discountView.findViewById(R.id.iv_discout3);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(phonewidth / 2, phonewidth / 2);
        iv_discout3.setLayoutParams(params3);
        tv_discount_name3 = (TextView) discountView.findViewById(R.id.tv_discount_name3);
        tv_discount_area3 = (TextView) discountView.findViewById(R.id.tv_discount_area3);
    }

    /**
     * 上面的顶部item 信息
     */
    private void initSuperman(final HomeAllDataBean.HomeHeaderBean.HomeRecommUser user) {
        // A null header user leaves the header widgets as the layout defines them, with no click
        // handlers set.
        if (user != null) {
            // The avatar loads with the application-wide user-head display options instead of the
            // fragment's mDisplayImageOpt.
            ImageLoader.getInstance().displayImage(user.avatar, iv_head_show, TApplication.getApplication().getUserHeadOptions(), null);
            rl_home_moreman.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MoreManActivity.class);
                    startActivity(intent);
                }
            });
            // Nicknames over 16 by CommonUtils.getWordCount are cut with subStr; if the encoding
            // is unsupported, the exception is swallowed and the nickname text is left unchanged.
            if (CommonUtils.getWordCount(user.nickname) > 16) {
                try {
                    tv_user_nickname.setText(CommonUtils.subStr(user.nickname, 16));
                } catch (UnsupportedEncodingException e) {
                }
            } else {
                tv_user_nickname.setText(user.nickname);
            }

            // Counts are shown with their unit text appended, e.g. topic_num 12 becomes "12个SHOW".
            tv_user_show.setText(user.topic_num + "个SHOW");
            tv_user_good.setText(user.like_num + "个赞");
            // An official account always gets the gray icon with clicking disabled; otherwise the
            // bean's follow flag is copied into the static field and drawn.
            if ("1".equals(user.official_uid)) {
                ib_focus.setImageResource(R.drawable.focus_line_gray);
                ib_focus.setClickable(false);
            } else if ("1".equals(user.is_follow)) {
                is_follow = "1";
                showIsFollow(is_follow);
            } else {
                is_follow = "0";
                showIsFollow(is_follow);
            }
            // Tapping the avatar opens that user's centre by uid, whatever the follow state.
            iv_head_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivityUtils.startUserCenter(context, "" + user.uid);
                }
            });
            // For the official account no listener is attached, because setOnClickListener would
            // make the view clickable again and undo the line above.
            if ("1".equals(user.official_uid)) {
                ib_focus.setClickable(false);
            } else {
                ib_focus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a stored uid the tap only opens the login screen; no request is
                        // sent.
                        if (UidUtils.isEmptyUid(context)) {
                            //说明没登录，直接跳转登录
                            Intent intentl = new Intent(context, LoginActivity.class);
                            startActivity(intentl);
                        } else {
                            RequestParams params = new RequestParams();
                            params.addQueryStringParameter("uid", "" + user.uid);
                            String url;
                            // The endpoint is chosen from the bean's is_follow, not the static
                            // field; both are updated together on success, so they stay in step.
                            if ("1".equals(user.is_follow)) {
                                //如果已关注执行取消关注操作
                                url = "http://api.shop.example/follow/remove";
                            } else {
                                //如果未关注执行关注操作
                                url = "http://api.shop.example/follow/add";
                            }
                            getDataFromServer(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // The button is disabled while the request runs so that a
                                    // second tap cannot send a duplicate follow or unfollow.
                                    ib_focus.setEnabled(false);
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {

                                    // A null body skips the state change but still re-enables the
                                    // button below.
                                    if (responseInfo.result != null) {
                                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                        String code = jsonObject.getString("code");
                                        if ("000000".equals(code)) {
                                            // On the matching code the bean and static flags flip:
                                            // "1" becomes "0" after an unfollow and "0" becomes
                                            // "1" after a follow, then the icon is redrawn.
                                            if ("1".equals(user.is_follow)) {
                                                user.is_follow = "0";
                                                is_follow = "0";
                                                showIsFollow(is_follow);
                                            } else {
                                                user.is_follow = "1";
                                                is_follow = "1";
                                                showIsFollow(is_follow);
                                            }
                                        } else {
                                            // Any other code shows the server's msg field; the ""
                                            // + prefix prints "null" when that field is missing.
                                            String msg = jsonObject.getString("msg");
                                            ToastUtils.show(context, "" + msg);
                                        }
                                    }
                                    // Re-enabled on every success path and in onFailure, so the
                                    // button is never left disabled after a reply.
                                    ib_focus.setEnabled(true);
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    ib_focus.setEnabled(true);
                                }
                            });
                        }
                    }
                });
            }

        }

    }

    private void showIsFollow(String is_follow) {
        // "1" draws the followed icon; every other value, including null, draws the red follow
        // icon. The parameter shadows the static field of the same name.
        if ("1".equals(is_follow)) {
            ib_focus.setImageResource(R.drawable.home_user_focus);
        } else {
            ib_focus.setImageResource(R.drawable.home_user_focus_red);
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the id without acting on it; every click in this class is handled by an anonymous
        // listener.
        v.getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * List adapter for talent rows; it keeps its own reference to the rows in mans, and getView
     * reads from that.
     */
    private class HomeManAdapter extends ShowMoreAdapter<HomeAllDataBean.HomeTalent> {

        List<HomeAllDataBean.HomeTalent> mans;

        public HomeManAdapter(List<HomeAllDataBean.HomeTalent> fields) {
            super(fields);
            // Stores the same list reference given to ShowMoreAdapter, so both start out pointing
            // at one list.
            mans = fields;
        }

        public void setList(List<HomeAllDataBean.HomeTalent> fields) {
            // Replaces only this class's reference; callers pair it with notifyDataSetChanged, as
            // initTalents does.
            this.mans = fields;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ManViewHolder mholder;
            // Standard holder pattern: a new row inflates item_superman and caches its widgets in
            // the tag, and a recycled row reads them back.
            if (convertView == null) {
                mholder = new ManViewHolder();
                convertView = View.inflate(context, R.layout.item_superman, null);
                mholder.iv_head_show = (CircleImageView) convertView.findViewById(R.id.iv_head_show);
                mholder.tv_user_nickname = (TextView) convertView.findViewById(R.id.tv_user_nickname);
                mholder.tv_user_show = (TextView) convertView.findViewById(R.id.tv_user_show);
                mholder.tv_user_good = (TextView) convertView.findViewById(R.id.tv_user_good);
                mholder.ib_focus = (FocusButton) convertView.findViewById(R.id.ib_focus);
                mholder.ll_back_superman = (LinearLayout) convertView.findViewById(R.id.ll_back_superman);
                convertView.setTag(mholder);
            } else {
                mholder = (ManViewHolder) convertView.getTag();
            }
            // The row's bean is fetched once here for the follow button, while the other widgets
            // read mans.get(position) directly.
            HomeAllDataBean.HomeTalent mHomeTalent = mans.get(position);
            // Each row is screen-wide and 77 dp tall, a little under the 80 dp per row that
            // initTalents reserves for the list height.
            LinearLayout.LayoutParams paramsm = new LinearLayout.LayoutParams(phonewidth, CommonUtils.dip2px(context, 77));
            mholder.ll_back_superman.setLayoutParams(paramsm);
            ImageLoader.getInstance().displayImage(mans.get(position).avatar, mholder.iv_head_show, TApplication.getApplication().getUserHeadOptions());
            if (!TextUtils.isEmpty(mans.get(position).nickname)) {
                // Uses the same 16-unit nickname truncation as the header, with a swallowed
                // encoding exception.
                if (CommonUtils.getWordCount(mans.get(position).nickname) > 16) {
                    try {
                        mholder.tv_user_nickname.setText(CommonUtils.subStr(mans.get(position).nickname, 16));
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    mholder.tv_user_nickname.setText(mans.get(position).nickname);
                }
            }
            mholder.tv_user_show.setText(mans.get(position).topic_num + "个show");
            mholder.tv_user_good.setText(mans.get(position).like_num + "个赞");
            // FocusButton receives the official flag, follow flag and uid, so follow handling for
            // rows is left to that view rather than this fragment.
            mholder.ib_focus.initStatus(mHomeTalent.official_uid, mHomeTalent.is_follow, mHomeTalent.uid);
            mholder.iv_head_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The uid is read from mans when the tap happens, so it reflects any list
                    // swapped in later by setList.
                    StartActivityUtils.startUserCenter(context, "" + mans.get(position).uid);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a talent row's widgets so that recycled rows skip findViewById.
     */
    private class ManViewHolder {
        private LinearLayout ll_back_superman;
        private CircleImageView iv_head_show;
        private TextView tv_user_nickname;
        private TextView tv_user_show;
        private TextView tv_user_good;
        private FocusButton ib_focus;
    }

    /**
     * Adapter for destination rows, each showing a name and four images in a two-by-two grid;
     * every image opens a search for that destination's name.
     */
    private class DestiAdapter extends ShowMoreAdapter<HomeAllDataBean.HomeDesnition> {

        public List<HomeAllDataBean.HomeDesnition> fields;

        public DestiAdapter(List<HomeAllDataBean.HomeDesnition> fields) {
            super(fields);
            this.fields = fields;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The holder is kept in the fragment's dholder field rather than a local, so it
                // points at whichever row was filled last.
                dholder = new DestiViewHolder();
                convertView = View.inflate(context, R.layout.item_home_desti, null);
                dholder.tv_desti = (TextView) convertView.findViewById(R.id.tv_desti);
                dholder.iv_desti1 = (ImageView) convertView.findViewById(R.id.iv_desti1);
                dholder.iv_desti2 = (ImageView) convertView.findViewById(R.id.iv_desti2);
                dholder.iv_desti3 = (ImageView) convertView.findViewById(R.id.iv_desti3);
                dholder.iv_desti4 = (ImageView) convertView.findViewById(R.id.iv_desti4);
                dholder.ll_home_area = (LinearLayout) convertView.findViewById(R.id.ll_home_area);
                convertView.setTag(dholder);
            } else {
                dholder = (DestiViewHolder) convertView.getTag();
            }
            // The row is screen-wide and one screen width plus 65 dp tall: two half-width image
            // rows plus room for the name, e.g. 1080 + 195 = 1275 px at a density of 3.
            AbsListView.LayoutParams parama = new AbsListView.LayoutParams(phonewidth, phonewidth + CommonUtils.dip2px(context, 65));
            dholder.ll_home_area.setLayoutParams(parama);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(phonewidth / 2, phonewidth / 2);
            dholder.iv_desti1.setLayoutParams(params1);
            dholder.iv_desti2.setLayoutParams(params1);
            dholder.iv_desti3.setLayoutParams(params1);
            dholder.iv_desti4.setLayoutParams(params1);
            // The right-hand images get a 5 dp left padding to open a gap between the columns.
            dholder.iv_desti2.setPadding(CommonUtils.dip2px(context, 5), 0, 0, 0);
            dholder.iv_desti4.setPadding(CommonUtils.dip2px(context, 5), 0, 0, 0);
            // When imgs is null or empty, the row keeps whatever a recycled view showed; otherwise
            // indexes 0 to 3 are read directly, so a non-empty list must hold at least four
            // entries or get throws.
            if (fields.get(position).imgs != null && fields.get(position).imgs.size() > 0) {
                dholder.tv_desti.setText(fields.get(position).name);
                if (fields.get(position).imgs.get(0) != null) {
                    ImageLoader.getInstance().displayImage(fields.get(position).imgs.get(0), dholder.iv_desti1, mDisplayImageOpt);
                    dholder.iv_desti1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent1 = new Intent(context, ShowSearchResultActivity.class);
                            // The destination name is sent under the "tag" extra to
                            // ShowSearchResultActivity; all four images send the same name.
                            intent1.putExtra("tag", fields.get(position).name);
                            startActivity(intent1);
                        }
                    });
                }
                if (fields.get(position).imgs.get(1) != null) {
                    ImageLoader.getInstance().displayImage(fields.get(position).imgs.get(1), dholder.iv_desti2, mDisplayImageOpt);
                    dholder.iv_desti2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent2 = new Intent(context, ShowSearchResultActivity.class);
                            intent2.putExtra("tag", fields.get(position).name);
                            startActivity(intent2);
                        }
                    });
                }
                if (fields.get(position).imgs.get(2) != null) {
                    ImageLoader.getInstance().displayImage(fields.get(position).imgs.get(2), dholder.iv_desti3, mDisplayImageOpt);
                    dholder.iv_desti3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent3 = new Intent(context, ShowSearchResultActivity.class);
                            intent3.putExtra("tag", fields.get(position).name);
                            startActivity(intent3);
                        }
                    });
                }
                if (fields.get(position).imgs.get(3) != null) {
                    ImageLoader.getInstance().displayImage(fields.get(position).imgs.get(3), dholder.iv_desti4, mDisplayImageOpt);
                    dholder.iv_desti4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent4 = new Intent(context, ShowSearchResultActivity.class);
                            intent4.putExtra("tag", fields.get(position).name);
                            startActivity(intent4);
                        }
                    });
                }
            }
            return convertView;
        }

    }

    /**
     * Caches a destination row's name and four image views; ll_home_area is the row container that
     * is resized on each getView.
     */
    private class DestiViewHolder {
        LinearLayout ll_home_area;
        private TextView tv_desti;
        private ImageView iv_desti1;
        private ImageView iv_desti2;
        private ImageView iv_desti3;
        private ImageView iv_desti4;
    }

}
