/*
 * Shows a list of media files as a grid or list and handles taps on each row. Binding reads the
 * shared files list and the isRemove and isShare flags: a tap opens a video player or an image
 * editor, deletes the file in remove mode, or toggles a checkbox in share mode. Checkbox states
 * live in mBooleanList, indexed like files. Deletion and video duration lookups run on background
 * threads and post their list and view updates back to the UI thread.
 */
package hass.kortoba.screenrecorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import hass.kortoba.screenrecorder.R;
import hass.kortoba.screenrecorder.activities.FullScreenVideoActivity;
import hass.kortoba.screenrecorder.editphotos.EditImageActivity;
import hass.kortoba.screenrecorder.utils.FileUtils;
import hass.kortoba.screenrecorder.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerAdapter.GalleryViewHolder> {
	/**
	 * This list is used directly, not copied, and getFiles returns it, so callers see removals
	 * made here.
	 */
	private List<File> files;
	private Context context;
	private LayoutInflater layoutInflater;
	private int resourceId;
    /**
     * Both mode flags are read only while binding, so a change shows only after the rows are
     * rebound; the setters do not notify the adapter.
     */
    private boolean isRemove = false;
    private boolean isShare;
    /**
     * Holds one checked state per file, at the same index. It starts empty and is only filled by
     * onInitSelectedList or setShare(false).
     */
    private List<Boolean> mBooleanList = new ArrayList<>();

    public GalleryRecyclerAdapter(List<File> files, Context context, int resourceId){
		this.files 		   = files;
		this.context 	   = context;
		this.resourceId    = resourceId;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    public boolean isShare() {
        return isShare;
    }

    /**
     * Leaving share mode resets every selection to false. Entering it keeps whatever states the
     * list already holds.
     */
    public void setShare(boolean share) {
        this.isShare = share;
        if (!isShare){
            mBooleanList.clear();
            onInitSelectedList();
        }
    }

    /**
     * Appends one false per file without clearing first. Starting from an empty list, the two
     * lists end up the same size.
     */
    public void onInitSelectedList(){
        for (int i = 0; i < files.size(); i++) {
            mBooleanList.add(false);
        }
    }

    public boolean isRemove() {
        return isRemove;
    }
    public void setRemove(boolean remove) {
        isRemove = remove;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The layout comes from resourceId, so a layout without some of the optional views leaves
        // those holder fields null.
        return new GalleryViewHolder(layoutInflater.inflate(resourceId, parent, false));
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
        final File file = files.get(position);
        // Any path that contains ".mp4", not only as its extension, counts as a video. For
        // example, "/x.mp4/a.png" is treated as one.
        final boolean isVideo = file.getPath().contains(".mp4");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In normal mode, videos open full screen and every other file opens in the image
                // editor. In share mode, a tap toggles the checkbox, and its listener records the
                // new state.
                if (!isRemove && !isShare){
                    ViewUtils.onPreventClickButtonMoreTimes(v);
                    if (isVideo){
                        Intent intent = new Intent(context, FullScreenVideoActivity.class);
                        intent.putExtra("full_screen_video_url", file.getPath());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, EditImageActivity.class);
                        intent.putExtra("extra_image_paths", file.getPath());
                        context.startActivity(intent);
                    }
                }else if (isShare){
                    holder.cbCheck.setChecked(!holder.cbCheck.isChecked());
                }
            }
        });

        //Display thumb, time of video or image
        holder.tvDuration.setTag(file.getPath());
        // The tag set above ties the row to this path. The duration is read off the UI thread and
        // is set only when the context is an Activity; otherwise the text keeps its old value.
        if (isVideo){
            FileUtils.onDisPlayFrameVideo(context, file.getPath(), holder.ivThumb);
            holder.tvDuration.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String duration = FileUtils.getDurationVideo(context, file.getPath());
                    if (context != null && context instanceof Activity){
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // By the time this runs the holder may have been rebound to
                                // another file, whose own read sets the text.
                                if (file.getPath().equals(holder.tvDuration.getTag()))
                                    holder.tvDuration.setText(duration);
                            }
                        });
                    }
                }
            }).start();
        }else{
            FileUtils.onDisPlayImage(context, file.getPath(), holder.ivThumb);
            holder.tvDuration.setVisibility(View.GONE);
        }

        //Display name of media
        if (holder.tvName != null){
           holder.tvName.setText(file.getName());
        }

        //Display button play video
        if (holder.ivPlay != null){
            // The play icon is set both ways because the row may be recycled from a file of the
            // other kind.
            if (isVideo){
                holder.ivPlay.setVisibility(View.VISIBLE);
            }else{
                holder.ivPlay.setVisibility(View.GONE);
            }
        }


        //Display or hide button remove
        if (holder.ivRemove != null){
            // Each bind replaces the listener, so it always deletes the file bound most recently
            // to this row.
            if (isRemove){
                holder.ivRemove.setVisibility(View.VISIBLE);
                holder.ivRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.onPreventClickButtonMoreTimes(v);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The file is deleted here; the lists are trimmed on the UI
                                // thread, which reads them.
                                FileUtils.onDeleteFile(file.getPath(), context);
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The file's position now: rows may have shifted since
                                            // this one was bound. Removing from both lists keeps
                                            // mBooleanList aligned with files; when that fails,
                                            // nothing is notified.
                                            int index = files.indexOf(file);
                                            // When the file is already gone, indexOf returns -1
                                            // and remove(-1) throws.
                                            files.remove(index);
                                            mBooleanList.remove(index);
                                            notifyItemRemoved(index);
                                            // This rebinds the rows after the removed one so that
                                            // their listeners capture the new positions.
                                            notifyItemRangeChanged(index, files.size());
                                            //Notify to update view of main list
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("HAS_A_NEW_FILE_ITENT"));
                                        }catch (Exception e){}
                                    }
                                });
                            }
                        }).start();
                    }
                });

            }else{
                holder.ivRemove.setVisibility(View.INVISIBLE);
                // Clearing the listener stops a row recycled out of remove mode from still
                // deleting its old file.
                holder.ivRemove.setOnClickListener(null);
            }
        }

        //Active or inactive check box
        if (isShare){
            if (holder.cbCheck != null){
                holder.cbCheck.setVisibility(View.VISIBLE);
                holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // This uses the position captured at bind time. Rows rebound after an
                        // insertion or removal pick up their new position.
                        mBooleanList.set(position, isChecked);
                    }
                });
            }
        }else{
            if (holder.cbCheck != null){
                holder.cbCheck.setVisibility(View.GONE);
                // The listener is removed before the setChecked call below, so restoring the state
                // does not write into mBooleanList.
                holder.cbCheck.setOnCheckedChangeListener(null);
            }
        }

        // When mBooleanList is empty, the checkbox keeps whatever state the recycled view had. In
        // share mode the listener is already set, so this call writes the same value back to its
        // own position.
        if (holder.cbCheck != null && mBooleanList != null && mBooleanList.size() > 0)
        holder.cbCheck.setChecked(mBooleanList.get(position));
	}

    public List<Boolean> getmBooleanList() {
        return mBooleanList;
    }

    public List<File> getFiles() {
        return files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder{
        ImageView 	ivThumb;
        TextView  	tvName;
        ImageView 	ivPlay;
        TextView 	tvDuration;
		ImageView 	ivRemove;
        CheckBox cbCheck;

		public GalleryViewHolder(View itemView) {
            super(itemView);
			// Binding checks tvName, ivPlay, ivRemove and cbCheck for null but uses ivThumb and
			// tvDuration directly, so a layout must contain those two.
			ivThumb    = itemView.findViewById(R.id.ivThumb);
            tvName     = itemView.findViewById(R.id.tvName);
            ivPlay     = itemView.findViewById(R.id.ivPlay);
            tvDuration = itemView.findViewById(R.id.tvDuration);
			ivRemove   = itemView.findViewById(R.id.ivRemove);
			cbCheck    = itemView.findViewById(R.id.cbCheck);
		}
    }
}
