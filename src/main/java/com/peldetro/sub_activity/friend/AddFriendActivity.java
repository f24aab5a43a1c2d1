/*
 * Runs a screen that finds a user and sends them a friend request, or, when started with the
 * "ShareAction" action, passes one chosen friend on to the sharing screen. The field mCurrentState
 * decides what the main button and back button do and which of three layouts updateActivity shows.
 * A search sends the typed text, or a number picked from contacts through onActivityResult, as a
 * "tel" or "mail" query. onSuccess stores the results in mFriends and moves to AddFriend, and then
 * to Request, where sending posts to "friends/request". isHttpRequst is set before each request
 * and cleared in the callbacks, so repeated presses do nothing while a request is running.
 */
package com.peldetro.sub_activity.friend;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.UserManage;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.FriendData;
import com.peldetro.data.ShareInfo;
import com.peldetro.data.UserData;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.TextHelper;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.sub_activity.myshare.SharingActivity;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriendActivity extends Activity implements HttpUtil.OnHttpCallback{
	
	/**
	 * Also used as the Intent action when SharingActivity is started.
	 */
	public static String TAG = "AddFriendActivity";
	/**
	 * While true, handlerSearchEvent and sendRequest return without doing anything; onSuccess
	 * clears it for its two events, and onError clears it for every event.
	 */
	private boolean isHttpRequst = false;
//	---------- 控件对象 ----------
	private TextView tvTopTitle,tvFullName,tvAccount,mButton;
	private EditText etContent;
//	---------- 对象 ----------
	private List<UserData> mFriends;
	/**
	 * Only set in Share mode; the Share branches read it without a null check.
	 */
	private FriendData mFriendInfo; //接受外部传入的数据
	/**
	 * Holds the last picked contact number; handlerSearchEvent searches with it instead of the
	 * typed text when the input still has the double-space marker, and clears it otherwise.
	 */
	private String mContactPhone = "";
	private String mContactName = "";	
	public enum AddFriendState	{
		Search,      //搜索好友状态
		AddFriend,   //添加好友状态
		Request,     //发送好友请求状态
		Share,	     //分享状态
	}
	/**
	 * Starts at Search; obtainIntent may switch it to Share before initActivity passes it to
	 * updateActivity.
	 */
	private AddFriendState mCurrentState = AddFriendState.Search;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);
		// Must run before initActivity, because updateActivity reads the state set here and, in
		// Share mode, mFriendInfo.
		obtainIntent();
		initActivity();
	}
	
	/**
	 * 初始化Activity
	 */
	private void initActivity()	{
		//给控件注册事件
		OnClickNoDoubleListener listener = new OnClickNoDoubleListener()	{
			@Override
			public void onNoDoubleClick(View v) {
				// Every click hides the keyboard first, whichever view was tapped.
				ComBase.hideInputMethod(AddFriendActivity.this);
				switch (v.getId()) {
				case R.id.addFriend_backBt:  //返回按钮
					goBack();
					break;
				case R.id.addFriend_contactBt:  //进入联系人按钮
					goContact();
					break;
				case R.id.addFriend_button:
					handlerButtonEvent();
					break;
				// The transparent layout has no action of its own; clicking it only hides the
				// input method.
				case R.id.addFriend_Layout :  //透明容器按钮
					break;
				default:
					break;
				}
			}
		};
		
		findViewById(R.id.addFriend_backBt).setOnClickListener(listener);
		findViewById(R.id.addFriend_Layout).setOnClickListener(listener);
		findViewById(R.id.addFriend_contactBt).setOnClickListener(listener);
		findViewById(R.id.addFriend_button).setOnClickListener(listener);
		//初始化对象
		tvFullName = (TextView) findViewById(R.id.addFriend_nameText);
		tvAccount = (TextView) findViewById(R.id.addFriend_accountText);
		mButton = (TextView) findViewById(R.id.addFriend_button);
		etContent = (EditText) findViewById(R.id.addFriend_etContent);
		tvTopTitle = (TextView) findViewById(R.id.addFriend_topTitleText);
		//更新页面状态
		updateActivity(mCurrentState);
	}
	
	/**
	 * 获取Intent
	 */
	private void obtainIntent()	{
		Intent intent = getIntent();
		String action = intent.getAction();
		// A null, empty or different action leaves the screen in Search state.
		if( action != null && !action.isEmpty() ) {
			if ( "ShareAction".equals(action) ) { //接收来自分享页面的数据
				mCurrentState = AddFriendState.Share;
				mFriendInfo = (FriendData) intent.getSerializableExtra("FriendInfo");
			}
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns before any field is changed.
		if (resultCode != RESULT_OK) {
			return;
		}
        ContentResolver reContentResolverol = getContentResolver();
        Uri contactData = data.getData();
        // managedQuery lets the Activity manage this cursor; only its first row, the picked
        // contact, is read.
        Cursor cursor = managedQuery(contactData, null, null, null, null);
        cursor.moveToFirst();
        mContactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));  //取得联系人名字
        Lg.i(TAG, "Contact name :" + mContactName);
        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        // Phone rows are matched to the contact by CONTACT_ID.
        Cursor phone = reContentResolverol.query(CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
        if (phone == null) {
         return;
        }
        // Each number overwrites the last one, so the field ends up showing the last number; an
        // empty number or name stops the method and keeps what was set before.
        while (phone.moveToNext()) {
         mContactPhone =  phone.getString(phone.getColumnIndex(CommonDataKinds.Phone.NUMBER));  //取得联系人的电话号码
         if(mContactPhone.isEmpty()|| mContactName.isEmpty()) return;  //如果没有名字或者号码直接返回
         Lg.i(TAG, "Contact Phone number :" + mContactPhone);
         // The two spaces act as a marker: for "12345  Name", handlerSearchEvent sees "  " and
         // searches with mContactPhone "12345" instead of the whole text.
         String result = mContactPhone + "  " + mContactName;
         etContent.setText(result);
         etContent.requestFocus();
        }
        phone.close();
    }
	
	/**
	 * 返回按钮触发的事件
	 */
	private void goBack() {
		// Back moves one step: Request goes to AddFriend, AddFriend goes to Search, and Search or
		// Share leaves for FriendActivity.
		switch (mCurrentState) {
		case Search:  
		case Share:  //选择好友进行跳转
			Intent intent = new Intent(this, FriendActivity.class);
			// CLEAR_TOP brings an existing FriendActivity in the task to the front and removes the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case AddFriend: //添加好友时回到初始状态
			mCurrentState = AddFriendState.Search;
			updateActivity(mCurrentState);
			break;
		case Request:  //填写信息时回到添加好友
			mCurrentState = AddFriendState.AddFriend;
			updateActivity(mCurrentState);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 进入联系人
	 */
	private void goContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
		// onActivityResult checks only resultCode, so request code 0 is never compared.
		startActivityForResult(intent, 0);  //返回信息在后面的回调函数里处理
	}
	
	/**
	 * 触发按钮对应的事件函数
	 */
	private void handlerButtonEvent() {
		switch (mCurrentState) {
		case Search:  //搜索好友按钮
			handlerSearchEvent();
			break;
		case Share:   //分享按钮
			//已经存在分享信息，直接传给后面的分享界面
			List<Map> userIds = new ArrayList<Map>();
			HashMap<String, String> userInfo = new HashMap<String, String>();
			userInfo.put("userId" ,String.valueOf(mFriendInfo.getToUserId()));
			userInfo.put("username" ,mFriendInfo.getToUsername());
			if (!TextUtils.isEmpty(mFriendInfo.getToFullname())) {
				userInfo.put("username" ,mFriendInfo.getToFullname());
			}
			Lg.i(TAG,"从好友列表，到分享界面");
			Lg.i(TAG,"userId :" + String.valueOf(mFriendInfo.getToUserId()));
			Lg.i(TAG,"username :" + mFriendInfo.getToUsername());
			userIds.add(userInfo);
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setFriendsList(userIds);
			Intent intent = new Intent(this, SharingActivity.class);
			intent.setAction(AddFriendActivity.TAG);
			intent.putExtra("ShareInfo", shareInfo);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		// The Request layout is shown here, but mCurrentState is only updated at the end of the
		// case.
		case AddFriend:  //添加好友触发事件
			//更新UI状态至请求好友
			updateActivity(AddFriendState.Request);
			//更新内容(默认内容)
			String loggedUserName;
			// The outer check already requires a non-empty full name, so the ternary here always
			// picks it; otherwise UserManageHelper's full name is used, or its user name if that
			// is empty.
			if (UserManage.user != null && !TextUtils.isEmpty(UserManage.user.getFullname())) {
				loggedUserName = UserManage.user.getFullname().isEmpty() ? UserManage.user.getUsername() : UserManage.user.getFullname();
			}else {
				loggedUserName = UserManageHelper.getI().getFullName().isEmpty() ? UserManageHelper.getI().getUserName() : UserManageHelper.getI().getFullName();
			}
			
			String content = String.format(getString(R.string.Iis_addFriend), loggedUserName);
			EditText etRequest= (EditText) findViewById(R.id.addFriend_requestContentText);
			// Keeps at most the first 100 characters; a 130-character greeting becomes its first
			// 100.
			if ( content.length() >= 100 ) { // 截断
				content = content.substring(0, 100);
			}
			etRequest.setText(content);
			// Puts the cursor at the end so the user can append to the default text.
			etRequest.setSelection(content.length());
			etRequest.requestFocus();
			//更新当前的状态至Request
			mCurrentState = AddFriendState.Request;
			break;
		case Request:  //发出请求好友状态
			sendRequest();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理搜索按钮触发的事件（获取搜索好友信息）
	 */
	private void handlerSearchEvent() {
		//判断是否为空
		if (etContent.getText().toString().trim().isEmpty()) {
		   Tt.show(this, getString(R.string.plsSearchContent));
		   etContent.requestFocus();
		   return;
		}	
		Lg.i(TAG,"开始搜索好友..");	
		// The blank-input check runs before this lock, so an empty search never sets it.
		if(isHttpRequst)	return;  //锁定按钮重复按
		isHttpRequst = true;
		String content = etContent.getText().toString().trim();
		if (content.contains("  ") &&!TextUtils.isEmpty(mContactPhone)) { // 输入内容来自联系人
			content = mContactPhone;
		}else {
			mContactPhone ="";
		}
		// Removes every space, e.g. "123 456" becomes "123456".
		content = content.replaceAll(" ", "");  //去掉空格
		HashMap<String, String> param = new HashMap<String, String>();
		try {
			Long.parseLong(content);
			param.put("tel", content);
		} catch (Exception e) {
			param.put("mail", content);
		}
		HttpUtil httpUtil = HttpUtil.getI();
		httpUtil.setEntireCallback(this);
		// The reply arrives in onSuccess or onError tagged with SearchFriendEvent's code.
		httpUtil.Get("users", param, EnumEvent.SearchFriendEvent.getEventCode(), MySampleDate.get().getToKen());
	}
	
	/**
	 * 发送好友添加请求
	 */
	private void sendRequest() {
		//获取请求内容
		EditText etRequest= (EditText) findViewById(R.id.addFriend_requestContentText);
		String content = etRequest.getText().toString().trim();
		//检查内容是否合法
		if(!TextUtils.isEmpty(content)) {			
			// A non-zero result is a string resource id shown as a toast; empty content skips the
			// check and is sent as it is.
			int resultId = TextHelper.checkNameLegal(content);
			if( resultId != 0) {
				Tt.show(this, getString(resultId));
				return ;				
			}
		}
		// Validation runs before the lock, so an invalid text never sets isHttpRequst.
		if	(isHttpRequst)	return;
		isHttpRequst = true;
		mButton.setText(getString(R.string.SendRequesting));
		// Only the first search result is used; mFriends was filled when the search succeeded.
		UserData friendData = mFriends.get(0);  //注意当前暂只支持一个好友
		HashMap<String, String> bodyData = new HashMap<String, String>();
		bodyData.put("toUserId", String.valueOf(friendData.getUserId()));
		bodyData.put("content", content);
		HttpUtil httpUtil = HttpUtil.getI();
		httpUtil.setEntireCallback(this);
		httpUtil.Post("friends/request", 
						bodyData, EnumEvent.SendRequestEvent.getEventCode(), MySampleDate.get().getToKen());
	}
	
	/**
	 * 更新Activity的UI状态
	 * @param state
	 */
	private void updateActivity(AddFriendState state)	{
		// Each state shows exactly one of the search, select and request layouts and hides the
		// other two.
		switch (state) {
		case Search:   //搜索好友UI，自由输入搜索条件
			//Button显示内容
			mButton.setText(R.string.Search);
			tvTopTitle.setText(R.string.addFriend);
			//Search底下的Layout
			findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.addFriend_requestLayout).setVisibility(View.INVISIBLE);
			break;
		case AddFriend:  //选择好友，准备添加
			//Button显示内容
			mButton.setText(R.string.addFriend);
			tvTopTitle.setText(R.string.DetailInfo);
			//页面元素
			findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.addFriend_requestLayout).setVisibility(View.INVISIBLE);
			//添加好友UI需要更新内容
			UserData userData = mFriends.get(0);
			tvFullName.setText(userData.getFullname());
			if(userData.getFullname().isEmpty())	tvFullName.setVisibility(View.GONE);
			else tvFullName.setVisibility(View.VISIBLE);
			String accountUser = userData.getUsername();
			String accountText = String.format(getString(R.string.Account_), accountUser);
			tvAccount.setText(accountText);
			break;
		case Request:   //发送好友请求状态
			//Button显示内容
			mButton.setText(R.string.SendRequest);
			//页面元素
			findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.addFriend_requestLayout).setVisibility(View.VISIBLE);	
			break;
		case Share:  //选择分享
			//Button显示内容
			mButton.setText(R.string.ShareDevice);
			tvTopTitle.setText(R.string.DetailInfo);
			//页面元素
			findViewById(R.id.addFriend_SearchFriendLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.addFriend_selectFriendLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.addFriend_requestLayout).setVisibility(View.INVISIBLE);
			//分享需要更新UI内容
			tvFullName.setText(mFriendInfo.getToFullname());
			// This only hides the name when it is empty; nothing in this branch makes it visible
			// again.
			if(mFriendInfo.getToFullname().isEmpty())	tvFullName.setVisibility(View.GONE);
			String account = String.format(getString(R.string.Account_), mFriendInfo.getToUsername());
			tvAccount.setText(account);
			break;
		default : 
			break;
		}
	}
	
	/**
	 * 前往好友界面
	 */
	private void goFriendActivity()	{
		Intent intent = new Intent(this, FriendActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	//---------- Http回调 ----------
	@Override
	public void onSuccess(int code, String result, int event) {
		// Turns the integer passed to the request back into its EnumEvent.
		EnumEvent httpEvent = EnumEvent.intMapValue(event);
		Lg.i(TAG, "onSuccess event :" + httpEvent);
		switch (httpEvent) {
		case SearchFriendEvent: 
			isHttpRequst = false;
			Lg.i(TAG, "result :" + result);
			mFriends = JsonHelper.parseList(result, UserData.class);
			// With no match, a toast is shown and the screen stays in Search.
			if (mFriends == null || mFriends.isEmpty()){
				Tt.show(this, getString(R.string.NoResultForSearch));
				return;
			}
			UserData userData = mFriends.get(0);
			String friendToUsername = userData.getUsername();
			// Replaces the search text with the found user's username.
			etContent.setText(friendToUsername);
			// Needs mFriends set first, because the AddFriend branch of updateActivity reads its
			// first entry.
			updateActivity(AddFriendState.AddFriend);
			mCurrentState = AddFriendState.AddFriend;
			break;
		case SendRequestEvent:
			isHttpRequst = false;
			Tt.show(this, getString(R.string.RequestAddFriendSuccess));
			// After the success toast, the screen returns to the friend list and finishes.
			goFriendActivity();
		default:
			break;
		}
	}
	@Override
	public void onError(int errorCode, String result, int event) {
		EnumEvent httpEvent = EnumEvent.intMapValue(event);
		Lg.e(TAG, "onError event :" + httpEvent);
		Lg.e(TAG, "errorCode :" + errorCode);
		Lg.e(TAG, "result :" + result);
		// The error is shown and the lock released for every event, so the user can retry.
		ErrorHelper.getE(this).showError(errorCode,result,event);
		isHttpRequst = false;
		switch (httpEvent) {
		case SendRequestEvent:
			// A failed send goes back to the Search screen; a failed search keeps the current
			// state.
			mCurrentState = AddFriendState.Search;
			updateActivity(mCurrentState);
		default:
			break;
		}
	}
}
