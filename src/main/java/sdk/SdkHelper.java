package sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import sdkerror.SdkException;

/**
 * Finds out whether the ffmpeg program runs, and puts it in front of the commands that use it.
 */
public class SdkHelper {
    private static SdkHelper instance;
    /** The ffmpeg program: a name found on the PATH, or a full path. */
    public static String program = "ffmpeg";

    /**
     * Synchronized so that threads calling at the same time still share one instance.
     */
    public static synchronized SdkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SdkHelper();
        }
        return instance;
    }

    // Returns the ffmpeg program followed by the given params.
    public String[] command(String[] params) {
        // For example, {"-i", "a.mp4"} becomes {"ffmpeg", "-i", "a.mp4"}.
        String[] command = new String[params.length + 1];
        command[0] = program;
        System.arraycopy(params, 0, command, 1, params.length);
        return command;
    }

    // Runs the program with -version: onSuccess when it exits 0, onFailure otherwise.
    public void initialize(SdkCallback callback) throws SdkException {
        callback.onStart();
        try {
            // Error output is merged into standard output, so one stream needs draining.
            Process process = new ProcessBuilder(program, "-version").redirectErrorStream(true).start();
            InputStream output = process.getInputStream();
            // Reading to the end keeps the process from blocking on a full pipe before waitFor.
            while (output.read() != -1) {
            }
            if (process.waitFor() == 0) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        } catch (IOException e) {
            throw new SdkException(e);
        } catch (InterruptedException e) {
            // An interrupted wait counts as failure, and onFinish still follows.
            callback.onFailure();
        }
        callback.onFinish();
    }
}
