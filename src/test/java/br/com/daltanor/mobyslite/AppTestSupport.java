/*
 * Base for Robolectric tests that run the whole app. Before each test it clears DatabaseHelper's
 * static instance and DefaultHelper's shared fields, gives media a fixed length and turns
 * Bluetooth on; after each, it drains the AsyncTask serial executor and the main looper so no task
 * reaches into the next test. The view helpers type and click on the test thread. await and next
 * poll the main looper while background tasks finish, and the flow helpers chain them through the
 * list, add and process screens. The storage helpers reach the DAOs through
 * DatabaseHelper.getInstance(MyApp.getInstance()).
 */
package br.com.daltanor.mobyslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.daltanor.mobyslite.activities.AddWeighingActivity;
import br.com.daltanor.mobyslite.activities.EndWeighingActivity;
import br.com.daltanor.mobyslite.activities.WeighingListActivity;
import br.com.daltanor.mobyslite.activities.WeighingProcessActivity;
import br.com.daltanor.mobyslite.enums.ItemStatusEnum;
import br.com.daltanor.mobyslite.helpers.DatabaseHelper;
import br.com.daltanor.mobyslite.helpers.DefaultHelper;
import br.com.daltanor.mobyslite.pojos.DisplayData;
import br.com.daltanor.mobyslite.pojos.Weighing;
import br.com.daltanor.mobyslite.pojos.WeighingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its manifest joins it, under Robolectric, and drives its screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Before
    public void resetApp() throws Exception {
        // Static state outlives a test in this JVM; each test starts the app afresh.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        // The field is private, so reflection is needed to set it to null.
        instance.setAccessible(true);
        instance.set(null, null);
        // These statics are shared between screens, so a weighing left by one test would show in
        // the next.
        DefaultHelper.weighing = null;
        DefaultHelper.weighings = null;
        DefaultHelper.collectedItemsWeightTotal = 0;
        // The host's part: the device plays the sounds in res/raw.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Each test starts with the shadowed default adapter reporting STATE_ON.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
    }

    @After
    public void finishBackgroundWork() throws Exception {
        // The app's tasks run one after another on AsyncTask's serial executor; one still running
        // would post its result into the next test.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        // The executor is serial, so this empty task runs only after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        // Blocks until the empty task has run, so all earlier tasks have finished.
        last.get();
        // Delivers what those tasks posted to the main thread, while this test is still running.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while the app's background tasks work.
     */
    protected static void await(BooleanSupplier condition) {
        // Gives up after 15 seconds, checking about every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before the check delivers results that background work has posted, so the
            // condition can see them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The manifest's launcher activity, as Android starts it.
     */
    protected static WeighingListActivity launch() {
        // Taken from the package manager, so the screen opens through the manifest's launcher
        // entry, as it does on a device.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Waits for this screen's own load: a new list, or a new (error) dialog.
        List<Weighing> loaded = DefaultHelper.weighings;
        // Both values are kept and later compared by identity, so only a newly assigned list or a
        // newer dialog ends the wait. After resetApp, any assigned list counts, since the kept one
        // is null.
        AlertDialog dialog = latestDialog();
        WeighingListActivity list = Robolectric.buildActivity(WeighingListActivity.class, launcher).setup().get();
        await(() -> DefaultHelper.weighings != loaded || latestDialog() != dialog);
        return list;
    }

    /**
     * Waits for the activity to start the given screen, then opens it with that intent.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        // One-element array because the lambda may only capture effectively final locals.
        // getNextStartedActivity removes the intent it returns, so the condition keeps it here
        // instead of asking twice.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        // Built from the started intent, so its extras reach the new screen.
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the listener at once, on the test thread.
        activity.findViewById(id).performClick();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * From the weighing list's add menu, fills the form and adds the weighing; returns the process
     * screen it opens.
     */
    protected static WeighingProcessActivity addWeighing(String code, int amount, boolean collective, String min, String max) {
        WeighingListActivity list = launch();
        // The add menu on the list opens the form.
        shadowOf(list).clickMenuItem(R.id.action_add);
        AddWeighingActivity add = next(list, AddWeighingActivity.class);
        type(add, R.id.editTextCode, code);
        type(add, R.id.editTextQuantity, "" + amount);
        // Collective or individual is chosen with its radio button; min and max are typed as
        // given, so "" leaves a limit blank.
        click(add, collective ? R.id.radioButtonCollective : R.id.radioButtonIndividual);
        type(add, R.id.editTextMinimum, min);
        type(add, R.id.editTextMaximum, max);
        type(add, R.id.editTextResponsible, "Ana");
        click(add, R.id.addButton);
        WeighingProcessActivity process = next(add, WeighingProcessActivity.class);
        // Waits until the process screen has built its options menu, which enterTestMode and the
        // tests click.
        await(() -> shadowOf(process).getOptionsMenu() != null);
        return process;
    }

    protected static void clickDialog(int button) {
        latestDialog().getButton(button).performClick();
        // Runs what the button's handler posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) throws InterruptedException {
        // Unlike await it has no condition: it keeps idling the main looper until the time has
        // passed.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void enterTestMode(WeighingProcessActivity process, String password) {
        // Opens the password dialog, types the password and confirms it.
        shadowOf(process).clickMenuItem(R.id.action_try);
        ((TextView) latestDialog().findViewById(R.id.edittextPassword)).setText(password);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
    }

    protected static void weigh(WeighingProcessActivity process, String weight) {
        type(process, R.id.edittextNewWeight, weight);
        click(process, R.id.buttonNewWeight);
    }

    protected static void weighAndCollect(WeighingProcessActivity process, String weight) {
        // Counted before weighing, so the wait below ends when this reading has been stored.
        int stored = sizeOfStoredItems();
        weigh(process, weight);
        await(() -> sizeOfStoredItems() == stored + 1);
        String count = text(process, R.id.textViewCount);
        click(process, R.id.buttonCollect);
        // A change in the count text marks the collect as done.
        await(() -> !text(process, R.id.textViewCount).equals(count));
    }

    protected static int sizeOfStoredItems() {
        try {
            // Checked exceptions become AssertionError so this can run inside a BooleanSupplier.
            return storedItems().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A weighing of five taken through the process screen: 20 collected then canceled, 15 and 16.5
     * collected, 99 read and left; then finished, on the summary screen.
     */
    protected static EndWeighingActivity finishedWeighing() throws Exception {
        // Five items, individual, with no limits.
        WeighingProcessActivity process = addWeighing("LOTE-9", 5, false, "", "");
        enterTestMode(process, process.getString(R.string.password_test));
        weighAndCollect(process, "20");
        shadowOf(process).clickMenuItem(R.id.action_cancel);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The cancel is done once the latest dialog shows cancel_done.
        await(() -> process.getString(R.string.cancel_done).equals(dialogMessage()));
        weighAndCollect(process, "15");
        weighAndCollect(process, "16.5");
        weigh(process, "99");
        // Four rows: 20, 15, 16.5 and 99, each stored when it was read.
        await(() -> sizeOfStoredItems() == 4);
        shadowOf(process).clickMenuItem(R.id.action_finish);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        EndWeighingActivity end = next(process, EndWeighingActivity.class);
        await(() -> ((ListView) end.findViewById(R.id.listView)).getAdapter() != null);
        return end;
    }

    protected static WeighingItem storeItem(Weighing weighing, float net, ItemStatusEnum status, int amount, String id) throws Exception {
        DisplayData reading = new DisplayData();
        reading.setNet(net);
        reading.setIdentifier(id);
        // The reading is stored first, since the item refers to it.
        DatabaseHelper.getInstance(MyApp.getInstance()).getDisplayDataDao().create(reading);
        WeighingItem item = new WeighingItem();
        item.setDisplayData(reading);
        item.setWeighing(weighing);
        item.setStatus(status);
        item.setAmount(amount);
        DatabaseHelper.getInstance(MyApp.getInstance()).getWeighingItemDao().create(item);
        return item;
    }

    protected static Weighing storedWeighing(int id) throws Exception {
        // Returns null when no weighing has that id, which the add tests rely on.
        return DatabaseHelper.getInstance(MyApp.getInstance()).getWeighingDao().queryForId(id);
    }

    protected static List<WeighingItem> storedItems() throws Exception {
        return DatabaseHelper.getInstance(MyApp.getInstance()).getWeighingItemDao().queryForAll();
    }
}
