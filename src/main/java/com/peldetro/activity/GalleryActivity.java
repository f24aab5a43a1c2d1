/*
 * Lists gallery files in a grouped list and lets the user enter a selection mode to delete chosen
 * items. The shared callback object links the adapter, the tool and this screen: initListView asks
 * galleryTool to refresh its database, and refreshDbFinish reloads the grouped data from scan. The
 * edit button toggles selection mode through changeSelect, which also relabels the two header
 * buttons. Delete asks for confirmation, runs the adapter's delete on a background thread, then
 * deleteFinish refreshes and leaves selection mode.
 */
package com.peldetro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.csst.commbase.ComBase;
import com.peldetro.R;
import com.peldetro.adapter.GalleryAdapter;
import com.peldetro.gallery.GalleryInfo;
import com.peldetro.gallery.GalleryTool;
import com.peldetro.gallery.OnGalleryListener;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.widget.SysApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends MyBaseActivity {
    private TextView mEditTextView;
    private TextView mDeleteTextView;
    private ListView mGalleryList;
    private View.OnClickListener listener;
    private GalleryTool galleryTool;
    /**
     * Groups of items; the adapter holds this same list object, so refreshes clear and refill it
     * rather than replacing it.
     */
    private List<List<GalleryInfo>> datas;
    private GalleryAdapter mGalleryAdapter;
    /**
     * Passed to both the adapter and galleryTool, so their events come back through these four
     * methods.
     */
    private OnGalleryListener galleryListener = new OnGalleryListener() {
        @Override
        public void changeSelect(boolean canSelect, int selectedCount) {
            mGalleryAdapter.setCanSelect(canSelect);
            if (canSelect) {//可以选择
                mEditTextView.setText(R.string.Sys_Cancel);
                mDeleteTextView.setText(R.string.Sys_delete);
                // The delete button only gets a click handler when something is selected; setting
                // null makes it inert while it shows the disabled color.
                if (selectedCount != 0) {//有选中有删除按钮
                    mDeleteTextView.setTextColor(getResources().getColor(R.color.warning));
                    mDeleteTextView.setOnClickListener(listener);
                } else {
                    mDeleteTextView.setTextColor(getResources().getColor(R.color.main_disable));
                    mDeleteTextView.setOnClickListener(null);
                }
            } else {//不可以选择
                mEditTextView.setText(R.string.sys_edit);
                // Outside selection mode the delete label shows the free SD card space instead of
                // a command.
                String sd = ComBase.getSDcardFreeSpace();
                String free = getString(R.string.gallery_free, sd);
                mDeleteTextView.setTextColor(getResources().getColor(R.color.main_disable));
                mDeleteTextView.setText(free);
            }
            mGalleryAdapter.notifyDataSetChanged();
        }

        @Override
        public void show(GalleryInfo info) {
            // Builds a file URI from the stored path and opens it with the item's own type.
            Uri uri = Uri.parse("file://" + new File(info.getFilePath()).getPath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, info.getType());
            try {
                startActivity(intent);
            } catch (Exception e) {
                // Reached when no installed app can handle the type, because startActivity then
                // throws.
                showWarningMessage(R.string.file_fail, new DialogInterface.OnClickListener[0]);
            }
        }

        @Override
        public void deleteFinish() {
            run(new Runnable() {
                @Override
                public void run() {
                    // The refresh reports back through refreshDbFinish, which reloads datas;
                    // changeSelect(false, 0) leaves selection mode.
                    galleryTool.refreshDB(galleryListener);
                    changeSelect(false, 0);
                    dismissProgressDialog();
                }
            });
        }

        @Override
        public void refreshDbFinish() {
            run(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    // Clear and addAll keep the list instance the adapter was built on, so
                    // notifyDataSetChanged sees the new rows.
                    datas.clear();
                    datas.addAll(galleryTool.scan());
                    mGalleryAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    public GalleryActivity() {
        // Sets the layout id and flag fields read by MyBaseActivity.
        layoutResID = R.layout.activity_gallery;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initActivity because initListView calls refreshDB on it.
        galleryTool = new GalleryTool(SysApp.context);
        super.initActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        galleryTool.clearAll();
    }

    public void initView() {
        mEditTextView = (TextView) findViewById(R.id.edit);
        mDeleteTextView = (TextView) findViewById(R.id.delete);
        String sd = ComBase.getSDcardFreeSpace();
        String free = getString(R.string.gallery_free, sd);
        mDeleteTextView.setText(free);
    }

    public void initButton() {
        // One listener serves both buttons, and changeSelect re-attaches it to the delete button
        // when a selection exists.
        listener = (v) -> {
            if (v == mEditTextView) {
                onclick_edit();
            } else if (v == mDeleteTextView) {
                onclick_delete();
            }
        };
        mEditTextView.setOnClickListener(listener);
        mDeleteTextView.setOnClickListener(listener);
    }

    @Override
    public void initListView() {
        mGalleryList = (ListView) findViewById(R.id.gallery_image);
        datas = new ArrayList<>();
        mGalleryAdapter = new GalleryAdapter(this, datas, galleryListener);
        mGalleryList.setAdapter(mGalleryAdapter);
        galleryTool.refreshDB(galleryListener);
        // The loading dialog stays up until refreshDbFinish dismisses it.
        showProgressDialog(getString(R.string.Sys_loading), true);
    }

    public void onclick_edit() {
        // Flips the mode and passes a count of 0, so the delete button stays disabled until a
        // selection is reported.
        galleryListener.changeSelect(!mGalleryAdapter.isCanSelect(), 0);
    }

    public void onclick_delete() {
        // Outside selection mode the delete label only shows free space, so a tap does nothing.
        if (mGalleryAdapter.isCanSelect()) {
            boolean hasSelect = false;
            // Stops at the first selected item; the labelled break leaves both loops at once.
            outer:
            for (List<GalleryInfo> list : datas) {
                if (hasSelect) {
                    break;
                }
                for (GalleryInfo info : list) {
                    if (info.isSelect) {
                        hasSelect = true;
                        break outer;
                    }
                }
            }
            if (hasSelect) {
                showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(getString(R.string.Sys_deleting), false);
                        // The delete runs off the UI thread; the deleting dialog is dismissed in
                        // deleteFinish.
                        com.ralsanix.ComBase.runInThead(() -> {
                            mGalleryAdapter.doDelete();
                        });
                    }
                });
            } else {
                // With nothing selected this takes the same path as a finished delete: it
                // refreshes and leaves selection mode.
                galleryListener.deleteFinish();
            }
        }
    }
}
