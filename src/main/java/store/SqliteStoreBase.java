/*
 * Base for stores that share one SQLiteDatabase obtained from a DbHelper built on the application
 * context. open and close are reference-counted, so nested pairs in subclasses reuse one
 * connection.
 */
package store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.point.MyApplication;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SqliteStoreBase {
    private AtomicInteger openCount = new AtomicInteger();

    protected SQLiteDatabase database;
    protected DbHelper helper;
    protected Context context;

    protected SqliteStoreBase() {
        this.context = MyApplication.getInstance().getApplicationContext();
        ensureHelper();
    }

    public synchronized boolean open() {
        // Only the first open fetches the writable database. Example: open, open, close, close
        // fetches it at count 1 and closes it at count 0; the inner pair changes nothing.
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database != null && database.isOpen();
    }

    public synchronized boolean close() {
        // The last matching close closes the database and clears the field.
        if (openCount.decrementAndGet() == 0) {
            database.close();
            database = null;
        }
        return database == null;
    }

    public boolean ensureHelper() {
        if (helper == null) {
            helper = new DbHelper(context);
        }
        return helper != null;
    }
}
