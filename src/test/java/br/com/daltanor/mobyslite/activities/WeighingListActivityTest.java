/*
 * Checks the weighing list screen: the empty-state text when nothing is stored, the order and
 * content of the rows, and an alert when loading fails. Rows are built by calling the adapter's
 * getView directly, so their text and background colour can be read without scrolling.
 */
package br.com.daltanor.mobyslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.daltanor.mobyslite.AppTestSupport;
import br.com.daltanor.mobyslite.MyApp;
import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.enums.ItemStatusEnum;
import br.com.daltanor.mobyslite.enums.WeighingStateEnum;
import br.com.daltanor.mobyslite.helpers.DatabaseHelper;
import br.com.daltanor.mobyslite.pojos.Weighing;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class WeighingListActivityTest extends AppTestSupport {

    @Test
    public void showsTheNoWeighingTextWhenNothingIsStored() {
        // The database is empty at the start of each test, so the list has no rows and the
        // no-weighing text shows.
        WeighingListActivity list = launch();

        assertTrue(shown(list, R.id.textViewNoWeighing));
        assertEquals(0, ((ListView) list.findViewById(R.id.listViewWeighings)).getCount());
    }

    @Test
    public void listsStoredWeighingsNewestFirstWithCountsCodeDateAndResponsible() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(MyApp.getInstance());
        Weighing older = new Weighing();
        older.setCode("LOTE-1");
        older.setAmount(10);
        older.setResponsible("Ana");
        // GregorianCalendar months start at 0, so month 2 shows as 03 in the row text checked
        // below.
        older.setWeighingDate(new GregorianCalendar(2024, 2, 15, 8, 30, 0).getTime());
        db.getWeighingDao().create(older);
        Weighing newer = new Weighing();
        newer.setCode("LOTE-2");
        newer.setAmount(5);
        // A partially collected state is what gives this row's counter its light yellow
        // background.
        newer.setStatus(WeighingStateEnum.partial_collected);
        db.getWeighingDao().create(newer);
        // One registered item with amount 2 sets the first number of the counter, which reads
        // registered units over the weighing's amount: 2 of 5.
        storeItem(newer, 12.5f, ItemStatusEnum.registered, 2, null);

        WeighingListActivity list = launch();

        assertFalse(shown(list, R.id.textViewNoWeighing));
        ListView listView = list.findViewById(R.id.listViewWeighings);
        // LOTE-2, stored second, must come first.
        assertEquals(2, listView.getCount());
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals("LOTE-2", ((TextView) first.findViewById(R.id.textViewTitle)).getText().toString());
        TextView count = first.findViewById(R.id.textViewQuantityToBeCollected);
        assertEquals("2 /\n5", count.getText().toString());
        assertEquals(list.getResources().getColor(R.color.light_yellow), ((ColorDrawable) count.getBackground()).getColor());
        View second = listView.getAdapter().getView(1, null, listView);
        assertEquals("LOTE-1", ((TextView) second.findViewById(R.id.textViewTitle)).getText().toString());
        // No registered items gives a zero count over the amount of 10.
        assertEquals("0 /\n10", ((TextView) second.findViewById(R.id.textViewQuantityToBeCollected)).getText().toString());
        // The complement is the date as dd/MM/yyyy - HH:mm:ss, a space, a newline and then the
        // responsible.
        assertEquals("15/03/2024 - 08:30:00 \nAna",
                ((TextView) second.findViewById(R.id.textViewComplement)).getText().toString());
    }

    @Test
    public void aLoadFailureShowsTheAlert() throws Exception {
        // Dropping the table makes the list's load query fail, which must end in the loading-error
        // alert rather than a crash.
        DatabaseHelper.getInstance(MyApp.getInstance()).getWritableDatabase().execSQL("DROP TABLE weighing");

        launch();

        assertEquals(string(R.string.error_loading_activity), dialogMessage());
    }
}
