/*
 * Stores favorite videos in a local SQLite table and turns the rows back into ModelVideos objects.
 * All reads and writes go through the static database handle that the first FavoritesDb instance
 * opens. An instance must therefore be constructed before any method runs, and later instances
 * reuse that handle. addFavorite writes one row per call, isFavorite and removeFavorite match rows
 * on video_id, and getFavorites rebuilds the list with the newest row first.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import pojo.ModelVideos;

public class FavoritesDb extends SQLiteOpenHelper {

    /**
     * Shared by every instance. It is set once and never reopened, so it outlives the helper that
     * created it.
     */
    public static SQLiteDatabase database;

    public FavoritesDb(Context context){
        super(context, "videos_new", null,1);
        // getReadableDatabase creates the file and runs onCreate on first use. The handle it
        // returns is also used for the inserts and deletes below.
        if ( database == null ) database = this.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_FAVORITES_TABLE = "CREATE TABLE " + "favorites" + "("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + "video_id" + " INTEGER , "
                + "orientation" + " INTEGER , "
                + "video_DESC" + " TEXT , "
                + "user_id" + " INTEGER , "
                + "userName" + " TEXT , "
                + "userThumb" + " TEXT , "
                + "thumb_image" + " TEXT , "
                + "video_path" + " TEXT " + ")";

        db.execSQL(CREATE_FAVORITES_TABLE);

    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS favorites");

    }

    public void addFavorite(ModelVideos video) {

        ContentValues values = new ContentValues();

        values.put("video_id", video.videoId);
        // Stored as 1 or 0, and getFavorites maps 0 back to 2. Orientation 1 comes back as 1, and
        // any other value, say 3, comes back as 2.
        values.put("orientation", video.orientation == 1? 1 : 0);
        values.put("video_DESC", video.description);
        // The user_id column carries video.uploaderId, and getFavorites puts it back into
        // uploaderId. Change both sides together.
        values.put("user_id", video.uploaderId);
        values.put("userName", video.uploader);
        values.put("userThumb", video.getUploaderImage());
        values.put("thumb_image", video.thumb);
        values.put("video_path", video.videoPath);

        // Only id is constrained, and it is generated, so this adds a new row even when the same
        // video_id is already stored. removeFavorite then deletes every row with that video_id.
        database.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_IGNORE);

    }

    public boolean isFavorite(int videoId) {

        String selectQuery = "Select * from favorites where video_id = "+videoId;
        Cursor cursor = database.rawQuery(selectQuery, null);

        // Any matching row counts as a favorite. The cursor is closed on both return paths.
        if (cursor.getCount() > 0) {

            cursor.close();
            return true;

        }

        cursor.close();
        return false;

    }

    public void removeFavorite(int videoId) {

        database.delete("favorites", "video_id = ?", new String[] { String.valueOf(videoId) });

    }

    public ArrayList<ModelVideos> getFavorites() {

        ArrayList<ModelVideos> favoritesList = new ArrayList<>();

        // The highest id comes first, which is the most recently added row.
        String selectQuery = "SELECT  * FROM favorites ORDER BY id DESC";
        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            do {

                int videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
                String desc = cursor.getString(cursor.getColumnIndex("video_DESC"));
                String path = cursor.getString(cursor.getColumnIndex("thumb_image"));
                String videoPath = cursor.getString(cursor.getColumnIndex("video_path"));
                int orientation = cursor.getInt(cursor.getColumnIndex("orientation"));

                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                String userName = cursor.getString(cursor.getColumnIndex("userName"));
                String userThumb = cursor.getString(cursor.getColumnIndex("userThumb"));

                // Rows with an empty thumbnail are left out. Inside a do-while, continue still
                // reaches moveToNext, so the loop carries on with the next row.
                if (path.equals("")) continue;

                ModelVideos video = new ModelVideos(1);

                video.videoId = videoId;
                video.description = desc;
                video.thumb = path;
                video.videoPath = videoPath;
                video.uploaderId = userId;
                video.uploader = userName;
                video.uploaderImage = userThumb;
                video.orientation = orientation == 1 ? 1 : 2;
                // The counters are not stored in the table, so every rebuilt entry starts at zero.
                video.downloads = 0;
                video.likeCount = 0;
                video.commentCount = 0;

                favoritesList.add(video);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return favoritesList;

    }

}
