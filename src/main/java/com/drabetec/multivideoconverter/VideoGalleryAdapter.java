/*
 * Binds a list of video file paths to grid or list cells. Each cell shows the file name, a "Type :
 * ext" line and a thumbnail loaded by Glide, plus an overflow menu that deletes, plays or shares
 * the file. The adapter keeps the caller's own list object rather than a copy, so removing a path
 * on delete changes the caller's list too. After each delete the adapter refreshes itself and then
 * hands that same list to `OnVideosChangedListener`. Play and share both expose the file through a
 * `FileProvider` whose authority is the package name plus ".provider".
 */
package com.drabetec.multivideoconverter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class VideoGalleryAdapter extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity activity;
    /**
     * Sized from the path count but never read or written.
     */
    SparseBooleanArray checkedItems;
    /**
     * This listener is called without a null check after every delete, so the constructor must be
     * given a non-null listener.
     */
    OnVideosChangedListener listener;
    /**
     * One retriever is shared by every `getView` call. Each bind replaces its data source, and it
     * serves only as a check that the file opens.
     */
    MediaMetadataRetriever retriever;
    int screenWidth;
    /**
     * The constructor replaces this empty list with the caller's list. After that, the adapter and
     * its caller mutate one shared list.
     */
    ArrayList<String> videoPaths = new ArrayList();

    public interface OnVideosChangedListener {
        void onVideosChanged(ArrayList<String> arrayList);
    }

    /**
     * Caches a cell's child views in the view's tag, so `findViewById` runs once per inflated cell
     * rather than on every rebind.
     */
    static class ViewHolder {
        ImageView iconView;
        ImageView shareView;
        TextView durationView;
        TextView titleView;

        ViewHolder() {
        }
    }

    /**
     * Sends an `ACTION_SEND` chooser for one file. `getUriForFile` throws
     * `IllegalArgumentException` if no provider with this authority is declared, or if the file
     * lies outside the provider's configured paths. The read grant lets the receiving app open the
     * content URI.
     */
    public void shareVideo(String label, String videoPath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".provider", new File(videoPath)));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.activity.startActivity(Intent.createChooser(share, "SHare Video"));
    }

    public VideoGalleryAdapter(Activity a, ArrayList<String> videoPaths, OnVideosChangedListener listener) {
        this.activity = a;
        this.videoPaths = videoPaths;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checkedItems = new SparseBooleanArray(this.videoPaths.size());
        this.retriever = new MediaMetadataRetriever();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.videoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the path, so callers must index `videoPaths` themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        // Reads the screen width on every call; it sets the cell width.
        this.screenWidth = displayMetrics.widthPixels;
        final ViewHolder holder;
        // A cell is inflated only when the list offers no recycled view. Recycled cells reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_videogallary, parent, false);
            holder = new ViewHolder();
            // Each new cell is as wide as the screen and wraps its content height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(this.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView.setPadding(15, 15, 15, 15);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.shareView = (ImageView) convertView.findViewById(R.id.imgShare);
            holder.titleView = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.durationView = (TextView) convertView.findViewById(R.id.txtDuration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(new File(this.videoPaths.get(position)).getName());
        try {
            // `Uri.parse` of a plain path gives a URI with no scheme. If `setDataSource` cannot
            // open it, the catch shows "unknown". On success the line shows the extension, not a
            // duration: for "/v/clip.final.mp4" the text after the last dot gives "Type : mp4",
            // and a name with no dot gets index -1 + 1 = 0, so the whole name is shown.
            this.retriever.setDataSource(this.activity, Uri.parse(this.videoPaths.get(position)));
            holder.durationView.setText("Type : " + new File(this.videoPaths.get(position)).getName().substring(new File(this.videoPaths.get(position)).getName().lastIndexOf(".") + 1));
        } catch (Exception e) {
            holder.durationView.setText("unknown");
        }
        // The click listener is set on every bind, because a recycled cell then stands for a new
        // `position`, which the listener captures as a final value.
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(VideoGalleryAdapter.this.activity, holder.shareView);
                popup.getMenuInflater().inflate(R.menu.menu_creation, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_delete:
                                AlertDialog.Builder builder = new AlertDialog.Builder(VideoGalleryAdapter.this.activity);
                                builder.setMessage("Are you sure to delete ?");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // `position` was captured at bind time. After
                                        // `notifyDataSetChanged` below, every cell is rebound, so
                                        // the remaining cells pick up their shifted positions.
                                        File d = new File(VideoGalleryAdapter.this.videoPaths.get(position));
                                        if (d.exists()) {
                                            // The result of `delete()` is not checked, and the
                                            // path is removed from the list either way.
                                            d.delete();
                                        }
                                        VideoGalleryAdapter.this.videoPaths.remove(position);
                                        VideoGalleryAdapter.this.notifyDataSetChanged();
                                        // When the last video has been removed, a toast reports
                                        // the list as empty.
                                        if (VideoGalleryAdapter.this.videoPaths.size() == 0) {
                                            Toast.makeText(VideoGalleryAdapter.this.activity, "No Video Found..", Toast.LENGTH_LONG).show();
                                        }
                                        // The listener gets the adapter's list, which is the same
                                        // object the caller passed in, after the entry has been
                                        // removed.
                                        VideoGalleryAdapter.this.listener.onVideosChanged(VideoGalleryAdapter.this.videoPaths);
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                                builder.create().show();
                                return true;
                            case R.id.menu_play:
                                Intent createVideoIntent = new Intent();
                                createVideoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Uri photoURI = FileProvider.getUriForFile(VideoGalleryAdapter.this.activity, VideoGalleryAdapter.this.activity.getApplicationContext().getPackageName() + ".provider", new File(VideoGalleryAdapter.this.videoPaths.get(position)));
                                createVideoIntent.setAction(Intent.ACTION_VIEW);
                                createVideoIntent.setDataAndType(photoURI, "video/*");
                                createVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                VideoGalleryAdapter.this.activity.startActivity(createVideoIntent);
                                return true;
                            case R.id.menu_share:
                                VideoGalleryAdapter.this.shareVideo("Share", VideoGalleryAdapter.this.videoPaths.get(position));
                                return true;
                            // Every menu item, including unknown ones, reports the click as
                            // handled.
                            default:
                                return true;
                        }
                    }
                });
                popup.show();
            }
        });
        // Glide decodes a frame of the file as a bitmap, center-crops it into the icon and shows
        // the launcher icon until it loads. A new load into a recycled `ImageView` replaces the
        // earlier request for it.
        Glide.with(this.activity).load(this.videoPaths.get(position)).asBitmap().placeholder(R.mipmap.ic_launcher).centerCrop().into(holder.iconView);
        System.gc();
        return convertView;
    }
}
