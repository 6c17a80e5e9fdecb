/*
 * Each static method here trims one clip by building an array of ffmpeg-style arguments (seek to
 * `start` seconds, keep `dur` seconds, read `source`, write `output`) and running the command that
 * `SdkHelper` builds from that array as a separate process. Each method blocks the calling thread
 * until the process closes its merged output, then destroys the process and returns the same
 * argument array. The methods differ only in their codec and container flags. They share no state,
 * so they can be called in any order.
 */
package com.drabetec.multivideoconverter;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import sdk.SdkHelper;

public class FfmpegCommands {
    /**
     * Runs the ffmpeg program with the given arguments and returns the arguments whether or not
     * the run succeeded.
     */
    public static String[] cutCopy(Context context, float start, float dur, String source, String output) {
        // `start + ""` goes through `Float.toString`, so 2.5f becomes "2.5" and 10f becomes
        // "10.0". `-ss` placed before `-i` seeks the input, `-y` overwrites an existing output
        // file, and only the audio stream is copied here.
        String[] params = new String[]{"-y", "-ss", start + "", "-t", "" + dur, "-i", source, "-acodec", "copy", output};
        Process ffmpegProcess = null;
        try {
            // `redirectErrorStream(true)` merges stderr into stdout, so the single reader below
            // drains both. Otherwise a full, unread stderr pipe could stall the process.
            ffmpegProcess = new ProcessBuilder(SdkHelper.getInstance(context).command(params)).redirectErrorStream(true).start();
            ffmpegProcess.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getInputStream()));
            Log.v("VIDEO", "---Starting FFMPEG---");
            // `readLine` returns null only when the process closes its output, so this loop is
            // what makes the method wait for the run to finish. The lines read are discarded.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
            }
            Log.v("VIDEO", "---Ending FFMPEG---");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // `ffmpegProcess` is still null here when `start()` threw.
        if (ffmpegProcess != null) {
            ffmpegProcess.destroy();
        }
        return params;
    }

    public static String[] cutToSmallMp4(Context context, float start, float dur, String source, String output) {
        // This re-encodes to a small file: 20 frames per second, a 352x288 frame, 400k video
        // bitrate, and AAC audio (which needs `-strict experimental`) in mono at 8000 Hz and 24k.
        String[] params = new String[]{"-y", "-ss", "" + start, "-t", "" + dur, "-i", source, "-r", "20", "-s", "352x288", "-b", "400k", "-acodec", "aac", "-strict", "experimental", "-ac", "1", "-ar", "8000", "-ab", "24k", output};
        Process ffmpegProcess = null;
        try {
            ffmpegProcess = new ProcessBuilder(SdkHelper.getInstance(context).command(params)).redirectErrorStream(true).start();
            ffmpegProcess.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getInputStream()));
            Log.v("VIDEO", "---Starting FFMPEG---");
            // Same drain loop as in `cutCopy`: it returns only once the process has closed its
            // output.
            while (reader.readLine() != null) {
            }
            Log.v("VIDEO", "---Ending FFMPEG---");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ffmpegProcess != null) {
            ffmpegProcess.destroy();
        }
        return params;
    }

    public static String[] cutToFlv(Context context, float start, float dur, String source, String output) {
        // Both streams are copied without re-encoding, and `-f flv` forces the FLV container
        // whatever extension `output` has.
        String[] params = new String[]{"-y", "-ss", start + "", "-t", "" + dur, "-i", source, "-acodec", "copy", "-vcodec", "copy", "-f", "flv", output};
        Process ffmpegProcess = null;
        try {
            ffmpegProcess = new ProcessBuilder(SdkHelper.getInstance(context).command(params)).redirectErrorStream(true).start();
            ffmpegProcess.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getInputStream()));
            Log.v("VIDEO", "---Starting FFMPEG---");
            while (reader.readLine() != null) {
            }
            Log.v("VIDEO", "---Ending FFMPEG---");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ffmpegProcess != null) {
            ffmpegProcess.destroy();
        }
        return params;
    }

    public static String[] cutToMov(Context context, float start, float dur, String source, String output) {
        // Both streams are copied unchanged, and `-f mov` forces the MOV container regardless of
        // the output name.
        String[] params = new String[]{"-y", "-ss", start + "", "-t", "" + dur, "-i", source, "-acodec", "copy", "-vcodec", "copy", "-f", "mov", output};
        Process ffmpegProcess = null;
        try {
            ffmpegProcess = new ProcessBuilder(SdkHelper.getInstance(context).command(params)).redirectErrorStream(true).start();
            ffmpegProcess.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getInputStream()));
            Log.v("VIDEO", "---Starting FFMPEG---");
            while (reader.readLine() != null) {
            }
            Log.v("VIDEO", "---Ending FFMPEG---");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ffmpegProcess != null) {
            ffmpegProcess.destroy();
        }
        return params;
    }

    public static String[] cutToFfv1(Context context, float start, float dur, String source, String output) {
        // This re-encodes video with the lossless FFV1 codec and audio to uncompressed 16-bit
        // little-endian PCM, so the output is much larger than the source.
        String[] params = new String[]{"-y", "-ss", start + "", "-t", "" + dur, "-i", source, "-vcodec", "ffv1", "-acodec", "pcm_s16le", output};
        Process ffmpegProcess = null;
        try {
            ffmpegProcess = new ProcessBuilder(SdkHelper.getInstance(context).command(params)).redirectErrorStream(true).start();
            ffmpegProcess.getOutputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getInputStream()));
            Log.v("VIDEO", "---Starting FFMPEG---");
            while (reader.readLine() != null) {
            }
            Log.v("VIDEO", "---Ending FFMPEG---");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ffmpegProcess != null) {
            ffmpegProcess.destroy();
        }
        return params;
    }
}
