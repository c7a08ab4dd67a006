/*
 * Keeps articles in the local "article" table, mapping Article objects to rows through
 * articleToContentValues and back through cursorToArticle. Inserts read the stored row back by its
 * generated _id, and updates match on article_id. getLatestModifiedArticle returns the row with
 * the highest modified value. The writable handle is opened in the constructor and reopened before
 * each write.
 */
package com.callara.sneekweek.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.rest.models.Article;
import com.callara.sneekweek.rest.models.Date;

public class ArticleDataSource {

    private SQLiteDatabase database;
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Projection shared by every query; each column named here can be read by name in
     * cursorToArticle.
     */
    private String[] allColumns = {
            "_id",
            "article_id",
            "title",
            "link",
            "author",
            "image",
            "guid",
            "published",
            "modified",
            "created"
    };


    public ArticleDataSource(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getHelper(context);
        open();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The model's publish_date goes into the published column; _id is left for SQLite to assign on
     * insert.
     */
    public ContentValues articleToContentValues(Article article) {
        ContentValues values = new ContentValues();

        values.put("article_id", article.getId());
        values.put("title", article.getTitle());
        values.put("guid", article.getGuid());
        values.put("image", article.getImage());
        values.put("link", article.getLink());
        values.put("created", article.created.getDate());
        values.put("modified", article.modified.getDate());
        values.put("published", article.publish_date.getDate());

        return values;
    }

    /**
     * Reopens the handle, inserts, and returns the row read back by the new _id, so the result
     * holds the values as stored.
     */
    public Article createArticle(Article article) {

        this.open();

        ContentValues values = articleToContentValues(article);

        long insertId = database.insert("article", null, values);

        Cursor cursor = database.query("article",
                allColumns, "_id = " + insertId, null, null, null, null);

        cursor.moveToFirst();

        Article dbArticle = cursorToArticle(cursor);
        cursor.close();

        return dbArticle;
    }


    /**
     * Reopens the handle and returns how many rows with this article_id were changed; 0 means none
     * is stored yet.
     */
    public int updateArticle(Article article) {

        this.open();

        ContentValues values = articleToContentValues(article);

        return database.update("article", values, "article_id = " + article.getId(), null);
    }

    /**
     * Returns null when the table is empty; otherwise returns the single row with the highest
     * modified value.
     */
    public Article getLatestModifiedArticle() {
        Article article = null;

        Cursor cursor = database.query("article", allColumns, null, null, null, null, "modified DESC", "1");

        if(0 != cursor.getCount()) {
            cursor.moveToFirst();
            article = cursorToArticle(cursor);
        }
        cursor.close();

        return article;
    }

    /**
     * Returns true when a row already holds this article_id.
     */
    public Boolean checkIfExists(Article article){

        Cursor cursor = database.query("article", allColumns, "article_id = " + article.id, null, null, null, null);

        cursor.moveToFirst();

        if(cursor.getCount() == 0){
            cursor.close();
            return false;
        }
        cursor.close();

        return true;
    }

    /**
     * Returns an unordered cursor over every article; the caller owns it and must close it.
     */
    public Cursor getArticles(){

        return database.query("article", allColumns, null, null, null, null, null);
    }

    /**
     * Maps the current row without moving the cursor; the published column fills the model's
     * publish date.
     */
    public Article cursorToArticle(Cursor c){

        Article article = new Article();
        article.setId(c.getInt(c.getColumnIndex("article_id")));
        article.setAuthor(c.getString(c.getColumnIndex("author")));
        article.setGuid(c.getString(c.getColumnIndex("guid")));
        article.setImage(c.getString(c.getColumnIndex("image")));
        article.setLink(c.getString(c.getColumnIndex("link")));
        article.setTitle(c.getString(c.getColumnIndex("title")));

        Date created = new Date();
        created.setDate(c.getString(c.getColumnIndex("created")));
        article.setCreated(created);

        Date modified = new Date();
        modified.setDate(c.getString(c.getColumnIndex("modified")));
        article.setModified(modified);

        Date published = new Date();
        published.setDate(c.getString(c.getColumnIndex("published")));
        article.setPublishDate(published);

        return article;
    }
}
