/*
 * Checks AppUtils.buildLoadingUrl for each tab id and how JsonParser turns server JSON into rows.
 * The videos helper builds n identical records that differ only in id and displayMode. The tests
 * compare joined strings, so a single assertion covers many fields. Two pieces of static state are
 * touched: AppUtils.languageId, set to 5 and then put back to 0, and the login info saved in
 * PrefsManager, which turns on the user-based tabs.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

import app.CustomApp;
import host.AppTest;
import pojo.ModelLanguageAndCategory;
import pojo.ModelLoadingHelper;
import pojo.ModelVideos;

/** The rules under the grids: feed addresses per tab, and the server's JSON shapes as JsonParser reads them. */
public class ParsingAndPagingRulesTest extends AppTest {

    /** n videos in the VIDEO LIST shape, ids from 1. */
    static JSONArray videos(int n, String displayMode) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 1; i <= n; i++) {
            // userimage is null and description is null so the parser's handling of nulls can be
            // checked.
            a.put(new org.json.JSONObject("{\"id\":" + i + ",\"media_id\":5501,\"title\":\"Sunset\",\"description\":null,"
                    + "\"love\":12,\"haha\":340,\"like\":25,\"comments\":3,\"thumbnail_original\":\"t.png\",\"original\":"
                    + "\"v.mp4\",\"original_watermarks\":\"w.mp4\",\"userid\":7,\"user\":\"John\",\"userimage\":null,"
                    + "\"review\":true,\"displayMode\":\"" + displayMode + "\"}"));
        }
        return a;
    }

    @Test
    public void everyTabBuildsItsFeedAddress() throws Exception {
        ModelLoadingHelper h = new ModelLoadingHelper();
        h.page = 2;
        h.userId = 7;
        h.categoryId = 3;
        h.query = "cats";
        AppUtils.languageId = 5;
        String urls = "";
        // Each address ends with "|". With nobody signed in, tabs 3, 6 and 5 give empty strings,
        // which is why the expected text ends in "||||".
        for (int tab : new int[]{9, 1, 10, 2, 4, 7, 8, 3, 6, 5}) urls += AppUtils.buildLoadingUrl(tab, h) + "|";
        // Reset so later tests run with the default language.
        AppUtils.languageId = 0;
        assertEquals("status/by/random/video/2|status/by/random/video/2|status/all/2/created/5|status/all/2/downloads/5|"
                + "status/by/user/2/created/0/7|status/by/category/2/created/0/3|status/by/query/created/0/2/cats||||", urls);
        // After these calls, the helper's requestParams holds the language id.
        assertEquals("languageId=5", h.requestParams.toString());

        // Signing in as id 9 makes tab 3 ("by/me") and tab 6 ("by/follow") produce addresses.
        CustomApp.getInstance().getPrefsManager().saveLoginInfo(new JSONArray("[{\"name\":\"id\",\"value\":9},"
                + "{\"name\":\"name\",\"value\":\"John\"},{\"name\":\"token\",\"value\":\"tok9\"}]"));
        assertEquals("status/by/me/2/9", AppUtils.buildLoadingUrl(3, h));
        assertEquals("status/by/follow/2/0/9", AppUtils.buildLoadingUrl(6, h));
        assertEquals("John tok9", AppUtils.getCurrentUser().name + " " + AppUtils.getCurrentUser().token);
    }

    @Test
    public void videoListsKeepEveryFieldAndPlaceAdRowsEveryFifth() throws Exception {
        ArrayList<ModelVideos> rows = new ArrayList<>();
        // 12 videos with premium 7 give 14 rows: videos at 0–3, an ad at 4, videos at 5–8, an ad
        // at 9, videos at 10–13.
        JsonParser.parseVideosWithAds(videos(12, "landscape"), rows, 7);
        assertEquals(14, rows.size());
        assertSame(AppUtils.adPlaceholder, rows.get(4));
        assertSame(AppUtils.adPlaceholder, rows.get(9));
        // The pattern continues from the rows already in the list: slot 14 becomes an ad and the
        // new video lands at 15, with portrait giving orientation 1.
        JsonParser.parseVideosWithAds(videos(1, "portrait"), rows, 7); // the next page goes on with the pattern
        assertSame(AppUtils.adPlaceholder, rows.get(14));
        assertEquals(1, rows.get(15).orientation);

        ModelVideos v = rows.get(0);
        // JSON love maps to downloads, haha to viewCount and like to likeCount; landscape gives
        // orientation 2.
        assertEquals("1 5501 Sunset 12 340 25 3 t.png v.mp4 w.mp4 7 John true 2",
                v.videoId + " " + v.mediaId + " " + v.title + " " + v.downloads + " " + v.viewCount + " " + v.likeCount + " "
                        + v.commentCount + " " + v.thumb + " " + v.videoPath + " " + v.watermarkUrl + " " + v.uploaderId + " "
                        + v.uploader + " " + v.inReview + " " + v.orientation);
        assertNull(v.description);
        // A null userimage becomes the default avatar's file name.
        assertEquals("ic_avatar_details_screen.png", v.uploaderImage);

        // None of these premium values adds an ad row.
        for (int premium : new int[]{3, 4, 5, -1}) {
            ArrayList<ModelVideos> own = new ArrayList<>();
            JsonParser.parseVideosWithAds(videos(12, "portrait"), own, premium);
            assertEquals(12, own.size());
        }

        JSONArray broken = videos(2, "portrait"); // a missing key stops the parse, the rows before it stay
        broken.getJSONObject(1).remove("userid");
        rows.clear();
        // A missing key throws JSONException partway through, and the row parsed before it stays
        // in the list.
        assertThrows(JSONException.class, () -> JsonParser.parseVideosWithAds(broken, rows, 7));
        assertEquals(1, rows.size());
    }

    @Test
    public void categoriesAndLanguagesParseAsTheServerSendsThem() throws Exception {
        ArrayList<ModelLanguageAndCategory> cats = new ArrayList<>();
        JsonParser.parseCategories(new JSONArray("[{\"id\":3,\"title\":\"Funny\",\"image\":"
                + "\"http://h/media/cache/resolve/category_thumb_api/f.png\"}]"), cats);
        assertEquals("3 Funny http://h/f.png", cats.get(0).id + " " + cats.get(0).name + " " + cats.get(0).url);

        // A "*" in the language text splits it into name and localName.
        String languages = "[{\"id\":0,\"language\":\"All\"},{\"id\":1,\"language\":\"Hindi*Hindi local\"}]";
        ArrayList<ModelLanguageAndCategory> all = new ArrayList<>();
        JsonParser.parseLanguages(new JSONArray(languages), all, true);
        assertEquals("All Hindi Hindi local", all.get(0).name + " " + all.get(1).name + " " + all.get(1).localName);
        ArrayList<ModelLanguageAndCategory> real = new ArrayList<>();
        JsonParser.parseLanguages(new JSONArray(languages), real, false);
        // Without the flag, only one of the two entries is kept.
        assertEquals(1, real.size());
    }
}
