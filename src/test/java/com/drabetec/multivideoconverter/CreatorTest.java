/*
 * Robolectric tests of Creator. Picked URIs must reach the converter screen as paths, and
 * finishing the converter with five rows must make Creator convert each row once, using the ffmpeg
 * found on the PATH. Helpers run command-line ffmpeg and ffprobe, make a source clip in a
 * temporary folder, and read a file's length. MediaProvider answers queries under the authority
 * "media", so the content branch of getPath runs. The conversion test needs ffmpeg and ffprobe
 * installed and waits up to 60 seconds.
 */
package com.drabetec.multivideoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreatorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Returns only the first line of output, merged with stderr, and fails the test unless the
     * exit code is 0.
     */
    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertEquals(0, process.waitFor());
        return output;
    }

    // Makes a 10 second video, each frame a key frame so that cuts fall on whole seconds.
    File makeVideo(String name) throws Exception {
        File video = new File(temp.getRoot(), name);
        // Test pattern at 10 fps plus a sine tone; -g 1 makes every frame a key frame.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=10:size=160x120:rate=10", "-f", "lavfi",
                "-i", "sine=duration=10", "-c:v", "libx264", "-g", "1", "-c:a", "aac", video.getPath());
        return video;
    }

    static double seconds(String path) throws Exception {
        // csv=p=0 prints only the bare duration number, which run returns as its first line.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
    }

    static File appFolder() {
        // Matches the folder Creator.convert builds from R.string.app_name only while that string
        // has this text.
        return new File(Environment.getExternalStorageDirectory(), "Multi Video Converter");
    }

    // Serves one row with its _data column, as MediaStore does.
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/storage/" + uri.getLastPathSegment() + ".mp4"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedVideosOpenTheConverterAndACancelledPickDoesNothing() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Creator creator = Robolectric.buildActivity(Creator.class).setup().get();
        creator.findViewById(R.id.btnSelect).performClick();
        Intent pick = shadowOf(creator).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // A cancelled result must leave no started activity behind.
        shadowOf(creator).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(creator).getNextStartedActivity());

        Intent result = new Intent();
        // One file URI and one content URI, so both branches of getPath run.
        ClipData clip = ClipData.newRawUri("videos", Uri.fromFile(new File("/sdcard/a.mp4")));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/external/video/7")));
        result.setClipData(clip);
        shadowOf(creator).receiveResult(pick, Activity.RESULT_OK, result);
        // Paths keep the order of the clip items.
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/storage/7.mp4"), VideoUtils.videoPaths);
        Intent next = shadowOf(creator).getNextStartedActivity();
        Video_ConverterActivity converter = Robolectric.buildActivity(Video_ConverterActivity.class, next).setup().get();
        // The converter builds one row for each handed-over path.
        assertEquals(2, converter.container.getChildCount());
    }

    @Test
    public void doneConvertsEachRowOnceInItsFormat() throws Exception {
        String source = makeVideo("clip.mp4").getPath();
        // videoPaths is a shared static, so paths left by other tests are cleared first.
        VideoUtils.videoPaths.clear();
        for (int i = 0; i < 5; i++) {
            VideoUtils.videoPaths.add(source);
        }
        Video_ConverterActivity converter = Robolectric.buildActivity(Video_ConverterActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            // Every row gets 10000 ms, and row i taps segment i, which gives format i + 1.
            Video_ConverterActivityTest.prepare(converter, i, 10000);
            Video_ConverterActivityTest.tapSegment(converter, i, i);
        }
        // Row 2 uses format 3 (flv). Its start moves to 20 percent (2000 ms) and its end to 50
        // percent (5000 ms), so the output lasts 3 seconds.
        Video_ConverterActivityTest.drag(converter, 2, 0, 20);
        Video_ConverterActivityTest.drag(converter, 2, 100, 50);
        shadowOf(converter).clickMenuItem(R.id.menu_videodone);
        // Built from the intent the converter started; its onCreate takes the five videoItems.
        Creator creator = Robolectric.buildActivity(Creator.class, shadowOf(converter).getNextStartedActivity()).setup().get();
        // Polls up to 600 times 100 ms, that is 60 seconds. Idling the main looper lets the posted
        // refresh run.
        for (int i = 0; i < 600 && creator.listView.getCount() < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, creator.listView.getCount());
        assertEquals(View.GONE, creator.noVideoView.getVisibility());
        String[] names = appFolder().list();
        Arrays.sort(names);
        for (int i = 0; i < 5; i++) {
            String name = names[i];
            assertTrue(name, name.startsWith("clip_"));
            // Every output except the flv keeps the full 10 seconds; 0.3 seconds of slack is
            // allowed.
            double expected = name.endsWith(".flv") ? 3 : 10;
            assertEquals(name, expected, seconds(new File(appFolder(), name).getPath()), 0.3);
        }
        // Formats 1 and 2 both end in .mp4, because format 1 keeps the source's extension.
        assertEquals(".avi .flv .mov .mp4 .mp4", String.join(" ", extensions(names)));

        // A second Creator finds videoItems null, so no new files may appear; the sleep gives any
        // thread time to write.
        Robolectric.buildActivity(Creator.class).setup();
        Thread.sleep(500);
        assertEquals(5, appFolder().list().length);
    }

    /**
     * Each extension keeps its dot, and the result is sorted so the order of listing does not
     * matter.
     */
    static String[] extensions(String[] names) {
        String[] extensions = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            extensions[i] = names[i].substring(names[i].lastIndexOf("."));
        }
        Arrays.sort(extensions);
        return extensions;
    }
}
