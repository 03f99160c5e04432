package model;

import java.util.ArrayList;

import pojo.ModelLoadingHelper;
import pojo.ModelVideos;

/**
 * A list paged on in VDODet, posted back (Events.postListener) to the grid of the same tab.
 */
public class ListenerHolder {
    public int fromTab;
    public ModelLoadingHelper loadingHelper;
    public ArrayList<ModelVideos> videos;
}
