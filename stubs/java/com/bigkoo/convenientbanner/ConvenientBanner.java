// Stand-in for the banner library's view: a support ViewPager over the holders' pages, a row of
// page dots and timed turning.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {
    private final ViewPager viewPager;
    private final LinearLayout dots;
    private CBViewHolderCreator<? extends Holder<T>> creator;
    private List<T> datas;
    private int[] indicator;
    private boolean canLoop = true;
    private long turnDelay;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (datas == null || datas.isEmpty()) return;
            int next = viewPager.getCurrentItem() + 1;
            if (next >= datas.size()) next = canLoop ? 0 : next - 1;
            viewPager.setCurrentItem(next);
            postDelayed(this, turnDelay);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(dots, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots();
            }
        });
    }

    public void setPages(CBViewHolderCreator<? extends Holder<T>> creator, List<T> datas) {
        this.creator = creator;
        this.datas = datas;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ConvenientBanner.this.datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Holder<T> holder = ConvenientBanner.this.creator.createHolder();
                View page = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, ConvenientBanner.this.datas.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        showDots();
    }

    public void notifyDataSetChanged() {
        if (viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
        showDots();
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /** res[0] marks the other pages, res[1] the current one. */
    public void setPageIndicator(int[] res) {
        indicator = res;
        showDots();
    }

    private void showDots() {
        dots.removeAllViews();
        if (indicator == null || datas == null) return;
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(indicator[i == viewPager.getCurrentItem() ? 1 : 0]);
            dot.setPadding(4, 4, 4, 4);
            dots.addView(dot);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageChangeListener != null) viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = listener;
        viewPager.addOnPageChangeListener(listener);
    }

    public void setcurrentitem(int index) {
        viewPager.setCurrentItem(index);
    }

    public void startTurning(long delay) {
        stopTurning();
        turnDelay = delay;
        postDelayed(turn, delay);
    }

    public void stopTurning() {
        removeCallbacks(turn);
    }
}
