/*
 * A ViewFlipper that scrolls pages of reward entries, with up to two entries per page showing a
 * user name, a referral count and a reward amount. Both constructors call init, which sets the
 * flip interval and loads the in and out marquee animations with the chosen duration. setViews
 * adds every page at once from a list passed in, walking it in steps of two. addViews adds one
 * page per call from the public datas list and keeps its place in currentIndex. Neither method
 * calls startFlipping.
 */
package com.briledex.ecentm.consumer.core.share.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.briledex.ecentm.consumer.R;

import java.util.ArrayList;
import java.util.List;

public class UPMarqueeView extends ViewFlipper {

    private Context mContext;

    /**
     * Read only in init, which runs from the constructors. Changing this flag, interval or
     * animDuration through the setters afterwards does not reconfigure the flipper.
     */
    private boolean isSetAnimDuration = true;
    private int interval = 5000;
    private int animDuration = 2000;
    /**
     * Source list for addViews only. setViews takes its own parameter of the same name, which
     * shadows this field, so it never fills this list.
     */
    public List<UPMarqueeViewData> datas = new ArrayList<>();
    /**
     * Index of the first entry on the next page that addViews builds. It moves in steps of two and
     * goes back to 0 once it passes the end.
     */
    private int currentIndex =0;

    public UPMarqueeView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * attrs and defStyle are not read. Field initialisers have already run at this point, so the
     * values applied here are a 5000 ms interval and a 2000 ms animation length.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        setFlipInterval(interval);
        if (isSetAnimDuration) {
            Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_marquee_in);
            animIn.setDuration(animDuration);
            setInAnimation(animIn);
            Animation animOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_marquee_out);
            animOut.setDuration(animDuration);
            setOutAnimation(animOut);
        }
    }

    /**
     * Appends pages without removing the ones already there, so a second call shows both sets.
     * Null or empty input adds nothing.
     */
    public void setViews(List<UPMarqueeViewData> datas)
    {
        if(datas == null || datas.size() == 0)
        {
            return;
        }

        int size = datas.size();
        // Example: five entries give three pages, (0,1), (2,3) and (4), and the last page has its
        // second slot hidden.
        for(int i = 0 ;i < size ;i += 2)
        {
            LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.layout_item_up_marquee,null);
            layout.findViewById(com.fenvetix.shoukuanhy.R.id.layout_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView tvName1 = (TextView)layout.findViewById(R.id.tv_user_name1);
            tvName1.setText(datas.get(i).userName);
            TextView tvShare1 = (TextView)layout.findViewById(R.id.tv_share_num1);
            tvShare1.setText("直推 +"+datas.get(i).shareNum+"人");
            TextView tvGet1 = (TextView)layout.findViewById(R.id.tv_get_money1);
            // money is a float, so 12.5f reads "奖励：12.5元" and 10f reads "奖励：10.0元".
            tvGet1.setText("奖励："+datas.get(i).money+"元");
            if( i+1<size)
            {
                layout.findViewById(R.id.layout_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                TextView tvName2 = (TextView)layout.findViewById(R.id.tv_user_name2);
                tvName2.setText(datas.get(i+1).userName);
                TextView tvShare2 = (TextView)layout.findViewById(R.id.tv_share_num2);
                tvShare2.setText("直推 +"+datas.get(i+1).shareNum+"人");
                TextView tvGet2 = (TextView)layout.findViewById(R.id.tv_get_money2);
                tvGet2.setText("奖励："+datas.get(i+1).money+"元");
            }else{
                // INVISIBLE, unlike GONE, keeps the empty slot's space in the row.
                layout.findViewById(R.id.layout_2).setVisibility(View.INVISIBLE);
            }
            addView(layout);
        }
    }

    /**
     * Adds at most one page per call, starting at currentIndex. With three entries, the first call
     * adds (0,1) and the second adds (2) with its second slot hidden. The third call only resets
     * currentIndex to 0 and adds no view, so the fourth call starts over at (0,1). No views are
     * ever removed, so repeated calls keep growing the flipper.
     */
    public void addViews()
    {
        if(datas == null || datas.size() == 0)
        {
            return;
        }
        int size = datas.size();
        if(currentIndex < size)
        {
            int i = currentIndex;
            LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.layout_item_up_marquee,null);
            layout.findViewById(com.fenvetix.shoukuanhy.R.id.layout_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView tvName1 = (TextView)layout.findViewById(R.id.tv_user_name1);
            tvName1.setText(datas.get(i).userName);
            TextView tvShare1 = (TextView)layout.findViewById(R.id.tv_share_num1);
            tvShare1.setText("直推 +"+datas.get(i).shareNum+"人");
            TextView tvGet1 = (TextView)layout.findViewById(R.id.tv_get_money1);
            tvGet1.setText("奖励："+datas.get(i).money+"元");
            if( i+1<size)
            {
                layout.findViewById(R.id.layout_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                TextView tvName2 = (TextView)layout.findViewById(R.id.tv_user_name2);
                tvName2.setText(datas.get(i+1).userName);
                TextView tvShare2 = (TextView)layout.findViewById(R.id.tv_share_num2);
                tvShare2.setText("直推 +"+datas.get(i+1).shareNum+"人");
                TextView tvGet2 = (TextView)layout.findViewById(R.id.tv_get_money2);
                tvGet2.setText("奖励："+datas.get(i+1).money+"元");
            }else{
                layout.findViewById(R.id.layout_2).setVisibility(View.INVISIBLE);
            }
            // Moves on by two because each page holds two entries. Once this passes the end, the
            // next call resets instead of adding a page.
            currentIndex = currentIndex +2;
            addView(layout);
        } else{
            currentIndex = 0;
        }
    }

    public boolean isSetAnimDuration() {
        return isSetAnimDuration;
    }

    public void setSetAnimDuration(boolean setAnimDuration) {
        isSetAnimDuration = setAnimDuration;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Only stores the value; init has already called setFlipInterval with the old one.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    /**
     * Only stores the value; the animations loaded in init keep their old duration.
     */
    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

}
