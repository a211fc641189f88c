/*
 * Stores and reads download-task records for the current user in an SQLite app table. Every query,
 * update and delete is scoped to the user id from ConfigUtils, which the query methods add to
 * their SQL and updateApp and deleteApp append to the caller's where clause. addApp first looks
 * the app up by id, then either rewrites the download fields of the existing row or clears any
 * stale partial download and inserts a full row built by contentWrapper. Rows are read back into
 * AppInfo objects by column position in appInfoWrapper. Each public method opens its own database
 * handle and closes it before returning, so calls nest without sharing a connection.
 */
package com.jaldelio.lucky_draw.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldelio.lucky_draw.db.DBOpenHelper;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.StorageUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The Context is kept because the table name, user id and download directory are looked up again
 * on every call rather than cached.
 */
public class AppDao {
    private DBOpenHelper helper = null;
    private Context context;

    public AppDao(Context context){
        this.context = context;
        helper = new DBOpenHelper(context);
        // Makes sure the app table exists before any query or insert below runs against it.
        helper.createUserAppTable(StorageUtils.getAppTableName(context));
    }

    /**
     * 添加app信息
     * 根据appId，判断是否存在相应的app
     * 存在：判断appUrl，一致：更新state，isComplete，taskId
     *                  不一致：更新state，isComplete，taskId，appUrl
     * 不存在：删除临时文件后插入新记录
     */
    public boolean addApp(AppInfo app) {
        boolean flag = false;
        SQLiteDatabase db = null;
        try {
            // This lookup opens and closes its own handle, so db stays null on both update
            // branches and the finally block closes only the handle opened for an insert.
            AppInfo storedApp = queryAppById(app.getAppId());
            if(storedApp != null){
                // A changed URL means a different download. The old partial file is removed and
                // the row, matched by appId, gets the new URL with isComplete reset to -1.
                if(! app.getAppUrl().equals(storedApp.getAppUrl())){
                    // The temp file name is the last segment of the URL path: a URL whose path is
                    // "/dl/game.apk" gives "game.apk", so the file checked is the user app
                    // directory string with "game.apk.download" appended directly.
                    String fileName = new File(new URL(app.getAppUrl()).getFile()).getName();
                    Log.e("status","exist!!!!!!");
                    File tempFile = new File(StorageUtils.getUserAppDir(context) + fileName + ".download");
                    if(tempFile.exists()){
                        tempFile.delete();
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("state", app.getState());
                    cv.put("isComplete", -1);
                    cv.put("taskId",app.getTaskId());
                    cv.put("appUrl",app.getAppUrl());
                    updateApp(cv, "appId=?", new String[]{storedApp.getAppId()});
                }else{
                    Log.e("WP", "已存在相应的app，所以更新app");
                    ContentValues cv = new ContentValues();
                    cv.put("state", app.getState());
                    cv.put("isComplete", -1);
                    cv.put("taskId",app.getTaskId());
                    updateApp(cv, "appUrl=?", new String[]{storedApp.getAppUrl()});
                }
            }else{
                String fileName = new File(new URL(app.getAppUrl()).getFile()).getName();
                File tempFile = new File(StorageUtils.getUserAppDir(context) + fileName + ".download");
                if(tempFile.exists()){
                    tempFile.delete();
                }
                ContentValues cv = contentWrapper(app);
                db = helper.getWritableDatabase();
                long rowId = db.insert(StorageUtils.getAppTableName(context), null, cv);
                // insert returns -1 on failure; the delete then clears any row for this appId
                // under any user, because this where clause has no userId filter.
                if(-1 == rowId){
                    db.delete(StorageUtils.getAppTableName(context), "appId=?", new String[]{app.getAppId()});
                    System.out.println("插入失败 in AppDap.addApp");
                }
            }
            // Reached on every path without an exception. A failed insert or update does not
            // change the result.
            flag = true;
        } catch (Exception e) {
            System.out.println("-"+e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return flag;
    }

    /**
     * 将值保存进ContentValues
     */
    private ContentValues contentWrapper(AppInfo app) {
        // userId comes from the current session, not from AppInfo, which ties the new row to
        // whoever is logged in. isComplete and hasDownloaded are not set here.
        ContentValues cv = new ContentValues();
        cv.put("userId",  ConfigUtils.getUserId(context));
        cv.put("appId",  app.getAppId());
        cv.put("appLogoUrl", app.getAppLogoUrl());
        cv.put("appName", app.getAppName());
        cv.put("appSize", app.getAppSize());
        cv.put("luckyBeansNum", app.getLuckyBeansNum());
        cv.put("lotteryNum", app.getLotteryNum());
        cv.put("appDesc", app.getAppDesc());
        cv.put("version", app.getVersion());
        cv.put("appUrl", app.getAppUrl());
        cv.put("MD5", app.getMD5());
        cv.put("appPicUrls", app.getAppPicUrls());
        cv.put("mode", app.getMode());
        cv.put("state", app.getState());
        cv.put("taskId", app.getTaskId());
        cv.put("filePath", app.getFilePath());
        cv.put("tempFilePath", app.getTempFilePath());
        cv.put("luckyBeans",app.getLuckyBeans());
        cv.put("lottery",app.getLottery());
        Log.e("status db", app.getActivationStatus());
        cv.put("activationStatus",app.getActivationStatus());

        cv.put("awardCount", app.getAwardCount());
        cv.put("hasAwardCount", app.getHasAwardCount());
        cv.put("minimumActivationTime", app.getMinimumActivationTime());
        cv.put("systemRequirement", app.getSystemRequirement());
        cv.put("tips", app.getTips());
        cv.put("appPackageName", app.getAppPackageName());
        return cv;
    }

    /**
     * 将数据库中取出的一组app信息转换成AppInfo对象
     */
    private List<AppInfo> appInfoWrapper(Cursor cursor) {
        // Always returns a list, empty when the cursor is null or has no rows, so callers can test
        // size without a null check.
        List<AppInfo> list = null;
        if (cursor != null && cursor.getCount() != 0) {
            list = new ArrayList<AppInfo>();
            AppInfo app = null;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Columns are read by position, so this depends on the table's column order
                // matching these indexes. Indexes 12 and 21 to 24 are not read here.
                app = new AppInfo(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getLong(3),
                        cursor.getInt(4), cursor.getFloat(5),
                        cursor.getInt(6), cursor.getFloat(7),
                        cursor.getString(8), cursor.getString(9),
                        cursor.getString(10), cursor.getString(11),cursor.getString(13),cursor.getString(25));
                app.setMode(cursor.getInt(14));
                app.setState(cursor.getInt(15));
                // The stored int is treated as a flag: only 1 means downloaded, and any other
                // value means not downloaded.
                app.setHasDownloaded(cursor.getInt(16) == 1);
                app.setTaskId(cursor.getString(17));
                app.setIsComplete(cursor.getInt(18));
                app.setFilePath(cursor.getString(19));
                app.setTempFilePath(cursor.getString(20));

                app.setAwardCount(cursor.getInt(26));
                app.setHasAwardCount(cursor.getInt(27));
                app.setMinimumActivationTime(cursor.getInt(28));
                app.setSystemRequirement(cursor.getString(29));
                app.setTips(cursor.getString(30));
                app.setAppPackageName(cursor.getString(31));
                list.add(app);
                cursor.moveToNext();
            }
        } else {
            list = new ArrayList<AppInfo>();
        }
        return list;
    }

    /**
     * 根据appId查询相应的app
     */
    public AppInfo queryAppById(String appId){
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from "
                            + StorageUtils.getAppTableName(context) + " where appId = ? and userId = ? limit 1",
                    new String[]{appId,ConfigUtils.getUserId(context) + ""});
            List<AppInfo> list = appInfoWrapper(cursor);
            cursor.close();
            // limit 1 means at most one row comes back. Returns null when nothing matches or when
            // the query throws.
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * 根据Url查询对应的app
     */
    public AppInfo queryAppByUrl(String url){
        SQLiteDatabase db = null;
        // The list starts empty but is replaced by the wrapper's result. Only the first match is
        // returned, or null.
        List<AppInfo> list = new ArrayList<AppInfo>();
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from "
                            + StorageUtils.getAppTableName(context) + " where appUrl = ? and userId = ? limit 1",
                    new String[]{url,ConfigUtils.getUserId(context) + ""});
            list = appInfoWrapper(cursor);
            cursor.close();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if (db != null) {
                db.close();
            }
        }
        return null;
    }


