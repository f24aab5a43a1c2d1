/*
 * Shared helpers for the gateway tests. openWith clears several static manager fields by
 * reflection and creates the account if needed. It then adds the device to CloudServer and runs an
 * optional seed before login. It waits until the device list and grid agree, taps the device's
 * cell and returns the activity that opens. The server's device JSON is kept in the static field
 * device. Seeds, child, event, id and get all use it, so it refers to the device of the latest
 * openWith. The other helpers answer dialogs, read dialog text, check which label is highlighted
 * and pass results between activities.
 */
package com.peldetro.gateway;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.data.SingleDevice;

import standin.cloud.CloudServer;

/** Seeds a device of one kind on the cloud stand-in and opens its screen from the device list, as a user does. */
final class Gw {

    static final String PW = "pw123456";
    /**
     * The server's JSON for the last opened device. Tests edit it to seed data and read it to see
     * the app's changes.
     */
    static JsonObject device;

    private Gw() {
    }

    static <T extends Activity> T open(String user, int type, String barcode) throws Exception {
        return openWith(user, type, barcode, null);
    }

    static <T extends Activity> T openWith(String user, int type, String barcode, Runnable seed) throws Exception {
        // Each named static field is set to null so that this test's screens get new managers, not
        // ones left by an earlier test.
        fresh(com.peldetro.control.T1Manage.class, "mUserManage");
        fresh(com.peldetro.control.T1FittingManage.class, "mUserManage");
        fresh(com.peldetro.control.TimingManage.class, "manage");
        fresh(com.peldetro.control.LHT201Manage.class, "mUserManage");
        fresh(com.peldetro.activity.lhd8006.manager.LHd8006Manager.class, "lHd8006Manager");
        CloudServer cloud = Host.cloud();
        // The account is created only if it is missing, so repeated opens for one user reuse it.
        if (cloud.account(user) == null) cloud.addAccount(user, PW);
        device = cloud.addDevice(user, type, "Hub " + type, barcode);
        // The seed runs after the device exists and before login, so the app's first load already
        // sees the seeded data.
        if (seed != null) seed.run();
        HnActivity main = Host.logIn(user, PW);
        GridView grid = main.findViewById(R.id.self_gridLayout);
        int id = device.get("deviceId").getAsInt();
        int[] at = {-1};
        // Waits until the helper's list contains the device and the grid shows that list plus the
        // add tile. The assignment inside the comparison records the device's position and always
        // yields true. For example, a device at index 2 of 3 gives a 4-cell grid and a click at
        // position 2.
        assertTrue(Host.waitFor(() -> {
            java.util.List<SingleDevice> list = PreDeviceHelper.getI().getDeviceList();
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).getDeviceId() == id && grid.getCount() == list.size() + 1) return (at[0] = i) >= 0;
            return false;
        }, 10000));
        // The click is made with a null view, and the position doubles as the item id.
        grid.performItemClick(null, at[0], at[0]);
        return Host.next(main, 5000);
    }

    /** Answers the last dialog with its positive button, as the user would. */
    static void ok() {
        // A wait whose condition is never true just lets the main looper run for 100 ms, here
        // before the dialog is looked up and again after the click.
        Host.waitFor(() -> false, 100);
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> false, 100);
    }

    static String dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        // Returns an empty string when no dialog exists or it is hidden. Otherwise it joins all of
        // the dialog's texts with "|", so a contains() check matches text anywhere in it.
        return d == null || !d.isShowing() ? "" : String.join("|", Host.texts(d.getWindow().getDecorView()));
    }

    static boolean lit(Activity a, int textId) {
        // A label counts as lit when its text colour equals main_color; tests use this as the sign
        // that a mode is active.
        return ((android.widget.TextView) a.findViewById(textId)).getCurrentTextColor() == a.getResources().getColor(R.color.main_color);
    }

    static com.google.gson.JsonObject child(String json) {
        com.google.gson.JsonObject c = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        // The child is added to the children array of the current device, so this is called only
        // after openWith has set device, for example inside a seed.
        device.getAsJsonArray("children").add(c);
        return c;
    }

    static void event(String json) {
        try {
            Host.cloud().addEvent(id(), json);
        } catch (java.io.IOException e) {
            // The checked IOException is rethrown unchecked, so tests and lambdas can call event
            // without declaring it.
            throw new IllegalStateException(e);
        }
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    static void back(Activity parent, Activity child) {
        org.robolectric.shadows.ShadowActivity c = org.robolectric.Shadows.shadowOf(child);
        // Delivers the child's own intent, result code and result data to the parent. The 100 ms
        // run that follows lets the parent act on the result.
        org.robolectric.Shadows.shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
        Host.waitFor(() -> false, 100);
    }

    /** Screens left open by an earlier test keep their manager (or dialog); this test's screens get a new one. */
    static void fresh(Class<?> manager, String field) throws ReflectiveOperationException {
        // The field must be declared on that exact class and must be static, because it is set
        // with a null target.
        java.lang.reflect.Field f = manager.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static int id() {
        return device.get("deviceId").getAsInt();
    }

    static String get(String key) {
        return device.get(key).getAsString();
    }
}
