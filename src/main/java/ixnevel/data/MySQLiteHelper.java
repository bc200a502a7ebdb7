/*
 * Names the recipes table and its columns and creates the table in recipes.db through Android's
 * SQLiteOpenHelper. The helper calls onCreate when the file has no schema yet, and onUpgrade when
 * DATABASE_VERSION is higher than the stored version. DAO uses the same constants as query columns
 * and as ContentValues keys, so a renamed constant must still match the column that exists on
 * disk.
 */
package ixnevel.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

    // if database schema changes, then increment database version.
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_RECIPES = "recipes";
    /**
     * Autoincrement key that DAO sorts on, in descending order, to list the newest bookmarks
     * first.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_RECIPE_NAME = "name";
    public static final String COLUMN_RECIPE_IMAGE_URL = "image_url";
    public static final String COLUMN_RECIPE_INGREDIENTS = "ingredients";
    public static final String COLUMN_RECIPE_INSTRUCTIONS = "instructions";
    /**
     * An integer column: DAO writes true as 1, and hasBookmarks compares it with the string "1".
     */
    public static final String COLUMN_RECIPE_BOOKMARKED = "bookmarked";
    public static final String COLUMN_RECIPE_PROMO_TEXT = "promo_text";
    public static final String COLUMN_RECIPE_SHARE_URL = "share_url";
    public static final String COLUMN_RECIPE_TIP = "tip";
    public static final String COLUMN_RECIPE_IMAGE_CREDITS = "credits";
    /**
     * A text id kept apart from _id and not unique, unlike name. deleteRecipe deletes by it and
     * getBookmarkedRecipeIds returns it.
     */
    public static final String COLUMN_RECIPE_ID = "recipe_id";
    public static final String COLUMN_RECIPE_NUM_PERSONS = "num_persons";
    public static final String COLUMN_RECIPE_PREP_TIME = "prep_time";

    /**
     * DAO.clearDB passes this same name to deleteDatabase.
     */
    public static final String DATABASE_NAME = "recipes.db";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table if not exists "
            + TABLE_RECIPES + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_RECIPE_NAME
            + " text not null unique, " + COLUMN_RECIPE_IMAGE_URL
            + " text not null, " + COLUMN_RECIPE_INGREDIENTS
            + " text not null, " + COLUMN_RECIPE_INSTRUCTIONS
            + " text not null, " + COLUMN_RECIPE_BOOKMARKED
            + " integer, " + COLUMN_RECIPE_PROMO_TEXT
            + " text, " + COLUMN_RECIPE_SHARE_URL
            + " text, " + COLUMN_RECIPE_TIP
            + " text, " + COLUMN_RECIPE_IMAGE_CREDITS
            + " text," + COLUMN_RECIPE_ID
            + " text, " + COLUMN_RECIPE_NUM_PERSONS
            + " text," + COLUMN_RECIPE_PREP_TIME
            + " text"
            + ");";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Name is unique, and name, image_url, ingredients and instructions are not null, so an
        // insert that repeats a name or leaves one of these out fails.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Because the statement checks whether the table exists, columns added later to
     * DATABASE_CREATE are not added to a table that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // creates the table only if it does not exist yet; existing data is kept
        onCreate(db);
    }
}
