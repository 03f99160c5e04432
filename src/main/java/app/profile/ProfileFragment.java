/*
 * Shows a profile screen with the avatar, the name, follower, following and video counts, a follow
 * or edit button, and a pager of video lists, plus dialogs for follow lists and for reporting a
 * user. onCreateView reads the arguments, finds the views and calls bindUserInfo. bindUserInfo
 * decides between the viewer's own profile (user is null) and another user's profile, wires the
 * buttons, then runs loadFollowStatus and setupTabs. Network results come back through loopj
 * response handlers that write straight into the views. updateScrollBehavior switches the header
 * between locked and collapsible each time a page is selected, and bus events refresh the name and
 * avatar on the own profile.
 */
package app.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.EditUserActivity;
import com.belrerix.core.SettingActivity;
import com.download.snake.video.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import adapter.FollowersAdapter;
import adapter.ListClickAdapter;

import app.media.AppUtils;
import app.media.Events;
import app.media.JsonParser;
import app.media.Logger;
import app.media.VideoApi;

import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.otto.Subscribe;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.UserModel;

/**
 * Holds its view references in public fields that onCreateView fills, so every method that touches
 * a view needs onCreateView to have run first.
 */
public class ProfileFragment extends BaseFragment {

    public ViewPager pager;
    public ProfilePagerAdapter pagerAdapter;

    public TabLayout tabLayout;
    public View tabDivider;

    public ImageView actionButton;
    public ImageView reportButton;

    public ImageView avatarImage;
    public TextView nameText;
    public TextView followingCountText;
    public TextView followersCountText;
    public TextView videoCountText;
    public TextView followButton;

    public View followersLayout;
    public View followingLayout;

    public AppBarLayout appBarLayout;
    public FrameLayout collapsingLayout;

    /**
     * The profile being viewed; null means the viewer's own profile. bindUserInfo also sets it to
     * null when it carries the viewer's own id.
     */
    public UserModel user;
    /**
     * The signed-in viewer, taken from AppUtils in onCreateView; its id and token are sent with
     * the follow and status requests.
     */
    public UserModel currentUser;

    public boolean isFromBottomTab = false;
    /**
     * Set to true only in bindUserInfo, when user is null; it picks the status endpoint id, the
     * number of pages and the arguments given to the first page.
     */
    public boolean isOwnProfile = false;

    // Followers list dialog content
    public ArrayList<UserModel> userList;
    public FollowersAdapter userListAdapter;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public ProgressBar progressBar;
    public AlertDialog dialog;

    /**
     * Reset to 0 at the start of each status load and set from the "followers" entry of the
     * response.
     */
    public int followerCount = 0;

    /**
     * Filled by the ProfilePagerAdapter constructor, which adds the user-videos page at index 0
     * and the liked-videos page at index 1; getItem and onPageSelected read it by pager position.
     */
    public ArrayList<VideoListFragment> fragments = new ArrayList<>();


    /**
     * Tints the icon of the chosen tab with the icon colour and every other tab with the grey. It
     * relies on setupTabs having given each tab a custom view holding imgView.
     */
    public final void highlightTab(int positionToHighlight) {
        // Tabs are hidden only when the pager has a single page, and then no custom views were
        // set, so there is nothing to tint.
        if (tabLayout.getVisibility() == View.GONE) {
            return;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView imgView = tabLayout.getTabAt(i).getCustomView()
                    .findViewById(R.id.imgView);

            if (i == positionToHighlight) {
                imgView.setColorFilter(ContextCompat.getColor(getContext(), R.color.icon_color));
            } else {
                imgView.setColorFilter(ContextCompat.getColor(getContext(), R.color.tab_unselected_gray));
            }
        }
    }

