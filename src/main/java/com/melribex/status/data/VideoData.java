/*
 * Mutable record built by the launcher for each .mp4 found.
 */
package com.melribex.status.data;

/**
 * One saved video: its name without ".mp4" and its full path.
 */
public class VideoData {
    public String videoName;
    public String videoFullPath;
}
