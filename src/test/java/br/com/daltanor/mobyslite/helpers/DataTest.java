/*
 * Tests the data layer directly: clearing the database, loading a weighing by id through
 * WeighingDao, stored preferences, the database triggers that keep a weighing's registered_count,
 * and the e-mail statement body. The weighing helper stores a ten-unit weighing, and
 * registeredCount reads the weighing back each time, since only the database row reflects what the
 * triggers did.
 */
package br.com.daltanor.mobyslite.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.daltanor.mobyslite.AppTestSupport;
import br.com.daltanor.mobyslite.MyApp;
import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.daos.WeighingDao;
import br.com.daltanor.mobyslite.enums.ItemStatusEnum;
import br.com.daltanor.mobyslite.interfaces.OnDeleteDB;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingDBLoad;
import br.com.daltanor.mobyslite.pojos.PrintData;
import br.com.daltanor.mobyslite.pojos.Weighing;
import br.com.daltanor.mobyslite.pojos.WeighingItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The data calls no screen uses yet, the registered_count triggers and the e-mail statement.
 */
public class DataTest extends AppTestSupport {

    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance(MyApp.getInstance());
    }

    private static Weighing weighing(String code) throws Exception {
        Weighing weighing = new Weighing();
        weighing.setCode(code);
        weighing.setAmount(10);
        db().getWeighingDao().create(weighing);
        return weighing;
    }

    private static int registeredCount(Weighing weighing) throws Exception {
        // A fresh query is needed because the triggers change the row and not the Weighing object
        // already in memory.
        return db().getWeighingDao().queryForId(weighing.getId()).getRegisteredCount();
    }

    @Test
    public void deleteAllRemovesWeighingsAndItemsAndTellsItsListener() throws Exception {
        storeItem(weighing("LOTE-1"), 12f, ItemStatusEnum.registered, 1, null);
        // One-element array so the listener can record its call for the wait below.
        boolean[] deleted = new boolean[1];

        // delete_all reports through the listener, possibly later, hence the wait before counting
        // rows.
        db().delete_all(new OnDeleteDB() {
            @Override
            public void onSuccessDBDelete() {
                deleted[0] = true;
            }

            @Override
            public void onFailureDBDelete() {
            }
        });

        await(() -> deleted[0]);
        assertEquals(0, db().getWeighingDao().countOf());
        assertEquals(0, db().getWeighingItemDao().countOf());
    }

    @Test
    public void loadWeighingByIdFindsAStoredWeighingAndFailsForAMissingOne() throws Exception {
        Weighing stored = weighing("LOTE-1");
        Object[] outcome = new Object[2];

        // Each Load writes to its own slot, so the two lookups can finish in any order.
        WeighingDao.loadWeighingById(stored.getId(), new Load(outcome, 0));
        // An id one past the stored weighing matches no row, so that load must report failure.
        WeighingDao.loadWeighingById(stored.getId() + 1, new Load(outcome, 1));

        await(() -> outcome[0] != null && outcome[1] != null);
        assertEquals("LOTE-1", ((Weighing) outcome[0]).getCode());
        assertEquals("failure", outcome[1]);
    }

    /**
     * Records a load's outcome into one slot of a shared array: the weighing on success, the
     * string failure otherwise.
     */
    private static class Load implements OnWeighingDBLoad {
        private final Object[] outcome;
        private final int slot;

        Load(Object[] outcome, int slot) {
            this.outcome = outcome;
            this.slot = slot;
        }

        @Override
        public void onSuccess(Weighing weighing) {
            outcome[slot] = weighing;
        }

        @Override
        public void onFailure() {
            outcome[slot] = "failure";
        }
    }

    @Test
    public void preferencesKeepTheLastEmailAndTheSessionToken() {
        MyApp app = MyApp.getInstance();
        // With nothing saved yet, the last e-mail reads as an empty string.
        assertEquals("", PreferencesHelper.getLastUsedEmail(app));

        PreferencesHelper.saveLastUsedEmail(app, "ana@example.com");
        PreferencesHelper.saveSessionToken(app, "abc123", "client-7");

        assertEquals("ana@example.com", PreferencesHelper.getLastUsedEmail(app));
        HashMap<String, String> token = PreferencesHelper.getSessionToken(app);
        // The session token comes back as a map keyed by the token and client id string resources.
        assertEquals("abc123", token.get(app.getString(R.string.token)));
        assertEquals("client-7", token.get(app.getString(R.string.client_id)));
    }

    @Test
    public void theTriggersCountTheAmountsOfRegisteredItems() throws Exception {
        Weighing weighing = weighing("LOTE-1");
        WeighingItem registered = storeItem(weighing, 10f, ItemStatusEnum.registered, 3, null);
        WeighingItem weighted = storeItem(weighing, 11f, ItemStatusEnum.weighted, 2, null);
        // Only the registered item counts: 3, while the weighted item's 2 is left out.
        assertEquals(3, registeredCount(weighing));

        weighted.setStatus(ItemStatusEnum.registered);
        db().getWeighingItemDao().update(weighted);
        // Becoming registered adds the item's amount: 3 + 2 = 5.
        assertEquals(5, registeredCount(weighing));

        // Leaving registered takes back the amount that was added, even when the same update
        // changes it.
        registered.setStatus(ItemStatusEnum.canceled);
        registered.setAmount(5);
        db().getWeighingItemDao().update(registered);
        // The trigger subtracts the old amount 3 and not the new 5, so 5 - 3 = 2.
        assertEquals(2, registeredCount(weighing));

        // Staying registered with another amount leaves the count alone.
        weighted.setAmount(7);
        db().getWeighingItemDao().update(weighted);
        // Staying registered with a new amount changes nothing, since the count moves only on
        // entering or leaving the registered status.
        assertEquals(2, registeredCount(weighing));
    }

    @Test
    public void theEmailBodyListsAndTotalsOnlyRegisteredItems() throws Exception {
        Weighing weighing = weighing("LOTE-1");
        PrintData printData = new PrintData();
        printData.setWeigingCode("LOTE-1");
        printData.setFirstSignature("Ana");
        // The 99kg weighted item sits between two registered ones, so skipping it must also
        // renumber: the third item is listed as 0002.
        printData.setItems(Arrays.asList(
                storeItem(weighing, 12.5f, ItemStatusEnum.registered, 1, "A1"),
                storeItem(weighing, 99f, ItemStatusEnum.weighted, 1, null),
                storeItem(weighing, 17.5f, ItemStatusEnum.registered, 3, null)));

        String body = EmailHelper.getEmailStringBody(printData);

        // The identifier, when set, fills the last column; a dashed rule follows the last item.
        assertTrue(body, body.contains("0001       12.5kg         1  A1\r\n0002       17.5kg         3  \r\n---"));
        assertFalse(body, body.contains("99"));
        // Totals cover registered items only: 1 + 3 = 4 units and 12.5 + 17.5 = 30kg, and the
        // average is weight per unit, 30 / 4 = 7.5kg.
        assertTrue(body, body.contains("TOTAL DE REGISTRADOS.: 4\r\nPESO TOTAL...........: 30kg\r\n"
                + "MÉDIA................: 7.5kg\r\n"));
        // The first signature is printed on its own line, ended by CR LF.
        assertTrue(body, body.contains("Ana\r\n"));
    }
}
