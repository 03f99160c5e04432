package model;

import java.util.ArrayList;

import pojo.ModelVideos;

/**
 * One explore section: a tag and its videos. viewType 1 is a tag row, 2 an ad row.
 */
public class ExploreTag {
    public int viewType;
    public String name;
    public String searchKey;
    public ArrayList<ModelVideos> videos;

    public ExploreTag(int viewType) {
        this.viewType = viewType;
    }
}
