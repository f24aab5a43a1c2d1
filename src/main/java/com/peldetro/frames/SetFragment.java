/*
 * Settings tab that shows the signed-in user's name and nickname and opens the app's sub-screens.
 * onCreateView inflates the layout and caches the text and image views. It also wires one click
 * listener that routes by view id to an activity, and one touch listener that swaps three tile
 * icons between pressed and normal art. Every onResume registers the fragment as the UserManage
 * callback and asks for user info. onManageListener then fills the views from the static
 * UserManage.user, and onDestroy clears the callback again.
 */
package com.peldetro.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.activity.GalleryActivity;
import com.peldetro.control.UserManage;
import com.peldetro.http.HttpUtil;
import com.peldetro.sub_activity.AboutActivity;
import com.peldetro.sub_activity.HelpActivity;
import com.peldetro.sub_activity.NewsActivity;
import com.peldetro.sub_activity.PersonalActivity;
import com.peldetro.sub_activity.SetActivity;
import com.peldetro.sub_activity.friend.FriendActivity;
import com.peldetro.sub_activity.interconnected.IndexActivity;
import com.peldetro.sub_activity.myshare.ShareActivity;
import com.ralsanix.Tt;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */
public class SetFragment extends Fragment implements HttpUtil.OnManageCallBack {
    private View view;
    /**
     * Host activity cast in onAttach; used as the Context for intents and toasts.
     */
    private HnActivity activity;

    private TextView mUserNameView;
    private TextView mNickNameView;
    private ImageView mUserPortraitView;
    private int mAnimationDuration = 500;

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be an HnActivity; any other host throws ClassCastException
        // here.
        this.activity = (HnActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        view = inflater.inflate(R.layout.fragment_set, container, false);
        // The views must be looked up here, before onResume triggers the user-info callback that
        // writes into them.
        initView();
        inttButton();
        return view;
    }

    private void initView() {
        mUserNameView = (TextView) view.findViewById(R.id.set_user_name);
        mNickNameView = (TextView) view.findViewById(R.id.set_nickname);
        mUserPortraitView = (ImageView) view.findViewById(R.id.set_portrait);
    }

    /**
     * Both listeners are shared across several views and decide what to do from v.getId().
     */
    private void inttButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.set_personal) {
                    // Personal details need a loaded user; while UserManage.user is still null a
                    // toast is shown instead of opening the screen.
                    if (UserManage.user != null) {
                        goNextActivity(PersonalActivity.class);
                    } else {
                        Tt.show(activity, getString(R.string.t1_set_jump_fail));
                    }
                } else if (id == R.id.set_about) {
                    goNextActivity(AboutActivity.class);
                } else if (id == R.id.set_help) {
                    goNextActivity(HelpActivity.class);
                } else if (id == R.id.set_set) {
                    Intent intent = new Intent(activity, SetActivity.class);
                    // Settings is opened for a result with request code 0, unlike the other
                    // screens, which go through goNextActivity with plain startActivity.
                    startActivityForResult(intent, 0);
                } else if (id == R.id.set_new) {
                    goNextActivity(NewsActivity.class);
                } else if (id == R.id.set_gallery) {
                    goNextActivity(GalleryActivity.class);
                } else if (id == R.id.set_shareLayout) {
                    goNextActivity(ShareActivity.class);
                } else if (id == R.id.set_interconnected) {
                    goNextActivity(IndexActivity.class);
                } else if (id == R.id.set_friends) {
                    goNextActivity(FriendActivity.class);
                }
            }
        };

        view.findViewById(R.id.set_personal).setOnClickListener(listener);
        view.findViewById(R.id.set_about).setOnClickListener(listener);
        view.findViewById(R.id.set_help).setOnClickListener(listener);
        view.findViewById(R.id.set_set).setOnClickListener(listener);
        view.findViewById(R.id.set_shop).setOnClickListener(listener);
        view.findViewById(R.id.set_new).setOnClickListener(listener);
        view.findViewById(R.id.set_gallery).setOnClickListener(listener);
        view.findViewById(R.id.set_shareLayout).setOnClickListener(listener);
        view.findViewById(R.id.set_interconnected).setOnClickListener(listener);
        view.findViewById(R.id.set_friends).setOnClickListener(listener);

        // Index 0 is the gallery icon, 1 the friends icon and 2 the share icon; the touch listener
        // below relies on this order.
        final List<ImageView> picList = new ArrayList<>();
        picList.add((ImageView) view.findViewById(R.id.set_gallery_pic));
        picList.add((ImageView) view.findViewById(R.id.set_friends_pic));
        picList.add((ImageView) view.findViewById(R.id.set_shareLayout_pic));

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int id = v.getId();
                // Down shows the pressed artwork and up restores the normal one, e.g. touching
                // set_friends swaps picList.get(1) to set_friend_pressed and back to
                // set_friend_press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (id == R.id.set_gallery) {
                        picList.get(0).setImageResource(R.mipmap.set_album_pressed);
                    } else if (id == R.id.set_friends) {
                        picList.get(1).setImageResource(R.mipmap.set_friend_pressed);
                    } else if (id == R.id.set_shareLayout) {
                        picList.get(2).setImageResource(R.mipmap.set_share_pressed);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (id == R.id.set_gallery) {
                        picList.get(0).setImageResource(R.mipmap.set_album_press);
                    } else if (id == R.id.set_friends) {
                        picList.get(1).setImageResource(R.mipmap.set_friend_press);
                    } else if (id == R.id.set_shareLayout) {
                        picList.get(2).setImageResource(R.mipmap.set_share_press);
                    }
                }
                // Returning false leaves the event unconsumed, so the view still handles it and
                // the click listener above fires on release.
                return false;
            }
        };

        view.findViewById(R.id.set_gallery).setOnTouchListener(onTouchListener);
        view.findViewById(R.id.set_friends).setOnTouchListener(onTouchListener);
        view.findViewById(R.id.set_shareLayout).setOnTouchListener(onTouchListener);
    }

    /**
     * All plain navigation goes through here; the activity is started from the fragment without
     * asking for a result.
     */
    private void goNextActivity(Class<?> cls) {
        Intent i = new Intent(activity, cls);
        startActivity(i);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up user changes made on the screens this fragment
        // opened.
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        UserManage manage = UserManage.getInstance();
        // The fragment registers itself as the callback before sending the request, so the reply
        // reaches onManageListener.
        manage.setmCallBack(this);
        manage.getUserInfo();
    }

    @Override
    public void onManageListener(int action, int what, Object info) {
        // Only the GetUserInfo reply is handled; action and info are ignored and the data is read
        // from the static UserManage.user.
        if (what == HttpUtil.GetUserInfo) {
            if (UserManage.user == null) return;

            mNickNameView.setText(UserManage.user.getNickname());
            mUserNameView.setText(UserManage.user.getUsername());

            boolean hasNickName = !TextUtils.isEmpty(UserManage.user.getNickname());
            // TextView02 is shown only while the nickname is empty (null or ""), and hidden once
            // one is set.
            view.findViewById(R.id.TextView02).setVisibility(hasNickName ? View.GONE : View.VISIBLE);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the callback stops the singleton from calling into, or holding on to, this
        // fragment after it is destroyed.
        UserManage.getInstance().setmCallBack(null);
    }
}
