/*
 * Shows a horizontal list of users fetched for the signed-in user from VideoApi.userFollowingsUrl,
 * and places a VideoListFragment in the child container below it. The followers list is shared by
 * reference with followersAdapter. loadFollowers empties the list, sends the request, fills the
 * list on success and notifies the adapter in onFinish.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.HorizontalFollowingsAdapter;

import app.media.AppUtils;
import app.media.JsonParser;
import app.media.VideoApi;

import androidx.fragment.app.FragmentTransaction;

import com.download.snake.video.R;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;

import pojo.UserModel;

public class FollowersFragment extends BaseFragment {
    public RecyclerView followersRecyclerView;
    public ArrayList<UserModel> followers = new ArrayList<>();
    public HorizontalFollowingsAdapter followersAdapter;

    /**
     * Must run only after onCreateView has created followersAdapter. When there is no current
     * user, the list is left empty and no request is sent.
     */
    public final void loadFollowers() {
        followers.clear();
        followersAdapter.notifyDataSetChanged();
        UserModel user = AppUtils.getCurrentUser();
        if (user == null) {
            return;
        }
        final String url = VideoApi.userFollowingsUrl(user.userId);
        VideoApi.postRequest(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the list stays empty from the clear above; onFinish still refreshes
                // the adapter.
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The body must be a JSON array of users. A parse error is only printed, and
                    // the list keeps whatever was parsed before the error.
                    JSONArray array = new JSONArray(responseString.trim());
                    followers.clear(); // an earlier request's answer may have filled it
                    JsonParser.parseUsers(array, followers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                followersAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A public entry point that repeats the full load, including the initial clear.
     */
    public void reloadFollowers() {
        loadFollowers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_follow, container, false);
        followersRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewFollowersHorizontal);
        followersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        followersAdapter = new HorizontalFollowingsAdapter(getActivity(), followers);
        followersRecyclerView.setAdapter(followersAdapter);
        loadFollowers();


        // The child fragment gets from_tab 6 and the load_before_visibility_hind flag as its
        // arguments. It goes through getChildFragmentManager, so it lives inside this fragment's
        // containerFollow view.
        Fragment videoListFragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("load_before_visibility_hind", true);
        bundle.putInt("from_tab", 6);
        videoListFragment.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.containerFollow, videoListFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return v;
    }


}
