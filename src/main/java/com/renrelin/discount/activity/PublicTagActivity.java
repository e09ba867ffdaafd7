/*
 * Lets the user build a set of at most three tags, typed in or picked from a hot-tag list fetched
 * from the server, and broadcasts the set when done. selecTags holds the chosen tags and starts
 * from the space-separated "tag" intent extra. It grows through the add button and list taps and
 * shrinks when the FlowLayout reports a removed chip, and each of these changes rewrites the "n/3"
 * counter. Parsed hot tags are appended to tagList, and the list is only bound once a handler
 * message arrives. The done button sends a "com.tags" broadcast carrying selecTags, then closes
 * the screen.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.superflowlayout.FlowLayout;
import com.renrelin.discount.superflowlayout.FlowLayoutAdapter;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Suppresses the lint warning about the anonymous Handler subclass held in the handler field.
 */
@SuppressLint("HandlerLeak")
public class PublicTagActivity extends BaseActivity {
    private LinearLayout llytPulicTag;

    private ImageView mimgBack;
    private TextView mLocation;
    private TextView mFinish;
    private EditText metSearchLocation;
    private ImageView mimgSearch;
    private TextView mAddTag;
    private FlowLayout mflSelecttag;
    private ListView mlvTag;
    /**
     * The chosen tags in insertion order. Both add paths reject duplicates and stop at three, but
     * the intent extra can seed any number.
     */
    private ArrayList<String> selecTags = new ArrayList<>();
    /**
     * Hot tags from the server. The list is only ever appended to, so a second parse adds to the
     * earlier entries.
     */
    private ArrayList<String> tagList = new ArrayList<>();
    private FlowLayoutAdapter stadapter;

    private String metTagtext ="";

