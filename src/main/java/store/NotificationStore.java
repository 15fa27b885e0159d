/*
 * Lazily created singleton that keeps notifications in the SQLite table "notification" and wraps
 * every statement in SqliteStoreBase's reference-counted open and close. Synchronous methods open,
 * run one query or change, log and close in a finally block. The async variants queue those
 * methods on TaskExecutor and post the result to MyApplication's mainHandler, so callbacks run on
 * that handler's thread. Rows are matched by _id, by package_name plus notificationId on insert,
 * or by package_name plus time text on key deletes.
 */
package store;

import android.content.ContentValues;
import android.database.Cursor;

import app.util.Logger;
import app.util.SerializeUtils;
import app.util.TaskExecutor;

import com.selsavan.point.MyApplication;
import com.selsavan.point.model.NotificationStoreInfo;
import com.selsavan.point.model.SystemNotification;

import callback.BooleanCallback;
import callback.CountCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 本地数据库存储 Manager
 */


public class NotificationStore extends SqliteStoreBase {
    private static NotificationStore instance;

    protected NotificationStore() {
        super();
        // Table creation is queued on the executor, so building the store does not touch the
        // database on the caller's thread.
        createTable();
    }

    /**
     * Returns the same store after the first call; its table creation may still be pending when
     * this returns.
     */
    public static NotificationStore getInstance() {
        if (instance == null) {
            instance = new NotificationStore();
        }
        return instance;
    }

