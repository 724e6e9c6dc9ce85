/*
 * Each test starts from finishedWeighing, so the data is always two collected items of 15 and
 * 16.5, a canceled 20 and an uncollected 99. The tests check the summary totals, the end button's
 * return to the list, the email intent and the no-email toast. They also check the details list,
 * with its rows, status colours and the row shown when its query fails.
 */
package br.com.daltanor.mobyslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.daltanor.mobyslite.AppTestSupport;
import br.com.daltanor.mobyslite.MyApp;
import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.helpers.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EndWeighingActivityTest extends AppTestSupport {

    private static String row(ListView list, int position, int id) {
        // With no view to reuse, the adapter inflates a fresh row each time.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryShowsRegisteredTotalsAndTheEndButtonGoesBackToTheList() throws Exception {
        EndWeighingActivity end = finishedWeighing();

        ListView summary = end.findViewById(R.id.listView);
        assertEquals(string(R.string.total_itens_collected), row(summary, 0, R.id.textViewTitle));
        // Only 15 and 16.5 count: the 20 was canceled and the 99 never collected.
        assertEquals("2 " + string(R.string.items), row(summary, 0, R.id.textViewTotal));
        assertEquals("31.5kg", row(summary, 1, R.id.textViewTotal));
        // The average is 31.5 / 2 = 15.75.
        assertEquals("15.75kg", row(summary, 2, R.id.textViewTotal));

        click(end, R.id.buttonEnd);
        Intent back = shadowOf(end).getNextStartedActivity();
        assertEquals(WeighingListActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP returns to the list already in the stack instead of stacking another.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theEmailButtonOpensTheChooserWithTheStatementOrSaysThereIsNoEmailApp() throws Exception {
        EndWeighingActivity end = finishedWeighing();

        click(end, R.id.buttonEmail);

        Intent chooser = shadowOf(end).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(string(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body's lines end in CRLF.
        assertTrue(body, body.startsWith("DEMONSTRATIVO DE PESAGENS\r\n\r\nLOTE-9\r\n"));
        assertTrue(body, body.contains("TOTAL DE REGISTRADOS.: 2\r\nPESO TOTAL...........: 31.5kg\r\n"));

        // Robolectric now throws ActivityNotFoundException when no activity matches, so the second
        // tap takes the no-email path.
        shadowOf(MyApp.getInstance()).checkActivities(true);
        click(end, R.id.buttonEmail);
        assertEquals(string(R.string.email_activity_not_found_exception_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theItemListShowsEachItemWithItsStatusOrTheNoItemsRow() throws Exception {
        EndWeighingActivity end = finishedWeighing();
        shadowOf(end).clickMenuItem(R.id.action_details);
        DetailsListActivity details = next(end, DetailsListActivity.class);
        ListView items = details.findViewById(R.id.listViewDetails);
        await(() -> items.getAdapter() != null);

        // Four rows, one for each stored reading, in the order they were taken.
        assertEquals(4, items.getCount());
        assertEquals("1 - " + string(R.string.weight) + " ", row(items, 0, R.id.textViewId));
        assertEquals("20.0kg " + string(R.string.quantity) + ": 1", row(items, 0, R.id.textViewAnimalInfo));
        assertEquals("99.0kg", row(items, 3, R.id.textViewAnimalInfo));
        // Canceled 20 red, collected 15 and 16.5 green, uncollected 99 light yellow.
        int[] colors = {R.color.red, R.color.green, R.color.green, R.color.light_yellow};
        for (int i = 0; i < colors.length; i++) {
            View status = items.getAdapter().getView(i, null, items).findViewById(R.id.viewStatus);
            assertEquals(details.getResources().getColor(colors[i]), ((ColorDrawable) status.getBackground()).getColor());
        }

        // With the items table gone, the details query fails.
        DatabaseHelper.getInstance(MyApp.getInstance()).getWritableDatabase().execSQL("DROP TABLE weighing_itens");
        shadowOf(end).clickMenuItem(R.id.action_details);
        ListView failed = next(end, DetailsListActivity.class).findViewById(R.id.listViewDetails);
        await(() -> failed.getAdapter() != null);
        // On that failure the list shows a single no_items row.
        assertEquals(string(R.string.no_items), failed.getAdapter().getItem(0));
    }
}
