/*
 * Checks the gallery screen reached from the More page. It covers listing a snapshot and a
 * recording from the app's file folder, opening a picture in a viewer, deleting a selection in
 * edit mode and the empty-folder case. A media content provider is registered under the authority
 * "media" before each test. row measures and lays out the list at 480 by 800 so that its first row
 * exists before it is inspected. It is called again after each change to get the row as it then
 * stands.
 */
package com.peldetro.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.GalleryActivity;
import com.ralsanix.ComBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.media.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private static View row(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }

    @Test
    public void galleryListsShowsAndDeletesTheSnapshotsAndRecordings() throws Exception {
        com.peldetro.HnActivity main = Host.logIn("gallery@example.com", "pw123456");
        File dir = new File(ComBase.getFilePath(main));
        File snapshot = new File(dir, "snap1.jpg"), recording = new File(dir, "rec1.mp4");
        Files.write(snapshot.toPath(), Jobs.png());
        Files.write(recording.toPath(), new byte[1000]);
        // The recording is made one minute older than the snapshot. The snapshot lands in slot 0
        // and the recording in slot 1, so newer files come first.
        recording.setLastModified(snapshot.lastModified() - 60000);
        GalleryActivity gallery = Jobs.fromMore(main, R.id.set_gallery);
        ListView list = gallery.findViewById(R.id.gallery_image);
        // Both files fit in one row, so the adapter count is 1.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        View row = row(list);
        // Only slot 1 carries the video badge, and slot 2 is hidden because just two files exist.
        assertFalse(row.findViewById(R.id.image_0_video).isShown());
        assertTrue(row.findViewById(R.id.image_1_video).isShown());
        assertFalse(row.findViewById(R.id.image_2_layout).isShown());
        ImageView thumb = row.findViewById(R.id.image_0);
        // The thumbnail counts as loaded once it is a TransitionDrawable whose second layer is a
        // BitmapDrawable.
        assertTrue(Host.waitFor(() -> thumb.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) thumb.getDrawable()).getDrawable(1) instanceof BitmapDrawable, 5000));

        // Outside edit mode, tapping a slot opens a viewer with the snapshot's path and
        // "image/jpeg".
        row.findViewById(R.id.image_0_layout).performClick();
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(snapshot.getPath(), view.getData().getPath());
        assertEquals("image/jpeg", view.getType());

        // In edit mode, the same tap selects the slot instead of opening it, and delete then asks
        // for confirmation.
        gallery.findViewById(R.id.edit).performClick();
        row(list).findViewById(R.id.image_0_layout).performClick();
        TextView delete = gallery.findViewById(R.id.delete);
        assertEquals(gallery.getString(R.string.Sys_delete), delete.getText().toString());
        delete.performClick();
        Host.waitFor(() -> false, 50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After deletion the snapshot file is gone and the recording moves up, so slot 1 hides;
        // the recording file itself is kept.
        assertTrue(Host.waitFor(() -> !snapshot.exists() && !row(list).findViewById(R.id.image_1_layout).isShown(), 5000));
        assertTrue(recording.exists());
        // Deleting leaves edit mode, so the button reads sys_edit again.
        assertEquals(gallery.getString(R.string.sys_edit), ((TextView) gallery.findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void emptyFolderListsNothingAndDeleteWithoutSelectionLeavesSelecting() {
        // Opened directly without a login, the folder has nothing to list.
        GalleryActivity gallery = Host.open(GalleryActivity.class, new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        ListView list = gallery.findViewById(R.id.gallery_image);
        assertEquals(0, list.getAdapter().getCount());
        gallery.findViewById(R.id.edit).performClick();
        TextView edit = gallery.findViewById(R.id.edit);
        // In edit mode the edit button reads Cancel.
        assertEquals(gallery.getString(R.string.Sys_Cancel), edit.getText().toString());
        // Delete with nothing selected only leaves edit mode and restores the sys_edit label.
        gallery.onclick_delete();
        Host.waitFor(() -> false, 50);
        assertEquals(gallery.getString(R.string.sys_edit), edit.getText().toString());
    }
}
