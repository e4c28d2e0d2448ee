package data;

import java.util.ArrayList;

import pojo.ModelLoadingHelper;
import pojo.ModelVideos;

/**
 * A tab's grown video list with its paging state.
 */
public class VideoPage {
    public int tab;
    public ModelLoadingHelper loadingHelper;
    public ArrayList<ModelVideos> videos;
}
