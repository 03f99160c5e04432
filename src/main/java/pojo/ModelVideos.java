/*
 * Serializable record of one video's metadata, uploader and counters. It is tagged with a view
 * type fixed at construction. toString prints only a subset of the fields.
 */
package pojo;

import android.text.TextUtils;

import java.io.Serializable;

public class ModelVideos  implements Serializable
{
    public String title,description;
    public String uploader;
    public String thumb;
    public String videoPath;
    public String watermarkUrl;
    public String uploaderImage;
    /**
     * Returns a fixed placeholder string when the image is null or empty, so callers never get
     * null or "".
     */
    public String getUploaderImage() {
        if (TextUtils.isEmpty(uploaderImage))
            return "test.test.com";
        return uploaderImage;
    }

    public String category;
    public int videoId;
    public int downloads;
    public int viewType;
    public int uploaderId;
    public boolean inReview=false;

    public int commentCount;
    public int mediaId;
    public int orientation;
    public int likeCount;
    public int viewCount;

    /**
     * viewType is the only constructor argument, so every other field keeps its default until it
     * is assigned directly.
     */
    public ModelVideos(int viewType)
    {
        this.viewType=viewType;
    }

    @Override
    public String toString() {
        // Leaves out the uploader, description, counters other than downloads, and the review
        // state.
        return "ModelVideos{" +
                "id=" + videoId +
                ", title='" + title + '\'' +
                ", downloads=" + downloads +
                ", thumb='" + thumb + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", viewType=" + viewType +
                ", orientation=" + orientation +
                '}';
    }
}