    /**
     * The button stays disabled with "Loading" from the click until loadFollowStatus reports the
     * new state, so repeated taps cannot send overlapping requests.
     */
    public final void toggleFollow() {
        followButton.setEnabled(false);
        followButton.setText("Loading");

        // One endpoint serves both follow and unfollow, so the server flips the state; the
        // response body is ignored and the result is read back from the status request.
        VideoApi.getRequest(VideoApi.userFollowUrl(user.userId, currentUser.userId, currentUser.token), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,    Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }

            // loopj calls onFinish after either onSuccess or onFailure, so the button is refreshed
            // from the server even when the request failed.
            @Override
            public void onFinish() {
                super.onFinish();
                loadFollowStatus();
            }
        });
    }

    /**
     * Called by the Otto bus after Events.register in onCreateView. It changes nothing while
     * another user's profile is shown.
     */
    @Subscribe
    public void onEventMessage(Events.EventMessage eventMessage) {
            // The event's user replaces currentUser, so later own-profile requests use the updated
            // data.
            if (eventMessage.user != null && currentUser != null && isOwnProfile) {
                currentUser = eventMessage.user;
                nameText.setText(String.valueOf(currentUser.name));
                Picasso.with(getActivity()).load(String.valueOf(currentUser.getAvatarUrl())).placeholder(R.drawable.ic_avatar_details_screen).centerCrop().fit().into(avatarImage);
        }
    }

    /**
     * userId is the profile being shown: the viewed user, or the current user on their
     * own profile.
     */
    public final void showFollowList(boolean showFollowers, int userId) {
        // A new dialog is built on each call and stored in the dialog field, so the item click
        // listener dismisses the most recently opened one.
        dialog = new AlertDialog.Builder(getActivity()).create();
        if (showFollowers) {
            dialog.setTitle("Followers");
        } else {
            dialog.setTitle("Following");
        }
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_followers_following_list, null);
        dialog.setView(dialogView);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        // The dialog is shown before its views are looked up, so the views come from the inflated
        // dialogView. Its progress bar stays visible until the request finishes.
        dialog.show();
        recyclerView = dialogView.findViewById(R.id.recyclerViewFollowersFollowingList);
        progressBar = dialogView.findViewById(R.id.progressBarFollowersFollowingList);
        emptyText = dialogView.findViewById(R.id.txtNoResultFollowersFollowingList);
        emptyText.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh list and adapter are built on every open, and a request only fills the list of
        // its own dialog, so results from an earlier dialog never show up here.
        userList = new ArrayList<>();
        userListAdapter = new FollowersAdapter(getActivity(), userList);
        recyclerView.setAdapter(userListAdapter);
        userListAdapter.setClickListener(new ListClickAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                UserModel item = userList.get(position);
                Intent intent = new Intent(getActivity(), AllUserProfileActivity.class);
                intent.putExtra("user_model", item);
                startActivity(intent);
            }
        });
        // Keeps the list that belonged to this dialog when the request started. Opening another
        // dialog assigns a new list to userList, so the identity checks in the callbacks drop this
        // response.
        final ArrayList<UserModel> dialogList = userList;
        VideoApi.getRequest(showFollowers ? VideoApi.userFollowersUrl(userId) : VideoApi.userFollowingsUrl(userId), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (dialogList != userList) {
                    return;
                }
                try {
                    Logger.logDebug("MyFollowers", responseString);
                    // parseUsers appends into the list in place, so the adapter that already holds
                    // the list sees the rows after notifyDataSetChanged in onFinish.
                    JsonParser.parseUsers(new JSONArray(responseString), userList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after success and after failure. A failed request or an unparsable body leaves
            // the list empty, hides the spinner and shows the empty message for the chosen kind of
            // list.
            @Override
            public void onFinish() {
                super.onFinish();
                if (dialogList != userList) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                userListAdapter.notifyDataSetChanged();
                if (userList.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    if (showFollowers) {
                        emptyText.setText("No fans yet");
                    } else {
                        emptyText.setText("Not following anyone");
                    }
                }
            }
        });
    }

    /**
     * Sets the header from user and currentUser and wires every header button. The counts show "-"
     * until loadFollowStatus fills them.
     */
    public final void bindUserInfo() {
        followButton.setOnClickListener(null);
        followingCountText.setText("-");
        followersCountText.setText("-");
        videoCountText.setText("-");
        // Viewing one's own id through a user argument is treated as the own profile, so the edit
        // button and both tabs appear instead of the follow button and the report button.
        if (user!=null && user.userId==currentUser.userId){
            user=null;
        }
        // Bottom tab button (settings screen action and report button)
        if (isFromBottomTab) {
            reportButton.setVisibility(View.GONE);
            actionButton.setImageResource(R.drawable.ic_settings);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
            });
        } else {
            actionButton.setImageResource(R.drawable.ic_back_arrow);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            if (user == null) {
                reportButton.setVisibility(View.GONE);
            } else {
                reportButton.setVisibility(View.VISIBLE);
            }
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReportDialog();
                }
            });
        }

        // Own profile: the follow button becomes an edit button, and the name and avatar come from
        // currentUser.
        if (user == null) { // Own profile
            isOwnProfile = true;
            followButton.setText("Edit Profile");

            nameText.setText(String.valueOf(currentUser.name));
            Picasso.with(getActivity()).load(String.valueOf(currentUser.getAvatarUrl())).placeholder(R.drawable.ic_avatar_details_screen).centerCrop().fit().into(avatarImage);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), EditUserActivity.class));
                }
            });
        } else { // Other user profile
            nameText.setText(String.valueOf(user.name));
            Picasso.with(getActivity()).load(String.valueOf(user.getAvatarUrl())).placeholder(R.drawable.ic_avatar_details_screen).centerCrop().fit().into(avatarImage);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow();
                }
            });
        }

        // loadFollowStatus reads isOwnProfile and setupTabs reads it for the page count, so both
        // must run after the branch above has set it.
        loadFollowStatus();
        setupTabs();

        // The header starts locked. Only a page change, through updateScrollBehavior, can make it
        // collapsible.
        disableHeaderCollapse();

        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lists the followers of the shown profile, which is the viewed user or, on the
                // own profile, the viewer.
                int userId = (user != null ? user : currentUser).userId;
                showFollowList(true, userId);
            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userId = (user != null ? user : currentUser).userId;
                showFollowList(false, userId);
            }
        });
    }

    /**
     * Builds the pager with two pages (user videos and liked videos) on the own profile and one
     * page for another user.
     */
    public final void setupTabs() {
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(),
                isOwnProfile ? 2 : 1);
        pager.setAdapter(pagerAdapter);

        // With a single page the tab strip and its divider are hidden instead of showing one tab.
        if (pagerAdapter.getCount() > 1) {
            tabLayout.setupWithViewPager(pager);

            // Each tab gets an icon view from createTabView, which highlightTab later tints.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i)
                        .setCustomView(pagerAdapter.createTabView(i));
            }
            highlightTab(0);
        } else {
            tabLayout.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                highlightTab(position);
                // Expanding without animation resets the header before the new page's list is
                // measured.
                appBarLayout.setExpanded(true, false);

                // Posted so the check runs after the expand and the layout pass, when the page's
                // list reports its real last visible item.
                appBarLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        updateScrollBehavior(fragments.get(position).getListView());
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fetches the counts for the shown profile and, for another user, whether the viewer follows
     * them. On another user's profile the button is disabled and shows "Loading" until a "follow"
     * entry arrives.
     */
    public final void loadFollowStatus() {
        followerCount = 0;
        if (!isOwnProfile) {
            followButton.setText("Loading");
            followButton.setEnabled(false);
        }

        // The first id is the profile whose counts are wanted. The second is always the viewer, so
        // the server can answer the follow state for that viewer.
        VideoApi.getRequest(VideoApi.userGetUrl(isOwnProfile ? currentUser.userId :
                user.userId, currentUser.userId), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Logger.logDebug("MyFollowUserStatus", responseString.trim());
                    JSONObject obj = new JSONObject(responseString.trim());
                    // The body is an object whose "values" array holds entries with a "name" and a
                    // "value", for example {"name":"followers","value":1200}; the value is
                    // formatted with AppUtils.formatCount.
                    JSONArray array = obj.getJSONArray("values");
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);
                        String strName = obj.getString("name");
                        // A true "follow" value means the viewer already follows, so the button
                        // offers "Unfollow". On the own profile the entry leaves the edit button
                        // alone.
                        if ("follow".equals(strName)) {
                            if (!isOwnProfile) {
                                followButton.setEnabled(true);
                                if (obj.getBoolean("value")) {
                                    followButton.setText("Unfollow");
                                } else {
                                    followButton.setText("Follow");
                                }
                            }
                        } else if (strName.equals("followers")) {
                            followerCount = obj.getInt("value");
                            followersCountText.setText(AppUtils.formatCount(followerCount));
                        } else if (strName.equals("followings")) {
                            followingCountText.setText(AppUtils.formatCount(obj.getInt("value")));
                        } else if (strName.equals("status")) {
                            videoCountText.setText(AppUtils.formatCount(obj.getInt("value")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Page 1 is the liked-videos page, which exists only on the own profile.
     */
    public boolean isSecondTabSelected() {
        return pager.getCurrentItem() == 1;
    }

    /**
     * Builds a report dialog with three reason radio buttons, a required email field and a message
     * field that is shown only for the third reason. It validates the input and then calls
     * submitReport.
     */
    public final void showReportDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Report User");
        builder.customView(R.layout.dialog_report_user, true);
        // With auto dismiss off, a failed check keeps the dialog open; a valid report dismisses it
        // explicitly.
        builder.autoDismiss(false);
        builder.positiveText("submit");
        builder.negativeText("cancel");
        MaterialDialog dialog = builder.build();
        View view = dialog.getCustomView();
        final RadioGroup radioGroup = view.findViewById(R.id.radioGroupReport);
        final EditText messageEdit = view.findViewById(R.id.edtMessageReport);
        final EditText emailEdit = view.findViewById(R.id.edtEmailReport);

        messageEdit.setVisibility(View.GONE);

        String[] reportTypes = {
                "Fraud or spam", "Sexually explicit", "Something else"
        };
        for (int i = 0; i < 3; i++) {
            try {
                RadioButton radioButton = new RadioButton(getActivity());
                // Ids run from 1 to 3 in the order of reportTypes, which the listener below and
                // the positive check rely on.
                radioButton.setId(i + 1);
                radioButton.setText(reportTypes[i]);

                radioGroup.addView(radioButton);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        dialog.show();
        // Id 3 is "Something else", which needs a message
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                if (radioButtonId == 3) {
                    messageEdit.setVisibility(View.VISIBLE);
                } else {
                    messageEdit.setVisibility(View.GONE);
                }
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                int checkedRadioId = radioGroup.getCheckedRadioButtonId();
                RadioButton checkedRadioButton = radioGroup.findViewById(checkedRadioId);
                String message = messageEdit.getText().toString().trim();
                String email = emailEdit.getText().toString().trim();
                // -1 is what RadioGroup returns when no button is checked. The checks run in
                // order: reason, empty email, email pattern, then the message only while its field
                // is visible.
                if (checkedRadioId == -1) {
                    AppUtils.showToast(getActivity(), "Please select any report type");
                    return;
                }
                if (TextUtils.isEmpty(email)) {
                    emailEdit.requestFocus();
                    emailEdit.setError("Required");
                    return;
                }
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailEdit.requestFocus();
                    emailEdit.setError("Enter valid email");
                    return;
                }
                if (messageEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(message)) {
                    messageEdit.requestFocus();
                    messageEdit.setError("Required");
                    return;
                }
                dialog.dismiss();
                String reportType = checkedRadioButton.getText().toString();
                // For user id 42 and the first reason this gives "USER_ID: 42 ==== (REPORT_TYPE:
                // Fraud or spam) ==== " followed by the message, which may be empty for the first
                // two reasons.
                String fullReport = "USER_ID: " + user.userId + " ==== (REPORT_TYPE: " + reportType + ") ==== " + message;
                Logger.logDebug("MYREPORT", fullReport);
                submitReport(email, fullReport);
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.cancel();
            }
        });
    }

    /**
     * Posts the report to the support endpoint as a form with email, name and message fields. Each
     * outcome ends in a toast.
     */
    public final void submitReport(String email, String report) {
        AppUtils.showToast(getActivity(), "Submitting report");
        RequestParams requestParams = new RequestParams();
        requestParams.put("email", email);
        // The name field carries the reported user's id, not a person's name.
        requestParams.put("name", "USER_ID = " + user.userId);
        requestParams.put("message", report);
        Logger.logDebug("myParams", requestParams.toString());
        VideoApi.postRequest(VideoApi.supportAddUrl(), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
            Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showToast(ProfileFragment.this.getActivity(), "Failed to submit report");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Logger.logDebug("myRes", responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Success is read from the "code" string in the JSON body, not from the HTTP
                    // status. A different code or an unparsable body counts as a failure.
                    if (jsonObject.getString("code").equals("200")) {
                        AppUtils.showToast(ProfileFragment.this.getActivity(), "Report submitted successfully");
                    } else {
                        AppUtils.showToast(ProfileFragment.this.getActivity(), "Failed to submit report");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    AppUtils.showToast(ProfileFragment.this.getActivity(), "Failed to submit report");
                }
            }
        });
    }

    // The header may only collapse while the list is not yet scrolled to its last item
    public void updateScrollBehavior(RecyclerView recyclerView) {
        // A list with no adapter yet is left alone and the header keeps its current mode.
        if (recyclerView.getAdapter() == null) {
            return;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        // The page's list must use a GridLayoutManager or a subclass of it; any other manager
        // fails this cast.
        int lastVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        // With 12 items, a last fully visible position of 11 locks the header and 8 makes it
        // collapsible. An empty list gives position -1 against -1, so it locks.
        if (lastVisiblePosition >= itemCount-1) {
            disableHeaderCollapse();
        } else {
            enableHeaderCollapse();
        }
    }

    /**
     * The no-scroll flag and a null behaviour together keep the app bar fixed while the list
     * scrolls.
     */
    public final void disableHeaderCollapse() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        // The modified params are set back so that the view applies the new flag.
        collapsingLayout.setLayoutParams(params);

        CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarParams.setBehavior(null);
        appBarLayout.setLayoutParams(appBarParams);
    }

    public final void enableHeaderCollapse() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingLayout.getLayoutParams();
        // The header scrolls away with the content until it reaches its minimum height. A fresh
        // AppBarLayout.Behavior lets it follow the list again.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingLayout.setLayoutParams(params);

        CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarParams.setBehavior(new AppBarLayout.Behavior());
        appBarLayout.setLayoutParams(appBarParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_profile, container, false);

        // Paired with the unregister in onDestroyView. Events are delivered to onEventMessage,
        // which touches views, only while the view exists.
        Events.register(this);

        // "user_model" is the profile to show and "from_bottom_tab" picks the settings layout for
        // the action button. Without arguments, user stays null and the own profile is shown.
        if (getArguments() != null) {
            user = (UserModel) getArguments().getSerializable("user_model");
            isFromBottomTab = getArguments().getBoolean("from_bottom_tab");
        }

        currentUser = AppUtils.getCurrentUser();

        pager = view.findViewById(R.id.pagerProfile);

        appBarLayout = view.findViewById(R.id.appBarLayout);
        collapsingLayout = view.findViewById(R.id.layoutCollapsing);

        tabLayout = view.findViewById(R.id.tabLayoutProfile);
        tabDivider = view.findViewById(R.id.viewDividerTabLayoutProfile);

        actionButton =  view.findViewById(R.id.imgSettingPlusBack);
        reportButton =  view.findViewById(R.id.imgReportUserProfile);

        avatarImage =  view.findViewById(R.id.imgUserProfile);
        nameText =  view.findViewById(R.id.txtNameUserProfile);
        followingCountText =  view.findViewById(R.id.txtFollowingCount);
        followersCountText =  view.findViewById(R.id.txtFollowersCount);
        videoCountText =  view.findViewById(R.id.txtVideoCount);
        followButton =  view.findViewById(R.id.txtBtnFollowUnFollowEditProfile);

        followersLayout =  view.findViewById(R.id.layoutFollowers);
        followingLayout = view.findViewById(R.id.layoutFollowing);

        view.findViewById(R.id.imgRateAppProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openOwnPlayStoreListing(getActivity());
            }
        });

        view.findViewById(R.id.imgShareAppProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.shareApp(getActivity());
            }
        });

        // Called last, because it reads every view field found above and starts the requests.
        bindUserInfo();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Events.unregister(this);
    }


    /**
     * An inner class, so its constructor and getItem read the outer fragments list, isOwnProfile
     * and user.
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter {

        public int[] tabIcons = {
                R.drawable.ic_profile_tab_user_video, R.drawable.ic_profile_tab_liked_video
        };

        /**
         * Either 1 or 2 as chosen in setupTabs. Both fragments are created either way, but only
         * the first pageCount are ever asked for.
         */
        public int pageCount;

        public ProfilePagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
            VideoListFragment userVideos = new VideoListFragment();
            VideoListFragment likedVideos = new VideoListFragment();

            fragments.add(userVideos);
            fragments.add(likedVideos);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Arguments are set on the stored instance each time the pager asks for a page. The first
         * page gets "from_tab" 3 on the own profile, or 4 with the viewed user; the second gets 5.
         */
        @Override
        public Fragment getItem(int position) {
            VideoListFragment fragment = fragments.get(position);
            if (position == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("from_tab", isOwnProfile ? 3 : 4);
                if (!isOwnProfile) {
                    bundle.putSerializable("user_model", user);
                }
                bundle.putBoolean("load_before_visibility_hind", true);
                fragment.setArguments(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("from_tab", 5);
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        /**
         * Inflates an icon-only tab view. position indexes tabIcons, so it must be 0 or 1.
         */
        public View createTabView(int position) {
            View view = LayoutInflater.from(ProfileFragment.this.getContext()).inflate(R.layout.custom_tab_profile, null);
            ImageView imgView = view.findViewById(R.id.imgView);
            imgView.setImageResource(tabIcons[position]);
            return view;
        }
    }
}
