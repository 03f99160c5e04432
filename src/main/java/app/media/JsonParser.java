/*
 * Converts JSON arrays from the server into model objects and appends each parsed item to a list
 * the caller supplies. Every method walks the array in order and uses the throwing getters, so a
 * missing or mistyped key aborts with JSONException and leaves the items parsed so far in the
 * list. parseVideosWithAds also inserts the shared ad placeholder between videos, based on the
 * list's current size. parseTagSections reuses it to fill each tag's own video list.
 */
package app.media;

import java.util.ArrayList;

import model.Category;
import model.ExploreTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.ModelComment;
import pojo.ModelLanguageAndCategory;
import pojo.ModelVideos;
import pojo.UserModel;

public class JsonParser {

    /**
     * Index of the first ad slot in parseVideosWithAds; later slots follow every five entries
     * after it.
     */
    public static int adInterval = 4;

    /**
     * Reads the shorter video shape: downloads comes from its own key, the thumb is reduced by
     * AppUtils.getFileNameFromUrl, and no orientation, description or counts other than downloads
     * are filled.
     */
    public static void parseVideos(JSONArray jsonArray, ArrayList<ModelVideos> videosList) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject videoJson = jsonArray.getJSONObject(i);

            ModelVideos video;
            video = new ModelVideos(1);
            video.videoId = videoJson.getInt("id");
            video.title = videoJson.getString("title");
            // Here downloads is filled from the "downloads" key, not from "love".
            video.downloads = videoJson.getInt("downloads");
            video.thumb = AppUtils.getFileNameFromUrl(videoJson.getString("image"));
            video.videoPath = videoJson.getString("video");
            video.uploaderId = videoJson.getInt("userid");
            video.uploader = videoJson.getString("user");
            video.inReview = videoJson.getBoolean("review");

