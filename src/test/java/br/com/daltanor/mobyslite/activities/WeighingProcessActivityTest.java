/*
 * Drives the weighing process screen end to end: pairing a display through DeviceListActivity,
 * reading frames in two display formats, the min and max bounds with their colours and messages,
 * the password-guarded test mode with typed weights, single and collective collection, a
 * three-registration demo limit, reopening, cancelling and finishing. Every reading, in range or
 * not, is stored as an item; collecting turns it registered, and the stored weighing's registered
 * count follows that. connect and reopen chain screens through Robolectric's started-activity and
 * result shadows, so each test drives the same paths as a user.
 */
package br.com.daltanor.mobyslite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.daltanor.mobyslite.AppTestSupport;
import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.enums.ItemStatusEnum;
import br.com.daltanor.mobyslite.enums.WeighingStateEnum;
import br.com.daltanor.mobyslite.helpers.DefaultHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.WeighingDisplayStandIn;

public class WeighingProcessActivityTest extends AppTestSupport {

    /**
     * These frames are comma-separated: a status digit, then gross, tare and net weights, then an
     * identifier, ended by CR LF. This one has status 0, net 15 and an identifier that is not all
     * zeros.
     */
    private static final String IPRO_15 = "0,00015.0,00000.0,00015.0,0000000000000000123\r\n";
    private static final String IPRO_25 = "0,00025.0,00000.0,00025.0,0000000000000000000\r\n";
    /**
     * A leading 1 marks the weight as removed, which the parser reports as an exception and not as
     * a reading.
     */
    private static final String IPRO_REMOVED = "1,00000.0,00000.0,00000.0,0000000000000000000\r\n";
    /**
     * The ticket format puts one field on each line, ending lines with LF CR: a display id, signed
     * N, G and T weights, then date and time lines.
     */
    private static final String TICKET_15 = "TICKET  000  12\n\rN +    15.500\n\rG +    15.500\n\rT +     0.000"
            + "\n\rDATE:2024/03/15\n\rTIME:  10:20:30\n\r";

