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

    public static int adInterval = 4;

    /**
     * Appends to videosList without clearing it. A missing required key throws JSONException and
     * stops the loop; items already parsed stay in the list.
     */
    public static void parseVideos(JSONArray jsonArray, ArrayList<ModelVideos> videosList) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);

            ModelVideos video;
            video = new ModelVideos(1);
            video.videoId = o.getInt("id");
            video.title = o.getString("title");
            // Here downloads is filled from the "downloads" key, not from "love".
            video.downloads = o.getInt("downloads");
            // Only the file name of the image URL is kept.
            video.thumb = AppUtils.getFileNameFromUrl(o.getString("image"));
            video.videoPath = o.getString("video");
            video.views = o.getInt("userid");
            video.uploader = o.getString("user");
            video.selected = o.getBoolean("review");

            // A null or empty userimage falls back to the bundled avatar file name.
            if (o.isNull("userimage") || o.getString("userimage").equals("")) {
                video.url = "ic_avatar_details_screen.png";
            } else {
                video.url = o.getString("userimage");
            }
            videosList.add(video);
        }

    }

    /**
     * Same append and failure rules as parseVideos. An mType of -1 turns placeholders off.
     */
    public static void parseVideosWithAds(JSONArray jsonArray, ArrayList<ModelVideos> videosList, int mType) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);

            ModelVideos video = new ModelVideos(1);
            video.videoId = o.getInt("id");
            video.duration = o.getInt("media_id");
            video.title = o.getString("title");
            if (!o.isNull("description"))
                video.description = o.getString("description");
            video.downloads = (o.getInt("love"));
            video.height = (o.getInt("haha"));
            video.width = (o.getInt("like"));
            video.size = (o.getInt("comments"));
            video.thumb = (o.getString("thumbnail_original"));
            video.videoPath = (o.getString("original"));
            if (o.has("original_watermarks") && !o.isNull("original_watermarks")) {
                video.watermarkUrl = (o.getString("original_watermarks"));
            }
            video.views = (o.getInt("userid"));
            video.uploader = (o.getString("user"));
            video.selected = (o.getBoolean("review"));

            if (o.isNull("userimage") || o.getString("userimage").equals("")) {
                video.url = ("ic_avatar_details_screen.png");
            } else {
                video.url = (o.getString("userimage"));
            }

            // Any displayMode other than exactly "portrait", including a different case, maps to
            // 2.
            if (o.getString("displayMode").equals("portrait")) {
                video.orientation = 1;
            } else {
                video.orientation = 2;
            }

            // Insert an ad placeholder at the first interval and then every fifth item
            if (mType != -1 && !AppUtils.isPremiumType(mType)) {
                // Placeholders go in before the video and depend on the list's current size.
                // Starting from an empty list they land at indices 4, 9, 14 and so on, with four
                // videos between them; appending to a non-empty list continues that pattern.
                if (videosList.size() == adInterval) {
                    // The object held in AppUtils.videosTypeTwo is added at every slot.
                    videosList.add(AppUtils.videosTypeTwo);
                } else if (videosList.size() > 3 && (videosList.size() - adInterval) % 5 == 0) {
                    videosList.add(AppUtils.videosTypeTwo);
                }
            }

            videosList.add(video);
        }

    }

    public static void parseCategories(JSONArray jsonArray, ArrayList<ModelLanguageAndCategory> categoryAndLanguageList) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject c = jsonArray.getJSONObject(i);
            ModelLanguageAndCategory category = new ModelLanguageAndCategory();

            category.categoryId = (c.getInt("id"));

            category.name = (c.getString("title"));

            // Strips that path segment wherever it occurs in the image string.
            category.url = (c.getString("image").replace("media/cache/resolve/category_thumb_api/", ""));
            categoryAndLanguageList.add(category);
        }

    }

    /**
     * Language strings have the form "name*localName". The id 0 entry is taken whole and is kept
     * only when isDefaultLanguage is true.
     */
    public static void parseLanguages(JSONArray jsonArray, ArrayList<ModelLanguageAndCategory> categoryAndLanguageList, boolean isDefaultLanguage) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject c = jsonArray.getJSONObject(i);
            ModelLanguageAndCategory language = new ModelLanguageAndCategory();
            language.categoryId = (c.getInt("id"));
            if (isDefaultLanguage) {
                if ((language.categoryId) == 0) {
                    language.imageUrl = (c.getString("language"));
                } else {
                    String tLang = c.getString("language");
                    // A string without '*' makes substring throw StringIndexOutOfBoundsException,
                    // which is not a JSONException.
                    language.imageUrl = (tLang.substring(0, tLang.indexOf("*")));
                    language.code = (tLang.substring(tLang.indexOf("*") + 1));
                }
                language.name = (language.imageUrl);
                categoryAndLanguageList.add(language);
            } else {
                if ((language.categoryId) != 0) {
                    String tLang = c.getString("language");
                    language.imageUrl = (tLang.substring(0, tLang.indexOf("*")));
                    language.code = (tLang.substring(tLang.indexOf("*") + 1));
                    language.name = (language.imageUrl);
                    categoryAndLanguageList.add(language);
                }
            }
        }

    }

    public static void parseComments(JSONArray jsonArray, ArrayList<ModelComment> commentsList) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject c = jsonArray.getJSONObject(i);
            ModelComment comment = new ModelComment();

            comment.id = (c.getInt("id"));
            comment.name = (c.getString("user"));
            comment.userId = (c.getInt("user_id"));
            comment.avatarUrl = (c.getString("image"));
            comment.message = (c.getString("content"));
            comment.time = c.getString("created");

            commentsList.add(comment);
        }

    }

    public static void parseUsers(JSONArray jsonArray, ArrayList<UserModel> userList) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);
            UserModel user = new UserModel();
            user.userId = (o.getInt("id"));
            user.name = (o.getString("name"));
            user.avatarUrl = (o.getString("image"));
            userList.add(user);
        }

    }

    public static void parseCategoryModels(JSONArray jsonArray, ArrayList<Category> categoryAndLanguageList) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject c = jsonArray.getJSONObject(i);
            Category category = new Category();

            category.id = c.getInt("categoryId");
            category.name = c.getString("categoryName");
            category.imageUrl = c.getString("categoryImage");

            categoryAndLanguageList.add(category);
        }
    }

    public static void parseTagSections(JSONArray jsonArray, ArrayList<ExploreTag> list) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.getJSONObject(i);
            ExploreTag tag = new ExploreTag(1);
            tag.name = o.getString("tag");
            tag.searchKey = o.getString("tag_to_search");
            ArrayList<ModelVideos> tempModel = new ArrayList<>();
            // Tag videos are parsed with type 7, so they get placeholders unless
            // AppUtils.isPremiumType(7) is true.
            parseVideosWithAds(o.getJSONArray("data"), tempModel, 7);
            tag.videos = tempModel;
            list.add(tag);
        }
    }
}
