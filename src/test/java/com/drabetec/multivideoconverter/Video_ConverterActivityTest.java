/*
 * Robolectric tests of Video_ConverterActivity, driven through its package-visible arrays of
 * per-row views. setUp puts two paths in VideoUtils.videoPaths before building the activity, so
 * each test has two rows. CreatorTest reuses the static helpers prepare, drag and tapSegment to
 * fill its rows. The tests call prepare first, so drag percentages map onto a known length.
 * waitSeconds advances the main looper's clock so the activity's delayed updates run.
 */
package com.drabetec.multivideoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class Video_ConverterActivityTest {
    Video_ConverterActivity activity;

    @Before
    public void setUp() {
        // A mutable copy: Arrays.asList alone is fixed-size, and CreatorTest calls clear on this
        // shared static.
        VideoUtils.videoPaths = new ArrayList(Arrays.asList("/videos/first.mp4", "/videos/second.mp4"));
        activity = Robolectric.buildActivity(Video_ConverterActivity.class).setup().get();
    }

    // Sets the row's length and reports it prepared, as the phone's player would.
    static void prepare(Video_ConverterActivity activity, int row, int durationMs) {
        ShadowVideoView video = shadowOf(activity.videoViews[row]);
        video.setDuration(durationMs);
        // The activity's listener receives null here instead of a MediaPlayer.
        video.getOnPreparedListener().onPrepared(null);
    }

    // Drags the nearer thumb of the row's range bar from one percent of its width to another.
    static void drag(Video_ConverterActivity activity, int row, int fromPercent, int toPercent) {
        View bar = activity.rangeSeekBars[row];
        // The bar's vertical centre; x is a percentage of its width, so 20 on a 1000-pixel bar is
        // 200.
        float y = bar.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at the start point, then a move and an up at the end point; the up delivers the
        // final values.
        int[] percents = {fromPercent, toPercent, toPercent};
        // On down, the range bar picks the nearer thumb, so starting at 100 moves the end thumb.
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], bar.getWidth() * percents[i] / 100f, y, 0));
        }
    }

    static void tapSegment(Video_ConverterActivity activity, int row, int position) {
        ((ViewGroup) activity.segmentButtons[row]).getChildAt(position).performClick();
    }

    static void waitSeconds(int seconds) {
        // idleFor advances the scheduler's clock and runs whatever is posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    int shownIcon(int row) {
        // Identifies the shown icon by the drawable resource it was created from.
        return shadowOf(activity.playButtons[row].getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buildsOneRowPerPathWithItsName() {
        assertEquals(2, activity.container.getChildCount());
        assertEquals(2, Video_ConverterActivity.videoItems.size());
        assertEquals("first.mp4", activity.nameViews[0].getText().toString());
        assertEquals("second.mp4", activity.nameViews[1].getText().toString());
    }

    @Test
    public void playingOneRowPausesTheOtherAndProgressFollowsIt() {
        prepare(activity, 0, 90000);
        prepare(activity, 1, 90000);
        activity.playButtons[0].performClick();
        // Playing row 1 must pause row 0.
        activity.playButtons[1].performClick();
        assertFalse(activity.videoViews[0].isPlaying());
        assertTrue(activity.videoViews[1].isPlaying());
        assertEquals(android.R.drawable.ic_media_play, shownIcon(0));
        assertEquals(android.R.drawable.ic_media_pause, shownIcon(1));
        activity.videoViews[1].seekTo(3000);
        waitSeconds(1);
        // After one tick the progress bar follows the seek to 3000.
        assertEquals(3000, activity.seekBars[1].getProgress());
        activity.playButtons[1].performClick();
        assertFalse(activity.videoViews[1].isPlaying());
        assertEquals(android.R.drawable.ic_media_play, shownIcon(1));
    }

    @Test
    public void playbackStopsAtTheRangeEndAndRewindsToItsStart() {
        prepare(activity, 0, 90000);
        drag(activity, 0, 0, 20);
        // On 90000 ms, 20 percent sets the start to 18000 and 50 percent sets the end to 45000.
        drag(activity, 0, 100, 50);
        activity.playButtons[0].performClick();
        // Play begins at the range start.
        assertEquals(18000, activity.videoViews[0].getCurrentPosition());
        activity.videoViews[0].seekTo(45000);
        waitSeconds(1);
        assertFalse(activity.videoViews[0].isPlaying());
        // Reaching the end of the range stops playback and seeks back to 18000.
        assertEquals(18000, activity.videoViews[0].getCurrentPosition());
    }

    @Test
    public void rangeBarSetsStartEndAndLength() {
        prepare(activity, 1, 90000);
        assertEquals("01:30", activity.endTimeViews[1].getText().toString());
        drag(activity, 1, 0, 20);
        drag(activity, 1, 100, 50);
        assertEquals(18000f, Video_ConverterActivity.videoItems.get(1).getStartMs(), 0);
        assertEquals(45000f, Video_ConverterActivity.videoItems.get(1).getEndMs(), 0);
        assertEquals("00:18", activity.startTimeViews[1].getText().toString());
        // The current-time view shows the range length: 45 s minus 18 s is 27 s.
        assertEquals("00:27", activity.currentTimeViews[1].getText().toString());
        assertEquals("00:45", activity.endTimeViews[1].getText().toString());
    }

    @Test
    public void tappedSegmentSetsTheFormat() {
        // Rows start at format 1; tapping row 0's segment 4 changes only that row.
        assertEquals(1, Video_ConverterActivity.videoItems.get(0).getFormat());
        tapSegment(activity, 0, 4);
        assertEquals(5, Video_ConverterActivity.videoItems.get(0).getFormat());
        assertEquals(1, Video_ConverterActivity.videoItems.get(1).getFormat());
    }

    @Test
    public void showsTheAdOnceLoaded() {
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // Once loaded, the ad container is visible and its first child reads "Ad".
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
    }

    @Test
    public void upClosesTheScreen() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneStartsCreatorAndCloses() {
        shadowOf(activity).clickMenuItem(R.id.menu_videodone);
        // Done must start Creator and finish this screen; CreatorTest covers the conversion that
        // follows.
        assertEquals(Creator.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
