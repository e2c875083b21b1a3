/*
 * Mutable record passed between selection, editing and the video service.
 */
package com.melribex.status.data;

/**
 * One selected image: its file path and the name of the folder it came from.
 */
public class ImageData {
    public String imagePath;
    public String folderName;
}
