package com.lenovo.common.ormdb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lenovo.common.ormdb.annotation.DbTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * this used to operate the database, after designed the bean class and table,
 * you can use this class to operate the database <br>
 * 对数据库操作的管理类，设计好table-bean 之后，使用该类进行对数据库进行增、删、改、查等操作<br>
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DbManager extends SQLiteOpenHelper {

	private final String TAG = DbManager.class.getSimpleName();
	private Context mContext;
	private int mOldVersion = 0;

	private int mCurVersion;
	private Map<Class<?>, TableInfo> mClassTableMap = new LinkedHashMap<Class<?>, TableInfo>();
	private Map<String, TableInfo> mNameTableMap = new LinkedHashMap<String, TableInfo>();
	/**
	 * When true, each operation opens the database before it runs and closes it after. When false,
	 * the database stays open once opened.
	 */
	private boolean CLOSE_DB = false;
	private boolean mAccessSync;
	/**
	 * This is false only inside onCreate and onUpgrade, so that callbacks from there do not open
	 * or close the database.
	 */
	private boolean mInited = true;

	private SQLiteDatabase db;
	/**
	 * Number of outstanding opens, changed only inside the synchronized open and close methods.
	 */
	private int mOpenReference;
	private Database mDatabase;
	private ContentProviderHelper mProviderHelper; // used to call under
													// contentprovider
	private ReentrantLock mLock = new ReentrantLock();// used to access db
														// synchronized between
														// threads
	
	protected interface Invoker {
		public void invoke();
	}
	
	protected interface ResultInvoker {
		public Object invoke();
	}
	
	public DbManager(Context context, String name, int version, ArrayList<Class<?>> classes, boolean sync,
			DbLog log) {
		// The application context is used so that the helper does not keep an Activity alive.
		super(context.getApplicationContext(), name, null, version);
		mContext = context.getApplicationContext();
		mAccessSync = sync;
		LogUtil.setLog(log);
		mCurVersion = version;
		
		LogUtil.log(TAG, "init:1.0.3");
		
		// Null and unannotated classes are skipped. A class whose TableInfo fails is logged and
		// left out, so later calls for it return false, null, -1 or 0. The LinkedHashMap keeps
		// list order, which is the order tables are created and upgraded in.
		if (classes != null && classes.size() > 0) {
			for (Class<?> clazz : classes) {
				if (clazz != null
						&& clazz.isAnnotationPresent(DbTable.class)) {
					try {
						TableInfo info = new TableInfo(clazz);
						this.mClassTableMap.put(clazz, info);
						// If two classes share a table name, the later one replaces the earlier
						// one here but not in mClassTableMap.
						this.mNameTableMap.put(info.getTableName(), info);
					} catch (DbException e) {
						LogUtil.error(TAG, "DbManager", e);
					}
				}
			}
		}

		mDatabase = new Database();
	}

	public DbManager(Context context, String name, int version, ArrayList<Class<?>> classes, DbLog log) {
		this(context, name, version, classes, false, log);
	}

	public ReentrantLock getSyncLock() {
		return mLock;
	}

	public int getOldVersion() {
		return mOldVersion;
	}

	public int getCurVersion() {
		return mCurVersion;
	}

	public void setClose(boolean close) {
		CLOSE_DB = close;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With no registered classes nothing is created, and mInited stays true.
		if (mClassTableMap == null || mClassTableMap.isEmpty()) {
			return;
		}

		mInited = false;
		// Stored so that getOriginDb returns the database being created while init methods call
		// back into this manager.
		this.db = db;
		for (Map.Entry<Class<?>, TableInfo> entry : mClassTableMap.entrySet()) {
			try {
				// create table
				db.execSQL(SqlBuilder.getCreateTableSql(entry.getValue(), mCurVersion));
				// init table data and others
				initTable(entry.getValue());
			} catch (Exception e) {
				LogUtil.error(TAG, "onCreate", e);
			}
		}

		mInited = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// While mInited is false, doBegin, doEnd, _beginTransaction and doException skip opening
		// and closing. Init and upgrade methods that call back into this manager therefore run on
		// the db handed in here, stored in this.db, and it is never closed in the middle of an
		// upgrade.
		mInited = false;
		this.mOldVersion = oldVersion;
		this.db = db;
		// Steps run in order for each version above oldVersion up to newVersion. For example,
		// oldVersion 2 and newVersion 4 runs version 3 and then version 4. The loop can start at 2
		// because onUpgrade is only called with an oldVersion of at least 1.
		for (int version = 2; version <= newVersion; version++) {
			if (oldVersion >= version) {
				continue;
			}

			// Within a version step, tables are visited in registration order. A failure is logged
			// and the remaining tables and versions still run. The stored version still advances,
			// so a failed step is not retried on the next open.
			for (Map.Entry<Class<?>, TableInfo> entry : mClassTableMap.entrySet()) {
				try {
					TableInfo info = entry.getValue();
					// table created in this version
					if (info.getCreateVersion() == version) {
						db.execSQL(SqlBuilder.getCreateTableSql(info, version));
						initTable(info);
					} else {
						SparseArray<TableInfo.TableUpgrade> upgrades = info.getUpgrades();
						if (upgrades == null) {
							continue;
						}
						TableInfo.TableUpgrade upgrade = upgrades.get(version);
						if (upgrade == null) {
							continue;
						}

						// Columns for this version are added before its upgrade method runs, so
						// that method can already use them.
						if (upgrade.columns != null && upgrade.columns.size() > 0) {
							for (ColumnInfo columnInfo : upgrade.columns) {
								db.execSQL(SqlBuilder.getAddColumnSql(info,
										columnInfo));
							}
						}

						// do upgrade
						if (upgrade.upgradeMethod != null) {
							// The upgrade method is invoked as a static method with (Context,
							// DbManager) while mInited is false.
							upgrade.upgradeMethod.invoke(null, mContext, this);
						}
					}
				} catch (Exception e) {
					LogUtil.error(TAG, "onUpgrade", e);
				}
			}
		}
		mInited = true;
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding without calling super keeps SQLiteOpenHelper from throwing on a downgrade.
		// The schema is left as it is.
		LogUtil.log(TAG, "onDowngrade the oldVersion is " + oldVersion + " ,the newVersion is " + newVersion);
	}

	private void initTable(TableInfo info) {
		if (info == null || info.getInitMethod() == null) {
			return;
		}

		try {
			info.getInitMethod().invoke(null, mContext, this);
		} catch (Exception e) {
			LogUtil.error(TAG, "initTable", e);
		}
	}
	
	/**
	 * open db <br>
	 * 打开数据库
	 */
	public void openDB() {
		// With CLOSE_DB set, the open is undone at once and the count is unchanged. If nothing
		// else held the database, this call only creates or upgrades it and then closes it.
		// Without CLOSE_DB, the database stays open and this call holds one reference.
		_openDB("openDB");
		if (CLOSE_DB) {
			_closeDB("openDB");
		}
	}
	
	/**
	 * close db <br>
	 * 关闭数据库
	 */
	public void closeDB() {
		_closeDB("closeDB");
	}
	
	/**
	 * close cursor and db <br>
	 * 关闭游标，并尝试关闭数据库
	 * 
	 * @param cursor
	 */
	public void closeCursor(Cursor cursor) {
		// The cursor may be null, but the reference is released either way. Call this only after a
		// query that reached invokeLock. The early null returns for unregistered classes take no
		// reference, so closing after them would drop a reference held by someone else.
		if (cursor != null) {
			cursor.close();
		}

		// 打开数据库是对称的，读取数据时，需要执行openDB来获取数据库实例，在这里需要相应的执行closeDB
		doEnd("closeCursor");
		unlock("closeCursor");
	}

	/**
	 * Reference count: the first open obtains the writable database, which may run onCreate or
	 * onUpgrade, and sets the count to 1. Each later open adds 1. A failed open is only logged,
	 * and db keeps its previous value.
	 */
	private synchronized void _openDB(Object from) {
		try {
			if (!isOpened()) {
				db = getWritableDatabase();
				mOpenReference = 1;
			} else {
				mOpenReference++;
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "_openDB", e);
		}
	}

	/**
	 * The count never drops below 0. At 0 the helper is closed and db is cleared, so getOriginDb
	 * returns null until the next open.
	 */
	private synchronized void _closeDB(Object from) {
		try {
			if (mOpenReference > 0) {
				mOpenReference--;
			}

			if (mOpenReference == 0) {
				if (isOpened()) {
					close();
				}
				db = null;
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "_closeDB", e);
		}
	}

	
	/**
	 * whether the db is opened or not <br>
	 * db是否开启
	 * @return true opend ,false closed
	 */
	public synchronized boolean isOpened() {
		return this.db != null && this.db.isOpen();
	}

	private void _beginTransaction() {
		LogUtil.log(TAG, "_beginTransaction");
		// Manual transactions take an open reference only when CLOSE_DB is set. Otherwise the
		// database must already be open, for example through openDB, or this.db is null.
		if (CLOSE_DB && mInited) {
			_openDB("_beginTransaction");
		}
	}

	private void _endTransaction() {
		if (CLOSE_DB && mInited) {
			_closeDB("_endTransaction");
		}
	}

	/**
	 * get sqlite db object ,don't call this <br>
	 * 获取原始的SQLiteDatabase，尽量不要调用该接口，除非想自己控制db的open和close
	 * 
	 * @return SQLiteDatabase
	 */
	protected SQLiteDatabase getOriginDb() {
		// This is null whenever the reference count is 0, and with CLOSE_DB set that is the case
		// outside an operation.
		return this.db;
	}

	/**
	 * SQLiteDatabase.beginTransaction <br>
	 */
	public void beginTransaction() {
		_beginTransaction();
		// Every begin must be paired with endTransaction so that the reference taken above is
		// released.
		this.db.beginTransaction();
	}

	/**
	 * SQLiteDatabase.beginTransactionNonExclusive <br>
	 */
	public void beginTransactionNonExclusive() {
		_beginTransaction();
		this.db.beginTransactionNonExclusive();
	}

	/**
	 * SQLiteDatabase.beginTransactionWithListener
	 */
	public void beginTransactionWithListener(
			SQLiteTransactionListener listener) {
		_beginTransaction();
		this.db.beginTransactionWithListener(listener);
	}

	/**
	 * SQLiteDatabase.beginTransactionWithListenerNonExclusive
	 */
	public void beginTransactionWithListenerNonExclusive(
			SQLiteTransactionListener listener) {
		_beginTransaction();
		this.db.beginTransactionWithListenerNonExclusive(listener);
	}

	/**
	 * SQLiteDatabase.endTransaction
	 */
	public void endTransaction() {
		// The SQLite transaction ends before the reference is released, so the database is never
		// closed while the transaction is still open.
		this.db.endTransaction();
		_endTransaction();
	}

	/**
	 * SQLiteDatabase.setTransactionSuccessful
	 */
	public void setTransactionSuccessful() {
		// This call does not open or close anything; it needs a transaction begun on the current
		// db.
		this.db.setTransactionSuccessful();
	}

	/**
	 * SQLiteDatabase.inTransaction
	 */
	public boolean inTransaction() {
		return this.db.inTransaction();
	}

	/**
	 * get methods like SQLiteDatabase.xxx about insert, delete, update and query <br>
	 * 获取数据库操作的相关方法（insert, delete, update 和 query等）
	 * 
	 * @return {@link Database}
	 */
	public Database getDatabase() {
		return mDatabase;
	}

	/**
	 * get methods like SQLiteDatabase.xxx about bulkInsert <br>
	 * 获取数据库操作的相关方法
	 * @return {@link ContentProviderHelper}
	 */
	public ContentProviderHelper getProviderHelper() {
		// Created lazily on first use, so there is one instance per manager.
		if (mProviderHelper == null) {
			mProviderHelper = new ContentProviderHelper();
		}

		return mProviderHelper;
	}

	/**
	 * save to db, please ensure the object created by new operator and ensure the object and class have annotation
	 * 保存，请确保对象是手动用new 操作生成的
	 * 
	 * @param object
	 * @return if true insert success, or insert failed
	 */
	public boolean insert(final Object object) {
		// Only the exact runtime class is matched; a subclass of a registered class is rejected.
		if (object == null || !mClassTableMap.containsKey(object.getClass())) {
			return false;
		}

		return invokeBoolean("insert " + object.toString(), new ResultInvoker() {

			@Override
			public Object invoke() {
				TableInfo info = getTableInfo(object.getClass());
				try {
					String sql = SqlBuilder.getInsertSql(info, object);
					if (TextUtils.isEmpty(sql)) {
						return false;
					}
					getOriginDb().execSQL(sql);
					return true;
				} catch (Exception e) {
					LogUtil.error(TAG, "insert "
							+ info.getTableName(), e);
					doException();
					return false;
				}
			}
		});
	}

	/**
	 * save to db and get auto increment int/long key <br>
	 * save to db and get the key if primary key is auto increment type int/long
	 * 
	 * @param object
	 *            ,please ensure the object created by new operator
	 *            请确保对象是手动用new 操作生成的，确保对象及其类和字段都带有注解，并且主键是自增int或long型
	 * @return the int or long value of the object just insert into db，return
	 *         -1 if failed
	 */
	public long insertAutoIncrement(Object object) {
		// insert already rejects null objects and unregistered classes, so object and info are
		// non-null below.
		if (!insert(object)) {
			return -1;
		}

		TableInfo info = mClassTableMap.get(object.getClass());
		if (!info.isPrimaryKeyAutoIncrement()) {
			return -1;
		}

		ColumnInfo key = info.getAutoIncrementPrimaryKey();
		String keyName = key.field.getName();
		// This reads back the row with the largest key (descending order, limit 1) and returns its
		// key. That is the row just inserted only when no other insert came in between.
		List<?> list = query(object.getClass(), "",
				new DbOrder[] { new DbOrder(keyName, false) }, 1);
		if (list != null && !list.isEmpty()) {
			Object obj = list.get(0);
			try {
				Object value = key.field.get(obj);
				// Integer keys are widened to long. Any other type fails the Long cast, which is
				// caught and yields -1.
				if (ClassUtil.isInteger(value.getClass())) {
					return (Integer) value;
				}

				return (Long) value;
			} catch (Exception e) {
				LogUtil.error(TAG, "insertAutoIncrement"
						+ info.getTableName(), e);
				return -1;
			}
		}

		return -1;
	}

	/**
	 * save to db once, please ensure the object created by new operator <br>
	 * 保存，请确保对象是手动用new 操作生成的，确保对象及其类和字段都带有注解
	 * 
	 * @param list
	 *            list无需通过query方法查询所获得
	 * @return true if all insert success, or false one ore more failed
	 */
	public boolean batchInsert(final Collection<?> list) {
		return batchInsert(list, null);
	}

	/**
	 * 
	 * @param list
	 *            list无需通过query方法查询所获得
	 * @param conflictColumnNames
	 *            the data would be deleted if the value of the colums are
	 *            equal <br>
	 *            来去重数据
	 * @return
	 */
	public boolean batchInsert(final Collection<?> list,
			final String[] conflictColumnNames) {
		return invokeBoolean("batchInsert", new ResultInvoker() {

			@Override
			public Object invoke() {
				// An empty list commits nothing and returns true.
				boolean success = true;
				TableInfo info = null;
				try {
					getOriginDb().beginTransaction();
					for (Object object : list) {
						if (info == null) {
							// Table info comes from the first element only, so all elements are
							// expected to be of that class.
							info = getTableInfo(object.getClass());
						}

						if (info == null) {
							// Returning from inside the try skips setTransactionSuccessful, so
							// endTransaction rolls back the rows already inserted. success stays
							// true, so doException is not called.
							return false;
						}

						// 如果存在，需要删除已存在的
						if (conflictColumnNames != null
								&& conflictColumnNames.length > 0) {
							DbFieldValue[] fields = new DbFieldValue[conflictColumnNames.length];
							try {
								for (int i = 0; i < conflictColumnNames.length; i++) {
									// Conflict columns are looked up by these names among the
									// table's mapped fields, then as public fields with getField.
									// If any lookup or the delete fails, it is logged, the delete
									// is skipped and the row is still inserted.
									Field field = null;
									for (ColumnInfo columnInfo : info.getAllColumns()) {
										if (columnInfo.field.getName().equals(conflictColumnNames[i])) {
											field = columnInfo.field;
										}
									}
									if (field == null) {
										field = object.getClass()
												.getField(conflictColumnNames[i]);
									}
									fields[i] = new DbFieldValue(
											conflictColumnNames[i], field.get(object));
								}

								String delSql = SqlBuilder
										.getDeleteSql(info, fields);
								getOriginDb().execSQL(delSql);
							} catch (Exception e) {
								LogUtil.error(TAG, "batchInsert", e);
							}
						}

						String sql = SqlBuilder.getInsertSql(info, object);
						if (TextUtils.isEmpty(sql)) {
							return false;
						}
						
						// A failing row is logged and skipped. The other rows still commit, and
						// the result stays true.
						try {
							getOriginDb().execSQL(sql);
						} catch (Exception e) {
							LogUtil.error(TAG, "batchInsert", e);
						}
					}
					getOriginDb().setTransactionSuccessful();
				} catch (Exception e) {
					// Only an exception outside the per-row handlers, such as a null list, rolls
					// the batch back and returns false.
					success = false;
					LogUtil.error(TAG, "batchInsert", e);
				} finally {
					getOriginDb().endTransaction();
					
					if (!success) {
						doException();
					}	
				}

				return success;
			}
		});
	}
	
	public void setLog(DbLog log) {
		LogUtil.setLog(log);
	}

	/**
	 * delete from db by the specific class
	 * 
	 * @param clazz
	 *            cls
	 * @return if true delete success, or delete failed
	 */
	public boolean delete(Class<?> clazz) {
		return delete(clazz, "");
	}

	/**
	 * delete from db by the specific class and the condition
	 * 
	 * @param clazz
	 *            cls
	 * @param whereFeilds
	 *            if null means all table data would be gone [if null then delete
	 *            from all the table]
	 * @return if true delete success, or delete failed
	 */
	public boolean delete(Class<?> clazz, DbFieldValue[] whereFeilds) {
		TableInfo info = getTableInfo(clazz);
		String where = SqlBuilder.getWhere(info, whereFeilds);
		return delete(clazz, where);
	}

	/**
	 * delete from db by the specific class and the condition
	 * 
	 * @param clazz
	 *            cls
	 * @param condition
	 *            if null means all table data would be gone [if null then delete
	 *            from all the table]
	 * @return if true delete success, or delete failed
	 */
	public boolean delete(final Class<?> clazz, final String condition) {
		if (!mClassTableMap.containsKey(clazz)) {
			return false;
		}

		return invokeBoolean("delete", new ResultInvoker() {

			@Override
			public Object invoke() {
				TableInfo info = mClassTableMap.get(clazz);
				try {
					String sql = SqlBuilder
							.getDeleteSql(info, condition);
					if (TextUtils.isEmpty(sql)) {
						return false;
					}
					getOriginDb().execSQL(sql);
					return true;
				} catch (Exception e) {
					LogUtil.error(TAG, "delete"
							+ info.getTableName(), e);
					doException();
					return false;
				}
			}
		});
	}

	/**
	 * update db data by the specific class and the where fields
	 * 
	 * @param clazz
	 *            the class of table
	 * @param values
	 *            new value
	 * @param whereFeilds
	 *            [null means no where params]
	 * @return if true update success, or update failed
	 */
	public boolean update(Class<?> clazz, DbFieldValue[] values,
			DbFieldValue[] whereFeilds) {
		TableInfo info = getTableInfo(clazz);
		String where = SqlBuilder.getWhere(info, whereFeilds);
		return update(clazz, values, where);
	}

	/**
	 * update db data, the object is created by query method
	 * 
	 * @param object
	 * @return if true update success, or update failed
	 */
	public boolean update(Object object) {
		final Class<?> clazz = object.getClass();
		TableInfo info = mClassTableMap.get(clazz);
		if (info == null) {
			return false;
		}

		// 条件字段
		ColumnInfo autoIncrementPrimaryKey = info
				.getAutoIncrementPrimaryKey();
		ColumnInfo[] otherPrimaryKeys = info.getOtherPrimaryKeys();
		ColumnInfo[] otherFields = info.getOtherColumns();
		// A table with neither kind of key, or with no non-key columns, cannot be updated through
		// an object.
		if ((autoIncrementPrimaryKey == null && (otherPrimaryKeys == null || otherPrimaryKeys.length == 0))
				|| (otherFields == null || otherFields.length == 0)) {
			return false;
		}

		DbFieldValue[] whereFields = null;
		DbFieldValue[] values = new DbFieldValue[otherFields.length];
		try {
			// Rows are matched on the auto-increment key when there is one, otherwise on all other
			// primary keys. The values written are every non-key column.
			if (autoIncrementPrimaryKey != null) {
				whereFields = new DbFieldValue[] { new DbFieldValue(
						autoIncrementPrimaryKey.field.getName(),
						autoIncrementPrimaryKey.field.get(object)) };
			} else {
				whereFields = new DbFieldValue[otherPrimaryKeys.length];
				for (int i = 0; i < whereFields.length; i++) {
					whereFields[i] = new DbFieldValue(
							otherPrimaryKeys[i].field.getName(),
							otherPrimaryKeys[i].field.get(object));
				}
			}

			for (int i = 0; i < otherFields.length; i++) {
				values[i] = new DbFieldValue(
						otherFields[i].field.getName(),
						otherFields[i].field.get(object));
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "update:" + info.getTableName(), e);
		}

		return update(clazz, values, whereFields);
	}

	/**
	 * update db data by the specific class and the condition
	 * 
	 * @param clazz
	 *            cls
	 * @param values
	 *            DbFieldValue to update, must not be null or empty
	 * @param where
	 *            if null means no where
	 * @return if true update success, or update failed
	 */
	public boolean update(final Class<?> clazz,
			final DbFieldValue[] values, final String where) {
		if (!mClassTableMap.containsKey(clazz)) {
			return false;
		}

		return invokeBoolean("update", new ResultInvoker() {

			@Override
			public Object invoke() {
				TableInfo info = getTableInfo(clazz);
				try {
					String sql = SqlBuilder.getUpdateSql(info,
							values, where);
					if (TextUtils.isEmpty(sql)) {
						return false;
					}
					getOriginDb().execSQL(sql);
					return true;
				} catch (Exception e) {
					LogUtil.error(TAG, "update"
							+ info.getTableName(), e);
					doException();
					return false;
				}
			}
		});
	}

	/**
	 * query from db by the specific class.
	 * 
	 * @param clazz
	 *            cls
	 * @param <T>
	 *            T
	 * @return List data
	 */
	public <T> List<T> query(Class<T> clazz) {
		return query(clazz, "", null);
	}
	
	/**
	 * query from db by the specific class and the condition
	 * 
	 * @param clazz
	 *            cls
	 * @param feilds
	 * @return List data
	 */
	public <T> List<T> query(Class<T> clazz, DbFieldValue[] feilds,
			DbOrder[] orders) {
		return query(clazz, feilds, orders, -1);
	}
	
	/**
	 * query from db by the specific class and the condition
	 * 
	 * @param clazz
	 *            cls
	 * @param where
	 * @return List data
	 */
	public <T> List<T> query(Class<T> clazz, String where, DbOrder[] orders) {
		return query(clazz, where, orders, -1);
	}
	
	/**
	 * query from db by the specific class and the condition
	 * 
	 * @param clazz
	 *            cls
	 * @param feilds
	 * @param orders
	 * @param limit
	 * @return List data
	 */
	public <T> List<T> query(Class<T> clazz,
			DbFieldValue[] feilds, DbOrder[] orders, int limit) {
		TableInfo info = getTableInfo(clazz);
		return query(clazz,
				SqlBuilder.getWhere(info, feilds), orders, limit);
	}

	/**
	 * query from db by the specific class and the condition
	 * 
	 * @param clazz
	 *            cls
	 * @param where
	 * @param orders
	 * @param limit
	 * @return List data
	 */
	public <T> List<T> query(final Class<T> clazz, final String where,
			final DbOrder[] orders, final int limit) {
		if (!mClassTableMap.containsKey(clazz)) {
			return null;
		}

		// Offset 0 starts at the first row. The overloads without a limit pass -1.
		String sql = SqlBuilder.getQuerySql(mClassTableMap.get(clazz), where,
				orders, limit, 0);

		return query(clazz, sql);
	}

	/**
	 * query from db by the specific class and the condition
	 * 
	 * @param clazz
	 *            cls
	 * @param feilds
	 *            DbFieldValue[]
	 * @param orders
	 *            DbOrder[]
	 * @param limit
	 *            int value number
	 * @param offset
	 *            means that start offset.
	 * @return List data
	 */
	public <T> List<T> query(final Class<T> clazz,
			final DbFieldValue[] feilds, final DbOrder[] orders,
			final int limit, final int offset) {
		TableInfo info = getTableInfo(clazz);
		return query(clazz,
				SqlBuilder.getWhere(info, feilds), orders, limit, offset);
	}

	/**
	 * query from db by the specific class and the condition
	 * 
	 * @param clazz
	 *            cls
	 * @param where
	 * @param orders
	 *            DbOrder[]
	 * @param limit
	 *            int value number
	 * @param offset
	 *            means that start offset.
	 * @return List data
	 */
	public <T> List<T> query(final Class<T> clazz, final String where,
			final DbOrder[] orders, final int limit, final int offset) {
		if (!mClassTableMap.containsKey(clazz)) {
			return null;
		}

		String sql = SqlBuilder.getQuerySql(mClassTableMap.get(clazz), where,
				orders, limit, offset);

		return query(clazz, sql);
	}

	/**
	 * query from db by the specific class and the sql
	 * 
	 * @param clazz
	 *            cls
	 * @param sql
	 *            sql
	 * @return List data
	 */
	public <T> List<T> query(final Class<T> clazz, final String sql) {
		// This returns null, not an empty list, for an unregistered class, an empty sql, or a
		// result with no rows, so callers must check for null.
		if (!mClassTableMap.containsKey(clazz) || TextUtils.isEmpty(sql)) {
			return null;
		}

		return (List<T>) invokeLock("query",
				new ResultInvoker() {

					@Override
					public Object invoke() {
						List<T> dataList = null;
						
						TableInfo info = mClassTableMap.get(clazz);
						Cursor cursor = null;
						Field field = null;
						try {
							cursor = getOriginDb().rawQuery(sql, null);
							while (cursor != null && cursor.moveToNext()) {
								// One new instance is made per row, and every registered column is
								// mapped from the cursor into it.
								T t = ReflectionUtil.newInstance(clazz);
								for (ColumnInfo columnInfo : info.getAllColumns()) {
									// The column being mapped is tracked so that the error log
									// names the field that failed.
									field = columnInfo.field;
									DbInnerUtil.setValue(t, columnInfo.field,
											columnInfo.javaType, cursor);
								}

								if (dataList == null) {
									dataList = new ArrayList<T>();
								}

								dataList.add(t);
							}
						} catch (Exception e) {
							// After an error, the rows mapped so far are still returned, and
							// doException resets the connection as described there.
							LogUtil.error(TAG, "query" + (field == null ? "" :  (":" + field.getName())), e);
							doException();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}

						return dataList;
					}
				});
	}

	/**
	 * query from db by the specific class and the sql
	 * 
	 * @param clazz
	 *            cls
	 * @param selection
	 *            The conditions for the WHERE clause, formatted as an SQL WHERE
	 *            clause (excluding the WHERE itself)
	 * @param selectionArgs
	 *            You may include ?s in selection, which will be replaced by the
	 *            values from selectionArgs, in order that they appear in the
	 *            selection. The values will be bound as Strings.
	 * @param groupBy
	 *            A filter declaring how to group rows, formatted as an SQL
	 *            GROUP BY clause (excluding the GROUP BY itself). Passing null
	 *            will cause the rows to not be grouped.
	 * @param having
	 *            A filter declare which row groups to include in the cursor, if
	 *            row grouping is being used, formatted as an SQL HAVING clause
	 *            (excluding the HAVING itself). Passing null will cause all row
	 *            groups to be included, and is required when row grouping is
	 *            not being used.
	 * @param orderBy
	 *            How to order the rows, formatted as an SQL ORDER BY clause
	 *            (excluding the ORDER BY itself). Passing null will use the
	 *            default sort order, which may be unordered.
	 * @param limit
	 *            Limits the number of rows returned by the query, formatted as
	 *            LIMIT clause. Passing null denotes no LIMIT clause.
	 * @param <T>
	 *            T
	 * @return List data
	 */
	public <T> List<T> query(final Class<T> clazz,
			final String selection, final String[] selectionArgs,
			final String groupBy, final String having, final String orderBy,
			final String limit) {
		if (!mClassTableMap.containsKey(clazz)) {
			return null;
		}

		// This has the same null rules as the sql-based query, but arguments are bound through
		// selectionArgs instead of being placed in the SQL text.
		return (List<T>) invokeLock("query",
				new ResultInvoker() {

					@Override
					public Object invoke() {
						List<T> dataList = null;

						TableInfo info = mClassTableMap.get(clazz);
						Cursor cursor = null;
						try {
							cursor = getOriginDb().query(
									info.getTableName(), null, selection,
									selectionArgs, groupBy, having, orderBy,
									limit);

							while (cursor != null && cursor.moveToNext()) {
								T t = ReflectionUtil.newInstance(clazz);
								for (ColumnInfo columnInfo : info.getAllColumns()) {
									DbInnerUtil.setValue(t, columnInfo.field,
											columnInfo.javaType, cursor);
								}

								if (dataList == null) {
									dataList = new ArrayList<T>();
								}

								dataList.add(t);
							}
						} catch (Exception e) {
							LogUtil.error(TAG, "query", e);
							doException();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}

						return dataList;
					}
				});
	}

	/**
	 * drop the table
	 * 删除表
	 * 
	 * @param clazz
	 *            cls
	 * @return if true delete success, or delete failed
	 */
	public boolean dropTable(final Class<?> clazz) {
		if (!mClassTableMap.containsKey(clazz)) {
			return false;
		}

		return invokeBoolean("dropTable", new ResultInvoker() {

			@Override
			public Object invoke() {
				try {
					String sql = SqlBuilder
							.getDropTableSql(getTableInfo(clazz));
					if (TextUtils.isEmpty(sql)) {
						return false;
					}
					getOriginDb().execSQL(sql);
					return true;
				} catch (Exception e) {
					LogUtil.error(TAG, "dropTable", e);
					doException();
					return false;
				}
			}

		});
	}

	protected TableInfo getTableInfo(Class<?> clazz) {
		return mClassTableMap.get(clazz);
	}

	protected TableInfo getTableInfo(String tableName) {
		return mNameTableMap.get(tableName);
	}

	private void doBegin(Object from) {
		if (mInited && CLOSE_DB) {
			_openDB(from);
		}
	}

	private void doEnd(Object from) {
		if (mInited && CLOSE_DB) {
			_closeDB(from);
		}
	}

	private void doException() {
		// With CLOSE_DB false the database stays open, so after a failure outside a transaction the
		// reference is dropped and taken again. The connection is actually closed and reopened only when this was the
		// sole reference (count 1 → 0 → 1). With CLOSE_DB set, each operation already closes its
		// own reference, so nothing is done here.
		if (mInited && !CLOSE_DB && !(isOpened() && db.inTransaction())) {
			// 当前版本在发生了异常时调用close
			_closeDB("doException");
			_openDB("doException");
		}
	}

	/**
	 * Locking happens only when the manager was constructed with sync true; otherwise threads are
	 * not serialized by this manager. Exceptions from lock are ignored.
	 */
	protected void lock(Object from) {		
		if (mAccessSync) {
			try {
				mLock.lock();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * An unlock by a thread that holds no matching lock throws inside ReentrantLock and is ignored
	 * here, so it has no effect.
	 */
	protected void unlock(Object from) {
		if (mAccessSync) {
			try {
				mLock.unlock();
			} catch (Exception e) {
			}
		}
	}
	
	protected Object invokeLock(Object from, ResultInvoker invoker) {
		return invokeLock(from, invoker, true);
	}

	protected boolean invokeBoolean(Object from, ResultInvoker invoker) {
		Object obj = invokeLock(from, invoker);
		return obj == null ? false : (Boolean) obj;
	}

	protected int invokeInteger(Object from, ResultInvoker invoker) {
		Object obj = invokeLock(from, invoker);
		return obj == null ? 0 : (Integer) obj;
	}

	protected long invokeLong(Object from, ResultInvoker invoker) {
		Object obj = invokeLock(from, invoker);
		return obj == null ? 0 : (Long) obj;
	}

	protected Object invokeLock(Object from, ResultInvoker invoker,
			boolean doEndSession) {
		// The open happens before the lock is taken, and the close happens after the lock is
		// released. Reference counting is therefore serialized by the synchronized open and close
		// methods, not by mLock.
		doBegin(from);
		lock(from);
		try {
			return invoker.invoke();
		} finally {
			unlock(from);
			if (doEndSession) {
				doEnd(from);
			}
		}
	}

	protected void invokeLock(Object from, Invoker invoker) {
		invokeLock(from, invoker, true);
	}

	protected void invokeLock(Object from, Invoker invoker,
			boolean doEndSession) {
		doBegin(from);
		lock(from);
		try {
			invoker.invoke();
		} finally {
			unlock(from);
			if (doEndSession) {
				doEnd(from);
			}
		}
	}

	public static class DbFieldValue {
		public static final int OPERATION_EQUAL = 0;
		public static final int OPERATION_BIGGER_OR_EQUAL = 1;
		public static final int OPERATION_SMALLER_OR_EQUAL = 2;
		public static final int OPERATION_BIGGER = 3;
		public static final int OPERATION_SMALLER = 4;
		public static final int OPERATION_LIKE = 5;

		public String name;
		public Object value;
		JavaType javaType;
		public int operation;

		public DbFieldValue(String name, Object value) {
			this(name, value, OPERATION_EQUAL);
		}

		public DbFieldValue(String name, Object value, int operation) {
			this.name = name;
			this.value = value;
			this.operation = operation;
			// A null value gets JavaType.OTHER, since its class cannot be read.
			this.javaType = value != null ? JavaType
					.getType(value.getClass()) : JavaType.OTHER;
		}
	}

	public static class DbOrder {
		public String name;
		public boolean asc;

		public DbOrder(String name, boolean asc) {
			this.name = name;
			this.asc = asc;
		}

		/**
		 * The order defaults to ascending.
		 */
		public DbOrder(String name) {
			this(name, true);
		}
	}

	/**
	 * Contains methods which will create synchronized on db.<br>
	 * 
	 */
	public class ContentProviderHelper {

		/**
		 * simulate the method contentprovider.bulkInsert
		 * 
		 * @param table
		 *            the table data need insert
		 * @param values
		 *            ContentValues
		 * @return
		 */
		public int bulkInsert(final Class<?> table, final ContentValues[] values) {
			// The table is not checked against the registered classes; its name comes from
			// DbInnerUtil.
			return invokeInteger("bulkInsert", new ResultInvoker() {

				@Override
				public Object invoke() {
					int numValues = 0;

					boolean success = true;
					// All rows share one transaction. The first failing insert rolls back the
					// whole batch and returns -1, and on success the result is values.length. A
					// null values array also ends in -1.
					try {
						getOriginDb().beginTransaction();
						for (ContentValues value : values) {
							long rowId = getOriginDb().insertOrThrow(
									DbInnerUtil.getTableName(table), null, value);
							// A row id of 0 or below is treated as a failure, as is a thrown
							// exception.
							if (rowId <= 0) {
								LogUtil.error(TAG, "Bulk Insert error, value:" + value.toString());
								throw new SQLException(
										"Failed to insert row into "
												+ table.getName());
							}
						}
						
						getOriginDb().setTransactionSuccessful();
						numValues = values.length;
					} catch (Exception e) {
						LogUtil.error(TAG, "batchInsert", e);
						success = false;
						numValues = -1;
					} finally {
						getOriginDb().endTransaction();
						
						if (!success) {
							doException();
						}	
					}

					return numValues;
				}
			});
		}
	}
	

	@SuppressLint("NewApi")
	public class Database {

		/**
		 * Query the given table, returning a {@link Cursor} over the result set.
		 * The basic rules of query's selection,selectionArgs,orderBy as follows
		 * <ul>
		 * <li>If <code>selection</code> is null, then all rows are included, similar with <code>rawQuery(sql, selectionArgs)</code></li>
		 * <li>If <code>selection</code> contain "?", then the values of selectionArgs will calculate the result with selection</li>
		 * <li>If <code>selection</code> do not contain "?", but selectionArgs is null, wo don't care of the selectionArgs</li>
		 * <li>If <code>orderBy</code> is null, default sort will be used</li>
		 * </ul>
		 * 
		 * @param distinct
		 *            can be false to ignore the parameter
		 * @param table
		 * @param columns
		 * @param selection
		 * @param selectionArgs
		 * @param groupBy
		 * @param having
		 * @param orderBy
		 * @param limit
		 *            Return cursor, you must call Cursor.close() on it when done
		 * @return Cursor, you must call Cursor.close() on it when done
		 * @see Cursor
		 */
		public Cursor query(final boolean distinct, final Class<?> table, final String[] columns,
				final String selection, final String[] selectionArgs, final String groupBy,
				final String having, final String orderBy, final String limit) {
			if (!mClassTableMap.containsKey(table)) {
				return null;
			}
			
			// The false argument keeps the open reference taken by doBegin after this call
			// returns, because the returned Cursor still reads from the database. The caller must
			// pass the Cursor to closeCursor, whose doEnd releases that reference. The same
			// applies to every Cursor-returning method in Database.
			return (Cursor) invokeLock("query", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().query(distinct, DbInnerUtil.getTableName(table), columns,
							selection, selectionArgs, groupBy, having, orderBy, limit);
				}
			}, false);
		}
		
		/**
		 * Query the given table, returning a {@link Cursor} over the result set
		 * 
		 * @param distinct
		 *            can be false to ignore the parameter
		 * @param table
		 * @param columns
		 * @param selection
		 * @param selectionArgs
		 * @param groupBy
		 * @param having
		 * @param orderBy
		 * @param limit
		 * @param cancellationSignal
		 *            A signal to cancel the operation in progress, or null if
		 *            none
		 * @return Cursor, you must call Cursor.close() on it when done
		 * @see Cursor
		 */
		public Cursor query(final boolean distinct, final Class<?> table, final String[] columns,
				final String selection, final String[] selectionArgs, final String groupBy,
				final String having, final String orderBy, final String limit,
				final CancellationSignal cancellationSignal) {
			if (!mClassTableMap.containsKey(table)) {
				return null;
			}
			
			return (Cursor) invokeLock("query", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().query(distinct, DbInnerUtil.getTableName(table), columns,
							selection, selectionArgs, groupBy, having, orderBy, limit,
							cancellationSignal);
				}
			}, false);
		}
		
		/**
		 * Query the given table with the cursor factory, returning a {@link Cursor} over the result set.
		 * 
		 * @param cursorFactory
		 *            CursorFactory
		 * @param distinct
		 *            can be false to ignore the parameter
		 * @param table
		 * @param columns
		 * @param selection
		 * @param selectionArgs
		 * @param groupBy
		 * @param having
		 * @param orderBy
		 * @param limit
		 * @return Cursor,you must call Cursor.close() on it when done
		 * @see Cursor
		 */
		public Cursor queryWithFactory(final SQLiteDatabase.CursorFactory cursorFactory, final boolean distinct,
				final Class<?> table, final String[] columns, final String selection, final String[] selectionArgs,
				final String groupBy, final String having, final String orderBy, final String limit) {
			if (!mClassTableMap.containsKey(table)) {
				return null;
			}
			
			return (Cursor) invokeLock("query", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().queryWithFactory(cursorFactory, distinct, DbInnerUtil.getTableName(table),
							columns, selection, selectionArgs, groupBy, having, orderBy, limit);
				}
			}, false);
		}
		
		/**
		 * Query the given table, returning a {@link Cursor} over the result set.
		 * 
		 * @param cursorFactory
		 *            CursorFactory
		 * @param distinct
		 *            can be false to ignore the parameter
		 * @param table
		 * @param columns
		 * @param selection
		 * @param selectionArgs
		 * @param groupBy
		 * @param having
		 * @param orderBy
		 * @param limit
		 * @param cancellationSignal
		 *            A signal to cancel the operation in progress, or null if
		 *            none
		 * @return Cursor, you must call Cursor.close() on it when done
		 * @see Cursor
		 */
		public Cursor queryWithFactory(final SQLiteDatabase.CursorFactory cursorFactory,
				final boolean distinct, final Class<?> table, final String[] columns,
				final String selection, final String[] selectionArgs, final String groupBy,
				final String having, final String orderBy, final String limit,
				final CancellationSignal cancellationSignal) {
			if (!mClassTableMap.containsKey(table)) {
				return null;
			}
			
			return (Cursor) invokeLock("query", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().queryWithFactory(cursorFactory, distinct,
							DbInnerUtil.getTableName(table), columns, selection, selectionArgs,
							groupBy, having, orderBy, limit, cancellationSignal);
				}
			}, false);
		}
		
		/**
		 * Query the given table, returning a {@link Cursor} over the result set <br>
		 * This is similar with {@link #query(Class, String[], String, String[], String, String, String, String)}, with no limit
		 * 
		 * @param table
		 * @param columns
		 * @param selection
		 * @param selectionArgs
		 * @param groupBy
		 * @param having
		 * @param orderBy
		 * @return Cursor, you must call Cursor.close() on it when done
		 * @see Cursor
		 */
		public Cursor query(final Class<?> table, final String[] columns, final String selection,
				final String[] selectionArgs, final String groupBy, final String having,
				final String orderBy) {
			if (!mClassTableMap.containsKey(table)) {
				return null;
			}
			
			return (Cursor) invokeLock("query", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().query(DbInnerUtil.getTableName(table), columns,
							selection, selectionArgs, groupBy, having, orderBy);
				}
			}, false);
		}
		
		
		/**
		 * Query the given table, returning a {@link Cursor} over the result set
		 * <br>
		 * You must call Cursor.close()
		 * 
		 * @param table
		 * @param columns
		 * @param selection
		 * @param selectionArgs
		 * @param groupBy
		 * @param having
		 * @param orderBy
		 * @param limit
		 * @return Cursor, you must call Cursor.close()
		 * @see Cursor
		 */
		public Cursor query(final Class<?> table, final String[] columns, final String selection,
				final String[] selectionArgs, final String groupBy, final String having,
				final String orderBy, final String limit) {
			if (!mClassTableMap.containsKey(table)) {
				return null;
			}
			
			return (Cursor) invokeLock("query", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().query(DbInnerUtil.getTableName(table), columns,
							selection, selectionArgs, groupBy, having, orderBy, limit);
				}
			}, false);
		}
		
		/**
		 * Runs the provided SQL and returns a {@link Cursor} over the result set
		 * <br> 
		 * You must call Cursor.close()
		 * 
		 * @param sql
		 *            the SQL query. The SQL string must not be ; terminated
		 * @param selectionArgs
		 *            You may include ?s in where clause in the query, which
		 *            will be replaced by the values from selectionArgs
		 * @return Cursor, you must call Cursor.close()
		 * @see Cursor
		 */
		public Cursor rawQuery(final String sql, final String[] selectionArgs) {
			// The raw queries do not check registration, so any SQL is run as given.
			return (Cursor) invokeLock("query", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().rawQuery(sql, selectionArgs);
				}
			}, false);
		}
		
		/**
		 * Runs the provided SQL and returns a {@link Cursor} over the result set
		 * 
		 * @param sql
		 *            the SQL query. The SQL string must not be ; terminated
		 * @param selectionArgs
		 *            You may include ?s in where clause in the query, which
		 *            will be replaced by the values from selectionArgs
		 * @param cancellationSignal
		 *            A signal to cancel the operation in progress, or null if
		 *            none
		 * @return Cursor, you must call Cursor.close() on it when done
		 * @see Cursor
		 */
		public Cursor rawQuery(final String sql, final String[] selectionArgs,
				final CancellationSignal cancellationSignal) {
			return (Cursor) invokeLock("query", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().rawQuery(sql, selectionArgs, cancellationSignal);
				}
			}, false);
		}
		
		
		/**
		 * Runs the provided SQL and returns a {@link Cursor} over the result
		 * set <br>
		 * You must call Cursor.close()
		 * 
		 * @param cursorFactory
		 *            the cursor factory to use, or null for the default factory
		 * @param sql
		 *            the SQL query. The SQL string must not be ; terminated
		 * @param selectionArgs
		 *            You may include ?s in where clause in the query, which
		 *            will be replaced by the values from selectionArgs.
		 * @param editTable
		 *            the name of the first table, which is editable
		 * @return Cursor, you must call Cursor.close() on it when done
		 * @see Cursor
		 */
		public Cursor rawQueryWithFactory(
				final SQLiteDatabase.CursorFactory cursorFactory, final String sql,
				final String[] selectionArgs, final String editTable) {
			return (Cursor) invokeLock("query", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
				}
			}, false);
		}
		
		
		/**
		 * Runs the provided SQL and returns a {@link Cursor} over the result
		 * set <br>
		 * You must call Cursor.close()
		 * 
		 * @param cursorFactory
		 *            the cursor factory to use, or null for the default factory
		 * @param sql
		 *            the SQL query. The SQL string must not be ; terminated
		 * @param selectionArgs
		 *            You may include ?s in where clause in the query, which
		 *            will be replaced by the values from selectionArgs.
		 * @param editTable
		 *            the name of the first table, which is editable
		 * @param cancellationSignal
		 *            A signal to cancel the operation in progress, or null if
		 *            none
		 * @return Cursor, you must call Cursor.close() on it when done
		 * @see Cursor
		 */
		public Cursor rawQueryWithFactory(
				final SQLiteDatabase.CursorFactory cursorFactory, final String sql,
				final String[] selectionArgs, final String editTable,
				final CancellationSignal cancellationSignal) {
			return (Cursor) invokeLock("query", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable, cancellationSignal);
				}
			}, false);
		}
		
		/**
		 * Insert a row with null value for column nullColumnHack
		 * 
		 * @param table
		 * @param nullColumnHack
		 * @param values
		 * @return long will return -1 if the insertion fails
		 * @see SQLiteDatabase
		 */
		public long insert(final Class<?> table, final String nullColumnHack,
				final ContentValues values) {
			// An unregistered class yields -1, the same value SQLiteDatabase uses for a failed
			// insert.
			if (!mClassTableMap.containsKey(table)) {
				return -1;
			}
			
			return invokeLong("insert", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().insert(DbInnerUtil.getTableName(table), nullColumnHack, values);
				}
			});
		}
		
		/**
		 * General method for inserting a row into the database.
		 * 
		 * @param table
		 * @param nullColumnHack
		 * @param values
		 * @return long will return -1 if the insertion fails
		 * @throws SQLException
		 * @see SQLiteDatabase
		 */
		public long insertOrThrow(final Class<?> table, final String nullColumnHack,
				final ContentValues values) throws SQLException {
			if (!mClassTableMap.containsKey(table)) {
				return -1;
			}
			
			return invokeLong("insert", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().insertOrThrow(DbInnerUtil.getTableName(table), nullColumnHack, values);
				}
			});
		}
		
		/**
		 * Convenience method for replacing a row in the database.
		 * 
		 * @param table
		 * @param nullColumnHack
		 * @param initialValues
		 * @return long will return -1 if the insertion fails
		 * @see SQLiteDatabase
		 */
		public long replace(final Class<?> table, final String nullColumnHack,
				final ContentValues initialValues) {
			if (!mClassTableMap.containsKey(table)) {
				return -1;
			}
			
			return invokeLong("replace", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().replace(DbInnerUtil.getTableName(table), nullColumnHack, initialValues);
				}
			});
		}
		
		/**
		 * General method for replacing a row in the database. <br>
		 * 
		 * @param table
		 * @param nullColumnHack
		 * @param initialValues
		 * @return long will return -1 if the insertion fails
		 * @throws SQLException
		 * @see SQLiteDatabase
		 */
		public long replaceOrThrow(final Class<?> table, final String nullColumnHack,
				final ContentValues initialValues) throws SQLException {
			if (!mClassTableMap.containsKey(table)) {
				return -1;
			}
			
			return invokeLong("replace", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().replaceOrThrow(DbInnerUtil.getTableName(table), nullColumnHack, initialValues);
				}
			});
		}
		
		/**
		 * Insert with conflict algorithm parameter
		 * 
		 * @param table
		 * @param nullColumnHack
		 * @param initialValues
		 * @param conflictAlgorithm
		 * @return long will return -1 if the insertion fails
		 * @see SQLiteDatabase
		 */
		public long insertWithOnConflict(final Class<?> table, final String nullColumnHack,
				final ContentValues initialValues, final int conflictAlgorithm) {
			if (!mClassTableMap.containsKey(table)) {
				return -1;
			}
			
			return invokeLong("insert", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().insertWithOnConflict(
							DbInnerUtil.getTableName(table), nullColumnHack, initialValues,
							conflictAlgorithm);
				}
			});
		}
		
		
		/**
		 * Delete the data specific by the condition
		 * 
		 * @param table
		 * @param whereClause
		 *            the optional WHERE clause to apply when deleting.
		 *            Passing null will delete all rows.
		 * @param whereArgs
		 * @return int return the number of rows affected
		 * @see SQLiteDatabase
		 */
		public int delete(final Class<?> table, final String whereClause, final String[] whereArgs) {
			// An unregistered class yields 0, the same as no affected rows.
			if (!mClassTableMap.containsKey(table)) {
				return 0;
			}
			
			return invokeInteger("delete", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().delete(DbInnerUtil.getTableName(table), whereClause, whereArgs);
				}
			});
		}
		
		
		
		
		/**
		 * Method for updating rows in the database.
		 * 
		 * @param table
		 * @param values
		 *            To null column values
		 * @param whereClause
		 *            If null, it will update all rows.
		 * @param whereArgs
		 * @return int return the number of rows affected
		 * @see SQLiteDatabase
		 */
		public int update(final Class<?> table, final ContentValues values,
				final String whereClause, final String[] whereArgs) {
			if (!mClassTableMap.containsKey(table)) {
				return 0;
			}
			
			return invokeInteger("update", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().update(DbInnerUtil.getTableName(table), values, whereClause, whereArgs);
				}
			});
		}
		
		/**
		 * Convenience method for updating rows in the database with specifying
		 * the conflict algorithm.
		 * 
		 * @param table
		 * @param values
		 *            To null column values
		 * @param whereClause
		 *            If null, it will update all rows.
		 * @param whereArgs
		 * @param conflictAlgorithm
		 * @return int return the number of rows affected
		 * @see SQLiteDatabase
		 */
		public int updateWithOnConflict(final Class<?> table, final ContentValues values,
				final String whereClause, final String[] whereArgs, final int conflictAlgorithm) {
			if (!mClassTableMap.containsKey(table)) {
				return 0;
			}
			
			return invokeInteger("update", new ResultInvoker() {

				@Override
				public Object invoke() {
					return getOriginDb().updateWithOnConflict(DbInnerUtil.getTableName(table), values,
							whereClause, whereArgs, conflictAlgorithm);
				}
			});
		}

		
		/**
		 * Execute a single SQL statement that is NOT a SELECT or any other SQL
		 * statement that returns data. <br>
		 * 
		 * @param sql
		 *            the SQL statement to be executed. The statement must not
		 *            return data
		 * @param bindArgs
		 *            only byte[], String, Long and Double are supported in
		 *            bindArgs.
		 * @throws SQLException
		 * @see SQLiteDatabase
		 */
		public void execSQL(final String sql, final Object[] bindArgs) throws SQLException {
			// This closes its reference after running, since no Cursor outlives the call. SQL
			// errors propagate to the caller after the lock and reference are released.
			invokeLock("execSQL", new Invoker() {
				
				@Override
				public void invoke() {
					getOriginDb().execSQL(sql, bindArgs);
				}
			});
		}
		
		/**
		 * Execute a single SQL statement that is NOT a SELECT or any other SQL
		 * statement that returns data. <br>
		 * 
		 * @param sql
		 *            the SQL statement to be executed. The statement must not
		 *            return data
		 * 
		 * @throws SQLException
		 * @see SQLiteDatabase
		 */
		public void execSQL(final String sql) throws SQLException {
			invokeLock("execSQL", new Invoker() {
				
				@Override
				public void invoke() {
					getOriginDb().execSQL(sql);
				}
			});
		}

	}

}
