/*
 * Drives the friend flow through the screens: logs in, opens the friends screen from the more tab,
 * searches through AddFriendActivity, then checks toasts, list rows and the request section. One
 * test follows a request from sending to acceptance, checking both accounts' friend lists. The
 * other covers the refused searches, a repeated request and a refusal. Accounts are added to the
 * shared CloudServer from Host.cloud(), and every login uses the same password.
 */
package com.peldetro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.sub_activity.friend.AddFriendActivity;
import com.peldetro.sub_activity.friend.FriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    /** Logs in and opens the friends screen from the "more" tab. */
    private static FriendActivity friends(String user) throws Exception {
        HnActivity main = Host.logIn(user, "pass123");
        main.findViewById(R.id.main_more).performClick();
        // The more tab fills in after the tap, so the friends entry is waited for before it is
        // tapped.
        Host.waitFor(() -> main.findViewById(R.id.set_friends) != null, 2000);
        main.findViewById(R.id.set_friends).performClick();
        // The activity started from the main screen is returned as the friends screen.
        return Host.next(main, 2000);
    }

    /**
     * Each row's view is built straight from the adapter, so rows count even when off screen;
     * every text in a row is added, so one row can add several strings.
     */
    private static List<String> rows(Activity a, int list) {
        ListView v = a.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) out.addAll(Host.texts(v.getAdapter().getView(i, null, v)));
        return out;
    }

    /** The add button drops a second tap within a second, so each step waits as long as a user would. */
    private static void tap(Activity a) {
        // A condition that never holds makes waitFor run out its full 1100 ms, just over the
        // one-second guard.
        Host.waitFor(() -> false, 1100);
        a.findViewById(R.id.addFriend_button).performClick();
    }

    private static AddFriendActivity search(FriendActivity list, String who) throws Exception {
        list.findViewById(R.id.friend_add).performClick();
        AddFriendActivity add = Host.next(list, 2000);
        ((EditText) add.findViewById(R.id.addFriend_etContent)).setText(who);
        // This first tap runs the search for the entered text.
        tap(add);
        return add;
    }

    @Test
    public void requestAcceptedMakesBothFriends() throws Exception {
        CloudServer cloud = Host.cloud();
        cloud.addAccount("13900000002", "pass123");
        AddFriendActivity add = search(friends("friend1@example.com"), "13900000002");
        // The select layout appears once the search has found the account.
        assertTrue(Host.waitFor(() -> add.findViewById(R.id.addFriend_selectFriendLayout).isShown(), 5000));
        tap(add);
        // Two further taps, each waiting out the guard, send the request; after that the screen
        // finishes and shows the success toast.
        tap(add);
        assertTrue(Host.waitFor(add::isFinishing, 5000));
        assertEquals(add.getString(R.string.RequestAddFriendSuccess), ShadowToast.getTextOfLatestToast());

        FriendActivity b = friends("13900000002");
        // The receiving account opens its friends screen, where the request section shows because
        // one request is pending.
        assertTrue(Host.waitFor(() -> b.findViewById(R.id.friend_new).isShown(), 5000));
        assertTrue(rows(b, R.id.friend_new_list).contains("friend1@example.com"));
        ListView requests = b.findViewById(R.id.friend_new_list);
        // Cleared so getLatestAlertDialog can only return the dialog opened by this click.
        ShadowAlertDialog.reset();
        // Builds row 0 and clicks its button, which leads to FriendActivity's accept-or-refuse
        // dialog.
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.newFriendItem_passValidateBt).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        // The positive button is Accept: a PUT to the accept URL, followed by a reload of both
        // lists.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> rows(b, R.id.friend_list).contains("friend1@example.com"), 5000));
        // After the reload the request list is empty, so its section is GONE.
        assertEquals(View.GONE, b.findViewById(R.id.friend_new).getVisibility());

        FriendActivity a = friends("friend1@example.com");
        // The acceptance also shows in the sender's own friend list.
        assertTrue(Host.waitFor(() -> rows(a, R.id.friend_list).contains("13900000002"), 5000));
    }

    @Test
    public void searchAndRequestRefusals() throws Exception {
        CloudServer cloud = Host.cloud();
        cloud.addAccount("friend3@example.com", "pass123");
        FriendActivity list = friends("friend2@example.com");
        // Each case pairs the search text with the name of the string resource expected as the
        // toast: empty text, an unknown account and the user's own account.
        String[][] cases = {{"", "plsSearchContent"}, {"none@example.com", "NoResultForSearch"},
                {"friend2@example.com", "NoAddSelf"}};
        for (String[] c : cases) {
            // Cleared so a toast from an earlier case cannot satisfy this check.
            ShadowToast.reset();
            AddFriendActivity add = search(list, c[0]);
            // The expected text is looked up by the resource's name, because the cases hold names
            // rather than ids.
            String want = add.getString(add.getResources().getIdentifier(c[1], "string", add.getPackageName()));
            // Searching for oneself still finds a result; the refusal comes only when the request
            // is sent.
            if (c[1].equals("NoAddSelf")) {
                Host.waitFor(() -> add.findViewById(R.id.addFriend_selectFriendLayout).isShown(), 5000);
                tap(add);
                tap(add);
            }
            assertTrue(c[1], Host.waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
        // a second request while the first waits is refused; the other side may refuse it
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            AddFriendActivity add = search(list, "friend3@example.com");
            Host.waitFor(() -> add.findViewById(R.id.addFriend_selectFriendLayout).isShown(), 5000);
            tap(add);
            tap(add);
            // The first pass expects the success toast. The second expects FriendAcceptIng,
            // because the first request is still waiting.
            String want = add.getString(i == 0 ? R.string.RequestAddFriendSuccess : R.string.FriendAcceptIng);
            assertTrue(want, Host.waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
        FriendActivity other = friends("friend3@example.com");
        assertTrue(Host.waitFor(() -> other.findViewById(R.id.friend_new).isShown(), 5000));
        ListView requests = other.findViewById(R.id.friend_new_list);
        ShadowAlertDialog.reset();
        requests.getAdapter().getView(0, null, requests).findViewById(R.id.newFriendItem_passValidateBt).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        // The negative button is Refuse: a DELETE of the request, followed by a reload that hides
        // the now empty section.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(() -> !other.findViewById(R.id.friend_new).isShown(), 5000));
        // A refused request leaves the receiver with no friends.
        assertTrue(rows(other, R.id.friend_list).isEmpty());
    }
}
