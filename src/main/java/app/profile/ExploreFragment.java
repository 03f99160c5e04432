/*
 * Builds an explore screen with a vertical list of tag sections and a horizontal strip of
 * categories, both filled from one POST request, plus a search box that opens
 * VideoListByTagsAndCat with the typed text. The fragment owns the tags and categories lists and
 * hands the same lists to its two adapters, so the request callbacks change the lists and then
 * notify the adapters. onCreateView must create every view and adapter before it calls
 * loadExplore, because the callbacks use them all.
 */
package app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CategoriesAdapter;
import adapter.ExploreAdapter;

import app.media.AppUtils;
import app.media.JsonParser;
import app.media.Logger;
import app.media.VideoApi;

import com.belrerix.core.VideoListByTagsAndCat;
import com.download.snake.video.R;
import com.loopj.android.http.RequestParams;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import model.Category;
import model.ExploreTag;

import java.util.ArrayList;

import org.json.JSONObject;

import views.ErrorLayout;

public class ExploreFragment extends BaseFragment {
    public View progressLayout;
    public RecyclerView exploreRecyclerView;
    public ErrorLayout errorLayout;
    /**
     * Shared by reference with tagsAdapter; any change to it needs
     * tagsAdapter.notifyDataSetChanged to reach the screen.
     */
    public ArrayList<ExploreTag> tags = new ArrayList<>();
    public ArrayList<Category> categories = new ArrayList<>();
    public ExploreAdapter tagsAdapter;
    public CategoriesAdapter categoriesAdapter;
    public RecyclerView categoryRecyclerView;
    public EditText searchEditText;
    public View clearSearchLayout;


    /**
     * Needs errorLayout, progressLayout and both adapters to exist already, so it may only run
     * once onCreateView has set them up.
     */
    public final void loadExplore() {

        errorLayout.hide();
        progressLayout.setVisibility(View.VISIBLE);
        // Empty params, so the POST sends no form fields.
        RequestParams params = new RequestParams();
        VideoApi.client.post(VideoApi.exploreUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // The lists keep whatever they held before; onFinish still runs afterwards and
                // hides the progress view.
                errorLayout.setError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    Logger.logDebug("MyExplore", responseString);
                    // The body is trimmed before parsing. It must be an object holding the arrays
                    // "tags" and "category"; a missing key throws and lands in the catch below.
                    JSONObject object = new JSONObject(responseString.trim());
                    JsonParser.parseTagSections(object.getJSONArray("tags"), tags);
                    // The same trimmed body is parsed into a new object here to read the category
                    // array.
                    JsonParser.parseCategoryModels(new JSONObject(responseString.trim()).getJSONArray("category"), categories);
                } catch (Exception e) {
                    // Any parse error shows the error layout and empties both lists. For example,
                    // if "tags" parses but "category" is missing, the tag sections read on the
                    // line above are cleared, so a half-loaded screen is never shown.
                    e.printStackTrace();
                    errorLayout.setError();
                    tags.clear();
                    tagsAdapter.notifyDataSetChanged();
                    categories.clear();
                    categoriesAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                tagsAdapter.notifyDataSetChanged();
                categoriesAdapter.notifyDataSetChanged();
                progressLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_explore, container, false);
        progressLayout = v.findViewById(R.id.layoutProgressBarExplore);
        exploreRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewExplore);
        errorLayout = (ErrorLayout) v.findViewById(R.id.errorLayout);
        searchEditText = (EditText) v.findViewById(R.id.edtSearchExplore);
        categoryRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewCategoryHorizontal);
        clearSearchLayout = v.findViewById(R.id.layoutClearSearch);
        // Shown before the first load starts; loadExplore sets it visible again on every call.
        progressLayout.setVisibility(View.VISIBLE);

        exploreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tagsAdapter = new ExploreAdapter(getActivity(), tags);
        exploreRecyclerView.setAdapter(tagsAdapter);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Lays out four categories ahead of time when this horizontal list is first shown.
        layoutManager.setInitialPrefetchItemCount(4);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoriesAdapter = new CategoriesAdapter(getActivity(), categories);
        categoryRecyclerView.setAdapter(categoriesAdapter);


        errorLayout.setOnRetryButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists are emptied and their adapters notified before reloading, so no items
                // from the failed attempt stay on screen while the new request runs.
                tags.clear();
                tagsAdapter.notifyDataSetChanged();
                categories.clear();
                categoriesAdapter.notifyDataSetChanged();
                loadExplore();
            }
        });


        searchEditText.setOnEditorActionListener(

                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the keyboard's search action is handled. Returning true consumes
                        // it, and any other action returns false so the default handling still
                        // runs.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            final String text = searchEditText.getText().toString();
                            // Empty text shows a toast and opens nothing. Whitespace-only text
                            // such as "  " is not empty and is searched as typed.
                            if (TextUtils.isEmpty(text)) {
                                AppUtils.showToast(getActivity(), "Enter text to search");
                            } else {
                                Intent intent = new Intent(getActivity(), VideoListByTagsAndCat.class);
                                // The same typed text is sent both as the tag and as the search
                                // term.
                                intent.putExtra("from_tab", 8);
                                intent.putExtra("extra_tag", text);
                                intent.putExtra("extra_tag_to_search", text);
                                startActivity(intent);
                            }
                            return true;


                        }
                        return false;
                    }
                });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // The clear button is visible only while the box holds text. Clearing the box to
                // "" calls this again with length 0, which hides the button.
                if (charSequence.length() > 0) {
                    clearSearchLayout.setVisibility(View.VISIBLE);
                } else {
                    clearSearchLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Starts hidden; the text watcher above shows it once text is typed.
        clearSearchLayout.setVisibility(View.GONE);
        clearSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });


        // The first load starts only after all views, adapters and listeners are set, since its
        // callbacks use them.
        loadExplore();
        return v;
    }


}
