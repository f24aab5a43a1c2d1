/*
 * Keeps two lists from the cloud's "friends" endpoint: accepted friends (state "2") and pending
 * requests (state "1"), each fetched under its own event code. onSuccess routes each parsed list
 * to its adapter by that code. Accepting, refusing or deleting sends one PUT or DELETE, and a
 * successful reply reloads both lists. Both lists also reload on every resume and whenever the
 * refresh broadcast arrives; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.peldetro.sub_activity.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.peldetro.R;
import com.peldetro.adapter.FriendManifestAdapter;
import com.peldetro.adapter.NewFriendManifestAdapter;
import com.peldetro.data.EnumEvent;
import com.peldetro.data.FriendData;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.JsonHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.widget.MySampleDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Friends (state 2) and pending friend requests (state 1). A friend opens AddFriendActivity in
 * share mode, a long press deletes it; a received request can be accepted or refused.
 */
public class FriendActivity extends MyBaseActivity implements HttpUtil.OnHttpCallback,
        NewFriendManifestAdapter.OnItemEventListener {
    public static String TAG = "FriendActivity";
    private FriendManifestAdapter friendAdapter;
    private NewFriendManifestAdapter newAdapter;
    /**
     * Reloads both lists on the refresh broadcast. It fires while the receiver is registered, even
     * when this screen is not in front.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    /**
     * layoutResID and onCreateFlag are fields of MyBaseActivity, set here before onCreate runs.
     */
    public FriendActivity() {
        layoutResID = R.layout.activity_friend;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // The action string must match the sender's exactly. The receiver stays registered until
        // onDestroy removes it.
        registerReceiver(receiver, new IntentFilter("com.FriendActivity.RefreshBroadcastReceiver.refresh"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows changes made in AddFriendActivity once the user comes
        // back.
        load();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate; unregistering before super.onDestroy keeps
        // the receiver from outliving the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void initView() {
        ListView friends = (ListView) findViewById(R.id.friend_list);
        // Both adapters start empty and are filled only by updateData in onSuccess.
        friendAdapter = new FriendManifestAdapter(this, new ArrayList<FriendData>());
        friends.setAdapter(friendAdapter);
        friends.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, AddFriendActivity.class);
            intent.setAction("ShareAction");
            // The tapped FriendData goes to AddFriendActivity as the FriendInfo extra, together
            // with the ShareAction action.
            intent.putExtra("FriendInfo", friendAdapter.getItem(position));
            startActivity(intent);
        });
        friends.setOnItemLongClickListener((parent, view, position, id) -> {
            // The id is read when the long press happens, so the delete uses this friend even if a
            // reload reorders the rows before the dialog is confirmed.
            int friendId = friendAdapter.getItem(position).getFriendId();
            showConfirmMessage(R.string.t1_delete_remind,
                    (dialog, which) -> request(false, "friends/" + friendId, EnumEvent.DelFriend));
            // Returning true consumes the long press, so the item click does not fire as well.
            return true;
        });
        ListView requests = (ListView) findViewById(R.id.friend_new_list);
        newAdapter = new NewFriendManifestAdapter(this, new ArrayList<FriendData>());
        newAdapter.setItemEventListener(this);
        requests.setAdapter(newAdapter);
    }

    @Override
    public void initButton() {
        // Without the ShareAction action, AddFriendActivity is opened for adding rather than
        // sharing.
        findViewById(R.id.friend_add).setOnClickListener(v -> startActivity(new Intent(this, AddFriendActivity.class)));
    }

    /**
     * Left empty because both lists are set up in initView.
     */
    @Override
    public void initListView() {
    }

    @Override
    public void onItemEvent(int position, String content) {
        // The content text becomes the dialog message. Refuse sends the same DELETE URL as
        // removing a friend, but under a different event code.
        int friendId = newAdapter.getItem(position).getFriendId();
        showConfirmMessage(content, R.string.Accept, R.string.Refuse,
                (dialog, which) -> request(true, "friends/" + friendId + "/accept", EnumEvent.AcceptFriendRequestEvent),
                (dialog, which) -> request(false, "friends/" + friendId, EnumEvent.RefuseFriend));
    }

    /**
     * Both requests go out back to back and their replies may come in either order; onSuccess
     * tells them apart only by event code.
     */
    private void load() {
        list("2", EnumEvent.ObtainFriendEvent);
        list("1", EnumEvent.ObtainNewFriendEvent);
    }

    /**
     * Asks for at most the first 100 entries (start 0, limit 100) with the given state, authorised
     * by the stored token.
     */
    private void list(String state, EnumEvent event) {
        HashMap<String, String> params = new HashMap<>();
        params.put("start", "0");
        params.put("limit", "100");
        params.put("state", state);
        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        http.Get("friends", params, event.getEventCode(), MySampleDate.get().getToKen());
    }

    /**
     * put true sends a PUT with an empty parameter map; false sends a DELETE with null parameters.
     * This activity is set as the callback before each call, so the reply arrives in onSuccess or
     * onError.
     */
    private void request(boolean put, String url, EnumEvent event) {
        HttpUtil http = HttpUtil.getI();
        http.setEntireCallback(this);
        if (put)
            http.Put(url, new HashMap<String, String>(), event.getEventCode(), MySampleDate.get().getToKen());
        else
            http.Del(url, null, event.getEventCode(), MySampleDate.get().getToKen());
    }

    @Override
    public void onSuccess(int code, String result, int event) {
        // The raw event int is mapped back to its enum so the list events and the change events
        // share one switch.
        switch (EnumEvent.intMapValue(event)) {
            case ObtainFriendEvent:
            case ObtainNewFriendEvent:
                List<FriendData> list = JsonHelper.parseList(result, FriendData.class);
                // A null from parseList becomes an empty list, so the adapter is cleared instead
                // of keeping stale rows.
                if (list == null)
                    list = new ArrayList<>();
                // The two list events share this branch, so the raw code decides which adapter
                // gets the list.
                if (event == EnumEvent.ObtainFriendEvent.getEventCode()) {
                    friendAdapter.updateData(list);
                } else {
                    newAdapter.updateData(list);
                    // The request section shows only while requests are pending; after the last
                    // one is accepted or refused, it becomes GONE.
                    findViewById(R.id.friend_new).setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                }
                break;
            case AcceptFriendRequestEvent:
            case RefuseFriend:
            case DelFriend:
                // Any change reloads both lists. After an accept, for example, the entry moves
                // from requests to friends.
                load();
                break;
        }
    }

    @Override
    public void onError(int code, String result, int event) {
        // Every failure goes to ErrorHelper with its code, result and event.
        ErrorHelper.getE(this).showError(code, result, event);
    }
}
