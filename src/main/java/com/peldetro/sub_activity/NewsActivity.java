/*
 * Pages are fetched one at a time from AdsAndNewsManage. onCreate asks for page 0, and each later
 * request comes from the adapter through doQueryNext. Each reply is appended to the shared list
 * that the adapter shows.
 */
package com.peldetro.sub_activity;

import android.os.Bundle;
import android.widget.ListView;

import com.peldetro.R;
import com.peldetro.adapter.NewsAdapter;
import com.peldetro.control.AdsAndNewsManage;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.News;

import java.util.ArrayList;
import java.util.List;

/**
 * The news list, ten items a page; the adapter asks for the next page when its last row is drawn.
 */
public class NewsActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack, CommonBaseAdapter.OnLastListener {
    private List<News> news = new ArrayList<>();
    private NewsAdapter adapter;
    private int page = 0;
    /**
     * loading blocks a second request while one is out; end stops requests once a short page has
     * arrived.
     */
    private boolean loading = false, end = false;

    public NewsActivity() {
        layoutResID = R.layout.activity_news;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        doQueryNext();
    }

    @Override
    public void initView() {
        ListView list = (ListView) findViewById(R.id.news_list);
        list.setEmptyView(findViewById(R.id.news_none));
        adapter = new NewsAdapter(this, news, this);
        list.setAdapter(adapter);
    }

    @Override
    public void initButton() {
    }

    @Override
    public void initListView() {
    }

    @Override
    public void doQueryNext() {
        if (loading || end)
            return;
        loading = true;
        AdsAndNewsManage manage = AdsAndNewsManage.getInstance();
        manage.setmCallBack(this);
        manage.getNewInfo(page);
    }

    @Override
    public void onManageListener(int code, int type, Object obj) {
        if (type == AdsAndNewsManage.SUCCESS_LOAD_NEWS && obj != null) {
            List<News> list = (List<News>) obj;
            news.addAll(list);
            // A full page of 10 leaves end false, so the next last-row draw asks for the next
            // page; a page of 7, or of 0, ends paging for good.
            end = list.size() < 10;
            page++;
            loading = false;
            adapter.notifyDataSetChanged();
        } else if (obj == null) {
            // A null reply clears loading without moving page, so the next last-row draw retries
            // the same page.
            loading = false;
        }
    }
}
