/*
 * Creates and migrates the SQLite database that holds an app table and a user table, both named
 * through StorageUtils. SQLiteOpenHelper calls onCreate on first open, and calls onUpgrade when
 * the stored version is below 10. onUpgrade moves the app table aside, rebuilds the schema through
 * onCreate, and copies the old rows back with a column list matched to the old version. It then
 * attaches those rows to a user built from the saved phone number. createUserAppTable and
 * createUserTable open the database on demand to add tables that may be missing, then close it.
 */
package com.jaldelio.lucky_draw.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.jaldelio.lucky_draw.db.bean.UserInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.StorageUtils;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * Needed while creating or upgrading, to resolve table names, shared preferences and
     * ConfigUtils values.
     */
    private Context context;
    private static String name = "ctgames.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of any database
     * stored with a lower number. The copy step in onUpgrade only has branches for versions 9, 8
     * and below 8.
     */
    private static int version = 10;

    public DBOpenHelper(Context context){
        super(context,name, null ,version);
        this.context = context;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {


        // The composite key (appId, userId) lets the same appId appear once per user. onUpgrade
        // fills these columns by position from SELECT * on the old table, so the numbered order
        // must stay the order older versions used.
        String createAppTable = "CREATE TABLE "
                + StorageUtils.getAppTableName(this.context)
                + " (appId TEXT , " //                  0
                + "appLogoUrl TEXT, " // 应用logo    1
                + "appName TEXT, " //                   2
                + "appSize BIGINT, " //                 3
                + "luckyBeansNum INTEGER, " //          4
                + "lotteryNum REAL, " //                5
                + "luckyBeans INTEGER, " //             6
                + "lottery REAL, " //                   7
                + "appDesc TEXT, " //                   8
                + "appUrl TEXT, " //                    9
                + "version TEXT, " //                   10
                + "MD5 TEXT, " //                       11
                + "ad TEXT, " //                        12
                + "appPicUrls TEXT, " //                13
                + "mode INTEGER DEFAULT 0, " //         14
                + "state INTEGER DEFAULT 0, " //        15
                + "hasDownloaded INTEGER DEFAULT 0, " // 16
                + "taskId TEXT, " //                         17
                + "isComplete INTEGER DEFAULT -1, " // 18
                + "filePath TEXT, " //                   19
                + "tempFilePath TEXT, " //               20
                + "field_1 TEXT, " //                    21
                + "field_2 TEXT, " //                    22
                + "field_3 TEXT, " //                    23
                + "field_4 TEXT, " //                    24
                + "activationStatus TEXT DEFAULT '-1',"//激活状态    25
                + "awardCount INTEGER DEFAULT -1,"//   26
                + "hasAwardCount INTEGER DEFAULT -1,"//     27
                + "minimumActivationTime INTEGER DEFAULT -1,"//     28
                + "systemRequirement TEXT DEFAULT '',"//系统要求   29
                + "tips TEXT DEFAULT '',"//温馨提示    30

                + "appPackageName TEXT DEFAULT '',"//游戏包名
                + "userId integer, "
                + "PRIMARY KEY(appId, userId))";
		// This CREATE TABLE has no IF NOT EXISTS, so it fails if the table is already there. For
		// that reason onUpgrade renames and drops it before calling onCreate.
		db.execSQL(createAppTable);

        // IF NOT EXISTS lets onUpgrade call onCreate again without losing existing users. The
        // autoincrement userId is the value that app rows point to.
        String creatUsertable = "Create table if not exists " + StorageUtils.getUserTableName(this.context)
                + "(userId integer primary key autoincrement, userName text, userPsw text, isTelecom text, isFirstIn text defalut 'false' )";
        db.execSQL(creatUsertable);

        Log.e("WP", "create AAAAAAAA");
		
	}

	/**
	 * The rows are read with SELECT *, so the INSERT column list chosen for oldVersion must name
	 * exactly as many columns as the old table has. That is 31 for version 9 (through tips), 29
	 * for version 8 (through minimumActivationTime) and 25 below 8 (through field_4). Columns left
	 * out take their defaults, and userId starts as NULL.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
            Log.e(getClass().getSimpleName(), "oldVersion:" + oldVersion + "newVersion:" + newVersion);

            String tableApp = "app";
            Log.e("WP", "onUpgrade");

            // step1:将分表重命名为临时表
            String sql1 = "";
            // Renaming keeps the old rows while freeing the name for onCreate.
            sql1 = "ALTER TABLE " + StorageUtils.getAppTableName(this.context) + " RENAME TO " + tableApp + "_temp";
            db.execSQL(sql1);

            // step2:删除表app
            sql1 = "DROP TABLE IF EXISTS " + tableApp;
            // Drops a table literally named app if one exists; otherwise IF EXISTS makes this a
            // no-op.
            db.execSQL(sql1);

            // 删除app分表
            sql1 = "DROP TABLE IF EXISTS " + StorageUtils.getAppTableName(this.context);
            // After the rename this name is normally gone, and IF EXISTS keeps the step from
            // failing so that the plain CREATE TABLE in onCreate can run.
            db.execSQL(sql1);

            // Recreates the app table with the current columns and defaults, which the copy below
            // writes into.
            onCreate(db);

            // step6:将数据从临时表插入到新表
            if (oldVersion == 9) {
                // Version 9 tables end at tips, so only appPackageName (empty text) and userId are
                // left unfilled.
                sql1 = "INSERT INTO " + StorageUtils.getAppTableName(this.context) + "(appId, appLogoUrl, appName, appSize, luckyBeansNum, "
                        + "lotteryNum, luckyBeans, lottery, appDesc, appUrl, version, " + "MD5, ad, appPicUrls, mode, state, "
                        + "hasDownloaded, taskId, isComplete, " + "filePath, tempFilePath, field_1, field_2, field_3, field_4,activationStatus,awardCount,hasAwardCount,minimumActivationTime,systemRequirement,tips)"
                        + " SELECT * FROM app_temp";
                db.execSQL(sql1);
            } else if (oldVersion == 8) {
                // Version 8 tables lack systemRequirement and tips, so both take their empty-text
                // default.
                sql1 = "INSERT INTO " + StorageUtils.getAppTableName(this.context) + "(appId, appLogoUrl, appName, appSize, luckyBeansNum, "
                        + "lotteryNum, luckyBeans, lottery, appDesc, appUrl, version, " + "MD5, ad, appPicUrls, mode, state, "
                        + "hasDownloaded, taskId, isComplete, " + "filePath, tempFilePath, field_1, field_2, field_3, field_4,activationStatus,awardCount,hasAwardCount,minimumActivationTime)"
                        + " SELECT * FROM app_temp";
                db.execSQL(sql1);
            } else if (oldVersion < 8) {
                // Tables older than 8 stop at field_4. The later columns take their defaults: -1
                // for awardCount, hasAwardCount and minimumActivationTime, and '-1' text for
                // activationStatus.
                sql1 = "INSERT INTO " + StorageUtils.getAppTableName(this.context) + "(appId, appLogoUrl, appName, appSize, luckyBeansNum, "
                        + "lotteryNum, luckyBeans, lottery, appDesc, appUrl, version, " + "MD5, ad, appPicUrls, mode, state, "
                        + "hasDownloaded, taskId, isComplete, " + "filePath, tempFilePath, field_1, field_2, field_3, field_4)"
                        + " SELECT * FROM app_temp";
                db.execSQL(sql1);
            }
            // Assigns the copied rows to a user made from the phone number stored by ConfigUtils.
            // With an empty number the rows keep userId NULL.
            if (oldVersion < 10) {


                // The result of getPhoneNumber is dereferenced here, so a null would throw and
                // roll the upgrade back.
                if (!ConfigUtils.getPhoneNumber(this.context).equals("")) {
                    UserInfo userInfo = new UserInfo();
                    SharedPreferences preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                    // isFirstIn comes from the preference flag in the file pref, defaulting to
                    // true when absent. It is stored as the text true or false because the column
                    // is text.
                    Boolean isFirst = preferences.getBoolean("flag", true);
                    userInfo.setIsFirstIn(isFirst ? "true" : "false");
                    userInfo.setIsTelecon("true");
                    userInfo.setUserName(ConfigUtils.getPhoneNumber(this.context));
                    userInfo.setUserPsw("");
                    StringBuilder sql = new StringBuilder();
                    sql.append("insert into ");
                    sql.append(StorageUtils.getUserTableName(this.context));
                    sql.append("(userName,userPsw,isTelecom,isFirstIn) values (?,?,?,?)");
                    // Bound arguments carry the values, and the password is stored as an empty
                    // string.
                    db.execSQL(sql.toString(), new Object[]{userInfo.getUserName(), userInfo.getUserPsw(),
                            userInfo.getIsTelecom(), userInfo.getIsFirstIn()});

                    //更新SP
                    ConfigUtils.setIstelecom(this.context, true);
                    // Reads back the id that autoincrement gave the new row. If several users
                    // share this name, the first row found is taken.
                    String selectSql = "select userId from " + StorageUtils.getUserTableName(this.context) + " where userName = ?";
                    Cursor cursor = db.rawQuery(selectSql, new String[]{userInfo.getUserName()});
                    cursor.moveToFirst();
                    // Assumes the insert above produced a matching row. An empty cursor would make
                    // getInt throw and abort the upgrade.
                    ConfigUtils.setUserId(this.context, cursor.getInt(0));

                    Log.e("databaseopenhelper", sql.toString());

                    //修改app表，将userId赋值给用户
                    sql = new StringBuilder();
                    // The UPDATE has no WHERE clause, so every row in the app table gets this
                    // user's id. The subquery finds that id by the same phone number just
                    // inserted.
                    sql.append("update ");
                    sql.append(StorageUtils.getAppTableName(this.context));
                    sql.append(" set userId = (select userId from ");
                    sql.append(StorageUtils.getUserTableName(this.context));
                    sql.append(" where userName = ?");
                    sql.append(")");
                    Log.e("databaseopenhelper", sql.toString());
                    db.execSQL(sql.toString(), new Object[]{ConfigUtils.getPhoneNumber(this.context)});
                }

            }
            // step7:删除临时表
            sql1 = "DROP TABLE IF EXISTS " + tableApp + "_temp";
            // Runs only after every earlier step has succeeded. Any exception skips it, and the
            // rolled-back upgrade leaves the old table as it was.
            db.execSQL(sql1);
        } catch ( Exception e) {
            // The exception is rethrown, so the helper rolls the upgrade back, keeps the old
            // version and runs the upgrade again at the next open.
            Log.e("db", e.getMessage());
            Log.e("dv","hdsajyhkfj");
            // Shows the error text on screen before rethrowing.
            Toast.makeText(this.context,e.getMessage(),Toast.LENGTH_LONG).show();
            throw e;
        }
	}

    /**
     * Creates a per-user app table named tableName if it is missing. It has the same columns as
     * the app table in onCreate, but activationStatus through tips have no defaults, so omitted
     * values are NULL instead of -1 or empty text. tableName goes into the SQL unquoted and must
     * be a valid identifier. SQL errors are printed and swallowed, and the database is closed
     * afterwards.
     */
    public void createUserAppTable(String tableName) {
        SQLiteDatabase db = null;
        try {
            // If the database is new or older than version 10, this call can run onCreate or
            // onUpgrade first.
            db = getWritableDatabase();

            String createAppTable = "CREATE TABLE IF NOT EXISTS "
                    + tableName
                    + "(appId TEXT , " //                   0
                    + "appLogoUrl TEXT, " // 应用logo    1
                    + "appName TEXT, " //                   2
                    + "appSize BIGINT, " //                 3
                    + "luckyBeansNum INTEGER, " //          4
                    + "lotteryNum REAL, " //                5
                    + "luckyBeans INTEGER, " //             6
                    + "lottery REAL, " //                   7
                    + "appDesc TEXT, " //                   8
                    + "appUrl TEXT, " //                    9
                    + "version TEXT, " //                   10
                    + "MD5 TEXT, " //                       11
                    + "ad TEXT, " //                        12
                    + "appPicUrls TEXT, " //                13
                    + "mode INTEGER DEFAULT 0, " //         14
                    + "state INTEGER DEFAULT 0, " //        15
                    + "hasDownloaded INTEGER DEFAULT 0, " // 16
                    + "taskId TEXT, " //                         17
                    + "isComplete INTEGER DEFAULT -1, " // 18
                    + "filePath TEXT, " //                   19
                    + "tempFilePath TEXT," //               20
                    + "field_1 TEXT, " //                    21
                    + "field_2 TEXT, " //                    22
                    + "field_3 TEXT, " //                    23
                    + "field_4 TEXT, " //                    24
                    + "activationStatus TEXT, "
                    + "awardCount INTEGER, "//   26
                    + "hasAwardCount INTEGER, "//     27
                    + "minimumActivationTime INTEGER,"//     28
                    + "systemRequirement TEXT,"//系统要求   29
                    + "tips TEXT, "//温馨提示    30
                    + "appPackageName TEXT DEFAULT '',"//游戏包名

                    + "userId integer, "
                    + "PRIMARY KEY(appId, userId))";
            db.execSQL(createAppTable);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    /**
     * Creates the user table with the same statement as onCreate. IF NOT EXISTS makes repeated
     * calls leave existing users untouched. Errors are printed and swallowed, and the database is
     * closed in finally.
     */
    public void createUserTable() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            String creatUsertable = "Create table if not exists " + StorageUtils.getUserTableName(this.context)
                    + "(userId integer primary key autoincrement, userName text, userPsw text, isTelecom text, isFirstIn text defalut 'false' )";

            db.execSQL(creatUsertable);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

}
