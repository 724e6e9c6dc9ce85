/*
 * Drives the add form from the list's add menu, as a user does. One test fills a form a field at a
 * time and checks the alert each fault shows, with nothing started or stored. Another checks that
 * a valid form is stored as weighing 1 and opens the process screen. A third checks that tapping a
 * list row reopens the form filled in, and that editing it updates the stored weighing and the
 * shared DefaultHelper.weighing.
 */
package br.com.daltanor.mobyslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RadioButton;

import br.com.daltanor.mobyslite.AppTestSupport;
import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.helpers.DefaultHelper;
import br.com.daltanor.mobyslite.pojos.Weighing;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class AddWeighingActivityTest extends AppTestSupport {

    private AddWeighingActivity openAdd() {
        WeighingListActivity list = launch();
        shadowOf(list).clickMenuItem(R.id.action_add);
        return next(list, AddWeighingActivity.class);
    }

    /**
     * Dismissed so that the next check reads a fresh dialog.
     */
    private void assertAlertOnAdd(AddWeighingActivity add, int message) {
        click(add, R.id.addButton);
        assertEquals(add.getString(message), dialogMessage());
        latestDialog().dismiss();
    }

    @Test
    public void eachInvalidFormShowsItsOwnAlertAndStoresNothing() throws Exception {
        AddWeighingActivity add = openAdd();

        // The form starts empty, so the first alert is for the code; each later step fills the
        // field the last alert named.
        assertAlertOnAdd(add, R.string.error_code);
        type(add, R.id.editTextCode, "LOTE-7");
        // Text that is not a number and zero both give error_amount.
        type(add, R.id.editTextQuantity, "dez");
        assertAlertOnAdd(add, R.string.error_amount);
        type(add, R.id.editTextQuantity, "0");
        assertAlertOnAdd(add, R.string.error_amount);
        type(add, R.id.editTextQuantity, "10");
        // Neither radio button is checked yet, so error_type.
        assertAlertOnAdd(add, R.string.error_type);
        click(add, R.id.radioButtonIndividual);
        type(add, R.id.editTextMinimum, "30");
        type(add, R.id.editTextMaximum, "20");
        // A minimum of 30 above a maximum of 20 is refused.
        assertAlertOnAdd(add, R.string.error_min_max);

        assertNull(shadowOf(add).getNextStartedActivity());
        // resetApp cleared the database, so id 1 is the first weighing stored.
        assertNull(storedWeighing(1));
    }

    @Test
    public void aValidWeighingIsStoredAndTheWeighingProcessOpens() throws Exception {
        AddWeighingActivity add = openAdd();
        type(add, R.id.editTextCode, "LOTE-7");
        type(add, R.id.editTextQuantity, "10");
        click(add, R.id.radioButtonCollective);
        // A minimum with no maximum passes: only a given maximum bounds it.
        type(add, R.id.editTextMinimum, "30");
        type(add, R.id.editTextResponsible, "Ana");

        click(add, R.id.addButton);

        next(add, WeighingProcessActivity.class);
        Weighing stored = storedWeighing(1);
        assertEquals("LOTE-7", stored.getCode());
        assertEquals(10, (int) stored.getAmount());
        assertTrue(stored.isCollective_weighing());
        assertEquals(30f, stored.getMinimumWeight(), 0f);
        // Left blank, the maximum is stored as null.
        assertNull(stored.getMaximumWeight());
        assertEquals("Ana", stored.getResponsible());
    }

    @Test
    public void aRowTapOpensTheFilledFormAndEditSavesTheChange() throws Exception {
        // Individual, minimum 10, maximum 20.
        addWeighing("LOTE-7", 10, false, "10", "20");
        WeighingListActivity list = launch();

        shadowOf((ListView) list.findViewById(R.id.listViewWeighings)).performItemClick(0);

        AddWeighingActivity edit = next(list, AddWeighingActivity.class);
        assertEquals("LOTE-7", text(edit, R.id.editTextCode));
        assertEquals("10", text(edit, R.id.editTextQuantity));
        assertTrue(((RadioButton) edit.findViewById(R.id.radioButtonIndividual)).isChecked());
        // The stored floats come back as text such as "10.0".
        assertEquals("10.0", text(edit, R.id.editTextMinimum));
        assertEquals("20.0", text(edit, R.id.editTextMaximum));
        assertEquals("Ana", text(edit, R.id.editTextResponsible));
        // Zero collected out of ten.
        assertEquals("0 /\n10", text(edit, R.id.textViewQuantityToBeCollected));
        assertTrue(shown(edit, R.id.editButton));
        assertFalse(shown(edit, R.id.addButton));
        // The form's options menu is built into a RoboMenu so its items can be checked.
        RoboMenu menu = new RoboMenu(edit);
        edit.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_details).isVisible());

        type(edit, R.id.editTextCode, "LOTE-8");
        type(edit, R.id.editTextQuantity, "12");
        // A cleared maximum removes the limit, so a minimum above the old maximum is kept.
        type(edit, R.id.editTextMaximum, "");
        type(edit, R.id.editTextMinimum, "25");
        click(edit, R.id.editButton);

        next(edit, WeighingProcessActivity.class);
        // Still id 1: the edit changed the stored weighing and added no new one.
        assertEquals("LOTE-8", storedWeighing(1).getCode());
        assertEquals(12, (int) storedWeighing(1).getAmount());
        assertEquals(25f, storedWeighing(1).getMinimumWeight(), 0f);
        assertNull(storedWeighing(1).getMaximumWeight());
        // The shared current weighing carries the edit as well.
        assertEquals("LOTE-8", DefaultHelper.weighing.getCode());
    }
}
