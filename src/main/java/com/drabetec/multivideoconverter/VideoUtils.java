/*
 * Holds app-wide static values and two helpers: one that formats a millisecond count as a clock
 * string, and one that lists the app's video files on external storage. The static `videoPaths`
 * list is the hand-off between screens: `Video_ConverterActivity` sizes its rows from it and reads
 * each path by index. It must therefore be filled before that activity is created.
 */
package com.drabetec.multivideoconverter;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class VideoUtils {
    private static String tag = "Utils";
    public static String appName = "Multi Video Converter";
    public static String imagesFolderName = "Images";
    public static String myImagesFolderName = "MyImages";
    /**
     * This is computed once, when the class is first loaded, from the external storage root.
     */
    public static String storageRoot = Environment.getExternalStorageDirectory().getPath() + "/";
    public static String websiteUrl = "http://www.developer.example/photovideoapps/index.html";
    /**
     * Holds the paths the converter screen builds one row each for, so its order sets the row
     * order.
     */
    public static ArrayList<String> videoPaths = new ArrayList();

    // Formats milliseconds as [h:]mm:ss.
    public static String formatDuration(long duration) {
        String timeString = "";
        // For 3,725,000 ms: hrs = 1, mns = 125,000 / 60,000 = 2, and scs = 5,000 / 1,000 = 5,
        // giving "1:02:05". For 65,000 ms the hour part is dropped, giving "01:05". Leftover
        // milliseconds are truncated.
        int hrs = (int) (duration / 3600000);
        int mns = (int) ((duration % 3600000) / 60000);
        int scs = (int) (((duration % 3600000) % 60000) / 1000);
        if (hrs > 0) {
            timeString = timeString + hrs + ":";
        }
        // Minutes and seconds are zero-padded to two digits. Hours are never padded.
        String minuteString = (mns < 10 ? "0" : "") + mns;
        String secondsString = (scs < 10 ? "0" : "") + scs;
        return (timeString + minuteString) + ":" + secondsString;
    }

    // Lists video files larger than 1 KB in the app's folder on external storage.
    public static ArrayList<String> listVideos(Context context) {
        ArrayList<String> fileName = new ArrayList();
        // Looks in a folder named by the `app_name` string resource directly under external
        // storage. `listFiles` returns null when that folder is missing or unreadable, which
        // yields an empty list.
        File[] files = new File(Environment.getExternalStorageDirectory(), "/" + context.getString(R.string.app_name)).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    System.out.println("File " + files[i].getName());
                    // Matching uses `contains` and is case-sensitive, so "a.mp4.bak" matches but
                    // "A.MP4" does not. Files of 1,024 bytes or less are skipped. Subfolders are
                    // only printed, never searched.
                    if ((files[i].getName().contains(".mp4") || files[i].getName().contains(".3gp") || files[i].getName().contains(".avi") || files[i].getName().contains(".mkv") || files[i].getName().contains(".mov") || files[i].getName().contains(".flv") || files[i].getName().contains(".wmv")) && new File(files[i].getPath().toString()).length() > 1024L) {
                        fileName.add(files[i].getPath());
                    }
                } else if (files[i].isDirectory()) {
                    System.out.println("Directory " + files[i].getName());
                }
            }
        }
        return fileName;
    }
}
