/*
 * Lets the user publish one picked video with a description and up to two categories. onCreate
 * reads the picked video from the intent and shows its thumbnail with Glide. It builds one
 * tappable card per category from the cached category JSON and wires the back, hashtag and publish
 * buttons. The categories list is shared state: card taps toggle its selected flags, and the
 * publish handler joins the selected ids and passes them, with the path and description, to
 * VideoUploader. A soft-keyboard watcher keeps keyboardVisible current so the hashtag button does
 * not toggle a visible keyboard away.
 */
package com.belrerix.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.CustomApp;

import app.media.AppUtils;
import app.media.JsonParser;
import app.media.KeyboardWatcher;
import app.media.Logger;
import app.media.VideoUploader;

import com.apradanas.simplelinkabletext.Link;
import com.apradanas.simplelinkabletext.LinkableEditText;
import com.download.snake.video.R;
import com.nex3z.flowlayout.FlowLayout;
import com.squareup.picasso.Picasso;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;

import pojo.ModelLanguageAndCategory;
import pojo.ModelVideoPicker;

public class UploadVideoActivityNew extends BaseAct {

    public static String EXTRA_VIDEO_PICKER_MODEL = "extra_video_picker_model";

    public FlowLayout categoryFlowLayout;
    public ImageView thumbImage;
    /**
     * Filled by loadCategories; each card's tag is its index in this list, so the list must not be
     * reordered once the cards are built.
     */
    public ArrayList<ModelLanguageAndCategory> categories;
    public ModelVideoPicker videoPicker;
    public LinkableEditText descriptionEdit;
    /**
     * Written by the KeyboardWatcher callback and read by the hashtag button.
     */
    public boolean keyboardVisible = false;

    /**
     * Builds the category string sent on publish by prefixing each selected id with an underscore,
     * so ids 3 and 9 give "_3_9". It returns "" when nothing is selected and null before
     * categories is loaded; the publish handler treats both as empty.
     */
    public final String joinSelectedCategoryIds() {
        if (categories == null) return null;

        String catIds = "";
        for (ModelLanguageAndCategory category : categories) {
            if (category.selected) {
                catIds += "_" + category.id;
            }
        }
        return catIds;
    }

    /**
     * Recounted on every card tap so the two-category limit can be checked right after a toggle.
     */
    public final int countSelectedCategories() {
        if (categories == null) return 0;
        int count = 0;
        for (ModelLanguageAndCategory category : categories) {
            if (category.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * A parse failure is only printed, and an empty list leaves the flow layout without cards.
     */
    public final void loadCategories() {
        categories = new ArrayList<>();
        try {
            JsonParser.parseCategories(new JSONArray(CustomApp.getInstance().getPrefsManager().getCatRes()), categories);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (categories.isEmpty()) return;

        for (int i = 0; i < categories.size(); i++) {
            final ModelLanguageAndCategory item = categories.get(i);
            View view = getLayoutInflater().inflate(R.layout.flow_upload_category, categoryFlowLayout, false);
            final ImageView imageView = view.findViewById(R.id.imgFlowCat);
            final TextView titleText = view.findViewById(R.id.txtFlowCat);
            titleText.setText(item.name);
            Picasso.with(activity()).load(item.url).fit().into(imageView);
            categoryFlowLayout.addView(view);

            // The tag stores the list index so the shared click listener can find the model for
            // the tapped card.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    ModelLanguageAndCategory category = categories.get(pos);
                    category.selected = !category.selected;

                    // at most two categories may be selected; undo the toggle otherwise
                    if (countSelectedCategories() > 2) {
                        // With two cards already selected, a third tap raises the count to 3, so
                        // the flag is flipped back and the card is not redrawn.
                        category.selected = !category.selected;
                        AppUtils.showToast(activity(), "Max two categories allowed");
                        return;
                    }

                    // The cast assumes the root view of flow_upload_category is a CardView.
                    CardView cardView = (CardView) v;
                    final ImageView img = v.findViewById(R.id.imgFlowCat);
                    final TextView textView = v.findViewById(R.id.txtFlowCat);

                    if (category.selected) {
                        cardView.setCardBackgroundColor(ContextCompat.getColor(activity(), R.color.selected_tab_color));
                        img.setImageResource(R.drawable.ic_check);
                        textView.setTextColor(ContextCompat.getColor(activity(), R.color.white));
                    } else {
                        cardView.setCardBackgroundColor(ContextCompat.getColor(activity(), R.color.white));
                        textView.setTextColor(ContextCompat.getColor(activity(), R.color.black));
                        // Deselecting reloads the category image because selecting replaced it
                        // with the check icon.
                        Picasso.with(activity()).load(category.url).fit().into(img);
                    }

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        AppUtils.hideKeyboard(activity());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoPicker = (ModelVideoPicker) getIntent().getSerializableExtra(EXTRA_VIDEO_PICKER_MODEL);
        // Without a picked video there is nothing to upload, so the activity closes before the
        // layout is set; the return keeps the rest of onCreate from touching views that were never
        // found.
        if (videoPicker == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_upload_video_new);

        categoryFlowLayout = findView(R.id.flowLayoutVideoUpload);
        thumbImage = findView(R.id.imgThumbUploadNew);
        descriptionEdit = findView(R.id.edtDescUploadNew);

        // Glide builds the thumbnail directly from the video's file path.
        RequestBuilder<Drawable> builder = Glide.with(activity()).load(videoPicker.path);
        builder.apply(new RequestOptions().fitCenter());
        builder.into(thumbImage);

        // Must run after categoryFlowLayout is found, because the cards are added to it.
        loadCategories();

        findView(R.id.imgBackVideoPicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // track soft keyboard visibility
        KeyboardWatcher.attach(activity(), new KeyboardWatcher.OnKeyboardVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                keyboardVisible = visible;
            }
        });

        findView(R.id.txtBtnJoinInActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends "#" and moves the cursor to the end so that typing continues the new
                // hashtag.
                descriptionEdit.setText(descriptionEdit.getText().toString() + "#");
                descriptionEdit.setSelection(descriptionEdit.getText().length());
                descriptionEdit.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInputFromWindow toggles the keyboard, so it is called only while the
                // keyboard is hidden; calling it while the keyboard is shown would close it.
                if (imm != null && !keyboardVisible) {
                    imm.toggleSoftInputFromWindow(descriptionEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        // highlight hashtags in the description
        Link link = new Link(Pattern.compile("(#\\w+)"));
        // The pattern needs at least one word character after "#", so the bare "#" added by the
        // hashtag button is styled only once a word follows it.
        link.setUnderlined(true);
        link.setTextStyle(Link.TextStyle.ITALIC);
        link.setTextColor(ContextCompat.getColor(activity(), R.color.term_of_privacy));
        descriptionEdit.addLink(link);

        findView(R.id.txtBtnPublishVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.hideKeyboard(activity());
                String catIds = joinSelectedCategoryIds();
                Logger.logDebug("MyCat", catIds);

                final String description = descriptionEdit.getText().toString();

                // TextUtils.isEmpty covers both null, when categories was never loaded, and "",
                // when no card is selected.
                if (TextUtils.isEmpty(catIds)) {
                    AppUtils.showToast(activity(), "Please select at least one category");
                }
                else {
                    // The screen closes only when uploadVideo returns true; otherwise the user
                    // stays on the form with the input kept.
                    boolean uploading = VideoUploader.uploadVideo(videoPicker.path, catIds, description);
                    if (uploading) {
                        onBackPressed();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        AppUtils.hideKeyboard(activity());
        super.onDestroy();
    }

}
