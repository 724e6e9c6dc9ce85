/*
 * Saves, updates and queries weighing items inside AsyncTasks, reporting through the same
 * success/failure listener pattern as WeighingDao. A save or an update writes three things in
 * order: the item's DisplayData, the item itself, and its parent Weighing. Both mark that parent
 * as partial_collected. Loads filter by parent weighing id and can be narrowed to registered
 * items. Any SQLException ends the background step early and is reported as onFailure.
 */
package br.com.daltanor.mobyslite.daos;

import android.os.AsyncTask;

import br.com.daltanor.mobyslite.MyApp;
import br.com.daltanor.mobyslite.enums.ItemStatusEnum;
import br.com.daltanor.mobyslite.enums.WeighingStateEnum;
import br.com.daltanor.mobyslite.helpers.DatabaseHelper;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingItemDBLoad;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingItemDBSave;
import br.com.daltanor.mobyslite.pojos.DisplayData;
import br.com.daltanor.mobyslite.pojos.Weighing;
import br.com.daltanor.mobyslite.pojos.WeighingItem;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class WeighingItemDao {

    /**
     * Armazena um novo item de pesagem na base de dados do mobile.
     *
     * @param weighingItem item a ser inserido
     * @param onWeighingItemDBSave listener para a execução do método
     */
    public static void saveWeighingItem(final WeighingItem weighingItem, final OnWeighingItemDBSave onWeighingItemDBSave) {
        AsyncTask<Void, Void, Boolean> async = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean save = false;

                try {
                    Dao<WeighingItem, Integer> weighingItemDao = DatabaseHelper.getInstance(MyApp.getInstance()).getWeighingItemDao();

                    Dao<DisplayData, Integer> displayDataDao = DatabaseHelper.getInstance(MyApp.getInstance()).getDisplayDataDao();
                    // The display data is created before the item row is written, so it is already
                    // stored when the item that holds it goes in.
                    displayDataDao.create(weighingItem.getDisplayData());

                    weighingItemDao.create(weighingItem);

                    Dao<Weighing, Integer> weighingDao = DatabaseHelper.getInstance(MyApp.getInstance()).getWeighingDao();
                    // The parent's status becomes partial_collected on every save, whatever it was
                    // before, and the change is written back with update.
                    weighingItem.getWeighing().setStatus(WeighingStateEnum.partial_collected);
                    weighingDao.update(weighingItem.getWeighing());

                    // An exception in any of the three writes skips this line, so rows written
                    // before it stay in the database while the listener gets onFailure.
                    save = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                return save;
            }

            @Override
            protected void onPostExecute(Boolean save) {
                if (onWeighingItemDBSave != null) {
                    if (save) {
                        onWeighingItemDBSave.onSuccess();
                    } else {
                        onWeighingItemDBSave.onFailure();
                    }
                }
            }
        };
        async.execute();
    }

    public static void updateWeighingItem(final WeighingItem weighingItem, final OnWeighingItemDBSave onWeighingItemDBSave) {
        AsyncTask<Void, Void, Boolean> async = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean save = false;

                try {
                    Dao<WeighingItem, Integer> weighingItemDao = DatabaseHelper.getInstance(MyApp.getInstance()).getWeighingItemDao();

                    Dao<DisplayData, Integer> displayDataDao = DatabaseHelper.getInstance(MyApp.getInstance()).getDisplayDataDao();
                    // Follows the same order as saveWeighingItem but updates existing rows, so the
                    // display data and the item must already have been created.
                    displayDataDao.update(weighingItem.getDisplayData());

                    weighingItemDao.update(weighingItem);

                    Dao<Weighing, Integer> weighingDao = DatabaseHelper.getInstance(MyApp.getInstance()).getWeighingDao();
                    // As on save, the parent is marked partial_collected again on every update.
                    weighingItem.getWeighing().setStatus(WeighingStateEnum.partial_collected);
                    weighingDao.update(weighingItem.getWeighing());

                    save = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                return save;
            }

            @Override
            protected void onPostExecute(Boolean save) {
                if (onWeighingItemDBSave != null) {
                    if (save) {
                        onWeighingItemDBSave.onSuccess();
                    } else {
                        onWeighingItemDBSave.onFailure();
                    }
                }
            }
        };
        async.execute();
    }

    public static void loadWeighingItems(final int weighingId, final OnWeighingItemDBLoad onWeighingItemDBLoad) {
        // Defaults to every item of the weighing, whatever its status.
        loadWeighingItems(weighingId, false, onWeighingItemDBLoad);
    }

    public static void loadWeighingItems(final int weighingId, final boolean onlyRegistered, final OnWeighingItemDBLoad onWeighingItemDBLoad) {
        AsyncTask<Void, Void, List<WeighingItem>> async = new AsyncTask<Void, Void, List<WeighingItem>>() {
            @Override
            protected List<WeighingItem> doInBackground(Void... params) {
                List<WeighingItem> weighingItems = null;

                try {
                    Dao<WeighingItem, Integer> weighingItemDao = DatabaseHelper.getInstance(MyApp.getInstance()).getWeighingItemDao();

                    QueryBuilder<WeighingItem, Integer> queryBuilder = weighingItemDao.queryBuilder();
                    // Matches the weighing_id column to the parent's id; with onlyRegistered set,
                    // the status must also equal registered, joined by AND.
                    Where<WeighingItem, Integer> where = queryBuilder.where();
                    where.eq("weighing_id", weighingId);
                    if (onlyRegistered)
                        where.and().eq("status", ItemStatusEnum.registered);
                    weighingItems = queryBuilder.query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                return weighingItems;
            }

            @Override
            protected void onPostExecute(List<WeighingItem> weighingItems) {
                if (onWeighingItemDBLoad != null) {
                    // A weighing with no matching items yields an empty list and onSuccess, not
                    // onFailure.
                    if (weighingItems != null) {
                        onWeighingItemDBLoad.onSuccess(weighingItems);
                    } else {
                        onWeighingItemDBLoad.onFailure();
                    }
                }
            }
        };
        async.execute();
    }
}
