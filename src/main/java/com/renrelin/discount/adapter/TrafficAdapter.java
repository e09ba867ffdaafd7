/*
 * Binds a list of AroundItemBean items to two row layouts for a ListView: type 0 rows show a place
 * with an image and four text lines, and type 1 rows show a section title. The caller supplies the
 * list with setList before the list view queries the adapter, and registers a TrafficListener that
 * receives the id of a tapped place row. getView inflates a layout only for a fresh row, caches
 * its child views in a holder kept in the row's tag, and then fills the holder from the bean at
 * that position. The page counter is only stored here for callers that load data page by page.
 */
package com.renrelin.discount.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.bean.AroundItemBean;

import java.util.List;

public class TrafficAdapter extends BaseAdapter
{
    private List<AroundItemBean> mMainList;
    private Context mContext;
    /**
     * Called with the id that is stored on a place row's group view, once for each tap on that
     * view.
     */
    private TrafficListener mTrafficListener;
    /**
     * 应用程序
     */
    private TApplication mApplication;
    /**
     * Starts at 0 and changes only through setPage; nothing in this adapter reads it except
     * getPage.
     */
    private int mPage=0;
    
    private LayoutInflater layoutInflater;

    /**
     * The context must be an Activity, because the constructor casts it to reach TApplication,
     * whose image options getView passes to the image loader.
     */
    public TrafficAdapter(Context context)
    {
        super();
        mContext=context;
        mApplication=(TApplication)((Activity)mContext).getApplication();
        layoutInflater=LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position)
    {
        return mMainList.get(position).type;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    /**
     * Keeps the caller's list reference; getCount, getItem and getView all read it, so it has to
     * be set before the adapter is attached.
     */
    public void setList(List<AroundItemBean> list)
    {
        mMainList=list;
    }

    public void setPage(int value)
    {
        mPage=value;
    }

    public int getPage()
    {
        return mPage;
    }

    @Override
    public int getCount()
    {
        return mMainList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mMainList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final int type=getItemViewType(position);
        BaseHolder holder=null;
        if (convertView==null)
        {
            switch (type)
            {
                case 0:
                    convertView=layoutInflater
                    .inflate(R.layout.list_item, null);
                    holder=new EffectHolder();
                    ((EffectHolder)holder).mImageView=(ImageView)convertView
                    .findViewById(R.id.image);
                    ((EffectHolder)holder).mTitle1=(TextView)convertView
                    .findViewById(R.id.title1);
                    ((EffectHolder)holder).mTitle2=(TextView)convertView
                    .findViewById(R.id.title2);
                    ((EffectHolder)holder).mTitle3=(TextView)convertView
                    .findViewById(R.id.title3);
                    ((EffectHolder)holder).mTitle4=(TextView)convertView
                    .findViewById(R.id.title4);
                    ((EffectHolder)holder).mGroup=(RelativeLayout)convertView
                    .findViewById(R.id.group);
                    convertView.setTag(holder);
                    break;
                case 1:
                    convertView=layoutInflater
                    .inflate(R.layout.text_item, null);
                    holder=new TitleHolder();
                    ((TitleHolder)holder).mTitle=(TextView)convertView
                    .findViewById(R.id.title);
                    convertView.setTag(holder);
                    break;
                default:
                    break;
            }
        }
        else
        {
            // A recycled row reuses the holder stored when it was inflated, which avoids repeated
            // findViewById calls.
            holder=(BaseHolder)convertView.getTag();
        }
        // 填充数据
        AroundItemBean itemBean=mMainList.get(position);
        // The branch is chosen by holder class, so place data only goes to rows built from
        // list_item.
        if (holder instanceof EffectHolder)
        {
            ImageLoader.getInstance().displayImage(itemBean.image,
            ((EffectHolder)holder).mImageView, mApplication.getOptions());
            ((EffectHolder)holder).mTitle1.setText(itemBean.name);
            ((EffectHolder)holder).mTitle2.setText(itemBean.name_en);
            ((EffectHolder)holder).mTitle3.setText(
            mContext.getString(R.string.distance, itemBean.distance));
            ((EffectHolder)holder).mTitle4.setText(itemBean.addr_en);
            ((EffectHolder)holder).mGroup.setTag(itemBean.id);
            ((EffectHolder)holder).mGroup
            .setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    // The cast needs the bean id to be a String.
                    String poi_id=(String)arg0.getTag();
                    mTrafficListener.onClick(poi_id);
                }
            });
        }
        else
        {
            ((TitleHolder)holder).mTitle.setText(itemBean.category);
        }
        return convertView;
    }

    /**
     * An empty common supertype, so getView can keep either holder kind in one variable.
     */
    public class BaseHolder
    {
    }

    /**
     * Section标题项
     */
    class TitleHolder extends BaseHolder
    {
        public TextView mTitle;
    }

    /**
     * 一般项
     */
    class EffectHolder extends BaseHolder
    {
        public ImageView mImageView;
        public TextView mTitle1;
        public TextView mTitle2;
        public TextView mTitle3;
        public TextView mTitle4;
        public RelativeLayout mGroup;
    }

    public void setTrafficListener(TrafficListener trafficListener)
    {
        this.mTrafficListener=trafficListener;
    }

    public interface TrafficListener
    {
        public void onClick(String id);
    }
}
