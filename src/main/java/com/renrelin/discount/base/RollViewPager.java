/*
 * Endless auto-scrolling image banner: the adapter reports Integer.MAX_VALUE pages and maps each
 * position onto the URL list with modulo, loading images through Universal Image Loader. startRoll
 * installs the adapter on its first call and schedules RunnableTask for 3 seconds later. The task
 * sends a message whose handler moves forward one page and calls startRoll again, forming a loop
 * that ends when the view is detached from the window. A page-change listener keeps the
 * NavIndexBar indicator in step, tapping a slide opens a screen chosen by its type, and touch
 * handling passes vertical drags to the parent.
 */
package com.renrelin.discount.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.activity.DiscountDetailActivity;
import com.renrelin.discount.activity.EventDetailActivity;
import com.renrelin.discount.activity.HomeRollActivity;
import com.renrelin.discount.activity.TopicDetailActivity;
import com.renrelin.discount.bean.HomeAllDataBean;
import com.renrelin.discount.view.NavIndexBar;

import java.util.List;

public  class RollViewPager extends ViewPager {
    private RollVPAdapter rollAdapter;
    private List<String> viewPagerUrlList;
    private Context context;
    /**
     * Touch-down coordinates, used to judge the drag direction on later move events.
     */
    int downX;
    int downY;
    NavIndexBar mPagerIndexGroup;
    private int previousPosition = 0;
    private  Activity activity;
    private List<HomeAllDataBean.HomeHeaderBean.HomeSlideBean> slides;
    /**
     * This handler is bound to the looper of the thread that builds the view, normally the UI
     * thread, so page changes run where the ViewPager may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //去切换viewpager的下一个页面
            setCurrentItem(getCurrentItem() + 1);
            // This re-arms the 3-second timer and so continues the loop; on these later passes
            // startRoll notifies the existing adapter instead of creating a new one.
            startRoll();
        };
    };
    private RunnableTask runnableTask;
    private DisplayImageOptions options;
    public  void startRoll(){
        if(rollAdapter == null){
            rollAdapter = new RollVPAdapter();
            setAdapter(rollAdapter);
        }else{
            rollAdapter.notifyDataSetChanged();
        }

        //间隔3秒切换viewpager
        handler.postDelayed(runnableTask, 3000);
    }
    class RollVPAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            // The very large count lets both the user and the timer keep moving forward; the real
            // slide is the position modulo the list size.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflate(context, R.layout.viewpager_item, null);
            ImageView imageView= (ImageView) view.findViewById(R.id.image);
            DisplayMetrics metric = new DisplayMetrics();
           activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            final int phonewidth = metric.widthPixels;
            ViewPager.LayoutParams lp=new LayoutParams();
            lp.width=phonewidth;
            // The image height is the screen width minus 150 pixels; for example, a width of 1080
            // gives an image of 1080 by 930.
            lp.height=phonewidth-150;
            imageView.setLayoutParams(lp);
            // With 3 URLs, page 7 shows URL index 7 % 3 = 1.
            ImageLoader.getInstance().displayImage(viewPagerUrlList.get(position%viewPagerUrlList.size()),imageView,options, null);
            container.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The slide is looked up with the URL list's size, so slides must hold at least as
                // many entries as viewPagerUrlList, in the same order.
                Log.d("vv","slides="+slides.get(position % viewPagerUrlList.size()).type);

                    // The types are checked with separate if statements, and a type other than
                    // shop, topic, event or h5 does nothing. Each target screen receives the slide
                    // value as a string extra under its own key.
                    if("shop".equals(slides.get(position % viewPagerUrlList.size()).type)){

                        Intent intent=new Intent(context,DiscountDetailActivity.class);
                        intent.putExtra("id",""+slides.get(position % viewPagerUrlList.size()).value);
                        context.startActivity(intent);

                    }
                    if("topic".equals(slides.get(position % viewPagerUrlList.size()).type)){

                        Intent intent=new Intent(context,TopicDetailActivity.class);
                        intent.putExtra("topticuid",""+slides.get(position % viewPagerUrlList.size()).value);
                        context.startActivity(intent);

                    }
                    if("event".equals(slides.get(position % viewPagerUrlList.size()).type)){

                        Intent intent=new Intent(context,EventDetailActivity.class);
                        intent.putExtra("eventuid",""+slides.get(position % viewPagerUrlList.size()).value);
                        context.startActivity(intent);

                    }
                    if("h5".equals(slides.get(position % viewPagerUrlList.size()).type)){
                        Log.d("vv","h5!!!!!!!!");
                        Intent intent=new Intent(context,HomeRollActivity.class);
                        intent.putExtra("roll_url",""+slides.get(position % viewPagerUrlList.size()).value);
                        // h5 slides also pass the slide title as roll_title.
                        intent.putExtra("roll_title",""+slides.get(position % viewPagerUrlList.size()).title);
                        context.startActivity(intent);

                    }
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are inflated fresh in instantiateItem and removed here, so only the pages the
            // pager keeps near the current one stay in the container.
            container.removeView((View) object);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null token clears both a pending RunnableTask and any queued page-advance message,
        // which ends the auto-roll loop once the view leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);//请求父控件及祖宗控件是否拦截事件
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                // Mostly vertical drags go back to the parent. For example, moving 10 px sideways
                // and 40 px down lets the parent intercept, while 40 px sideways and 10 px down
                // keeps the gesture here.
                if(Math.abs(moveY - downY) > Math.abs(moveX - downX)){
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else{
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // The event is always passed on, so ViewPager's own swipe handling still runs.
        return super.dispatchTouchEvent(ev);
    }

    class RunnableTask implements Runnable{

        @Override
        public void run() {
            // An empty message goes to the handler, so the page change and the re-scheduling
            // happen in handleMessage.
            handler.obtainMessage().sendToTarget();
        }

    }

    public RollViewPager(final Context context, final Activity activity, final List<String> viewPagerUrlList, final NavIndexBar mPagerIndexGroup, final List<HomeAllDataBean.HomeHeaderBean.HomeSlideBean> slides, DisplayImageOptions options) {
        super(context);
        this.context = context;
        this.activity=activity;
        this.options=options;
        this.mPagerIndexGroup=mPagerIndexGroup;
        this.viewPagerUrlList = viewPagerUrlList;
        this.slides=slides;
        previousPosition=0;
        // viewPagerUrlList must not be empty, because this modulo throws ArithmeticException when
        // the size is 0.
        int pos = Integer.MAX_VALUE / 2 % viewPagerUrlList.size();
        runnableTask = new RunnableTask();
        // The indicator starts on the first dot, and the pager stays on page 0 until another item
        // is set.
        mPagerIndexGroup.setSelected(0);
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The virtual page is mapped to a dot index; for example, page 5 with 3 URLs
                // selects dot 2.
                int newPosition = position % viewPagerUrlList.size();
               mPagerIndexGroup.setSelected(newPosition);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }
}
