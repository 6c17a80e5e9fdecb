/*
 * Lists the app folder's videos through VideoGalleryAdapter and, when it is created with a
 * VideoItem list left by Video_ConverterActivity, converts that list on a background thread and
 * then lists the folder again. The select button opens the system picker for several videos. The
 * picked URIs come back as file paths, which go into VideoUtils.videoPaths before the converter
 * screen starts. Two statics carry the hand-off: videoItems is read here and then cleared, and
 * videoPaths is written here. showVideos rebuilds the adapter and the empty-list text, and
 * onVideosChanged keeps that text in step whenever the adapter reports a change.
 */
package com.drabetec.multivideoconverter;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import model.VideoItem;

/**
 * Lists the converted videos of the app folder, converts the items that the converter screen
 * leaves behind, and picks the videos for the next conversion.
 */
public class Creator extends AppCompatActivity implements VideoGalleryAdapter.OnVideosChangedListener {
    /**
     * Request code checked in onActivityResult, so results of any other request are ignored.
     */
    static final int PICK_VIDEOS = 1;
    ListView listView;
    TextView noVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creator);
        // Package-visible so the tests can read the list and the empty text.
        this.listView = (ListView) findViewById(R.id.listVideos);
        this.noVideoView = (TextView) findViewById(R.id.txtNoVideo);
        findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, PICK_VIDEOS);
            }
        });
        // Runs before any conversion, so files already in the folder show at once; the thread
        // lists the folder again when it ends.
        showVideos();
        // Kept in a final local before the static is cleared, so the thread still has the list.
        final ArrayList<VideoItem> items = Video_ConverterActivity.videoItems;
        if (items != null && !items.isEmpty()) {
            // Taken once, so a Creator created again does not convert them again.
            Video_ConverterActivity.videoItems = null;
            // ffmpeg runs off the main thread, one item after another in list order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (VideoItem item : items) {
                        convert(item);
                    }
                    // The refresh touches views, so it is posted back to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showVideos();
                        }
                    });
                }
            }).start();
        }
    }

    private void showVideos() {
        ArrayList<String> videos = VideoUtils.listVideos(this);
        // A new adapter each call, with this activity as its change listener.
        this.listView.setAdapter(new VideoGalleryAdapter(this, videos, this));
        onVideosChanged(videos);
    }

    @Override
    public void onVideosChanged(ArrayList<String> videos) {
        this.noVideoView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // Writes the item's range, in its format, to a new file in the app folder.
    private void convert(VideoItem item) {
        // The folder takes its name from R.string.app_name; mkdirs fails quietly when the folder
        // already exists.
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        folder.mkdirs();
        String name = item.getName();
        // Slot 0 keeps the source's own extension, so format 1 of "clip.mp4" gives "mp4". Format
        // must be 1 to 5, because it indexes this array at format - 1.
        String[] extensions = {name.substring(name.lastIndexOf(".") + 1), "mp4", "flv", "mov", "avi"};
        // The regex strips only the last extension: "clip.mp4" with format 3 at time T becomes
        // "clip_T.flv". The timestamp keeps repeated conversions from sharing a name.
        String output = new File(folder, name.replaceFirst("\\.[^.]*$", "") + "_" + System.currentTimeMillis()
                + "." + extensions[item.getFormat() - 1]).getPath();
        String source = item.getUri().getPath();
        // Milliseconds become seconds: a start of 18000 and an end of 45000 give start 18.0 and
        // duration 27.0.
        float start = item.getStartMs() / 1000.0f;
        float duration = (item.getEndMs() - item.getStartMs()) / 1000.0f;
        // The cases follow the extension array: 1 copies, 2 is mp4, 3 flv, 4 mov, and 5 falls to
        // the default and writes avi.
        switch (item.getFormat()) {
            case 1:
                FfmpegCommands.cutCopy(this, start, duration, source, output);
                break;
            case 2:
                FfmpegCommands.cutToSmallMp4(this, start, duration, source, output);
                break;
            case 3:
                FfmpegCommands.cutToFlv(this, start, duration, source, output);
                break;
            case 4:
                FfmpegCommands.cutToMov(this, start, duration, source, output);
                break;
            default:
                FfmpegCommands.cutToFfv1(this, start, duration, source, output);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result starts nothing.
        if (requestCode != PICK_VIDEOS || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList();
        // Several picks arrive as ClipData, and a single pick arrives only as getData.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                paths.add(getPath(clipData.getItemAt(i).getUri()));
            }
        } else {
            paths.add(getPath(data.getData()));
        }
        // Static hand-off: Video_ConverterActivity builds one row for each path, in order.
        VideoUtils.videoPaths = paths;
        startActivity(new Intent(this, Video_ConverterActivity.class));
    }

    // A file: URI's path, or a content: URI's MediaStore _data column.
    private String getPath(Uri uri) {
        // file: URIs, and any other scheme that is not content, give their path part directly.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        try {
            // An empty cursor adds null to the list of paths.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed whether or not reading the row throws.
            cursor.close();
        }
    }
}
