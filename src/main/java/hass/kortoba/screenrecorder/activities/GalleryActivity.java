/*
 * Lists recorded videos in a three-column grid and lets the user delete or share them. Each resume
 * reloads files from FileUtils.getAllFiles, drops anything under 10 KB, sorts the rest newest
 * first and puts them into mFiles, the list handed to GalleryRecyclerAdapter. The delete and share
 * buttons switch modes on the adapter that exclude each other. Share mode ends with a second tap,
 * which sends the checked files.
 */
package hass.kortoba.screenrecorder.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import hass.kortoba.screenrecorder.BaseActivity;
import hass.kortoba.screenrecorder.R;
import hass.kortoba.screenrecorder.adapters.GalleryRecyclerAdapter;
import hass.kortoba.screenrecorder.customviews.GridSpacingItemDecoration;
import hass.kortoba.screenrecorder.customviews.WrapContentLinearLayoutManager;
import hass.kortoba.screenrecorder.managers.RecordScreenManager;
import hass.kortoba.screenrecorder.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryActivity extends BaseActivity {

    private RecyclerView rvGallery;
    private WrapContentLinearLayoutManager gridLayoutManager;
    private GalleryRecyclerAdapter galleryRecyclerAdapter;
    private List<File> mFiles;
    private ImageButton btnDelete;
    private ImageButton btnShare;

    AdView adView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        rvGallery = findViewById(R.id.rvGallery);
        btnDelete = findViewById(R.id.btnDelete);
        btnShare = findViewById(R.id.btnShare);

        onAddDeleteButtonListener();
        onAddShareButtonListener();

        // The layout manager gets a span count of 3, matching the 3 given to the spacing
        // decoration; change both together.
        rvGallery.setLayoutManager(new WrapContentLinearLayoutManager(this, 3));
        rvGallery.addItemDecoration(new GridSpacingItemDecoration(3, 10, true));

        // mFiles starts empty and is filled in onResume, which runs after onCreate, so the grid
        // shows nothing until then.
        mFiles = new ArrayList<>();

        galleryRecyclerAdapter = new GalleryRecyclerAdapter(mFiles, this, R.layout.item_gallery);

        rvGallery.setAdapter(galleryRecyclerAdapter);
    }

    private void onGetFiles() {
        List<File> listFiles = FileUtils.getAllFiles();

        List<File> list = new ArrayList<>();

        // With no files at all the grid is emptied, since an earlier resume may have filled it.
        if (listFiles == null || listFiles.size() == 0) {
            mFiles.clear();
            galleryRecyclerAdapter.notifyDataSetChanged();
            return;
        }


        for (int i = 0; i < listFiles.size(); i++) {

            // Integer division rounds down: 10239 bytes gives 9 KB and is treated as too small,
            // while 10240 bytes gives 10 and is listed.
            long size = listFiles.get(i).length() / 1024; // KB
            if (size < 10) {
                // Small files are deleted from disk only when no recording is in progress; during
                // a recording they are just left out of the list.
                if (!RecordScreenManager.INSTANCE.isRecording()) {
                    listFiles.get(i).delete();
                }
            } else {
                list.add(listFiles.get(i));
            }
        }


        // When every file is under 10 KB, the grid is emptied the same way.
        if (list != null) {

            // Drop the entries loaded on a previous resume before reloading
            mFiles.clear();
            mFiles.addAll(list);

            // Sorting oldest first by lastModified and then reversing gives newest first: files
            // modified at 100, 300 and 200 end up ordered 300, 200, 100.
            Collections.sort(mFiles, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o1.lastModified(), o2.lastModified());
                }
            });

            Collections.reverse(mFiles);

            galleryRecyclerAdapter.notifyDataSetChanged();

            // onInitSelectedList runs 100 ms later on this thread's looper, after the adapter has
            // been told the data changed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    galleryRecyclerAdapter.onInitSelectedList();
                }
            }, 100);


        }
    }


    private void onAddDeleteButtonListener() {
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete mode can be toggled only while share mode is off; the button's selected
                // state is the mode flag passed to the adapter.
                if (!galleryRecyclerAdapter.isShare()) {
                    btnDelete.setSelected(!btnDelete.isSelected());
                    if (galleryRecyclerAdapter != null) {
                        galleryRecyclerAdapter.setRemove(btnDelete.isSelected());
                        galleryRecyclerAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.you_are_in_share_mode), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        onGetFiles();
    }

    private void onAddShareButtonListener() {
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!galleryRecyclerAdapter.isRemove()) {
                    // The first tap only enters share mode. A tap while already selected collects
                    // the paths of files whose flag in getmBooleanList is true, matching flags to
                    // getFiles by index. It shares them and then toggles share mode off.
                    if (btnShare.isSelected()) {
                        List<String> listPaths = new ArrayList<>();

                        for (int i = 0; i < galleryRecyclerAdapter.getmBooleanList().size(); i++) {
                            if (galleryRecyclerAdapter.getmBooleanList().get(i)) {
                                listPaths.add(galleryRecyclerAdapter.getFiles().get(i).getPath());
                            }
                        }

                        FileUtils.share(GalleryActivity.this, listPaths);
                    }

                    btnShare.setSelected(!btnShare.isSelected());
                    if (galleryRecyclerAdapter != null) {
                        galleryRecyclerAdapter.setShare(btnShare.isSelected());
                        galleryRecyclerAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.you_are_in_delete_mode), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }
}
