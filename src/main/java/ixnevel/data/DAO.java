/*
 * Saves bookmarked recipes in the recipes SQLite table defined by MySQLiteHelper and reads them
 * back as Recipe objects. Each query, insert and delete helper builds its own DAO, opens the
 * database, runs one statement and closes the helper, so callers never hold a DAO. When one of
 * them throws, the exception is printed and the helper returns an empty list, null, false or
 * nothing. Rows are read back through cursorToRecipe, which depends on the column order in
 * allColumns. saveRecipe and deleteRecipe also show a toast.
 */
package ixnevel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import hamburger.recipes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DAO {

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Its order must match the fixed indexes in cursorToRecipe: index 0 is _id, 9 is recipe_id, 10
     * is num_persons and 11 is prep_time. The bookmarked column is not read.
     */
    private static String[] allColumns = {MySQLiteHelper.COLUMN_ID,
            MySQLiteHelper.COLUMN_RECIPE_NAME,
            MySQLiteHelper.COLUMN_RECIPE_IMAGE_URL,
            MySQLiteHelper.COLUMN_RECIPE_INGREDIENTS,
            MySQLiteHelper.COLUMN_RECIPE_INSTRUCTIONS,
            MySQLiteHelper.COLUMN_RECIPE_PROMO_TEXT,
            MySQLiteHelper.COLUMN_RECIPE_SHARE_URL,
            MySQLiteHelper.COLUMN_RECIPE_TIP,
            MySQLiteHelper.COLUMN_RECIPE_IMAGE_CREDITS,
            MySQLiteHelper.COLUMN_RECIPE_ID,
            MySQLiteHelper.COLUMN_RECIPE_NUM_PERSONS,
            MySQLiteHelper.COLUMN_RECIPE_PREP_TIME
    };

    /**
     * Building the helper does not open the database file; that happens in the open methods.
     */
    public DAO(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void openWritable() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }
    public void openReadable() throws SQLException {
        database = dbHelper.getReadableDatabase();
    }
    public void close() {
        dbHelper.close();
    }

    // GET ALL BOOKMARKS
    public static List<Recipe> getBookmarkedRecipes(Context context) {
        List<Recipe> recipes = new ArrayList<>();
        try {
            DAO dao = new DAO(context);
            dao.openReadable();
            // Sorted by the autoincrement key in descending order, so the newest saved recipe
            // comes first: rows with ids 1, 2, 3 give the order 3, 2, 1.
            Cursor cursor = dao.database.query(MySQLiteHelper.TABLE_RECIPES, allColumns, null, null, null, null, MySQLiteHelper.COLUMN_ID + " DESC");
            // On an empty cursor isAfterLast is already true, so the loop does not run and an
            // empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Recipe recipe = dao.cursorToRecipe(cursor);
                recipes.add(recipe);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
            dao.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return recipes;
    }

    // GET ALL BOOKMARK RECIPE IDS
    public static List<String> getBookmarkedRecipeIds(Context context) {
        List<String> recipeIds = new ArrayList<>();
        try {
            DAO dao = new DAO(context);
            dao.openReadable();
            Cursor cursor = dao.database.query(MySQLiteHelper.TABLE_RECIPES, new String[]{MySQLiteHelper.COLUMN_RECIPE_ID}, null, null, null, null, MySQLiteHelper.COLUMN_ID + " DESC");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                recipeIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
            dao.close();
        } catch(Exception e) {
           e.printStackTrace();
        }
        return recipeIds;
    }

    // GET RECIPE BY ID
    public static Recipe getRecipe(Context context, Long id) {
        Recipe recipe = null;
        try {
            DAO dao = new DAO(context);
            dao.openReadable();
            // Matches the local _id key, not recipe_id. The Long is joined into a string argument,
            // so a null id becomes "null" and matches no row.
            Cursor cursor = dao.database.query(MySQLiteHelper.TABLE_RECIPES, allColumns, MySQLiteHelper.COLUMN_ID + "=?", new String[]{"" + id}, null, null, null);
            cursor.moveToFirst();
            // _id is the primary key, so at most one row matches; with no match the method returns
            // null.
            if (!cursor.isAfterLast()) {
                recipe = dao.cursorToRecipe(cursor);
            }
            // Make sure to close the cursor
            cursor.close();
            dao.close();
        } catch(Exception e) {
            e.printStackTrace();
            recipe = null;
        }
        return recipe;
    }

    // GET RECIPE BY NAME
    public static Recipe getRecipeByName(Context context, String name) {
        Recipe recipe = null;
        try {
            DAO dao = new DAO(context);
            dao.openReadable();
            // The name column is unique, so at most one row can match; the match is exact, with no
            // trimming or change of case.
            Cursor cursor = dao.database.query(MySQLiteHelper.TABLE_RECIPES, allColumns, MySQLiteHelper.COLUMN_RECIPE_NAME + "=?", new String[]{name}, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                recipe = dao.cursorToRecipe(cursor);
            }
            // Make sure to close the cursor
            cursor.close();
            dao.close();
        } catch(Exception e) {
            e.printStackTrace();
            recipe = null;
        }
        return recipe;
    }

    /**
     * Reads by fixed positions, so it only works on cursors queried with allColumns. Every row
     * read from this table is marked bookmarked.
     */
    private Recipe cursorToRecipe(Cursor cursor) {
        Recipe recipe = new Recipe();
        recipe.setId(cursor.getLong(0));
        recipe.setName(cursor.getString(1));
        recipe.setImageUrl(cursor.getString(2));
        recipe.setIngredients(cursor.getString(3));
        recipe.setInstructions(cursor.getString(4));
        recipe.setPromoText(cursor.getString(5));
        recipe.setShareUrl(cursor.getString(6));
        recipe.setTip(cursor.getString(7));
        recipe.setImageCredits(cursor.getString(8));
        recipe.setRecipeId(cursor.getString(9));
        recipe.setBookmarked(true); // obviously
        recipe.setNumPersons(cursor.getString(10));
        recipe.setPrepTime(cursor.getString(11));
        // regenerate JSON so that it reflects the values read from the database
        recipe.generateJSON();
        return recipe;
    }

    public static boolean saveRecipe(Context context, Recipe recipe) {
        // Starts true and becomes false when insert returns -1 or when any step throws.
        boolean bookmarked = true;
        try {
        DAO dao = new DAO(context);
        dao.openWritable();
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_RECIPE_NAME, recipe.getName());
        values.put(MySQLiteHelper.COLUMN_RECIPE_IMAGE_URL, recipe.getImageUrl());
        values.put(MySQLiteHelper.COLUMN_RECIPE_INGREDIENTS, recipe.getIngredients());
        values.put(MySQLiteHelper.COLUMN_RECIPE_INSTRUCTIONS, recipe.getInstructions());
        values.put(MySQLiteHelper.COLUMN_RECIPE_PROMO_TEXT, recipe.getPromoText());
        values.put(MySQLiteHelper.COLUMN_RECIPE_SHARE_URL, recipe.getShareUrl());
        // SQLite stores the boolean as 1, which is the value hasBookmarks filters on.
        values.put(MySQLiteHelper.COLUMN_RECIPE_BOOKMARKED, true);
        values.put(MySQLiteHelper.COLUMN_RECIPE_TIP, recipe.getTip());
        values.put(MySQLiteHelper.COLUMN_RECIPE_IMAGE_CREDITS, recipe.getImageCredits());
        values.put(MySQLiteHelper.COLUMN_RECIPE_ID, recipe.getRecipeId());
        values.put(MySQLiteHelper.COLUMN_RECIPE_NUM_PERSONS, recipe.getNumPersons());
        values.put(MySQLiteHelper.COLUMN_RECIPE_PREP_TIME, recipe.getPrepTime());

        // insert item; insert returns -1 if it fails
        long insertId = dao.database.insert(MySQLiteHelper.TABLE_RECIPES, null,
                    values);
        // Set before the check, so after a failed insert the recipe's id is -1.
        recipe.setId(insertId);
        dao.close();

        // Saving a name that is already stored breaks the unique constraint, and a null name,
        // image URL, ingredients or instructions breaks a not-null one. Either way insert returns
        // -1, no toast appears and the method returns false.
        if(insertId != -1 ) {
            // A separate try, so a failure while showing the toast does not turn a successful
            // insert into false.
            try {
                // show message that recipe was bookmarked
                Toast.makeText(context, context.getString(R.string.message_bookmarked), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bookmarked = false;
        }

        } catch(Exception e) {
            e.printStackTrace();
            bookmarked = false;
        }
        return bookmarked;
    }

    public static void deleteRecipe(Context context, Recipe recipe) {
        try {
            DAO dao = new DAO(context);
            dao.openWritable();
            // Deletes by recipe_id rather than _id, so every row with that recipe_id is removed.
            // The toast below is shown even when no row matched, because the count returned by
            // delete is ignored.
            dao.database.delete(MySQLiteHelper.TABLE_RECIPES, MySQLiteHelper.COLUMN_RECIPE_ID + "=?", new String[]{"" + recipe.getRecipeId()});
            dao.close();
            try {
                // show message that recipe was deleted
                Toast.makeText(context, context.getString(R.string.message_unbookmarked), Toast.LENGTH_SHORT).show();
            } catch(Exception e) {
                e.printStackTrace();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the whole database file and then the app files directory with everything in it.
     * Nothing is caught here, so exceptions reach the caller. The next DAO open creates an empty
     * table again through onCreate.
     */
    public static void clearDB(Context context) {
        context.deleteDatabase(MySQLiteHelper.DATABASE_NAME);
        deleteDirectory(context.getFilesDir());
    }
    /**
     * Recursively delete all directory files.
     *
     * @param path Path of a directory.
     * @return True or false.
     */
    private static boolean deleteDirectory(File path) {

        // If the path does not exist, the loop is skipped and path.delete() returns false.
        if (path.exists()) {
            File[] files = path.listFiles();
            // listFiles gives null when the path is not a directory or cannot be read; in that
            // case the method returns true without deleting the path.
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    // The result of the recursive call is ignored; only the final delete of this
                    // path decides the return value.
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }

        // A directory is deleted only once it is empty, so any child that could not be removed
        // makes this return false.
        return (path.delete());

    }

    public static String getImageCredits(Context context) {
        String imageCredits = "";
        try {
            DAO dao = new DAO(context);
            dao.openReadable();
            StringBuilder sb = new StringBuilder();
            // No order is given, so the credit lines come in whatever order SQLite returns the
            // rows.
            Cursor cursor = dao.database.query(MySQLiteHelper.TABLE_RECIPES, new String[]{MySQLiteHelper.COLUMN_RECIPE_IMAGE_CREDITS}, null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each row adds one line that ends in a newline, and string concatenation turns a
                // null credit into "null": rows "A" and null give "A\nnull\n".
                sb.append(cursor.getString(0) + "\n");
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
            dao.close();
            imageCredits = sb.toString();
        } catch(Exception e) {
            e.printStackTrace();
            imageCredits = "";
        }
        return imageCredits;
    }

    // returns true, if there is at least 1 recipe bookmarked
    public static boolean hasBookmarks(Context context) {
        boolean hasBookmarks = false;
        try {
            DAO dao = new DAO(context);
            dao.openReadable();
            // Selects rows whose bookmarked column is 1, which saveRecipe always writes.
            // moveToFirst is true only when at least one such row exists.
            Cursor cursor = dao.database.query(MySQLiteHelper.TABLE_RECIPES, new String[]{MySQLiteHelper.COLUMN_ID}, MySQLiteHelper.COLUMN_RECIPE_BOOKMARKED + "=?", new String[]{ "1" }, null, null, null);
            hasBookmarks = cursor.moveToFirst();
            // Make sure to close the cursor
            cursor.close();
            dao.close();
        } catch(Exception e) {
            e.printStackTrace();
            hasBookmarks = false;
        }
        return hasBookmarks;
    }
}
