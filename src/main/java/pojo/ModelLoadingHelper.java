package pojo;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;

/**
 * Paging state of a video list; it goes with the list to the details screen.
 */
public class ModelLoadingHelper implements Serializable {
    public int page = 1;
    public int lastVisibleItem;
    public int totalItemCount;
    public int userId;
    public int catId;
    public int visibleThreshold = 5;
    public String tag;
    public boolean isLoading;
    public boolean isLastPage;
    // extra request parameters; not carried in an intent
    public transient RequestParams params;

    public void reset() {
        page = 1;
        isLoading = false;
        isLastPage = false;
    }

    @Override
    public String toString() {
        return "page=" + page + " userId=" + userId + " catId=" + catId + " tag=" + tag
                + " isLoading=" + isLoading + " isLastPage=" + isLastPage;
    }
}
