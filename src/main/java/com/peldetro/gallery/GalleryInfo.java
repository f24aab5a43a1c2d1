package com.peldetro.gallery;

import java.io.File;
import java.util.Date;

/**
 * One picture or video in the app's folder, as found by GalleryTool. Sorting puts the newest
 * first.
 */
public class GalleryInfo implements Comparable<GalleryInfo> {

    /** Chosen for deletion in the gallery's selection mode. */
    public boolean isSelect;
    /**
     * Set only through setId; it appears only in toString.
     */
    private String id;
    private String filePath;
    /** Milliseconds since 1970, as text. */
    private String date;
    /** MIME type, or "image" when the media store gave none. */
    private String type;
    private String duration;

    public void setId(String id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Date getDate() {
        // The date text must hold a whole number of milliseconds; null or other text makes
        // parseLong throw NumberFormatException.
        return new Date(Long.parseLong(date));
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Deletes the file and the video thumbnail kept beside it.
     */
    public void delete() {
        new File(filePath).delete();
        // Runs whatever the first delete returned; for a picture with no thumbnail, File.delete
        // just returns false.
        new File(filePath + ".thumb").delete();
    }

    @Override
    public int compareTo(GalleryInfo other) {
        // The other's date comes first, so a sort puts the newest first. Equal dates compare as 0.
        return other.getDate().compareTo(getDate());
    }

    @Override
    public String toString() {
        return "GalleryInfo{id=" + id + ", filePath=" + filePath + ", date=" + date + ", type=" + type
                + ", duration=" + duration + "}";
    }
}
