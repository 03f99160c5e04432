/*
 * Shows a grid of video rows for one tab chosen by the from_tab argument. Most tabs fill it page
 * by page from VideoApi, while tab 5 fills it in one pass from FavoritesDb through
 * LoadLikedVideosTask. Both paths write into the shared videos list that VideoAdapter renders, and
 * loadingHelper carries page, filters and the loading/reachedEnd flags between the scroll
 * listener, loadVideos and the response handler. reloadVideos and startLoadTask clear the list
 * before loading, and a scroll near the end appends a placeholder row and asks for the next page.
 * Bus events can replace, reload or prune the list, and parentNotified limits how often a
 * ProfileFragment parent is told to refresh its scroll behaviour.
 */
package app.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrerix.core.Sure;
import com.belrerix.core.VDODet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.download.snake.video.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.otto.Subscribe;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import adapter.ListClickAdapter;
import adapter.VideoAdapter;

import app.media.AppUtils;
import app.media.Events;
import app.media.FavoritesDb;
import app.media.JsonParser;
import app.media.Logger;
import app.media.VideoApi;

import org.json.JSONArray;
import org.json.JSONException;

import pojo.ModelLoadingHelper;
import pojo.ModelPromoBanner;
import pojo.ModelVideos;
import pojo.UserModel;

import views.ErrorLayout;

public class VideoListFragment extends BaseFragment {

    /**
     * Paging state read by AppUtils.buildLoadingUrl on each request and passed to VDODet on open.
     * onEventMessage can swap the whole object, so code should read this field each time rather
     * than keep its own reference.
     */
    public ModelLoadingHelper loadingHelper = new ModelLoadingHelper();
    /**
     * Shared by reference with VideoAdapter, so each change here needs an adapter notify call.
     * While a next page is in flight its last row is AppUtils.loadingPlaceholder.
     */
    public ArrayList<ModelVideos> videos = new ArrayList<>();
    /**
     * Read from arguments in onCreateView. It picks the request URL, column count, empty-state
     * texts, banner visibility and whether paging or FavoritesDb loading is used.
     */
    public int fromTab;
    public VideoAdapter adapter;
    /**
     * True once the ProfileFragment parent has been told about this list. reloadVideos and
     * startLoadTask clear it.
     */
    public boolean parentNotified;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public ErrorLayout errorLayout;
    /**
     * Created on the first startLoadTask and reused by later ones.
     */
    public FavoritesDb videoLoader;
    /**
     * When true, onCreateView starts the first load itself instead of waiting for
     * setUserVisibleHint.
     */
    public boolean loadBeforeVisible = false;
    public UserModel userModel;

