/*
 * Shows the user's friends with multi-select and returns the chosen ones to the caller. Each
 * onResume requests the friend list from the friends endpoint, with this activity set as the
 * callback of the shared HttpUtil. onSuccess loads the parsed response into the adapter and hides
 * the list when it is empty. Row taps change selection through the adapter, and confirm strips
 * unselected entries, bundles the rest and returns them on the launching intent.
 */
package com.peldetro.sub_activity.myshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peldetro.R;
import com.peldetro.adapter.SharingFriendManifestAdapter;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.FriendData;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 好友列表Activity
 */
public class FriendListActivity extends Activity implements View.OnClickListener,
		HttpUtil.OnHttpCallback, AdapterView.OnItemClickListener {
	private static String TAG = "FriendListActivity";

	private ListView lvFriendList;

	private SharingFriendManifestAdapter mAdapter;
	private List<FriendData> mFriends = new ArrayList<FriendData>();

	/**
	 * Holds the launching intent itself, which is reused as the result intent; it is set in
	 * onCreate and read only on confirm.
	 */
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sharing_friend_list);
		Lg.i(TAG, "onCreate");
		intiActivity();
		mIntent = getIntent();
	}

	/**
	 * 初始化Activity
	 */
	private void intiActivity() {
		findViewById(R.id.FriendList_backBt).setOnClickListener(this);
		findViewById(R.id.FriendList_confirmBt).setOnClickListener(this);

		lvFriendList = (ListView) findViewById(R.id.FriendList_lvFriendList);
		mAdapter = new SharingFriendManifestAdapter(this, mFriends);
		lvFriendList.setAdapter(mAdapter);
		lvFriendList.setOnItemClickListener(this);
	}

	/**
	 * 获取好友列表信息
	 */
	private void obtianFriendList() {
		// Requests a fixed first page: offset 0, at most 50 entries, plus a state of 2. Friends
		// beyond the first 50 are not fetched.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", "0");
		params.put("limit", "50");
		params.put("state", "2");
		HttpUtil httpUtil = HttpUtil.getI();
		// The callback is set on the shared HttpUtil instance before the request, so the response
		// is routed to this activity's onSuccess or onError.
		httpUtil.setEntireCallback(this);
		httpUtil.Get("friends", params,
				EnumEvent.ObtainFriendEvent.getEventCode(),
				MySampleDate.get().getToKen());
	}

	/**
	 * 生命周期Funtion
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the list is fetched again after each resume,
		// not only on creation.
		obtianFriendList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FriendList_backBt:
			ogBackActivity();
			break;
		case R.id.FriendList_confirmBt:
			ogActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(int code, String response, int action) {
		EnumEvent event = EnumEvent.intMapValue(action);
		Lg.i(TAG, "onSuccess event:" + event);
		Lg.i(TAG, "result :" + response);
		switch (event) {
		case ObtainFriendEvent: {
			if (mFriends == null) {
				mFriends = new ArrayList<FriendData>();
			}
			// The parsed list replaces the old one. It may be null, which the check below treats
			// like an empty list.
			mFriends = JsonHelper.parseList(response, FriendData.class);
			if (mFriends == null || mFriends.size() == 0) {
				findViewById(R.id.FriendList_lvFriendList).setVisibility(
						View.GONE);
			} else {
				findViewById(R.id.FriendList_lvFriendList).setVisibility(
						View.VISIBLE);
			}
			mAdapter.updateAllData(mFriends);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onError(int code, String response, int action) {
		EnumEvent event = EnumEvent.intMapValue(action);
		Lg.e(TAG, "onError event:" + event);
		// The list is hidden only when nothing was loaded before, so a failed refresh keeps
		// showing the friends already loaded.
		if (mFriends == null || mFriends.size() == 0) {
			findViewById(R.id.FriendList_lvFriendList).setVisibility(View.GONE);
		}
	}

	/**
	 * 返回按键事件
	 */
	private void ogBackActivity() {
		finish();
	}

	/**
	 * 点击确定按键事件
	 */
	private void ogActivity() {
		List<FriendData> friendDatas = mAdapter.getAllData();
		// Unselected entries are removed through the iterator so only checked friends remain; if
		// none are checked, an empty list is still returned.
		Iterator<FriendData> iterator = friendDatas.iterator();
		while (iterator.hasNext()) {
			FriendData friendData = iterator.next();
			if (friendData.isSelect() == false) {
				iterator.remove();
			}
		}
		Bundle bundle = new Bundle();
		// The cast throws ClassCastException unless the adapter's list implementation is
		// Serializable. The caller finds the list inside a bundle under the FriendListActivity
		// extra, with key FriendList.
		bundle.putSerializable("FriendList", (Serializable) friendDatas);
		mIntent.putExtra(EnumEvent.FriendListActivity.name(),bundle);
		// As in the device picker, the event code doubles as the result code.
		setResult(EnumEvent.FriendListActivity.getEventCode(), mIntent);
		finish();
	}

	/**
	 * ListView 条目点击事件
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mAdapter != null) {
			// Selection is stored in the adapter's data, which ogActivity later reads back through
			// getAllData and isSelect.
			mAdapter.changeSelect(position);
		}
	}
}
