package store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the notification database. onCreate makes the same "notification" table as
 * NotificationStore.createTable, so a query that runs before that queued task finds the table.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "notification.db";
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notification ( "
                + "_id INTEGER primary key autoincrement, "
                + "notificationId INTEGER, "
                + "title text, "
                + "text text, "
                + "package_name text, "
                + "time text, "
                + "icon BLOB, "
                + "preview BLOB, "
                + "detail_info BLOB )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
