/*
 * Holds one converter row: the source's name and URI, the format code and the chosen range in
 * milliseconds, which are the values Creator.convert reads. The range setters are driven by the
 * row's range bar, and the format setter by its segment buttons.
 */
package model;

import android.net.Uri;

/**
 * One row of the converter screen: the source video, its chosen range and its output format.
 */
public class VideoItem {
    private String name;
    private Uri uri;
    /** 1 to 5: the FfmpegCommands method in file order. */
    private int format;
    private float totalMs;
    /**
     * In the tests, a thumb moved to 20 percent of a 90000 ms video sets 18000 here.
     */
    private float startMs;
    private float endMs;
    private float durationSeconds;
    private float startSeconds;
    private float endSeconds;
    private float lengthSeconds;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getFormat() {
        return format;
    }

    /**
     * In the tests, tapping segment position p sets p + 1. Creator indexes its extension array
     * with format - 1, so the value must stay between 1 and 5.
     */
    public void setFormat(int format) {
        this.format = format;
    }

    public float getTotalMs() {
        return totalMs;
    }

    public void setTotalMs(float totalMs) {
        this.totalMs = totalMs;
    }

    public float getStartMs() {
        return startMs;
    }

    public void setStartMs(float startMs) {
        this.startMs = startMs;
    }

    public float getEndMs() {
        return endMs;
    }

    public void setEndMs(float endMs) {
        this.endMs = endMs;
    }

    public void setDurationSeconds(float durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setStartSeconds(float startSeconds) {
        this.startSeconds = startSeconds;
    }

    public void setEndSeconds(float endSeconds) {
        this.endSeconds = endSeconds;
    }

    public void setLengthSeconds(float lengthSeconds) {
        this.lengthSeconds = lengthSeconds;
    }
}
