/*
 * Reads and writes the Weighing table through ORMLite inside AsyncTasks and reports the outcome
 * through listener callbacks. Each method gets the DAO from DatabaseHelper in doInBackground and
 * catches SQLException there, turning it into a false or null result. onPostExecute then runs on
 * the UI thread and maps that result to onSuccess or onFailure. Every method accepts a null
 * listener, in which case the work runs with no callback. The calls return at once, so callers can
 * act on results only inside the listener.
 */
package br.com.daltanor.mobyslite.daos;

import android.os.AsyncTask;
import android.util.Log;

import br.com.daltanor.mobyslite.MyApp;
import br.com.daltanor.mobyslite.helpers.DatabaseHelper;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingDBLoad;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingDBSave;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingsDBLoad;
import br.com.daltanor.mobyslite.pojos.Weighing;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class WeighingDao {

    /**
     * Armazena uma nova pesagem na base de dados do mobile ou atualiza (caso já tenha sido inserida anteriormente).
     *
     * @param weighing pesagem a ser inserida ou atualizada
     * @param onWeighingDBSave listener para a execução do método
     */
    public static void saveOrUpdateWeighing(final Weighing weighing, final OnWeighingDBSave onWeighingDBSave) {
        AsyncTask<Void, Void, Boolean> async = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean save = false;

                try {
                    Dao<Weighing, Integer> weighingDao = DatabaseHelper.getInstance(MyApp.getInstance()).getWeighingDao();
                    // createOrUpdate inserts or updates depending on whether a row with this
                    // weighing's id already exists.
                    weighingDao.createOrUpdate(weighing);

                    Log.d("teste", weighing.getId() + " id inserido");

                    save = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                return save;
            }

            @Override
            protected void onPostExecute(Boolean save) {
                if (onWeighingDBSave != null) {
                    if (save) {
                        onWeighingDBSave.onSuccess();
                    } else {
                        onWeighingDBSave.onFailure();
                    }
                }
            }
        };
        async.execute();
    }

    /**
     * Carrega todas as pesagens da base de dados do mobile.
     *
     * @param onWeighingsDBLoad listener para a execução do método
     */
    public static void loadWeighings(final OnWeighingsDBLoad onWeighingsDBLoad) {
        // Long.MAX_VALUE as limit and 0 as offset load every row, in the same descending id order
        // as the paged query.
        loadWeighings(Long.MAX_VALUE, 0L, onWeighingsDBLoad);
    }

    /**
     * Carrega as primeiras N pesagens da base de dados do mobile baseado num index inicial.<br/>
     * Ex: 20 primeiras pesagens após a 100a
     *
     * @param limit número de pesagens carregadas
     * @param startRow index inicial
     * @param onWeighingsDBLoad listener para a execução do método
     */
    public static void loadWeighings(final Long limit, final Long startRow, final OnWeighingsDBLoad onWeighingsDBLoad) {
        // With limit 20 and startRow 100, the 100 highest ids are skipped and the next 20 are
        // returned, still highest first.
        AsyncTask<Void, Void, List<Weighing>> async = new AsyncTask<Void, Void, List<Weighing>>() {
            @Override
            protected List<Weighing> doInBackground(Void... params) {
                List<Weighing> weighings = null;

                try {
                    Dao<Weighing, Integer> weighingDao = DatabaseHelper.getInstance(MyApp.getInstance()).getWeighingDao();

                    QueryBuilder<Weighing, Integer> queryBuilder = weighingDao.queryBuilder();
                    // Passing false to orderBy sorts by id descending, so the newest ids come
                    // first.
                    queryBuilder.limit(limit).offset(startRow).orderBy("id", false);
                    weighings = queryBuilder.query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                return weighings;
            }

            @Override
            protected void onPostExecute(List<Weighing> weighings) {
                if (onWeighingsDBLoad != null) {
                    // An empty result still counts as success; only an exception leaves the list
                    // null and triggers onFailure.
                    if (weighings != null) {
                        onWeighingsDBLoad.onSuccess(weighings);
                    } else {
                        onWeighingsDBLoad.onFailure();
                    }
                }
            }
        };
        async.execute();
    }

    /**
     * Loads one weighing by primary key; a missing row and a database error both end as null, so
     * the listener cannot tell them apart and gets onFailure for either.
     */
    public static void loadWeighingById(final int id, final OnWeighingDBLoad onWeighingDBLoad) {
        AsyncTask<Void, Void, Weighing> async = new AsyncTask<Void, Void, Weighing>() {
            @Override
            protected Weighing doInBackground(Void... params) {
                Weighing weighing = null;

                try {
                    Dao<Weighing, Integer> weighingDao = DatabaseHelper.getInstance(MyApp.getInstance()).getWeighingDao();

                    weighing = weighingDao.queryForId(id);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                return weighing;
            }

            @Override
            protected void onPostExecute(Weighing weighing) {
                if (onWeighingDBLoad != null) {
                    if (weighing != null) {
                        onWeighingDBLoad.onSuccess(weighing);
                    } else {
                        onWeighingDBLoad.onFailure();
                    }
                }
            }
        };
        async.execute();
    }
}
