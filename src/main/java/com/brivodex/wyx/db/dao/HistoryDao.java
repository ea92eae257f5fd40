/*
 * Wraps an ORMLite Dao for History rows, taken from the shared DatabaseHelper. The constructor
 * fetches the DAO, add inserts one row, and listByUserName reads rows back for one user name. SQL
 * errors are printed rather than thrown, so a failed insert goes unnoticed by the caller and a
 * failed query returns null.
 */
package com.brivodex.wyx.db.dao;

import android.content.Context;

import com.brivodex.wyx.db.DatabaseHelper;
import com.brivodex.wyx.db.entity.History;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/** 
 * History的操作类
 * 
 */  
public class HistoryDao {  
    
	private DatabaseHelper helper;
	private Dao<History, Integer> historyDaoOpe;    
    
    public HistoryDao(Context context) {  
        try {  
        	helper = DatabaseHelper.getHelper(context);
            historyDaoOpe = helper.getDao(History.class);  
        } catch (SQLException e) {  
            e.printStackTrace();  
        } 
    }  
 
    /** 
     * 添加一个History 
     * @param history 
     */  
    public void add(History history) {  
        try {  
        	historyDaoOpe.create(history);
        } catch (SQLException e) {  
            e.printStackTrace();
        } 
    }
   
    public List<History> listByUserName(String username){  
    	List<History> historyList = null;
        
		try {
			// Sorts by id descending before limiting, so the ten rows returned are that user's
			// highest ids.
			historyList = historyDaoOpe.queryBuilder()
					.orderBy("id", false)
					.limit(10L)
					.where().eq("username", username).query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return historyList;
    }  
   
}