    /**
     * Set once showLikedVideos has run, so onResume refreshes tab 5 only after a first load has
     * completed.
     */
    public boolean dataLoaded;


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Before onCreateView the views that reloadVideos touches are still null, hence the
        // getView check. The empty check keeps a tab that already has rows from reloading each
        // time it is shown.
        if (visible && videos.isEmpty() && getView() != null) {
            // Once a load has set reachedEnd, showing the tab again does not request it again.
            if (!loadingHelper.reachedEnd) {
                reloadVideos();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tab 5 re-reads FavoritesDb on every resume after its first load, so rows added or
        // removed since then appear.
        if (dataLoaded && fromTab == 5) {
            startLoadTask();
        }
    }

    /**
     * Returns null until onCreateView has run.
     */
    public RecyclerView getListView() {
        return recyclerView;
    }


    /**
     * Tab 5 is handed to startLoadTask. Every other tab posts one request built from fromTab and
     * the current loadingHelper state. The handler removes the placeholder row, appends parsed
     * rows and, in onFinish, picks an error or empty view when the list is still empty.
     */
    public final void loadVideos() {
        errorLayout.hide();
        if (fromTab == 5) {
            startLoadTask();
            return;
        }
        // Set before the request so the scroll listener cannot start a second page. onFinish
        // clears it after either success or failure.
        loadingHelper.loading = true;

        VideoApi.postRequest(AppUtils.buildLoadingUrl(fromTab, loadingHelper), loadingHelper.requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The placeholder is always the last row, so after removal its old index equals
                // videos.size(). For example, 21 rows with the placeholder at 20 leave size 20,
                // and position 20 is reported as removed.
                if (videos.contains(AppUtils.loadingPlaceholder)) {
                    videos.remove(AppUtils.loadingPlaceholder);
                    adapter.notifyItemRemoved(videos.size());

                }

                try {
                    Logger.logDebug("MyResVideo", response);
                    JSONArray array = new JSONArray(response.trim());
                    // An empty array marks the end of paging. A body that does not parse as a JSON
                    // array also sets reachedEnd, so scrolling stops requesting pages.
                    if (array.length() > 0) {
                        // Parsed rows are appended to videos in place, then the whole grid is
                        // redrawn.
                        JsonParser.parseVideosWithAds(array, videos, fromTab);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingHelper.reachedEnd = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingHelper.reachedEnd = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
                if (videos.contains(AppUtils.loadingPlaceholder)) {
                    videos.remove(AppUtils.loadingPlaceholder);
                    adapter.notifyItemRemoved(videos.size());
                    // A next page failed: the next scroll asks for it again.
                    loadingHelper.page--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both onSuccess and onFailure, so the spinner and the loading
                // flag are reset on every outcome.
                swipeRefresh.setRefreshing(false);
                loadingHelper.loading = false;
                // Empty with reachedEnd means the server returned nothing. Empty without it means
                // the request failed, because onFailure never sets reachedEnd, so the error
                // variant is shown instead of a no-content text.
                if (loadingHelper.reachedEnd && videos.isEmpty()) {
                    if (AppUtils.isPremiumType(fromTab)) {
                        // Premium tabs use the top-aligned variants of the error layout.
                        errorLayout.setErrorNoContentTop("Don't have any uploaded videos");
                    } else {
                        // Tabs 6 and 8 have their own empty texts, and all other tabs share one.
                        if (fromTab == 6) {
                            errorLayout.setErrorOnlyTitle("Follow an account to see their latest videos here.");
                        } else if (fromTab == 8) {
                            errorLayout.setErrorOnlyTitle("No related result found");
                        } else {
                            errorLayout.setErrorOnlyTitle("———No Content———");
                        }
                    }
                } else if (!loadingHelper.reachedEnd && videos.isEmpty()) {
                    if (AppUtils.isPremiumType(fromTab)) {
                        errorLayout.setErrorTop();
                    } else {
                        errorLayout.setError();
                    }
                }
                if (AppUtils.isPremiumType(fromTab)) {
                    // Posted so the parent sees the laid-out list. Setting parentNotified to true right
                    // after makes notifyParentList a one-shot until reloadVideos or startLoadTask
                    // clears it.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyParentList();
                            parentNotified = true;
                        }
                    });
                }
            }

        });
    }


    /**
     * Tabs 3, 4 and 5 hide both the banner and the app bar. Other tabs show the banner only when
     * AppUtils reports it visible and returns a non-null banner.
     */
    public final void setupPromoBanner(View parentView) {
        View layoutPromo = parentView.findViewById(R.id.layoutPromo);
        View appBar = parentView.findViewById(R.id.app_bar);
        if (fromTab == 3 || fromTab == 4 || fromTab == 5) {
            layoutPromo.setVisibility(View.GONE);
            appBar.setVisibility(View.GONE);
        } else {
            if (!AppUtils.isPromoBannerVisible()) {
                layoutPromo.setVisibility(View.GONE);
            } else {
                ModelPromoBanner promoBanner = AppUtils.getPromoBanner();
                if (promoBanner == null) {
                    layoutPromo.setVisibility(View.GONE);
                    return;
                }
                layoutPromo.setVisibility(View.VISIBLE);
                ImageView imgPromo = (ImageView) parentView.findViewById(R.id.imgPromo);
                TextView txtTitlePromo = (TextView) parentView.findViewById(R.id.txtTitlePromo);
                TextView txtDesc = (TextView) parentView.findViewById(R.id.txtDesc);

                Button btnPromo = (Button) parentView.findViewById(R.id.btnPromo);
                final String imageUrl = promoBanner.imageUrl;
                String btnColorCode = promoBanner.colorHex;

                // Clears any earlier image, so the view stays blank when imageUrl is empty.
                imgPromo.setImageResource(0);

                layoutPromo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the banner fetched during this setup, not whatever AppUtils holds
                        // at click time.
                        AppUtils.openUrl(getContext(), promoBanner.targetUrl);
                    }
                });
                if (!TextUtils.isEmpty(imageUrl)) {
                    RequestOptions options = new RequestOptions();
                    // Glide shows the placeholder colour until the image arrives.
                    RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(imageUrl);
                    requestBuilder.apply(options.placeholder(R.color.placeholder_color_1));
                    requestBuilder.into(imgPromo);

                }

                txtTitlePromo.setText(promoBanner.title);
                txtDesc.setText(promoBanner.description);

                // Both gradient stops use the banner colour, black when it is missing or invalid
                int[] gradient = null;
                if (TextUtils.isEmpty(btnColorCode) || TextUtils.isEmpty(btnColorCode)) {
                    gradient = new int[]{ContextCompat.getColor(getContext(), R.color.black), ContextCompat.getColor(getContext(), R.color.black)};
                } else {
                    try {
                        // The stored code has no '#', so "00FF00" becomes "#00FF00". A malformed
                        // code makes Color.parseColor throw, and the catch falls back to black.
                        gradient = new int[]{Color.parseColor("#" + btnColorCode), Color.parseColor("#" + btnColorCode)};
                    } catch (Exception e) {
                        e.printStackTrace();
                        gradient = new int[]{ContextCompat.getColor(getContext(), R.color.black), ContextCompat.getColor(getContext(), R.color.black)};
                    }
                }

                // With both stops equal, the gradient draws as one solid colour with 20dp rounded
                // corners.
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradient);
                gd.setCornerRadius(AppUtils.dpToPx(20, getContext()));
                btnPromo.setBackground(gd);
            }
        }
    }


    /**
     * Does nothing while the `parentNotified` field is true. That field is separate from
     * loadingHelper.loading.
     */
    public final void notifyParentList() {
        // Only a ProfileFragment parent is told, and only while parentNotified is false.
        if (getParentFragment() != null && getParentFragment() instanceof ProfileFragment && !parentNotified) {
            ((ProfileFragment) getParentFragment()).updateScrollBehavior(recyclerView);
        }
    }


    /**
     * Replaces the list with a full read from FavoritesDb on a background task. The task passes
     * its result to showLikedVideos through a weak reference. Clearing parentNotified lets the
     * parent be told again once the new rows are shown.
     */
    public final void startLoadTask() {
        errorLayout.hide();
        parentNotified = false;
        // showLikedVideos uses addAll, so without this clear each resume would duplicate the rows.
        videos.clear();
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        if (videoLoader == null) {
            videoLoader = new FavoritesDb(getContext());
        }
        // A new task is created each time because an AsyncTask instance can be executed only once.
        new LoadLikedVideosTask(VideoListFragment.this, videoLoader).execute();
    }

    /**
     * Runs on the main thread from LoadLikedVideosTask. A null result means the fragment's view
     * was gone when the read started, and it is shown as the empty state.
     */
    public final void showLikedVideos(ArrayList<ModelVideos> result) {
        dataLoaded = true;
        swipeRefresh.setRefreshing(false);
        if (result == null || result.isEmpty()) {
            errorLayout.setErrorNoContentTop("Don't have any liked videos");
        } else {
            videos.addAll(result);
            adapter.notifyDataSetChanged();
            if (getParentFragment() instanceof ProfileFragment) {
                // The parent is told only while it reports its second tab as selected. The post
                // lets the new rows lay out first.
                if (((ProfileFragment) getParentFragment()).isSecondTabSelected()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {

                            notifyParentList();
                            parentNotified = true;
                        }
                    });
                }
            }
        }
    }

    /**
     * The list and paging state are reset before loadVideos, so the request is built from the
     * first page. parentNotified is cleared after the request is started, so notifyParentList runs once
     * here.
     */
    public final void reloadVideos() {
        videos.clear();
        adapter.notifyDataSetChanged();
        loadingHelper.reset();
        swipeRefresh.setRefreshing(true);
        loadVideos();
        parentNotified = false;
        notifyParentList();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_list, container, false);
        // Paired with unregister in onDestroyView, so bus events reach this fragment only while
        // its view exists.
        Events.register(this);

        // Arguments are required here, and a fragment created without them throws a
        // NullPointerException.
        fromTab = getArguments().getInt("from_tab", 0);
        loadBeforeVisible = getArguments().getBoolean("load_before_visibility_hind");
        userModel = (UserModel) getArguments().getSerializable("user_model");
        int categoryId = getArguments().getInt("extra_cat_id");
        String searchTerm = getArguments().getString("extra_tag");
        // The user id, category and search term go into loadingHelper, which buildLoadingUrl reads
        // for every page.
        if (userModel != null) {
            loadingHelper.userId = userModel.userId;
        }

        // Runs after fromTab is read, because the banner choice depends on it.
        setupPromoBanner(v);

        loadingHelper.categoryId = categoryId;
        loadingHelper.query = searchTerm;

        recyclerView = v.findViewById(R.id.recyclerViewVideoList);
        swipeRefresh = v.findViewById(R.id.swipeToRefresh);
        errorLayout = v.findViewById(R.id.errorLayout);
        adapter = new VideoAdapter(getActivity(), videos);
        recyclerView.setAdapter(adapter);
        adapter.setViewMode(fromTab);
        GridLayoutManager layoutManager;

        // Premium tabs use three columns and others two. getSpanSize below must return the same
        // numbers for full-width rows.
        if (AppUtils.isPremiumType(fromTab)) {
            layoutManager = new GridLayoutManager(getContext(), 3);
        } else {
            layoutManager = new GridLayoutManager(getContext(), 2);
        }

        recyclerView.setLayoutManager(layoutManager);

        // View types 2 and 3 take the full row width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // In a two-column grid, a view type 2 or 3 row gets span 2 and fills the row,
                // while a normal cell gets 1.
                if (adapter.getItemViewType(position) == 2 || adapter.getItemViewType(position) == 3) {
                    if (AppUtils.isPremiumType(fromTab)) {
                        return 3;
                    } else {
                        return 2;
                    }

                } else {
                    return 1;
                }
            }
        });

        // videos is a field, so when the view is recreated with rows already present they are
        // redrawn instead of reloaded.
        if (videos.isEmpty()) {
            if (loadBeforeVisible) {
                reloadVideos();
            }
        } else {
            swipeRefresh.setRefreshing(false);
            adapter.notifyDataSetChanged();
            Logger.logInfo("MyData", "list size : " + videos.size() + "   page : " + loadingHelper.page);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A FollowersFragment parent reloads its own data alongside this list's.
                if (getParentFragment() instanceof FollowersFragment) {
                    ((FollowersFragment) getParentFragment()).reloadFollowers();
                }
                reloadVideos();
            }
        });


        errorLayout.setOnRetryButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadVideos();
            }
        });

        adapter.setClickListener(new ListClickAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final int position, final View itemView) {

                // When the host is a Sure, each click calls incrementAdCounter. If that returns
                // true and showInterstitialAd also returns true, opening the detail waits for
                // onAdClosed. In every other case the detail opens at once.
                if (getContext() instanceof Sure) {
                    Sure sure = (Sure) getContext();
                    if (sure.incrementAdCounter()) {
                        if (sure.showInterstitialAd()) {
                            sure.setAdClosedListener(new Sure.AdClosedListener() {
                                @Override
                                public void onAdClosed() {
                                    openVideoDetail(position, itemView);
                                }
                            });
                        } else {
                            openVideoDetail(position, itemView);
                        }
                    } else {
                        openVideoDetail(position, itemView);
                    }
                } else {
                    openVideoDetail(position, itemView);
                }
            }
        });


        // Appends a loading row and requests the next page when the end of the list is near
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (gridLayoutManager == null) return;
                // Positions are recorded even for tab 5, before the early returns.
                loadingHelper.lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                loadingHelper.totalItemCount = gridLayoutManager.getItemCount();
                // Tab 5 has no pages, because startLoadTask reads every row at once.
                if (fromTab == 5) {
                    return;
                }

                if (!AppUtils.isNetworkConnected(getContext())) {
                    return;
                }

                if (!loadingHelper.loading && !loadingHelper.reachedEnd) {
                    // Fires when at most threshold rows lie past the last visible one. With a
                    // threshold of 4, last visible 10 and count 13 load.
                    if (loadingHelper.totalItemCount <= (loadingHelper.lastVisibleItem + loadingHelper.threshold)) {
                        // Set right away rather than in the posted runnable, so more onScrolled
                        // calls before it runs cannot queue extra pages.
                        loadingHelper.loading = true;
                        // Posted because RecyclerView does not allow adapter changes inside a
                        // scroll callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                videos.add(AppUtils.loadingPlaceholder);
                                adapter.notifyItemInserted(videos.size() - 1);
                                // Advanced before loadVideos builds the URL from it. onFailure
                                // steps it back.
                                loadingHelper.page++;
                                loadVideos();
                            }
                        });
                    }
                }

            }
        });


        return v;
    }


    public final void openVideoDetail(int position, View view) {
        ImageView imageViewThumb = view.findViewById(R.id.imgThumbList);
        // The current rows are cached per tab through AppUtils. The clicked position, tab and
        // loadingHelper travel as intent extras.
        AppUtils.cacheVideos(fromTab, videos);

        Intent intent = new Intent(getContext(), VDODet.class);
        intent.putExtra("position", position);
        intent.putExtra("from_tab", fromTab);
        intent.putExtra("model_loading_helper", loadingHelper);

        startActivity(intent);
    }

    /**
     * With a listener for this tab, the list and loadingHelper are replaced with the listener's.
     * With a position, only tabs 1, 10 and 2 reload. Otherwise the rows with the given video's id are removed.
     */
    @Subscribe
    public void onEventMessage(Events.EventMessage message) {

        if (message.listener != null) {
            if (message.listener.fromTab == fromTab) {
                videos.clear();
                adapter.notifyDataSetChanged();
                // This is a reference assignment, so the fragment now shares paging state with the
                // listener's object.
                loadingHelper = message.listener.loadingHelper;
                videos.addAll(message.listener.videos);
                adapter.notifyDataSetChanged();
            }
        } else {

            // -1 means the message carries no position.
            if (message.position != -1) {
                if (fromTab == 1 || fromTab == 10 || fromTab == 2) {
                    reloadVideos();
                }
            } else {
                if (message.video != null) {
                    // By id: the home feed posts its own object for a video a grid also lists.
                    for (int k = videos.size() - 1; k >= 0; k--) {
                        // Walking backwards means a removal only shifts rows already checked. With
                        // matches at 3 and 4, row 4 goes first and row 3 is still at index 3.
                        if (videos.get(k).videoId == message.video.videoId) videos.remove(k);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Static with a weak reference, so a pending read does not keep a destroyed fragment alive.
     * Both steps check the fragment and its view before using them.
     */
    public static class LoadLikedVideosTask extends AsyncTask<Void, Void, ArrayList<ModelVideos>> {

        public FavoritesDb loader;
        public WeakReference<VideoListFragment> fragmentRef;

        public LoadLikedVideosTask(VideoListFragment fragment, FavoritesDb loader) {
            this.loader = loader;
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public ArrayList<ModelVideos> doInBackground(Void... voids) {
            if (fragmentRef.get() != null && fragmentRef.get().getView() != null) {
                // Runs on a worker thread. It returns null when the fragment or its view is
                // already gone.
                return loader.getFavorites();
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<ModelVideos> result) {
            super.onPostExecute(result);
            // If the view was destroyed during the read, the result is dropped.
            if (fragmentRef.get() != null && fragmentRef.get().getView() != null) {
                fragmentRef.get().showLikedVideos(result);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Each new view registers again in onCreateView, so this keeps registration one-to-one
        // with views.
        Events.unregister(this);
        super.onDestroyView();
    }


}