    public synchronized void createTable() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on an executor thread, and this open/close pair shares the reference count
                // with any other store call in flight.
                open();
                try {
                    // IF NOT EXISTS makes a repeated run a no-op against an existing table.
                    String sql = createTableSql();
                    Logger.logInfo("创建表：" + sql);
                    database.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    close();
                }
            }
        });
    }

    /**
     * The "notification" table. DbHelper makes it too when the database is created, so a query
     * that runs before createTable's queued task finds the table.
     */
    static String createTableSql() {
        // Schema rules: _id is the key for the by-id methods, time holds String.valueOf of a long,
        // and icon, preview and detail_info hold serialized bytes.
        StringBuilder createSql = new StringBuilder();

        createSql.append("CREATE TABLE IF NOT EXISTS ").append("notification").append(" ( ")
                .append("_id").append(" INTEGER primary key autoincrement,  ")
                .append("notificationId").append(" INTEGER, ")
                .append("title").append(" text, ")
                .append("text").append(" text, ")
                .append("package_name").append(" text, ")
                .append("time").append(" text, ")
                .append("icon").append(" BLOB, ")
                .append("preview").append(" BLOB, ")
                .append("detail_info").append(" BLOB ")
                .append("); ");
        return createSql.toString();
    }

    /**
     * Returns 0 without touching the database for a null item or negative id, -1 if the delete
     * throws, and otherwise the rows removed, which is at most 1 because _id is the primary key.
     */
    public synchronized int deleteById(NotificationStoreInfo item) {
        if (item == null || item.getId() < 0) {
            return 0;
        }

        open();
        int delta = -1;
        try {
            String[] values = {String.valueOf(item.getId())};
            delta = database.delete("notification",
                    "_id = ? ",
                    values);
            Logger.logInfo("删除行数 ：" + delta);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return delta;
    }

    /**
     * Matches package name plus time, passed as String.valueOf(getTime()), which is exactly the
     * text insert writes, so equal longs match. Returns 0 for null, -1 on failure, otherwise the
     * rows removed, which can be more than one.
     */
    public synchronized int deleteByKey(SystemNotification item) {
        if (item == null) {
            return 0;
        }

        open();
        int delta = -1;
        try {
            String[] values = {item.getPackageName(), String.valueOf(item.getTime())};
            delta = database.delete("notification",
                    "package_name = ? and time = ? ",
                    values);
            Logger.logInfo("删除行数 ：" + delta);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }

        return delta;
    }

    /**
     * Applies caller-supplied values, keyed by this table's column names, to the row with item's
     * _id. Returns 0 for an invalid item, -1 on failure, otherwise the rows changed.
     */
    public synchronized int updateById(NotificationStoreInfo item, ContentValues values) {
        if (item == null || item.getId() < 0) {
            return 0;
        }

        open();
        int delta = -1;
        try {
            String[] args = {String.valueOf(item.getId())};
            delta = database.update("notification",
                    values,
                    "_id = ? ",
                    args);
            Logger.logInfo("更新行数 ：" + delta + ", title:" + item.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return delta;
    }

    /**
     * An invalid item gets false at once. Otherwise updateById is queued. The lock here covers
     * only the check and the enqueue; updateById takes it again on the executor thread.
     */
    public synchronized void updateAsync(final NotificationStoreInfo item, final ContentValues values, final BooleanCallback callback) {
        if (item == null || item.getId() < 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final long delta = updateById(item, values);
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Failure (-1) and no matching row (0) both report false.
                            callback.onResult(delta > 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same pattern as updateAsync: false at once for an invalid item, otherwise deleteById on the
     * executor, with true only when a row was removed.
     */
    public synchronized void deleteByIdAsync(final NotificationStoreInfo item, final BooleanCallback callback) {
        if (item == null || item.getId() < 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final long delta = deleteById(item);
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(delta > 0);
                        }
                    }
                });
            }
        });

    }

    /**
     * Queues deleteByKey and reports true only when at least one row matched.
     */
    public synchronized void deleteByKeyAsync(final SystemNotification item, final BooleanCallback callback) {
        if (item == null && callback != null) {
            callback.onResult(false);
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final long delta = deleteByKey(item);
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(delta > 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes all rows in one statement on the executor. The callback is true only for a positive
     * count, so an empty table reports false.
     */
    public synchronized void deleteAllAsync(final BooleanCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                open();
                long delta = -1;
                try {
                    delta = database.delete("notification", null, null);
                    Logger.logInfo("删除所有数据行数 ：" + delta);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    close();
                }

                // The posted Runnable can capture only effectively final locals, and delta is
                // reassigned above.
                final long cleanDelta = delta;
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(cleanDelta > 0);
                        }
                    }
                });
            }
        });
    }

    // 删除指定应用的通知数据
    public synchronized int deleteByPackage(String name) {
        // A failure returns 0, not -1, because delta starts at 0 and open sits inside the try.
        int delta = 0;
        try {
            open();

            String[] values = {name};
            delta = database.delete("notification",
                    "package_name=?",
                    values);
            Logger.logInfo("删除行数 ：" + delta);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return delta;
    }

    /**
     * Queues deleteByPackage; true means at least one row for the package was removed.
     */
    public synchronized void deleteByPackageAsync(final String name, final BooleanCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final long delta = deleteByPackage(name);
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(delta > 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the row that queryOldestId picks for the package, using two separate open/close
     * scopes on the executor. The long id is written into the where clause as a number; with no
     * rows for the package it is -1, giving "_id = -1". No callback reports the outcome.
     */
    public synchronized void deleteOldestByPackageAsync(final String packageName) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long oldestId = queryOldestId(packageName);

                open();
                try {
                    String whereClause = " " + "_id" + " = " + oldestId;

                    int delta = database.delete("notification", whereClause, null);
                    Logger.logInfo("删除指定应用数据行数 ：" + delta);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    close();
                }
            }
        });
    }

    /**
     * Selects only the listed columns, so items from here get no icon or preview. No order is
     * requested, and the elapsed milliseconds are logged.
     */
    public synchronized List<NotificationStoreInfo> queryAll() {
        List<NotificationStoreInfo> items = new ArrayList<>();
        final long tick = System.currentTimeMillis();

        open();
        Cursor cursor = null;
        try {
            String[] columns = {"_id",
                    "package_name",
                    "text",
                    "time",
                    "title",
                    "detail_info"};

            cursor = database.query("notification",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A row whose detail blob fails to deserialize or cast is skipped, and the
                    // loop goes on.
                    try {
                        NotificationStoreInfo item = new NotificationStoreInfo();

                        item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        item.setText(cursor.getString(cursor.getColumnIndex("text")));
                        item.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));

                        byte[] detailInfoBytes = cursor.getBlob(cursor.getColumnIndex("detail_info"));

                        // detail_info was written by insert with SerializeUtils.serialize, and
                        // this cast assumes a NotificationDetailInfo.
                        NotificationStoreInfo.NotificationDetailInfo detailInfo = (NotificationStoreInfo.NotificationDetailInfo) SerializeUtils.deserialize(detailInfoBytes);
                        item.setDetailInfo(detailInfo);

                        // An unparsable time leaves setTime uncalled, but the row is still added.
                        // For example, "12345" parses, while "abc" throws NumberFormatException,
                        // which is caught here.
                        try {
                            // String 保存时间戳
                            String longString = cursor.getString(cursor.getColumnIndex("time"));
                            item.setTime(Long.valueOf(longString).longValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        items.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is released while the database is still open.
            if (cursor != null) cursor.close();
            close();
        }

        Logger.logInfo("queryALL delta : " + (int) (System.currentTimeMillis() - tick));
        Logger.logInfo("查询行数 ：" + items.size());

        return items;
    }

    /**
     * The HashSet removes duplicates, so rows for a, b, a give two names. The list follows HashSet
     * iteration order, not row or alphabetical order.
     */
    public synchronized List<String> queryPackageNames() {
        List<String> packageList = new ArrayList<>();
        HashSet<String> pkgSets = new HashSet<>();

        open();
        Cursor cursor = null;
        try {
            String[] columns = {"package_name"};

            cursor = database.query("notification",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                        pkgSets.add(packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            close();
        }

        for (String item : pkgSets) {
            packageList.add(item);
        }

        return packageList;
    }

    /**
     * An insert that succeeds returns the row's _id, and a failure returns -1, so delta >= 0 means
     * success.
     */
    public synchronized void insertAsync(final NotificationStoreInfo item, final BooleanCallback callback) {
        if (item == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final long delta = insert(item);

                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(delta >= 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Upserts on package_name plus notificationId and returns the row's _id, or -1 on failure.
     * Example: if a row with _id 12 already holds package p and notificationId 7, a second insert
     * updates it and returns 12.
     */
    public synchronized long insert(NotificationStoreInfo item) {
        if (item == null) {
            return -1;
        }
        long delta = -1;

        open();
        try {
            // 先把数据序列化
            byte[] iconBytes = SerializeUtils.toBytes(item.getIcon());
            byte[] previewBytes = SerializeUtils.toBytes(item.getPreview());
            byte[] detailBytes = SerializeUtils.serialize(item.getDetailInfo());

            ContentValues values = new ContentValues();
            values.put("notificationId", item.getNotificationId());
            values.put("title", item.getTitle());
            values.put("text", item.getText());
            // deleteByKey and queryAll rely on this decimal text format.
            values.put("time", String.valueOf(item.getTime()));
            values.put("package_name", item.getPackageName());
            values.put("icon", iconBytes);
            values.put("preview", previewBytes);
            values.put("detail_info", detailBytes);

            // notificationId is bound as text, and SQLite's numeric affinity on the INTEGER column
            // turns "7" into 7 for the comparison.
            String[] keys = {item.getPackageName(), String.valueOf(item.getNotificationId())};
            boolean exist = false;

            Cursor cursor = null;
            try {
                cursor = database.query("notification",
                        null,
                        "package_name = ? and notificationId = ? ",
                        keys,
                        null,
                        null,
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        exist = true;
                        item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Here delta counts the changed rows and is only logged; the id read in the lookup is
            // what gets returned.
            if (exist) {
                // 存在则更新
                delta = database.update("notification",
                        values,
                        "package_name = ? and notificationId = ? ",
                        keys);
                Logger.logInfo("更新行id ：" + item.getId() + ", 行数:" + delta);
            } else {
                delta = database.insert("notification", null, values);
                // insert returns the new rowid, or -1 if it failed.
                item.setId((int) delta);
                Logger.logInfo("添加行id ：" + delta);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs close before this -1 is returned.
            return -1;
        } finally {
            close();
        }

        return item.getId();
    }

    /**
     * Counts a package's rows with select * and the cursor's getCount, then posts the number on
     * mainHandler. A failed query reports 0.
     */
    public synchronized void countByPackageAsync(final String name, final CountCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int delta = 0;
                open();
                Cursor cursor = null;
                try {
                    StringBuilder queryStmt = new StringBuilder();

                    queryStmt.append("select * from ").append("notification")
                            .append(" where ").append("package_name")
                            .append(" = ? ");

                    String sql = queryStmt.toString();
                    cursor = database.rawQuery(sql, new String[]{name});

                    if (cursor != null) {
                        delta = cursor.getCount();
                    }
                    Logger.logInfo("查询应用纪录数据行数 ：" + delta);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    close();
                    if (cursor != null) cursor.close();
                }

                final int countValue = delta;
                MyApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCount(countValue);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the _id of the first row for the package ordered by time, or -1 when there is none
     * or the query fails. time is text, so the order compares strings; values of equal length sort
     * numerically, e.g. "100" before "200".
     */
    public synchronized long queryOldestId(String name) {
        open();
        long id = -1;
        Cursor cursor = null;
        try {
            StringBuilder queryStmt = new StringBuilder();

            queryStmt.append("select * from ").append("notification")
                    .append(" where ").append("package_name")
                    .append(" = ?  order by ").append("time");

            String sql = queryStmt.toString();
            cursor = database.rawQuery(sql, new String[]{name});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                }
            }
            Logger.logInfo("查询指定应用最旧一个数据行ID ：" + id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
            if (cursor != null) cursor.close();
        }

        return id;
    }
}