    /**
     * Weight state is shown as the solid background colour of a layout, read back as a
     * ColorDrawable.
     */
    private static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private static int color(Activity activity, int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * Connect button, paired device list, the chosen device back to the screen.
     */
    private static void connect(WeighingProcessActivity process) {
        // The connect button starts the device list for a result; its intent is reused to build
        // that list so it gets the same extras.
        click(process, R.id.buttonConnect);
        ShadowActivity.IntentForResult request = shadowOf(process).getNextStartedActivityForResult();
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        // Picking the first paired device must finish the list with a result, which is then handed
        // back to the process screen as the system would.
        shadowOf((ListView) devices.findViewById(R.id.listViewDevices)).performItemClick(0);
        assertTrue(devices.isFinishing());
        shadowOf(process).receiveResult(request.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
    }

    /**
     * From the weighing list, the first weighing's edit form, saved unchanged, back to its process
     * screen in test mode.
     */
    private static WeighingProcessActivity reopen() {
        // Editing the first weighing and saving it unchanged opens a fresh process screen for it;
        // test mode is entered again because each screen starts without it.
        WeighingListActivity list = launch();
        shadowOf((ListView) list.findViewById(R.id.listViewWeighings)).performItemClick(0);
        AddWeighingActivity edit = next(list, AddWeighingActivity.class);
        click(edit, R.id.editButton);
        WeighingProcessActivity reopened = next(edit, WeighingProcessActivity.class);
        enterTestMode(reopened, reopened.getString(R.string.password_test));
        return reopened;
    }

    private static int registeredCount() throws Exception {
        // Read back from the database, because the count is kept there and not on the in-memory
        // weighing.
        return storedWeighing(DefaultHelper.weighing.getId()).getRegisteredCount();
    }

    @Test
    public void readsTheDisplayThroughThePairedDeviceAndAcknowledgesEachReading() throws Exception {
        WeighingDisplayStandIn display = new WeighingDisplayStandIn("WT3000", "00:11:22:33:44:55");
        // A five-unit weighing with bounds 10 to 20; the third argument selects collective
        // collection, off here.
        WeighingProcessActivity process = addWeighing("LOTE-1", 5, false, "10", "20");
        assertEquals("WT3000-I-PRO", text(process, R.id.displayModel));
        // Holding the connect open lets the test see the connecting text and the disabled button
        // before it finishes.
        shadowOf(display.socket).blockConnect();

        connect(process);
        await(() -> text(process, R.id.buttonConnect).equals(process.getString(R.string.connecting)));
        assertFalse(process.findViewById(R.id.buttonConnect).isEnabled());
        shadowOf(display.socket).unblockConnect();
        await(() -> text(process, R.id.buttonConnect).equals(process.getString(R.string.connected) + "\nWT3000"));

        // A weight-removed frame gives no reading; a frame in two pieces gives one.
        display.send(IPRO_REMOVED);
        // Gives the removed-weight frame time to be handled; it must leave no reading behind for
        // the next frame.
        idleFor(400);
        // The frame arrives in two pieces, split mid-field; one reading shows only once the CR LF
        // completes it.
        display.send(IPRO_15.substring(0, 20));
        display.send(IPRO_15.substring(20));
        await(() -> text(process, R.id.textViewNetWeight).equals("15.0"));
        // 15 lies within 10 to 20, so the layout turns green and the collect controls show.
        assertEquals(color(process, R.color.light_green), background(process, R.id.layoutWeight));
        assertEquals("0000000000000000123", text(process, R.id.textViewId));
        assertTrue(shown(process, R.id.layoutCollect));
        // Each reading in this format is acknowledged to the display with this reply.
        assertEquals("<000000-OK \r\n", display.received());
        // A new reading is stored at once with status weighted; collecting it comes later.
        await(() -> sizeOfStoredItems() == 1);
        assertEquals(ItemStatusEnum.weighted, storedItems().get(0).getStatus());
        assertEquals(15f, storedItems().get(0).getDisplayData().getNet(), 0f);

        // A frame with too few fields cannot be parsed, so the weight shows the placeholder on
        // purple with the no-weight message.
        display.send("9,00000.0\r\n");
        await(() -> text(process, R.id.textViewNetWeight).equals(process.getString(R.string.placeholder)));
        assertEquals(color(process, R.color.weighing_purple), background(process, R.id.layoutWeight));
        assertEquals(process.getString(R.string.no_weigth), text(process, R.id.textViewErrorFeedback));

        // Reading goes on after a bad frame.
        display.send(IPRO_25);
        await(() -> text(process, R.id.textViewNetWeight).equals("25.0"));
        assertEquals(color(process, R.color.red), background(process, R.id.layoutWeight));
        assertEquals(process.getString(R.string.max), text(process, R.id.textViewErrorFeedback));
        assertFalse(shown(process, R.id.layoutCollect));
        // The 15 reading, the bad frame and the 25 reading make 3 stored items, so the bad frame
        // was stored as well.
        await(() -> sizeOfStoredItems() == 3);

        // Losing the link returns the button to connect, enables it again and shows the
        // connection-lost toast.
        display.dropLink();
        await(() -> text(process, R.id.buttonConnect).equals(process.getString(R.string.connect)));
        assertTrue(process.findViewById(R.id.buttonConnect).isEnabled());
        assertEquals(process.getString(R.string.connection_lost), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedConnectionSaysSoAndLeavesTheButtonReady() throws Exception {
        WeighingDisplayStandIn display = new WeighingDisplayStandIn("WT3000", "00:11:22:33:44:55");
        // The display is off: its socket is closed.
        display.socket.close();
        // The screen is opened after the socket is closed, so the connect attempt below fails.
        WeighingProcessActivity process = addWeighing("LOTE-1", 5, false, "", "");

        connect(process);

        await(() -> process.getString(R.string.unable_to_connect).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> text(process, R.id.buttonConnect).equals(process.getString(R.string.connect)));
        assertTrue(process.findViewById(R.id.buttonConnect).isEnabled());
    }

    @Test
    public void withBluetoothOffTheScreenAsksToSwitchItOnAndClosesWhenRefused() {
        // With the adapter off, opening the screen straight away asks for Bluetooth to be switched
        // on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        WeighingProcessActivity process = addWeighing("LOTE-1", 5, false, "", "");

        ShadowActivity.IntentForResult request = shadowOf(process).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Refusing the request leads to an alert whose positive button closes the screen.
        shadowOf(process).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        assertTrue(process.isFinishing());
    }

    @Test
    public void theChosenDisplayModelChangesTheParserAndIsUsedOnTheNextOpening() throws Exception {
        WeighingDisplayStandIn display = new WeighingDisplayStandIn("WT3000", "00:11:22:33:44:55");
        WeighingProcessActivity process = addWeighing("LOTE-1", 5, false, "10", "20");

        shadowOf(process).clickMenuItem(R.id.action_display);
        // The first choice in the model dialog is the ticket model, and the model name,
        // manufacturer and icon on screen follow it.
        shadowOf(latestDialog()).clickOnItem(0);

        assertEquals("WT3000-iR", text(process, R.id.displayModel));
        assertEquals("Weightech", text(process, R.id.displayManufacturer));
        assertEquals(R.drawable.display_weightech_wt3000ir,
                shadowOf(((ImageView) process.findViewById(R.id.displayIcon)).getDrawable()).getCreatedFromResId());

        connect(process);
        await(() -> text(process, R.id.buttonConnect).startsWith(process.getString(R.string.connected)));
        display.send(TICKET_15.substring(0, 20));
        display.send(TICKET_15.substring(20));
        await(() -> text(process, R.id.textViewNetWeight).equals("15.5"));
        await(() -> sizeOfStoredItems() == 1);
        // The ticket model sends nothing back to the display, unlike the comma-separated model.
        assertEquals("", display.received());

        // A new screen for the same weighing shows the chosen model, so the choice is stored and
        // not kept on the old screen.
        WeighingProcessActivity reopened = Robolectric.buildActivity(WeighingProcessActivity.class,
                new Intent(process, WeighingProcessActivity.class)).setup().get();
        assertEquals("WT3000-iR", text(reopened, R.id.displayModel));
    }

    @Test
    public void theWeightTestModeNeedsThePasswordAndTakesTypedWeightsAsReadings() throws Exception {
        WeighingProcessActivity process = addWeighing("LOTE-1", 5, false, "10", "20");

        // A wrong password only shows a toast; the typed-weight field stays hidden.
        enterTestMode(process, "errada");
        assertEquals(process.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(process, R.id.layoutAdditionalWeight));

        enterTestMode(process, process.getString(R.string.password_test));
        assertTrue(shown(process, R.id.layoutAdditionalWeight));
        // In test mode the connect button is hidden and typed weights are taken as readings.
        assertFalse(shown(process, R.id.buttonConnect));

        // Both bounds are inclusive.
        weigh(process, "10");
        assertEquals(color(process, R.color.light_green), background(process, R.id.layoutWeight));
        weigh(process, "20");
        assertEquals("20.0", text(process, R.id.textViewNetWeight));
        assertEquals(color(process, R.color.light_green), background(process, R.id.layoutWeight));
        // 20.1 is just over the maximum of 20, so it turns red with the max message; 9.9 under the
        // minimum of 10 gives the min message.
        weigh(process, "20.1");
        assertEquals(color(process, R.color.red), background(process, R.id.layoutWeight));
        assertEquals(process.getString(R.string.max), text(process, R.id.textViewErrorFeedback));
        weigh(process, "9.9");
        assertEquals(process.getString(R.string.min), text(process, R.id.textViewErrorFeedback));
        // All four typed weights were stored, whether in range or not.
        await(() -> sizeOfStoredItems() == 4);
    }

    @Test
    public void aWeighingWithoutBoundsTakesAnyWeight() {
        WeighingProcessActivity process = addWeighing("LOTE-1", 5, false, "", "");
        // An empty minimum shows the no-minimum text, and with no bounds both 0.5 and 5000 count
        // as in range.
        assertEquals(process.getString(R.string.no_min), text(process, R.id.textViewMinWeight));
        enterTestMode(process, process.getString(R.string.password_test));

        weigh(process, "0.5");
        assertEquals(color(process, R.color.light_green), background(process, R.id.layoutWeight));
        weigh(process, "5000");
        assertEquals(color(process, R.color.light_green), background(process, R.id.layoutWeight));
    }

    @Test
    public void collectingCountsUnitsAndAsksToFinishAtTheTotal() throws Exception {
        // Two units in total, so two single collects reach the end.
        WeighingProcessActivity process = addWeighing("LOTE-1", 2, false, "", "");
        enterTestMode(process, process.getString(R.string.password_test));

        weighAndCollect(process, "15");
        // The counter reads the label, collected units over total, and the collected weight: 1 of
        // 2 and 15.0kg here.
        assertEquals(process.getString(R.string.collected_items) + " 1 / 2 - 15.0kg", text(process, R.id.textViewCount));
        assertEquals(1, registeredCount());
        assertEquals(ItemStatusEnum.registered, storedItems().get(0).getStatus());
        // The first menu item shows once something is registered; the cancel test sees it hidden
        // again when nothing is.
        assertTrue(shadowOf(process).getOptionsMenu().getItem(0).isVisible());
        assertFalse(shown(process, R.id.layoutCollect));

        weighAndCollect(process, "16");
        assertEquals(2, registeredCount());
        // The second unit reaches the total of 2, which triggers the prompt to finish.
        assertEquals(process.getString(R.string.done_collecting_redirect), dialogMessage());

        clickDialog(AlertDialog.BUTTON_POSITIVE);
        next(process, EndWeighingActivity.class);
        // Finishing stores the weighing as sent, and the collected weight adds up to 15 + 16 = 31.
        assertEquals(WeighingStateEnum.collected_sent, storedWeighing(DefaultHelper.weighing.getId()).getStatus());
        assertEquals(31f, DefaultHelper.collectedItemsWeightTotal, 0f);
    }

    @Test
    public void aCollectiveCollectTakesTheTypedQuantity() throws Exception {
        // Collective mode: one reading can be collected as several units, typed in the amount
        // field.
        WeighingProcessActivity process = addWeighing("LOTE-1", 10, true, "", "");
        enterTestMode(process, process.getString(R.string.password_test));
        weigh(process, "30");
        await(() -> sizeOfStoredItems() == 1);
        assertTrue(shown(process, R.id.layoutCollectCollective));

        // Collecting with the amount field left empty is refused with the quantity error, and
        // nothing gets registered.
        click(process, R.id.buttonCollect);
        assertEquals(process.getString(R.string.error_quantity_message), dialogMessage());
        assertEquals(0, registeredCount());

        type(process, R.id.editTextAmount, "3");
        click(process, R.id.buttonCollect);
        await(() -> text(process, R.id.textViewCount).contains(" 3 / 10"));
        assertEquals(3, registeredCount());
        // The three units are stored as the item's amount, and the registered count adds that
        // amount and not 1.
        assertEquals(3, storedItems().get(0).getAmount());
    }

    @Test
    public void theDemoLimitRefusesTheFourthRegistrationAlsoAfterReopening() throws Exception {
        WeighingProcessActivity process = addWeighing("LOTE-1", 10, false, "", "");
        enterTestMode(process, process.getString(R.string.password_test));
        // Three registrations are allowed; the fourth is weighed and stored but refused on
        // collect.
        for (String weight : new String[]{"11", "12", "13"}) {
            weighAndCollect(process, weight);
        }
        weigh(process, "14");
        await(() -> sizeOfStoredItems() == 4);
        click(process, R.id.buttonCollect);
        assertEquals(process.getString(R.string.error_demo), dialogMessage());
        assertEquals(3, registeredCount());

        // The limit still holds on a reopened screen, so it rests on the stored registered count
        // and not on a per-screen counter.
        WeighingProcessActivity reopened = reopen();
        weigh(reopened, "15");
        await(() -> sizeOfStoredItems() == 5);
        click(reopened, R.id.buttonCollect);
        assertEquals(reopened.getString(R.string.error_demo), dialogMessage());
        assertEquals(3, registeredCount());
    }

    @Test
    public void aReopenedWeighingCountsOnFromItsStoredUnitsAndWeight() throws Exception {
        WeighingProcessActivity process = addWeighing("LOTE-1", 10, false, "", "");
        enterTestMode(process, process.getString(R.string.password_test));
        weighAndCollect(process, "11");
        weighAndCollect(process, "12");

        WeighingProcessActivity reopened = reopen();
        weighAndCollect(reopened, "13");
        // Counting resumes from the stored values: 2 units and 11 + 12 = 23kg before, plus 13,
        // gives 3 units and 36.0kg.
        assertEquals(reopened.getString(R.string.collected_items) + " 3 / 10 - 36.0kg", text(reopened, R.id.textViewCount));
    }

    @Test
    public void cancelingTheLastCollectedItemTakesItBack() throws Exception {
        WeighingProcessActivity process = addWeighing("LOTE-1", 5, false, "", "");
        enterTestMode(process, process.getString(R.string.password_test));
        weighAndCollect(process, "15");

        // Cancel takes back the last collected item after a confirmation; the item stays stored
        // with status canceled.
        shadowOf(process).clickMenuItem(R.id.action_cancel);
        assertEquals(process.getString(R.string.delete_last_item_conf), dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        await(() -> process.getString(R.string.cancel_done).equals(dialogMessage()));
        assertEquals(ItemStatusEnum.canceled, storedItems().get(0).getStatus());
        assertEquals(0, registeredCount());
        // With nothing collected the counter has no weight part.
        assertEquals(process.getString(R.string.collected_items) + " 0 / 5", text(process, R.id.textViewCount));
        assertFalse(shadowOf(process).getOptionsMenu().getItem(0).isVisible());
    }

    @Test
    public void finishingFromTheMenuStoresTheWeighingAsSentAndOpensTheSummary() throws Exception {
        WeighingProcessActivity process = addWeighing("LOTE-1", 5, false, "", "");

        // Finishing works even with nothing collected; it stores the sent state and moves to the
        // summary.
        shadowOf(process).clickMenuItem(R.id.action_finish);
        assertEquals(process.getString(R.string.finish_item_conf), dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        next(process, EndWeighingActivity.class);
        assertTrue(process.isFinishing());
        assertEquals(WeighingStateEnum.collected_sent, storedWeighing(DefaultHelper.weighing.getId()).getStatus());
    }
}