            // A JSON null or an empty userimage falls back to the bundled avatar file name, so
            // uploaderImage is never empty after parsing.
            if (videoJson.isNull("userimage") || videoJson.getString("userimage").equals("")) {
                video.uploaderImage = "ic_avatar_details_screen.png";
            } else {
                video.uploaderImage = videoJson.getString("userimage");
            }
            videosList.add(video);
        }

    }

    /**
     * Fills the full set of video fields; an mType of -1, or one for which AppUtils.isPremiumType
     * is true, turns off ad insertion.
     */
    public static void parseVideosWithAds(JSONArray jsonArray, ArrayList<ModelVideos> videosList, int mType) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject videoJson = jsonArray.getJSONObject(i);

            ModelVideos video = new ModelVideos(1);
            video.videoId = videoJson.getInt("id");
            video.mediaId = videoJson.getInt("media_id");
            video.title = videoJson.getString("title");
            if (!videoJson.isNull("description"))
                video.description = videoJson.getString("description");
            video.downloads = (videoJson.getInt("love"));
            video.viewCount = (videoJson.getInt("haha"));
            video.likeCount = (videoJson.getInt("like"));
            video.commentCount = (videoJson.getInt("comments"));
            video.thumb = (videoJson.getString("thumbnail_original"));
            video.videoPath = (videoJson.getString("original"));
            // Both has and isNull are checked, so a missing key and a JSON null both leave
            // watermarkUrl unset, and VideoDownloader then falls back to videoPath.
            if (videoJson.has("original_watermarks") && !videoJson.isNull("original_watermarks")) {
                video.watermarkUrl = (videoJson.getString("original_watermarks"));
            }
            video.uploaderId = (videoJson.getInt("userid"));
            video.uploader = (videoJson.getString("user"));
            video.inReview = (videoJson.getBoolean("review"));

            if (videoJson.isNull("userimage") || videoJson.getString("userimage").equals("")) {
                video.uploaderImage = ("ic_avatar_details_screen.png");
            } else {
                video.uploaderImage = (videoJson.getString("userimage"));
            }

            // Any displayMode other than exactly portrait, including landscape or unexpected text,
            // becomes 2; this matches the 1 for portrait and 2 for landscape that VideoUploader
            // uses.
            if (videoJson.getString("displayMode").equals("portrait")) {
                video.orientation = 1;
            } else {
                video.orientation = 2;
            }

            // Insert an ad placeholder at the first interval and then every fifth item
            if (mType != -1 && !AppUtils.isPremiumType(mType)) {
                // Counting from an empty list, placeholders land at indices 4, 9, 14 and so on,
                // with four videos between each. A list that already holds items continues from
                // its current size, so appending further pages keeps the same spacing.
                if (videosList.size() == adInterval) {
                    // The object held in AppUtils.adPlaceholder is added at every slot.
                    videosList.add(AppUtils.adPlaceholder);
                } else if (videosList.size() > 3 && (videosList.size() - adInterval) % 5 == 0) {
                    videosList.add(AppUtils.adPlaceholder);
                }
            }

            videosList.add(video);
        }

    }

    public static void parseCategories(JSONArray jsonArray, ArrayList<ModelLanguageAndCategory> categoryAndLanguageList) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject categoryJson = jsonArray.getJSONObject(i);
            ModelLanguageAndCategory category = new ModelLanguageAndCategory();

            category.id = (categoryJson.getInt("id"));

            category.name = (categoryJson.getString("title"));

            // Removes that path segment wherever it occurs in the image URL and keeps the rest of
            // the string.
            category.url = (categoryJson.getString("image").replace("media/cache/resolve/category_thumb_api/", ""));
            categoryAndLanguageList.add(category);
        }

    }

    public static void parseLanguages(JSONArray jsonArray, ArrayList<ModelLanguageAndCategory> categoryAndLanguageList, boolean isDefaultLanguage) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject languageJson = jsonArray.getJSONObject(i);
            ModelLanguageAndCategory language = new ModelLanguageAndCategory();
            language.id = (languageJson.getInt("id"));
            // With isDefaultLanguage the id 0 entry is kept and its whole text is used as the
            // name; without it, id 0 is dropped.
            if (isDefaultLanguage) {
                if ((language.id) == 0) {
                    language.languageName = (languageJson.getString("language"));
                } else {
                    String languageText = languageJson.getString("language");
                    // The text is split at the first '*': "A*B" gives languageName A and localName
                    // B. Text without '*' makes substring throw StringIndexOutOfBoundsException,
                    // which is not a JSONException.
                    language.languageName = (languageText.substring(0, languageText.indexOf("*")));
                    language.localName = (languageText.substring(languageText.indexOf("*") + 1));
                }
                language.name = (language.languageName);
                categoryAndLanguageList.add(language);
            } else {
                if ((language.id) != 0) {
                    String languageText = languageJson.getString("language");
                    language.languageName = (languageText.substring(0, languageText.indexOf("*")));
                    language.localName = (languageText.substring(languageText.indexOf("*") + 1));
                    language.name = (language.languageName);
                    categoryAndLanguageList.add(language);
                }
            }
        }

    }

    public static void parseComments(JSONArray jsonArray, ArrayList<ModelComment> commentsList) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject commentJson = jsonArray.getJSONObject(i);
            ModelComment comment = new ModelComment();

            comment.id = (commentJson.getInt("id"));
            comment.name = (commentJson.getString("user"));
            comment.userId = (commentJson.getInt("user_id"));
            comment.avatarUrl = (commentJson.getString("image"));
            comment.message = (commentJson.getString("content"));
            // created is kept as the raw string, without parsing.
            comment.time = commentJson.getString("created");

            commentsList.add(comment);
        }

    }

    public static void parseUsers(JSONArray jsonArray, ArrayList<UserModel> userList) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject userJson = jsonArray.getJSONObject(i);
            UserModel user = new UserModel();
            user.userId = (userJson.getInt("id"));
            user.name = (userJson.getString("name"));
            user.avatarUrl = (userJson.getString("image"));
            userList.add(user);
        }

    }

    /**
     * Uses different key names (categoryId, categoryName, categoryImage) than parseCategories, so
     * each method fits only its own response shape.
     */
    public static void parseCategoryModels(JSONArray jsonArray, ArrayList<Category> categoryList) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject categoryJson = jsonArray.getJSONObject(i);
            Category category = new Category();

            category.id = categoryJson.getInt("categoryId");
            category.name = categoryJson.getString("categoryName");
            category.imageUrl = categoryJson.getString("categoryImage");

            categoryList.add(category);
        }
    }

    public static void parseTagSections(JSONArray jsonArray, ArrayList<ExploreTag> list) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject tagJson = jsonArray.getJSONObject(i);
            ExploreTag tag = new ExploreTag(1);
            tag.name = tagJson.getString("tag");
            tag.searchKey = tagJson.getString("tag_to_search");
            ArrayList<ModelVideos> tagVideos = new ArrayList<>();
            // Each tag gets a fresh list, so ad slots count from zero per tag, and type 7 goes
            // through the same premium check as any other type.
            parseVideosWithAds(tagJson.getJSONArray("data"), tagVideos, 7);
            tag.videos = tagVideos;
            list.add(tag);
        }
    }
}
