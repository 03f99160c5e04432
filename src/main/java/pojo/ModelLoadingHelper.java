package pojo;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;

/**
 * Paging state of one list, handed to VDODet as the "model_loading_helper" extra. page starts at 0
 * and is raised before each next load; reset() goes back to the first page and keeps what the
 * list is of (userId, categoryId, query).
 */
public class ModelLoadingHelper implements Serializable {
    public int page = 0;
    public RequestParams requestParams;
    public int userId;
    public int categoryId;
    public String query;
    public boolean loading;
    public boolean reachedEnd;
    public int lastVisibleItem;
    public int totalItemCount;
    public int threshold = 4;

    public void reset() {
        page = 0;
        loading = false;
        reachedEnd = false;
        lastVisibleItem = 0;
        totalItemCount = 0;
    }

    @Override
    public String toString() {
        return "ModelLoadingHelper{page=" + page + ", loading=" + loading + ", reachedEnd=" + reachedEnd
                + ", userId=" + userId + ", categoryId=" + categoryId + ", query=" + query
                + ", lastVisibleItem=" + lastVisibleItem
                + ", totalItemCount=" + totalItemCount + ", threshold=" + threshold
                + ", requestParams=" + requestParams + "}";
    }
}
