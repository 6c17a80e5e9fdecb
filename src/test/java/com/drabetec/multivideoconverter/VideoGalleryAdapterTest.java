/*
 * Robolectric tests of the list that Creator shows through VideoGalleryAdapter. They check which
 * folder files get a row and what each row says, and what the delete, play and share items of a
 * row's menu do. creatorWith writes dummy files into the app folder before Creator lists it.
 * choose opens a row's popup through imgShare and clicks one position; the tests use 0 for delete,
 * 1 for play and 2 for share.
 */
package com.drabetec.multivideoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryAdapterTest {
    // Puts the named files in the app folder and starts Creator over them.
    static Creator creatorWith(String... names) throws Exception {
        File folder = CreatorTest.appFolder();
        folder.mkdirs();
        for (String name : names) {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            // 2048 zero bytes: enough for a file to exist, but not a real video.
            out.write(new byte[2048]);
            out.close();
        }
        Creator creator = Robolectric.buildActivity(Creator.class).setup().get();
        // Runs the work queued on the main looper before the test looks at the rows.
        shadowOf(Looper.getMainLooper()).idle();
        return creator;
    }

    static String text(Creator creator, int row, int id) {
        return ((TextView) creator.listView.getChildAt(row).findViewById(id)).getText().toString();
    }

    // Opens the row's menu and taps the item at the given position.
    static void choose(Creator creator, int row, int position) {
        creator.listView.getChildAt(row).findViewById(R.id.imgShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is the content view of the latest popup window, a ListView.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsEachVideoWithItsType() throws Exception {
        File folder = CreatorTest.appFolder();
        // Makes the metadata retriever throw for broken.mov, so that row shows "unknown".
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(new File(folder, "broken.mov").getPath())), new IllegalArgumentException());
        Creator creator = creatorWith("a.mp4", "broken.mov", "notes.txt");
        // Three files but two rows: notes.txt is left out.
        assertEquals(2, creator.listView.getCount());
        // The row order is not fixed, so the test finds a.mp4's row first.
        int good = text(creator, 0, R.id.txtTitle).equals("a.mp4") ? 0 : 1;
        // A readable video shows its type in the txtDuration view.
        assertEquals("Type : mp4", text(creator, good, R.id.txtDuration));
        assertEquals("broken.mov", text(creator, 1 - good, R.id.txtTitle));
        assertEquals("unknown", text(creator, 1 - good, R.id.txtDuration));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndTheRow() throws Exception {
        Creator creator = creatorWith("a.mp4");
        assertEquals(View.GONE, creator.noVideoView.getVisibility());
        choose(creator, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The row stays while the dialog is open; only the positive button removes it.
        assertEquals(1, creator.listView.getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(CreatorTest.appFolder(), "a.mp4").exists());
        assertEquals(0, creator.listView.getCount());
        assertEquals(View.VISIBLE, creator.noVideoView.getVisibility());
        // Emptying the list also shows this toast.
        assertEquals("No Video Found..", ShadowToast.getTextOfLatestToast());
    }

    // The only test that asks the provider for URIs: it keeps its roots across tests.
    @Test
    public void playAndShareHandOutContentUris() throws Exception {
        Creator creator = creatorWith("a.mp4");
        choose(creator, 0, 1);
        Intent view = shadowOf(creator).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        Uri uri = view.getData();
        // A content URI on the app's provider authority, under the external root, with the
        // folder's space encoded as %20.
        assertEquals("content://com.drabetec.multivideoconverter.provider/external/Multi%20Video%20Converter/a.mp4",
                uri.toString());
        choose(creator, 0, 2);
        Intent chooser = shadowOf(creator).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps ACTION_SEND in a chooser, and the stream extra carries the same URI that
        // play used.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
