/*
 * Builds one editing row for each path in `VideoUtils.videoPaths`. Each row has a video player
 * with a play button, a progress bar the user cannot drag, a range bar that sets the trim start
 * and end as percentages of the length, and a segmented control that picks an output format. Each
 * row's choices go into a `VideoItem` kept at the same index in the static `videoItems`, and the
 * row's views sit at that index in the parallel arrays. A single `progressUpdater` task follows
 * whichever row `currentIndex` names, moving its progress bar each second and stopping playback at
 * the range end. Done opens `Creator` and closes this screen.
 */
package com.drabetec.multivideoconverter;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import model.VideoItem;
import rangebar.OnRangeSeekbarChangeListener;
import rangebar.OnRangeSeekbarFinalValueListener;
import sdk.SdkCallback;
import sdk.SdkHelper;
import sdkerror.SdkException;
import timeformat.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Video_ConverterActivity extends AppCompatActivity {
    /**
     * Set in `onCreate`, and public static, so it holds the last instance created.
     */
    public static SdkHelper sdkHelper;
    /**
     * Recreated in each `onCreate`. Because `addVideoItem` appends in loop order, entry i belongs
     * to path i. Being static, it keeps the choices after this activity finishes.
     */
    public static ArrayList<VideoItem> videoItems;
    int videoCount;
    ScrollView scrollView;
    LinearLayout container;
    /**
     * These parallel arrays are indexed by row. All are sized in `onCreate` from the path count at
     * that moment.
     */
    TextView[] nameViews;
    VideoView[] videoViews;
    ImageView[] playButtons;
    SegmentedButtonGroup[] segmentButtons;
    SeekBar[] seekBars;
    CrystalRangeSeekbar[] rangeSeekBars;
    TextView[] startTimeViews;
    TextView[] currentTimeViews;
    TextView[] endTimeViews;
    View[] itemViews;
    /**
     * Never read.
     */
    public int activeIndex = 0;
    /**
     * The row `progressUpdater` reads. It is set by `addVideoItem`, so after `onCreate` it names
     * the last row, and it is set again by each play click.
     */
    public int currentIndex;

    // Starts the given item and pauses all others, or only pauses the given item.
    private void setPlaying(boolean playing, int index) {
        if (playing) {
            // Loops to `videoPaths.size()`, which relies on the list not changing after `onCreate`
            // sized the view arrays.
            for (int i = 0; i < VideoUtils.videoPaths.size(); i++) {
                if (i == index) {
                    this.videoViews[index].start();
                    this.playButtons[index].setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    this.videoViews[i].pause();
                    this.playButtons[i].setImageResource(android.R.drawable.ic_media_play);
                }
            }
            return;
        }
        this.videoViews[index].pause();
        this.playButtons[index].setImageResource(android.R.drawable.ic_media_play);
    }

    // Moves the seek bar each second and stops playback at the end of the selected range.
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (Video_ConverterActivity.this.seekBars[Video_ConverterActivity.this.currentIndex] != null) {
                Video_ConverterActivity.this.seekBars[Video_ConverterActivity.this.currentIndex].setProgress(Video_ConverterActivity.this.videoViews[Video_ConverterActivity.this.currentIndex].getCurrentPosition());
            }
            if (Video_ConverterActivity.this.videoViews[Video_ConverterActivity.this.currentIndex].isPlaying()) {
                // Compares whole seconds, so playback stops within the second that holds the range
                // end, or on a later tick that has passed it.
                if (Video_ConverterActivity.this.videoViews[Video_ConverterActivity.this.currentIndex].getCurrentPosition() / 1000 >= ((int) Video_ConverterActivity.videoItems.get(Video_ConverterActivity.this.currentIndex).getEndMs()) / 1000) {
                    Video_ConverterActivity.this.setPlaying(false, Video_ConverterActivity.this.currentIndex);
                    // Rewinds to the range start, so the next play begins inside the range.
                    Video_ConverterActivity.this.videoViews[Video_ConverterActivity.this.currentIndex].seekTo((int) Video_ConverterActivity.videoItems.get(Video_ConverterActivity.this.currentIndex).getStartMs());
                    return;
                }
                Video_ConverterActivity.this.seekBars[Video_ConverterActivity.this.currentIndex].postDelayed(Video_ConverterActivity.this.progressUpdater, 1000);
            }
        }
    };

    private void addVideoItem(final int index) {
        // The row is inflated against `container` for its layout parameters but is not attached
        // until the end of this method.
        itemViews[index] = LayoutInflater.from(this).inflate(R.layout.custom_view, container, false);
        nameViews[index] = (TextView) itemViews[index].findViewById(R.id.txtName);
        videoViews[index] = (VideoView) itemViews[index].findViewById(R.id.videoView);
        playButtons[index] = (ImageView) itemViews[index].findViewById(R.id.imgPlay);
        segmentButtons[index] = (SegmentedButtonGroup) itemViews[index].findViewById(R.id.segmentedButtonGroup);
        seekBars[index] = (SeekBar) itemViews[index].findViewById(R.id.seekDistance);
        rangeSeekBars[index] = (CrystalRangeSeekbar) itemViews[index].findViewById(R.id.rangeSeekbar);
        startTimeViews[index] = (TextView) itemViews[index].findViewById(R.id.txtStart);
        currentTimeViews[index] = (TextView) itemViews[index].findViewById(R.id.txtCurrent);
        endTimeViews[index] = (TextView) itemViews[index].findViewById(R.id.txtEnd);
        final VideoItem item = new VideoItem();
        // Points the updater at each row as it is added.
        this.currentIndex = index;
        item.setDurationSeconds(getVideoDuration(index));
        item.setName(VideoUtils.videoPaths.get(index).substring(VideoUtils.videoPaths.get(index).lastIndexOf("/") + 1));
        item.setUri(Uri.fromFile(new File(VideoUtils.videoPaths.get(index))));
        item.setFormat(1);
        // All timing fields start at zero. `onPrepared` later fills in the total length and the
        // default end, and the range bar fills in the rest.
        item.setStartMs(0.0f);
        item.setEndMs(0.0f);
        item.setDurationSeconds(0.0f);
        item.setStartSeconds(0.0f);
        item.setEndSeconds(0.0f);
        item.setLengthSeconds(0.0f);
        nameViews[index].setText("" + item.getName());
        // The seek bar only shows progress; touches are swallowed.
        seekBars[index].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        videoViews[index].setVideoURI(item.getUri());
        videoViews[index].requestFocus();
        // Preparation finishes asynchronously after `setVideoURI`, so this runs after the row has
        // been added and its item appended.
        videoViews[index].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                long totalDuration = Video_ConverterActivity.this.videoViews[index].getDuration();
                item.setTotalMs(Video_ConverterActivity.this.videoViews[index].getDuration());
                // `videoItems.get(index)` is the same object as `item` only because `item` is
                // appended at the end of this method, before this callback can run, and because
                // rows are appended in index order.
                item.setEndMs(Video_ConverterActivity.videoItems.get(index).getTotalMs());
                endTimeViews[index].setText("" + VideoUtils.formatDuration(totalDuration));
                // The middle label starts at the full length, which is the span of the default
                // range.
                currentTimeViews[index].setText("" + VideoUtils.formatDuration(totalDuration));
                seekBars[index].setMax(Video_ConverterActivity.this.videoViews[index].getDuration());
                // Runs the updater once, so the progress bar shows the starting position. The
                // chain stops there unless the video is playing.
                seekBars[index].postDelayed(Video_ConverterActivity.this.progressUpdater, 1000);
            }
        });
        startTimeViews[index].setText("00:00");
        playButtons[index].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoViews[index].isPlaying()) {
                    Video_ConverterActivity.this.setPlaying(false, index);
                } else {
                    Video_ConverterActivity.this.setPlaying(true, index);
                    // Plays this row, pauses all others and points the updater at this row.
                    Video_ConverterActivity.this.currentIndex = index;
                    // A position past the range end is moved back to the range start first, so play
                    // begins inside the range.
                    if (Video_ConverterActivity.this.videoViews[index].getCurrentPosition() > Video_ConverterActivity.videoItems.get(index).getEndMs()) {
                        Video_ConverterActivity.this.videoViews[index].seekTo((int) Video_ConverterActivity.videoItems.get(index).getStartMs());
                    }
                    seekBars[index].postDelayed(Video_ConverterActivity.this.progressUpdater, 1000);
                }
            }
        });
        rangeSeekBars[index].setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void onValuesChanged(Number minValue, Number maxValue) {
            }
        });
        // Range values are percentages of the total duration.
        rangeSeekBars[index].setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void onFinalValues(Number minValue, Number maxValue) {
                // For a 60,000 ms video with the range set to 25–75, `startMs` is 15,000 and
                // `endMs` is 45,000. That gives 15 and 45 seconds and a length of 30. The int cast
                // truncates any fraction of a millisecond.
                item.setStartMs((int) ((Video_ConverterActivity.videoItems.get(index).getTotalMs() * minValue.floatValue()) / 100.0f));
                // Moves playback to the new start at once, so the preview matches the chosen
                // range.
                Video_ConverterActivity.this.videoViews[index].seekTo((int) Video_ConverterActivity.videoItems.get(index).getStartMs());
                item.setEndMs((int) ((Video_ConverterActivity.videoItems.get(index).getTotalMs() * maxValue.floatValue()) / 100.0f));
                item.setStartSeconds(Video_ConverterActivity.videoItems.get(index).getStartMs() / 1000.0f);
                item.setEndSeconds(Video_ConverterActivity.videoItems.get(index).getEndMs() / 1000.0f);
                System.out.println("TIME" + (Video_ConverterActivity.videoItems.get(index).getStartMs() / 1000.0f));
                item.setLengthSeconds((Video_ConverterActivity.videoItems.get(index).getEndMs() - Video_ConverterActivity.videoItems.get(index).getStartMs()) / 1000.0f);
                startTimeViews[index].setText("" + TimeFormatter.format(Video_ConverterActivity.videoItems.get(index).getStartMs()));
                endTimeViews[index].setText("" + TimeFormatter.format(Video_ConverterActivity.videoItems.get(index).getEndMs()));
                currentTimeViews[index].setText("" + TimeFormatter.format(Video_ConverterActivity.videoItems.get(index).getEndMs() - Video_ConverterActivity.videoItems.get(index).getStartMs()));
            }
        });
        segmentButtons[index].setOnClickedButtonPosition(new SegmentedButtonGroup.OnClickedButtonPosition() {
            @Override
            public void onClickedButtonPosition(int position) {
                // Segment positions start at 0, while stored formats start at 1, matching the
                // default of 1 set above.
                Video_ConverterActivity.videoItems.get(index).setFormat(position + 1);
            }
        });
        // Appending here, in loop order, is what keeps `videoItems` aligned with the row index
        // used by every callback above.
        videoItems.add(item);
        container.addView(itemViews[index]);
    }

    /**
     * Requests one native ad. On load it renders a 100-height view and shows it in
     * `native_ad_container`. Errors, clicks and impressions are ignored, so on failure the
     * container is left as the layout defines it.
     */
    private void loadNativeAd() {
        final NativeAd nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                View adView = NativeAdView.render(Video_ConverterActivity.this, nativeAd, NativeAdView.Type.HEIGHT_100);
                LinearLayout nativeAdContainer = (LinearLayout) Video_ConverterActivity.this.findViewById(R.id.native_ad_container);
                nativeAdContainer.setVisibility(View.VISIBLE);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    // Returns the video duration in seconds, or 0 when it cannot be read.
    public float getVideoDuration(int position) {
        try {
            if (VideoUtils.videoPaths.get(position) == null) {
                return 0.0f;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource("" + VideoUtils.videoPaths.get(position));
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0f;
        } catch (IllegalArgumentException | NullPointerException e) {
            return 0.0f;
        } catch (RuntimeException e2) {
            MediaMetadataRetriever retriever2 = new MediaMetadataRetriever();
            retriever2.setDataSource("" + VideoUtils.videoPaths.get(position), new HashMap());
            return Long.parseLong(retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0f;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.converter_vid);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A new list on each creation, so rows added below start indexing from zero again.
        videoItems = new ArrayList();
        this.scrollView = (ScrollView) findViewById(R.id.scROLL);
        sdkHelper = SdkHelper.getInstance(this);
        try {
            // The callbacks do nothing and an `SdkException` is ignored, so the screen is built
            // whether or not initialization succeeds.
            sdkHelper.initialize(new SdkCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (SdkException e) {
        }
        // Every view array gets this length. The loop below reads `size()` again, so the list must
        // not change in between.
        this.videoCount = VideoUtils.videoPaths.size();
        this.nameViews = new TextView[this.videoCount];
        this.videoViews = new VideoView[this.videoCount];
        this.playButtons = new ImageView[this.videoCount];
        this.segmentButtons = new SegmentedButtonGroup[this.videoCount];
        this.seekBars = new SeekBar[this.videoCount];
        this.rangeSeekBars = new CrystalRangeSeekbar[this.videoCount];
        this.startTimeViews = new TextView[this.videoCount];
        this.currentTimeViews = new TextView[this.videoCount];
        this.endTimeViews = new TextView[this.videoCount];
        this.itemViews = new View[this.videoCount];
        this.container = (LinearLayout) findViewById(R.id.linearmain);
        for (int i = 0; i < VideoUtils.videoPaths.size(); i++) {
            addVideoItem(i);
        }
        // Scrolls to the first row once all rows have been added.
        this.scrollView.scrollTo(0, 0);
        loadNativeAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id != R.id.menu_videodone) {
            return super.onOptionsItemSelected(item);
        } else {
            // Done opens `Creator` and finishes this screen. The choices stay available in the
            // static `videoItems`.
            Intent i = new Intent(this, Creator.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }
    }
}