    /**
     * Message code telling the handler that tagList is ready to bind.
     */
    private static final int GATTAG = 0x01;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_public_tag);
    }

    @Override
    protected void initView() {
        // For example, the extra "food travel" gives [food, travel]. Splitting on single spaces
        // keeps empty strings produced by doubled spaces, and the count is not limited here.
        String tag = getIntent().getStringExtra("tag");
        if (!TextUtils.isEmpty(tag)) {
            String[] tags = tag.split(" ");
            selecTags.addAll(Arrays.asList(tags));
        }

        llytPulicTag = (LinearLayout) findViewById(R.id.ll_pulic_tag);
        // Tapping the background hides the keyboard.
        llytPulicTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TConstants.keyboardcancel(PublicTagActivity.this);
            }
        });

        mimgBack = (ImageView) findViewById(R.id.iv_location_back);
        mimgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLocation = (TextView) findViewById(R.id.tv_location);
        mLocation.setText("添加标签");
        mFinish = (TextView) findViewById(R.id.tv_add_finish);
        // Done only acts when at least one tag is chosen, and an empty selection ignores the tap.
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_add_finish && selecTags != null && selecTags.size() > 0) {
                    finishself(selecTags);
                }
            }
        });
        metSearchLocation = (EditText) findViewById(R.id.et_search_location);
        metSearchLocation.setHint("添加标签");
        mimgSearch = (ImageView) findViewById(R.id.iv_search);
        mimgSearch.setImageResource(R.drawable.public_add_tag);
        mAddTag = (TextView) findViewById(R.id.tv_add_tag);
        mAddTag.setText("已添加的标签 " + selecTags.size() +"/3");
        mflSelecttag = (FlowLayout) findViewById(R.id.gv_selecttag);
        // Keeps selecTags and the counter in step with chips removed inside the FlowLayout.
        // remove(string) drops the first equal entry.
        mflSelecttag.setOnClildRemovedListener(new FlowLayout.OnClildRemoveListener() {
            @Override
            public void clildRemoved(String string) {
                selecTags.remove(string);
                mAddTag.setText("已添加的标签 " + selecTags.size() +"/3");
            }
        });
        mlvTag = (ListView) findViewById(R.id.lv_tag);

        // Adds the typed tag. Empty text shows a toast, and a getWordCount over 16 shows a toast
        // and keeps the text. Otherwise the field is cleared before the cap and duplicate checks,
        // so rejected text is lost. For example, with [a, b, c] chosen, typing "d" clears the
        // field and shows the limit toast.
        mimgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metTagtext = metSearchLocation.getText().toString().trim();
                if (v.getId() == R.id.iv_search) {
                    if (metTagtext != null && !"".equals(metTagtext)) {
                        if (CommonUtils.getWordCount(metTagtext) > 16) {
                            ToastUtils.show(context, "最多输入8个字!");
                        } else {
                            metSearchLocation.setText("");
                            if (selecTags.size() < 3) {
                                if (!selecTags.contains(metTagtext)) {
                                    selecTags.add(metTagtext);
                                    mAddTag.setText("已添加的标签 " + selecTags.size() +"/3");
                                    showTag();
                                } else {
                                    ToastUtils.show(context, "该标签已添加");
                                }
                            } else {
                                ToastUtils.show(context, "添加的标签不能大于3个");
                            }
                        }
                    } else {
                        ToastUtils.show(context, "请输入标签内容!");
                    }
                }
            }
        });
    }

    /**
     * Starts the hot-tag GET request and renders any tags seeded from the intent. The failure
     * callback does nothing, so the list then never gets an adapter.
     */
    @Override
    protected void initData() {
        getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.app-host.example/topic/getHotTags", null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null result is skipped without sending GATTAG, so the list stays unbound.
                if (responseInfo.result != null) {
                    parseTagData(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
        // This relies on mflSelecttag having already been found in initView.
        showTag();
    }

    /**
     * Binds chips only while selecTags holds between one and three tags. The first call creates
     * the adapter over selecTags, and later calls only notify it. If the intent seeded more than
     * three tags, nothing is shown until removals bring the count down.
     */
    private void showTag() {
        if (selecTags != null && selecTags.size() > 0) {
            if (selecTags.size() <= 3) {
                if (stadapter == null) {
                    stadapter = new FlowLayoutAdapter(context, selecTags);
                    mflSelecttag.setMyAdapter(stadapter);
                } else {
                    stadapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 解析数据
     */
    protected void parseTagData(String result) {
        // A "code" of "000000" counts as success, and the non-empty strings in "data" are
        // appended. For example, ["a","","b"] adds a and b. Any other code leaves tagList
        // unchanged, but GATTAG is still sent, so the list is bound anyway.
        String code;
        String msg;
        JSONObject jsonObject = JSON.parseObject(result);
        code = jsonObject.getString("code");
        if ("000000".equals(code)) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.size(); i++) {
                String tag = jsonArray.getString(i);
                if (!TextUtils.isEmpty(tag)) {
                    tagList.add(tag);
                }
            }
        } else {
            msg =jsonObject.getString("msg");
        }
        Message msg1 = Message.obtain();
        msg1.what = GATTAG;
        handler.sendMessage(msg1);
    }

    /**
     * Created without a Looper, so it runs on the thread that constructed the activity. All list
     * binding therefore happens there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GATTAG:
                    // Each GATTAG builds a new TagAdapter over tagList and reattaches the click
                    // listener.
                    mlvTag.setAdapter(new PublicTagActivity.TagAdapter(tagList));
                    mlvTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping a hot tag follows the same rules as the add button: at most
                            // three tags and no repeats.
                            if (selecTags.size() < 3) {
                                if (!selecTags.contains(tagList.get(position))) {
                                    selecTags.add(tagList.get(position));
                                    mAddTag.setText("已添加的标签 " + selecTags.size() + "/3");
                                    showTag();
                                } else {
                                    ToastUtils.show(context, "该标签已添加");
                                }
                            } else {
                                ToastUtils.show(context, "添加的标签不能大于3个");
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * The chosen tags leave as a broadcast with action "com.tags" and extra "tags", not as an
     * activity result.
     */
    private void finishself(ArrayList<String> tags) {
        Intent intent = new Intent();
        intent.setAction("com.tags");
        intent.putStringArrayListExtra("tags",tags);
        sendBroadcast(intent);
        finish();
    }

    AgoTagHolder atholder;

    class AgoTagHolder {
        TextView tv_ago_location;
    }

    /**
     * Shows tagList rows with the item_public_location layout, and position serves as the id.
     */
    class TagAdapter extends BaseAdapter {
        List<String> tagList;

        public TagAdapter(List<String> tagList) {
            this.tagList = tagList;
        }

        @Override
        public int getCount() {
            return tagList.size();
        }

        @Override
        public Object getItem(int position) {
            return tagList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a new row stores an AgoTagHolder in its tag, and recycled
            // rows read that holder back.
            if (convertView == null) {
                atholder = new AgoTagHolder();
                convertView = View.inflate(context, R.layout.item_public_location, null);
                atholder.tv_ago_location = (TextView) convertView.findViewById(R.id.tv_ago_location);
                convertView.setTag(atholder);
            } else {
                atholder = (AgoTagHolder) convertView.getTag();
            }
            atholder.tv_ago_location.setText("" + tagList.get(position));
            return convertView;
        }
    }

    SelectTagholder stholder;

    class SelectTagholder {
        TextView tv_selecttag;
    }
}
