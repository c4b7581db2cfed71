/*
 * Creates the SQLite schema for locally stored payment records: two tables, initpay and pay, whose
 * columns are all varchar and which declare no keys or constraints. onCreate runs only when the
 * database file does not exist yet. onUpgrade only logs, so raising the version leaves existing
 * tables and their columns unchanged.
 */
package com.lorbevio.sdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sql) {
		Log.d("SDK", "create a sqlite database");
		sql.execSQL("create table initpay(pay_id varchar(20), game_id varchar(20),server_id varchar(20),game_account varchar(50),productId varchar(50),roleId varchar(50),cpOrderId varchar(500),time varchar(50),sign varchar(100),"
				+ "orderId varchar(100),timeNum varchar(20))");
		sql.execSQL("create table pay(cpOrderId varchar(500),extra varchar(500),payId varchar(20),time varchar(50),sign varchar(100),"
				+ "orderId varchar(100),timeNum varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("SDK", "upgrade a sqlite database");
	}

}
