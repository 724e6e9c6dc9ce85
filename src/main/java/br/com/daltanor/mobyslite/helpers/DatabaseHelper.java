/*
 * Provides the app's single ORMLite SQLite helper. It creates the DisplayData, WeighingItem and
 * Weighing tables plus three SQL statements from WeighingItem, and rebuilds everything on a
 * version change. It also hands out cached DAOs and clears weighings and items on a background
 * thread. Callers obtain it through getInstance and then fetch DAOs from it; each DAO is created
 * on first request and reused afterwards.
 */
package br.com.daltanor.mobyslite.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import br.com.daltanor.mobyslite.interfaces.OnDeleteDB;
import br.com.daltanor.mobyslite.pojos.DisplayData;
import br.com.daltanor.mobyslite.pojos.Weighing;
import br.com.daltanor.mobyslite.pojos.WeighingItem;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "mobyslite.db";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 1;

    // the DAO (Data Access Object) object for the weighing
    private Dao<Weighing, Integer> weighingDao = null;

    /**
     * Like the other DAO fields, null until its getter first asks ORMLite for it, then reused.
     */
    private Dao<WeighingItem, Integer> weighingItemDao = null;

    private Dao<DisplayData, Integer> displayDataDao = null;

    // singleton
    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads cannot each build a helper. Only the first context passed is
     * kept; later contexts are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Tables are created first, and the three WeighingItem statements run afterwards. Any
            // SQLException is rethrown as a RuntimeException, since this override cannot throw
            // checked exceptions.
            TableUtils.createTable(connectionSource, DisplayData.class);
            TableUtils.createTable(connectionSource, WeighingItem.class);
            TableUtils.createTable(connectionSource, Weighing.class);

            sqLiteDatabase.execSQL(WeighingItem.WEIGHING_ITEM_COUNT_TRIGGER_INSERT_SQL_CREATE);
            sqLiteDatabase.execSQL(WeighingItem.WEIGHING_ITEM_COUNT_INCREMENT_TRIGGER_UPDATE_SQL_CREATE);
            sqLiteDatabase.execSQL(WeighingItem.WEIGHING_ITEM_COUNT_DECREMENT_TRIGGER_UPDATE_SQL_CREATE);
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Runs the three WeighingItem drop statements, drops all three tables with errors
            // ignored, then recreates them through onCreate. Every stored row is lost on any
            // version change.
            sqLiteDatabase.execSQL(WeighingItem.WEIGHING_ITEM_COUNT_TRIGGER_INSERT_SQL_DROP);
            sqLiteDatabase.execSQL(WeighingItem.WEIGHING_ITEM_COUNT_INCREMENT_TRIGGER_UPDATE_SQL_DROP);
            sqLiteDatabase.execSQL(WeighingItem.WEIGHING_ITEM_COUNT_DECREMENT_TRIGGER_UPDATE_SQL_DROP);
            TableUtils.dropTable(connectionSource, DisplayData.class, true);
            TableUtils.dropTable(connectionSource, WeighingItem.class, true);
            TableUtils.dropTable(connectionSource, Weighing.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void delete_all(final OnDeleteDB onDeleteDB) {

        try {
            // get() makes the caller wait until the background deletion finishes. An interruption
            // or failure of that wait is only logged.
            new AsyncTask<Void, Void, Boolean>() {
                @Override

                protected Boolean doInBackground(Void... params) {


                    Boolean success;

                    try {
                        // Deletes every weighing row, then every item row; DisplayData rows are
                        // left in place. A SQLException in either call reports failure, though the
                        // first deletion may already have happened.
                        getWeighingDao().deleteBuilder().delete();
                        getWeighingItemDao().deleteBuilder().delete();
                        success = true;
                    } catch (SQLException e) {
                        e.printStackTrace();
                        success = false;
                    }
                    return success;


                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The outcome reaches the listener from onPostExecute, which AsyncTask runs on
                    // the main thread.
                    if (result) {
                        onDeleteDB.onSuccessDBDelete();

                    } else {
                        onDeleteDB.onFailureDBDelete();
                    }


                }
            }.execute(null, null, null).get();


        } catch (InterruptedException | ExecutionException e1) {
            e1.printStackTrace();
        }


    }

    /**
     * Created on first call through getDao and cached. The two getters below follow the same
     * pattern.
     */
    public Dao<Weighing, Integer> getWeighingDao() throws SQLException {
        if (weighingDao == null) {
            weighingDao = getDao(Weighing.class);
        }
        return weighingDao;
    }

    public Dao<WeighingItem, Integer> getWeighingItemDao() throws SQLException {
        if (weighingItemDao == null) {
            weighingItemDao = getDao(WeighingItem.class);
        }
        return weighingItemDao;
    }

    public Dao<DisplayData, Integer> getDisplayDataDao() throws SQLException {
        if (displayDataDao == null) {
            displayDataDao = getDao(DisplayData.class);
        }
        return displayDataDao;
    }

    /**
     * Overridden with an empty body, so the superclass close is never invoked through this helper.
     */
    @Override
    public void close() {
    }

}
