/*
 * Keeps the local user table: insertUser upserts a user keyed by user name, queryUserByName reads
 * a user back, and updateUser applies raw column changes. insertUser checks for an existing user
 * by name first, then either updates the password, telecom and first-in fields through updateUser
 * or inserts a new row. Rows are mapped to UserInfo by column name, and each call opens and closes
 * its own database handle.
 */
package com.jaldelio.lucky_draw.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldelio.lucky_draw.db.DBOpenHelper;
import com.jaldelio.lucky_draw.db.bean.UserInfo;
import com.jaldelio.lucky_draw.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
	private DBOpenHelper helper = null;
	private Context context;
	
    public UserDao(Context context){
    	this.context = context;
        helper = new DBOpenHelper(context);
        // Creates the user table if needed so the first query in insertUser has a table to read.
        helper.createUserTable();
    }
	/**
	 * 向用户表中插入一个用户，用户已存在时更新其信息
	 */
	public boolean insertUser(UserInfo user)
	{
		Log.e("UserDao", "inserUser");
		boolean result = true;
		
		UserInfo storedUser = queryUserByName(user.getUserName());
		// Matching is by user name. On this update path the method returns true, since result is
		// never changed.
		if(storedUser != null && storedUser.getUserName().equals(user.getUserName())){
			Log.e("UserDao", "User exist userid = " + storedUser.getUserId());
			ContentValues contentvalues = new ContentValues();
			contentvalues.put(UserInfo.USERINFO_USERPSW, user.getUserPsw());
			contentvalues.put(UserInfo.USERINFO_ISTELECOM, user.getIsTelecom());
			contentvalues.put(UserInfo.USERINFO_ISFIRSTIN, user.getIsFirstIn());
			// The user name is not in the update values, so the name of an existing row never
			// changes.
			updateUser(contentvalues, "userName = ? ", new String[]{user.getUserName()});
		}else{
			SQLiteDatabase db =null;
			try{
				db = helper.getWritableDatabase();
				ContentValues contentvalues = new ContentValues();
				contentvalues.put(UserInfo.USERINFO_USERNAME, user.getUserName());
				contentvalues.put(UserInfo.USERINFO_USERPSW, user.getUserPsw());
				contentvalues.put(UserInfo.USERINFO_ISTELECOM, user.getIsTelecom());
				contentvalues.put(UserInfo.USERINFO_ISFIRSTIN, user.getIsFirstIn());
				
				long rowId = db.insert(StorageUtils.getUserTableName(context), null, contentvalues);
				
				// insert returns -1 on failure, which becomes false. Any other row id means
				// success.
				if(-1 == rowId){
					result =false;
				}else{
					result = true;
				}
			}catch (Exception ex){
				ex.printStackTrace();
				// An exception during insert returns false at once; the finally block still closes
				// the database.
				return false;
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
		return result;
	}
    /**
     * 根据用户名查询一个用户
     * 
     * @param userName 用户名
     * @return 第一个匹配的用户，没有则返回null
     */
    public UserInfo queryUserByName(String userName)
    {
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();           	
            Cursor cursor = db.rawQuery("select * from "
            		+ StorageUtils.getUserTableName(context) + " where userName = ? ", new String[]{userName});
            List<UserInfo> list = parseCursor(cursor);
            Log.e("UserDao","list info size = " + list.size());
            // Only the first row with this name is returned. null is returned when there is none
            // or when the query throws.
            UserInfo result = (list!=null && list.size()>0) ? list.get(0) : null;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }
    /**
     * Always returns a list, empty when there are no rows. Columns are found by name, so their
     * position in the table does not matter here.
     */
    private List<UserInfo> parseCursor(Cursor cursor)
    {
    	List<UserInfo> list = null;
    	if (cursor != null && cursor.getCount() != 0) {
    		list = new ArrayList<UserInfo>();
    		UserInfo user = null;
            cursor.moveToFirst();
    		while (!cursor.isAfterLast())
    		{
    			user = new UserInfo();
    			user.setUserId(cursor.getInt(cursor.getColumnIndex(UserInfo.USERINFO_USERID)));
    			user.setUserName(cursor.getString(cursor.getColumnIndex(UserInfo.USERINFO_USERNAME)));
    			user.setUserPsw(cursor.getString(cursor.getColumnIndex(UserInfo.USERINFO_USERPSW)));
    			user.setIsFirstIn(cursor.getString(cursor.getColumnIndex(UserInfo.USERINFO_ISFIRSTIN)));
    			// Fills the telecom field from the ISTELECOM column through setIsTelecon.
    			user.setIsTelecon(cursor.getString(cursor.getColumnIndex(UserInfo.USERINFO_ISTELECOM)));

    			list.add(user);
    			cursor.moveToNext();
    		}
    	}else{
    		list = new ArrayList<UserInfo>();
    	}
    	return list;
    }
    
    /**
     * 更新用户信息
     */
    public boolean updateUser(ContentValues values, String where, String[] whereArgs) {

        SQLiteDatabase db = null;
        boolean updated = false;
        try {
            db = helper.getWritableDatabase();
            db.update(StorageUtils.getUserTableName(context), values, where, whereArgs);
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
}