    /**
     * 根据模式查询相应的app
     */
    public List<AppInfo> queryAppsByMode(int mode) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from "
                            + StorageUtils.getAppTableName(context) + " where mode = ? and userId = ? ", new String[] { String.valueOf(mode),String.valueOf(ConfigUtils.getUserId(context)) });
            list = appInfoWrapper(cursor);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * 根据状态查询相应的app
     */
    public List<AppInfo> queryAppsByState(int state) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from "
                            + StorageUtils.getAppTableName(context) + " where state = ? and userId = ? ", new String[] { String.valueOf(state),String.valueOf(ConfigUtils.getUserId(context)) });
            list = appInfoWrapper(cursor);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * 查询所有的app
     */
    public List<AppInfo> queryAllApps() {
        List<AppInfo> list = new ArrayList<AppInfo>();
        SQLiteDatabase db = null;
        try {
            Cursor cursor = null;
            db = helper.getReadableDatabase();
            cursor = db.rawQuery("select * from "
                    + StorageUtils.getAppTableName(context) + " where userId = ?",new String[]{String.valueOf(ConfigUtils.getUserId(context))});

            list = appInfoWrapper(cursor);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * 删除相应的app
     */
    public boolean deleteApp(String where, String[] whereArgs) {
        boolean flag = false;
        // whereArgs must not be null, or the length read throws before the try block and the
        // exception reaches the caller.
        String args[] = new String[(whereArgs.length + 1)];
        for (int i = 0; i < whereArgs.length; i++) {
            args[i] = whereArgs[i];
        }
        // The user id becomes the last bind argument to match the "and userId = ?" appended after
        // the caller's clause. For example, "appId=?" with {"42"} becomes "appId=? and userId = ?"
        // with {"42", userId}.
        args[args.length - 1] = String.valueOf(ConfigUtils.getUserId(context));
        where = where + " and userId = ?";

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            int delete = db.delete(StorageUtils.getAppTableName(context), where, args);
            Log.e("AppDao", "delete : " + delete);
            // true means only that no exception occurred. Deleting zero rows still returns true.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return flag;
    }

    /**
     * 更新相应的app
     */
    public boolean updateApp(ContentValues values, String where, String[] whereArgs) {
        // Same rule as deleteApp: the current user id is added as the last argument so an update
        // never reaches another user's rows, and a null whereArgs throws to the caller.
        String args[] = new String[(whereArgs.length + 1)];
        for (int i = 0; i < whereArgs.length; i++) {
            args[i] = whereArgs[i];
        }
        args[args.length - 1] = String.valueOf(ConfigUtils.getUserId(context));
        where = where + " and userId = ?";

        SQLiteDatabase db = null;
        boolean updated = false;
        try {
            db = helper.getWritableDatabase();
            // The affected row count is ignored, so a where clause that matches nothing still
            // returns true.
            db.update(StorageUtils.getAppTableName(context), values, where, args);
            updated = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return updated;
    }

    /**
     * Treats states 2, 3, 4, 6 and 7 as unfinished and returns true if the current user has any
     * app in one of them. Each state is a separate query with its own database handle.
     */
    public boolean hasUncompletedTask() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        // 收集处于未完成状态的任务
        apps.addAll(queryAppsByState(2));
        apps.addAll(queryAppsByState(3));
        apps.addAll(queryAppsByState(4));
        apps.addAll(queryAppsByState(6));
        apps.addAll(queryAppsByState(7));
        if (apps == null || apps.size() == 0)
        return false;
        else
        return true;
    }
}
