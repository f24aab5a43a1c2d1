/*
 * Drives the about screen's update check against versions the cloud offers and follows an upgrade
 * through the download service. An empty version and the installed "1.0" each yield a toast, while
 * "1.1.0" opens the upgrade dialog. A file that is not a package ends with an invalid-APK toast.
 * The real package bytes end with an install intent whose content Uri resolves to a file of the
 * same size. The cloud's version setting is reset after each test so it cannot leak into later
 * logins.
 */
package com.peldetro.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.service.UpdateService;
import com.peldetro.widget.UpdateVersions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {

    /** Later logins in this run must not be offered the update. */
    @After
    public void noNewVersion() throws Exception {
        // Null version and url mean no update is on offer.
        Host.cloud().setAppVersion(null, null);
    }

    /** Taps "update" on the about screen, accepts the upgrade and runs the download service it starts. */
    private static void upgrade(Activity about) {
        about.findViewById(R.id.about_check_new).performClick();
        // Waits until the dialog the check opens is showing.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.whetherOrNotToUpgrade), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short pause so the service start caused by the positive button is recorded before it
        // is read.
        Host.waitFor(() -> false, 100);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the test builds the recorded
        // service and runs onStartCommand itself with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void aboutFindsTheNewerVersionAndDownloadsItForInstall() throws Exception {
        CloudServer cloud = Host.cloud();
        // Packaged bytes from the build output, used as the valid package; the first upload holds
        // text that is not a package.
        byte[] apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
        String url = cloud.addFile("app.apk", "not an apk".getBytes());
        Activity about = Jobs.fromMore(Host.logIn("about@example.com", "pw123456"), R.id.set_about);
        // The installed version shown must be "1.0", the value the version offers below are
        // measured against.
        assertEquals(about.getString(R.string.set_version) + "1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        cloud.setAppVersion(null, null);
        about.findViewById(R.id.about_check_new).performClick();
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast(about.getString(R.string.NoNewVersionsOfService)), 5000));
        // Offering the same "1.0" as installed gives the already-highest toast, not a dialog.
        cloud.setAppVersion("1.0", url);
        about.findViewById(R.id.about_check_new).performClick();
        assertTrue(Host.waitFor(() -> about.getString(R.string.AlreadyHighestVersion).equals(ShadowToast.getTextOfLatestToast()), 5000));

        // the phone's storage holds the image cache's folder, where the APK is saved
        File saved = new File(Environment.getExternalStorageDirectory(), "hn/dataCache/app.apk");
        // Made up front so the download has its folder to be written into.
        saved.getParentFile().mkdirs();
        // "1.1.0" is newer than the installed "1.0", so the check offers the upgrade.
        cloud.setAppVersion("1.1.0", url);
        upgrade(about);
        assertTrue(Host.waitFor(() -> about.getString(R.string.IllegalApk).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After a failed download the flag must be cleared, or the second upgrade below could not
        // start.
        assertFalse(UpdateVersions.DOWNLOADING);

        // The same file name as before, so the second upgrade expects these bytes at the url
        // already offered.
        cloud.addFile("app.apk", apk);
        upgrade(about);
        // A one-slot array lets the polling lambda keep the intent it found.
        Intent[] install = new Intent[1];
        assertTrue(Host.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // from Android 7 the installer must be handed a content Uri, which stands for the saved file
        assertEquals("content", install[0].getData().getScheme());
        try (Cursor handed = about.getContentResolver().query(install[0].getData(), null, null, null, null)) {
            assertTrue(handed.moveToFirst());
            // The size the provider reports for the Uri must equal the package length, tying the
            // Uri to the saved file.
            assertEquals(apk.length, handed.getLong(handed.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }
}
