/*
 * Lists common problems as title and content pairs taken from two string arrays, and can open one
 * entry directly when the "position" extra names it.
 */
package com.peldetro.sub_activity;

import android.os.Bundle;
import android.widget.ListView;

import com.peldetro.R;
import com.peldetro.adapter.HelpMessageAdapter;
import com.peldetro.myClass.MyBaseActivity;
import com.ralsanix.HelpMessage;

import java.util.ArrayList;

public class HelpCommonProblemActivity extends MyBaseActivity {

    private ListView mHelpInfoListView;
    private ArrayList<HelpMessage> mDatas;
    private HelpMessageAdapter mhHelpMessageAdapter;

    public HelpCommonProblemActivity() {
        layoutResID = R.layout.activity_help_common_problem;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // The adapter is created in initListView, so this must follow initActivity. The default of
        // -1, used when no position is sent, skips this step.
        int position = getIntent().getIntExtra("position", -1);
        if (position != -1) {
            mhHelpMessageAdapter.showCurrentContent(position, true);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListView() {
        mDatas = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.help_common_problem_title);
        String[] contents = getResources().getStringArray(R.array.help_common_problem_content);
        HelpMessage helpMessage;
        // Titles and contents pair up by index, so the content array needs at least as many items
        // as the title array.
        for (int i = 0; i < titles.length; i++) {
            helpMessage = new HelpMessage();
            helpMessage.setTitle(titles[i]);
            helpMessage.setContent(contents[i]);
            mDatas.add(helpMessage);
        }
        mHelpInfoListView = findViewById(R.id.message_list);
        mhHelpMessageAdapter = new HelpMessageAdapter(this, mDatas);
        mHelpInfoListView.setAdapter(mhHelpMessageAdapter);
    }

    @Override
    public void initButton() {

    }
}
