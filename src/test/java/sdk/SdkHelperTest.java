/*
 * Checks the order of callbacks from SdkHelper.initialize in three cases: ffmpeg on the PATH exits
 * 0, a program exits non-zero, and a path cannot be started at all and throws. SdkHelper.program
 * is a public static, so @After restores it for the tests that follow.
 */
package sdk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import sdkerror.SdkException;

public class SdkHelperTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    final List<String> calls = new ArrayList();

    final SdkCallback callback = new SdkCallback() {
        public void onStart() {
            calls.add("start");
        }

        public void onFailure() {
            calls.add("failure");
        }

        public void onSuccess() {
            calls.add("success");
        }

        public void onFinish() {
            calls.add("finish");
        }
    };

    @After
    public void restoreProgram() {
        SdkHelper.program = "ffmpeg";
    }

    @Test
    public void ffmpegIsReady() throws SdkException {
        // getInstance ignores its context, so null is enough here.
        SdkHelper.getInstance(null).initialize(callback);
        assertEquals("[start, success, finish]", calls.toString());
    }

    @Test
    public void aProgramThatFailsReportsFailure() throws SdkException {
        // The Unix false command exits with 1, which leads to onFailure.
        SdkHelper.program = "false";
        SdkHelper.getInstance(null).initialize(callback);
        assertEquals("[start, failure, finish]", calls.toString());
    }

    @Test(expected = SdkException.class)
    public void aMissingProgramThrows() throws SdkException {
        // ProcessBuilder.start throws IOException, which initialize wraps in SdkException before
        // onFailure or onFinish can run.
        SdkHelper.program = "/missing/ffmpeg";
        SdkHelper.getInstance(null).initialize(callback);
    }
}
