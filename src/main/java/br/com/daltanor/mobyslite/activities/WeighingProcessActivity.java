/*
 * Drives one weighing session on screen. It reads the weighing held in DefaultHelper.weighing,
 * connects to a scale display through BluetoothSerialService, and turns each reading into a saved
 * WeighingItem and a colored weight panel. Readings arrive as MESSAGE_READ in mHandlerBT and pass
 * through setWeightData, which checks them against the bounds and keeps the new item as
 * lastCollectedItem. The collect button then registers that item through setLastAsCollected. All
 * confirmation dialogs share the path field, which tells the single DialogInterface onClick what
 * the positive button confirms.
 */
package br.com.daltanor.mobyslite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.daos.WeighingDao;
import br.com.daltanor.mobyslite.daos.WeighingItemDao;
import br.com.daltanor.mobyslite.displays.DisplayWT3000IPRO;
import br.com.daltanor.mobyslite.displays.DisplayWT3000IR;
import br.com.daltanor.mobyslite.enums.AlertType;
import br.com.daltanor.mobyslite.enums.ItemStatusEnum;
import br.com.daltanor.mobyslite.enums.WeighingStateEnum;
import br.com.daltanor.mobyslite.helpers.BluetoothSerialService;
import br.com.daltanor.mobyslite.helpers.DefaultHelper;
import br.com.daltanor.mobyslite.helpers.DialogHelper;
import br.com.daltanor.mobyslite.helpers.PreferencesHelper;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingDBSave;
import br.com.daltanor.mobyslite.interfaces.weighing.OnWeighingItemDBSave;
import br.com.daltanor.mobyslite.pojos.DisplayData;
import br.com.daltanor.mobyslite.pojos.WeighingItem;

import java.util.GregorianCalendar;

/**
 * Listens both to view buttons and to the dialogs built here, so the two onClick overloads are
 * told apart only by their parameter types.
 */
public class WeighingProcessActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {

    //BT vars
    private BluetoothSerialService mSerialService = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Filled from MESSAGE_DEVICE_NAME and shown under the connected label; stays empty until such
     * a message arrives.
     */
    private String bluetoothConnectedName = "";

    //UI
    private ImageView displayIcon;
    private TextView textViewNetWeight, textViewId, textViewErrorFeedback, textViewCount, textViewMaxWeight, textViewMinWeight, textViewType;
    private EditText edittextNewWeight, editTextTestPassword, editTextAmount;
    private LinearLayout layoutWeight, layoutCorner;
    private View linearLayoutCollectionType, layoutCollect, layoutCollectCollective;
    private RelativeLayout layoutAdditionalWeight;
    private Button buttonConnect, buttonCollect, buttonNewWeight;
    private TextView displayManufacturer, displayModel;
    private Menu menu;

    //Counters
    int totalItems;
    /**
     * Sums item amounts, not registrations: a collective collect of 5 adds 5, and a cancel
     * subtracts the cancelled item's amount.
     */
    int collectedItems;
    /**
     * Net weight of the current in-range reading, or 0 when the reading is out of range or
     * missing; moved into the total on a successful collect and then reset.
     */
    float collectedItemsWeight;
    /**
     * Running net weight of registered items, seeded in onCreate from stored items and handed to
     * DefaultHelper when the weighing finishes.
     */
    float collectedItemsWeightTotal;

    /**
     * lastCollectedItem is the item saved for the latest reading and the one a collect registers;
     * cancelableLastCollectedItem is the last item whose registration was saved, and it is cleared
     * after a cancel, so each registration can be cancelled once.
     */
    private WeighingItem cancelableLastCollectedItem, lastCollectedItem;

    /**
     * Display model in use; supplies the header icon and labels and the acknowledgement bytes sent
     * after each reading.
     */
    private DisplayData displayData;

    //SFX
    MediaPlayer mpOK, mpError;
    Vibrator vibrator;

    //Max/Min per item weight
    Float maxWeight, minWeight;
    /**
     * Counts registrations in this weighing, stored ones included; a collect that takes it above
     * maxRegisteredItems shows the error_demo message instead of updating the item. Example: with
     * 3 stored registered items, the next collect makes it 4, which exceeds 3.
     */
    private int registeredItems;
    private int maxRegisteredItems = 3;

    /**
     * Key of the pending dialog action, holding the text of one of the cancel, finish_items,
     * password, done_collecting_redirect or internal_error resources; the dialog onClick compares
     * against the same strings.
     */
    private String path = "";

    /**
     * Keeps the all-items-collected warning from showing on every collect after the target is
     * reached; cleared by a cancel that leaves the count at or below the target.
     */
    private boolean totalAlert = false;

    /**
     * Loads bounds and counts from the shared weighing, sets up sounds and views, restores the
     * last used display and asks to turn Bluetooth on if it is off. With no weighing it stops
     * after an error dialog; with no Bluetooth adapter the views below are never bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weighing_process);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        // path is set before the dialog so its neutral button, handled in the default branch of
        // the dialog onClick, finishes the activity.
        if (DefaultHelper.weighing == null) {
            path = getString(R.string.internal_error);
            errorDialog(getString(R.string.internal_error));
            return;
        } else {
            maxWeight = DefaultHelper.weighing.getMaximumWeight();
            minWeight = DefaultHelper.weighing.getMinimumWeight();
            totalItems = DefaultHelper.weighing.getAmount();
            collectedItems = DefaultHelper.weighing.getRegisteredCount();
            // Starts at 0 even though collectedItems comes from getRegisteredCount, because the
            // loop below recounts registrations from item statuses.
            registeredItems = 0;
            // Counts the items already stored as registered, and their net weight, so
            // maxRegisteredItems and the weight total hold across reopenings of the same weighing.
            if (DefaultHelper.weighing.getWeighingItems() != null)
                for (WeighingItem i : DefaultHelper.weighing.getWeighingItems())
                    if (i.getStatus() == ItemStatusEnum.registered) {
                        registeredItems++;
                        collectedItemsWeightTotal += i.getDisplayData().getNet();
                    }
        }

        TextView textViewInformation = (TextView) findViewById(R.id.textViewInformation);
        // Uses getAmount directly, the same total the progress line below shows.
        textViewInformation.setText("Total de " + DefaultHelper.weighing.getAmount() + " itens\n");

        // Both players are released in onDestroy; mpOK uses the activity context and mpError the
        // application context.
        mpOK = MediaPlayer.create(this, R.raw.beep);
        mpError = MediaPlayer.create(getApplicationContext(), R.raw.error);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // getDefaultAdapter returns null on devices without Bluetooth, which leads to a dialog
        // whose OK button finishes the activity.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            finishDialogNoBluetooth();
        } else {
            displayIcon = (ImageView) findViewById(R.id.displayIcon);
            displayManufacturer = (TextView) findViewById(R.id.displayManufacturer);
            displayModel = (TextView) findViewById(R.id.displayModel);

            // The saved value is the index chosen in the display selection dialog.
            startDisplayDataAndBluetooth(DisplayData.newDisplay(PreferencesHelper.getLastDisplay(getApplicationContext())));

            buttonConnect = (Button) findViewById(R.id.buttonConnect);
            buttonConnect.setOnClickListener(this);

            buttonCollect = (Button) findViewById(R.id.buttonCollect);
            buttonCollect.setOnClickListener(this);

            buttonNewWeight = (Button) findViewById(R.id.buttonNewWeight);
            buttonNewWeight.setOnClickListener(this);

            textViewNetWeight = (TextView) findViewById(R.id.textViewNetWeight);
            textViewId = (TextView) findViewById(R.id.textViewId);
            layoutWeight = (LinearLayout) findViewById(R.id.layoutWeight);
            layoutAdditionalWeight = (RelativeLayout) findViewById(R.id.layoutAdditionalWeight);
            textViewErrorFeedback = (TextView) findViewById(R.id.textViewErrorFeedback);
            textViewCount = (TextView) findViewById(R.id.textViewCount);
            textViewMaxWeight = (TextView) findViewById(R.id.textViewMaxWeight);
            textViewMinWeight = (TextView) findViewById(R.id.textViewMinWeight);
            textViewType = (TextView) findViewById(R.id.textViewType);
            edittextNewWeight = (EditText) findViewById(R.id.edittextNewWeight);
            layoutCorner = (LinearLayout) findViewById(R.id.layoutCorner);
            layoutCollect = findViewById(R.id.layoutCollect);
            editTextAmount = (EditText) findViewById(R.id.editTextAmount);
            linearLayoutCollectionType = findViewById(R.id.linearLayoutCollectionType);
            layoutCollectCollective = findViewById(R.id.layoutCollectCollective);

            if (DefaultHelper.weighing.isCollective_weighing()) {
                textViewType.setText(getString(R.string.type_collective));
                linearLayoutCollectionType.setBackgroundResource(R.color.box_featured);
            }

            if (minWeight != null)
                textViewMinWeight.setText(minWeight + " " + getString(R.string.kg));
            else
                textViewMinWeight.setText(getString(R.string.no_min));

            if (maxWeight != null)
                textViewMaxWeight.setText(maxWeight + " " + getString(R.string.kg));
            else
                textViewMaxWeight.setText(getString(R.string.no_max));

            textViewCount.setText(getString(R.string.collected_items) + " " +
                    collectedItems + " / " + totalItems);

            // The answer comes back in onActivityResult under REQUEST_ENABLE_BT; a refusal ends in
            // the no-Bluetooth dialog.
            if (!mBluetoothAdapter.isEnabled())
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    /**
     * Switches to a display model: the old serial service is stopped before a new one is built
     * around the new display, so only one service stays alive, and the header shows the display's
     * icon, maker and model. The new service is not connected here; a device is connected only
     * after the device list returns.
     */
    private void startDisplayDataAndBluetooth(DisplayData display) {
        displayData = display;

        if (mSerialService != null) {
            mSerialService.stop();
            mSerialService = null;
        }

        mSerialService = new BluetoothSerialService(this, mHandlerBT, displayData);

        displayIcon.setImageResource(displayData.getIconResource());
        displayManufacturer.setText(displayData.getManufacturer());
        displayModel.setText(displayData.getModel());
    }

    /**
     * Stops the serial service and releases both players; the null checks cover the early return
     * in onCreate, after which neither the service nor the players exist.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSerialService != null)
            mSerialService.stop();
        if (mpOK != null)
            mpOK.release();
        if (mpError != null)
            mpError.release();
    }

    /**
     * Handles three buttons: connect opens device selection or restarts a live service, the manual
     * weight button feeds a typed value through the same path as a scale reading, and collect
     * registers the last reading with an amount.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonConnect:
                // Any state other than none and connected leaves this button doing nothing.
                if (mSerialService.getState() == BluetoothSerialService.STATE_NONE) {
                    Intent serverIntent = new Intent(this, DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                } else if (mSerialService.getState() == BluetoothSerialService.STATE_CONNECTED) {
                    mSerialService.stop();
                    mSerialService.start();
                }
                break;
            case R.id.buttonNewWeight:
                // Manual entry builds a DisplayData holding only the net weight, so "12.5" gives
                // net 12.5 and then the same range check and item save as a scale reading; text
                // that does not parse leaves the field and panel unchanged.
                String weight = edittextNewWeight.getText().toString();
                try {
                    DisplayData dd = new DisplayData();
                    dd.setNet(Float.parseFloat(weight));

                    setWeightData(dd);
                    edittextNewWeight.setText("");
                } catch (Exception e) {
                }
                break;
            case R.id.buttonCollect:
                // In a collective weighing the amount comes from the field, and a blank,
                // non-numeric or 0 value shows a warning and collects nothing; otherwise each
                // collect counts as 1.
                int amount = 0;
                if (DefaultHelper.weighing.isCollective_weighing()) {
                    try {
                        amount = Integer.parseInt(editTextAmount.getText().toString());
                    } catch (Exception e) {
                    }

                    if (amount == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.attention)
                                .setMessage(R.string.error_quantity_message)
                                .setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog dialog = DialogHelper.getInstance(this).getDialog(builder, AlertType.alert);
                        dialog.show();

                        // Leaving the switch here skips setLastAsCollected and keeps the field
                        // text for correction.
                        break;
                    } else {
                        editTextAmount.setText("");
                    }
                } else {
                    amount = 1;
                }
                setLastAsCollected(amount);
        }
    }

    /**
     * Marks lastCollectedItem registered with the amount and, once the update is saved, adds the
     * amount and the current reading's weight to the counters, clears the panel and shows menu
     * item 0. Example: 8 of 10 collected plus a collective amount of 2 gives 10 / 10 and raises
     * the warning with path done_collecting_redirect, whose OK finishes the weighing.
     */
    private void setLastAsCollected(final int amount) {
        lastCollectedItem.setStatus(ItemStatusEnum.registered);
        lastCollectedItem.setAmount(amount);

        registeredItems++;
        // Checked before the update, so past the limit the item is marked registered in memory but
        // the update is not sent.
        if (registeredItems > maxRegisteredItems)
            errorDialog(getString(R.string.error_demo));
        else
            WeighingItemDao.updateWeighingItem(lastCollectedItem, new OnWeighingItemDBSave() {
                @Override
                public void onSuccess() {
                    collectedItems += amount;
                    collectedItemsWeightTotal += collectedItemsWeight;
                    textViewCount.setText(getString(R.string.collected_items) + " " +
                            collectedItems + " / " + totalItems + " - " + collectedItemsWeightTotal + "kg");
                    // Resetting here and calling setWeightData(null) hides the collect layout
                    // until a new reading arrives, and keeps lastCollectedItem because null
                    // creates no item.
                    collectedItemsWeight = 0;
                    setWeightData(null);
                    // Only after a saved registration does the item become the target of the
                    // cancel action.
                    cancelableLastCollectedItem = lastCollectedItem;

                    if (collectedItems >= totalItems && !totalAlert) {
                        totalAlert = true;
                        path = getString(R.string.done_collecting_redirect);
                        warningDialog(path);
                    }
                    // Menu item 0 is hidden in onCreateOptionsMenu and after a cancel, and shown
                    // again after each registration.
                    menu.getItem(0).setVisible(true);
                }

                @Override
                public void onFailure() {
                    errorDialog(getString(R.string.internal_error_weight));
                }
            });
    }


    // Build AlertDialog for finishDialogNoBluetooth method
    public void finishDialogNoBluetooth() {
        // Not cancelable, so OK is the only way out and it finishes the activity; used when there
        // is no adapter and when the user refuses to turn Bluetooth on.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No BT")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                finish();
                            }
                        });
        AlertDialog dialog = DialogHelper.getInstance(this).getDialog(builder, AlertType.info);
        dialog.show();
    }


    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * handleMessage switches on these values in msg.what, so they must match what
     * BluetoothSerialService sends; MESSAGE_WRITE arrives but is ignored.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    // Key of the toast text in handler messages
    public static final String TOAST = "toast";

    // The Handler that gets information back from the BluetoothSerialService
    private final Handler mHandlerBT = new Handler() {
        // Created with the no-argument constructor while the activity is constructed, so it runs
        // on the main looper and can update views directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    Log.i("daltanor", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // Service states map onto setButtonConnectStatus types: connected to 2,
                    // connecting to 1, and listen or none to 0 (disconnected).
                    switch (msg.arg1) {
                        case BluetoothSerialService.STATE_CONNECTED:
                            Log.d("daltanor", "Conectado");
                            //Conectado
                            setButtonConnectStatus(2);
                            break;
                        case BluetoothSerialService.STATE_CONNECTING:
                            Log.d("daltanor", "Conectando");
                            //Conectando...
                            setButtonConnectStatus(1);
                            break;
                        case BluetoothSerialService.STATE_LISTEN:
                        case BluetoothSerialService.STATE_NONE:
                            Log.d("daltanor", "Desconectado");
                            //Desconectado
                            setButtonConnectStatus(0);
                            break;
                    }
                    break;

                case MESSAGE_WRITE:
                    break;

                case MESSAGE_READ:
                    //Dado recebido
                    DisplayData data = (DisplayData) msg.obj;
                    sendReceivedSignal();
                    setWeightData(data);
                    break;

                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    bluetoothConnectedName = msg.getData().getString(BluetoothSerialService.DEVICE_NAME);
                    break;

                case MESSAGE_TOAST:
                    // The toast text travels in the message bundle under the TOAST key.
                    Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Completes the two requests this activity starts: a device picked in DeviceListActivity is
     * connected on the current serial service, and a refused Bluetooth prompt ends in the
     * no-Bluetooth dialog. A cancelled device list does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("daltanor", "onActivityResult " + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // The address comes from the device list extras; getRemoteDevice needs a valid
                    // hardware address string.
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    mSerialService.connect(device);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode != Activity.RESULT_OK) {
                    // User did not enable Bluetooth or an error occurred
                    Log.d("daltanor", "BT not enabled");
                    finishDialogNoBluetooth();
                }
        }
    }


    // Set color and text on the top button, depending on connection status
    private void setButtonConnectStatus(int type) {
        // Each known type overwrites all five defaults; any other value keeps the red look with
        // empty text and a disabled button. Only the disconnected state enables the button, so it
        // cannot be pressed while connecting or connected.
        String text = "";
        int color = getResources().getColor(R.color.red);
        boolean enable = false;
        Drawable icon = DefaultHelper.myGetDrawable(this, R.mipmap.icon_bluetooth_erro);
        int background = R.drawable.shape_red_corner;

        //Disconnected
        if (type == 0) {
            text = getString(R.string.connect);
            color = getResources().getColor(R.color.red);
            icon = DefaultHelper.myGetDrawable(this, R.mipmap.icon_bluetooth_erro);
            background = R.drawable.shape_red_corner;
            enable = true;
        }
        //Connecting...
        if (type == 1) {
            text = getString(R.string.connecting);
            color = getResources().getColor(R.color.light_yellow);
            icon = DefaultHelper.myGetDrawable(this, R.mipmap.icon_bluetooth_loading);
            background = R.drawable.shape_light_yellow_corner;
            enable = false;
        }

        //Connected
        if (type == 2) {
            // The connected label has two lines, with the device name on the second.
            text = getString(R.string.connected) + "\n" +
                    bluetoothConnectedName;
            icon = DefaultHelper.myGetDrawable(this, R.mipmap.icon_bluetooth_connected);
            background = R.drawable.shape_green_corner;
            color = getResources().getColor(R.color.green);
            enable = false;
        }

        layoutCorner.setBackgroundResource(background);
        buttonConnect.setText(text);
        buttonConnect.setEnabled(enable);
        buttonConnect.setBackgroundColor(color);
        buttonConnect.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

    }

    /**
     * Sorts a reading into three cases and paints the panel to match, then saves a new item for
     * any non-null reading. Example with min 10 and max 20: net 15 is green, beeps and can be
     * collected; net 25 is red with the max text; a null or error reading shows the placeholder in
     * purple. A failed save calls this again with null, resetting the panel.
     */
    private void setWeightData(DisplayData data) {
        String text = "";
        int color = 0;
        String feedback = "";
        String newId = "";
        // The collect layout is shown only for an in-range reading, kept invisible (keeping its
        // space) when there is no valid reading, and gone when the weight is out of range. The
        // feedback text does the opposite.
        int collectVisibility = View.INVISIBLE;
        int feedbackVisibility = View.VISIBLE;

        // Both bounds are inclusive, so a net exactly equal to either bound passes.
        if (data != null && !data.hasError() && ((maxWeight == null || data.getNet() <= maxWeight) && (minWeight == null || data.getNet() >= minWeight))) {
            //No further check required
            mpOK.start();
            // Pattern {0, 100} is one 100 ms buzz with no repeat; the error pattern adds a 700 ms
            // buzz after a 200 ms pause.
            vibrator.vibrate(new long[]{0, 100}, -1);
            text = data.getNet() + "";
            color = getResources().getColor(R.color.light_green);
            collectVisibility = View.VISIBLE;
            feedbackVisibility = View.INVISIBLE;
            // A null or empty identifier leaves the id text blank.
            if (data.getIdentifier() != null && !data.getIdentifier().isEmpty())
                newId = data.getIdentifier();
            collectedItemsWeight = data.getNet();
        } else {
            //Weight out of the allowed range
            if (data != null && !data.hasError()) {
                mpError.start();
                vibrator.vibrate(new long[]{0, 100, 200, 700}, -1);
                text = data.getNet() + "";
                color = getResources().getColor(R.color.red);
                collectVisibility = View.GONE;
                feedbackVisibility = View.VISIBLE;

                // If both checks hold, the min text, set second, is the one shown.
                if (maxWeight != null && data.getNet() > maxWeight)
                    feedback = getString(R.string.max);

                if (minWeight != null && data.getNet() < minWeight)
                    feedback = getString(R.string.min);

                collectedItemsWeight = 0;
            } else {
                //Incorrect reading
                text = getString(R.string.placeholder);
                color = getResources().getColor(R.color.weighing_purple);
                collectVisibility = View.INVISIBLE;
                feedbackVisibility = View.VISIBLE;
                feedback = getString(R.string.no_weigth);
                collectedItemsWeight = 0;
            }
        }

        layoutWeight.setBackgroundColor(color);
        textViewNetWeight.setText(text);
        textViewErrorFeedback.setText(feedback);
        textViewErrorFeedback.setVisibility(feedbackVisibility);
        layoutCollect.setVisibility(collectVisibility);
        textViewId.setText(newId);

        // The amount input of a collective weighing follows the collect layout's visibility.
        if (DefaultHelper.weighing.isCollective_weighing()) {
            layoutCollectCollective.setVisibility(collectVisibility);
        }

        // Every non-null reading, valid or not, replaces lastCollectedItem, so a collect registers
        // the item of the most recent reading.
        if (data != null) {
            lastCollectedItem = new WeighingItem();
            lastCollectedItem.setDeviceDate(GregorianCalendar.getInstance().getTime());
            lastCollectedItem.setDisplayData(data);
            lastCollectedItem.setWeighing(DefaultHelper.weighing);
            // Saved at once, before any collect; setLastAsCollected later updates this same object
            // to registered.
            WeighingItemDao.saveWeighingItem(lastCollectedItem, new OnWeighingItemDBSave() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    // Resets the panel so a reading whose item was not saved is not offered for
                    // collection.
                    setWeightData(null);
                }
            });
        }
    }

    /**
     * Keeps the menu in this.menu, which the collect and cancel callbacks use to show or hide item
     * 0, so they rely on this method having run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weighing_process_activity, menu);
        this.menu = menu;
        menu.getItem(0).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dialog-based actions store their key in path before showing, so the shared dialog onClick
     * knows what the positive button confirms; home and list act at once.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_cancel:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.attention)
                        .setMessage(R.string.delete_last_item_conf)
                        .setPositiveButton(getString(R.string.yes), this)
                        .setNegativeButton(R.string.no, this);
                path = getString(R.string.cancel);

                AlertDialog dialog = DialogHelper.getInstance(this).getDialog(builder, AlertType.alert);
                dialog.show();
                break;

            case R.id.action_list:
                Intent intent = new Intent(getApplicationContext(), DetailsListActivity.class);
                startActivity(intent);
                break;

            case R.id.action_finish:
                AlertDialog.Builder builderFinish = new AlertDialog.Builder(this);
                builderFinish.setTitle(R.string.attention)
                        .setMessage(R.string.finish_item_conf)
                        .setPositiveButton(getString(R.string.yes), this)
                        .setNegativeButton(R.string.cancel, this);
                path = getString(R.string.finish_items);

                AlertDialog dialogFinish = DialogHelper.getInstance(this).getDialog(builderFinish, AlertType.alert);
                dialogFinish.show();
                break;

            case R.id.action_display:
                AlertDialog.Builder builderDisplay = new AlertDialog.Builder(this);
                builderDisplay.setTitle(getString(R.string.dialog_title_select_display))
                        .setItems(R.array.displays_list, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int index) {
                                // The 'index' argument contains the index position
                                // of the selected item
                                switch (index) {
                                    case 0:
                                        PreferencesHelper.saveLastDisplay(getApplicationContext(), DisplayData.DISPLAY_WT3000_IR);
                                        startDisplayDataAndBluetooth(new DisplayWT3000IR());
                                        break;
                                    case 1:
                                        PreferencesHelper.saveLastDisplay(getApplicationContext(), DisplayData.DISPLAY_WT3000_IPRO);
                                        startDisplayDataAndBluetooth(new DisplayWT3000IPRO());
                                        break;
                                }
                            }
                        });

                AlertDialog dialogDisplay = DialogHelper.getInstance(this).getDialog(builderDisplay, AlertType.info);
                dialogDisplay.show();

                break;
            case R.id.action_try:
                AlertDialog.Builder builderTest = new AlertDialog.Builder(this);
                LayoutInflater inflaterTest = getLayoutInflater();
                // The password field is kept in editTextTestPassword for the dialog onClick to
                // read.
                View viewTest = inflaterTest.inflate(R.layout.dialog_fragment_weight_test, null, false);

                editTextTestPassword = (EditText) viewTest.findViewById(R.id.edittextPassword);

                builderTest.setTitle(R.string.weight_test)
                        .setPositiveButton(getString(R.string.sign_in), this)
                        .setView(viewTest)
                        .setNegativeButton(R.string.cancel, this);
                path = getString(R.string.password);

                AlertDialog dialogTest = DialogHelper.getInstance(this).getDialog(builderTest, AlertType.general);
                dialogTest.show();

                break;

        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Routes positive buttons by the current path; every other button, including the neutral ones
     * of the error and success dialogs and all negatives, only dismisses, and finishes the
     * activity when path is internal_error.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (path.equals(getString(R.string.cancel))) {
                    if (cancelableLastCollectedItem != null) {

                        cancelableLastCollectedItem.setStatus(ItemStatusEnum.canceled);
                        WeighingItemDao.updateWeighingItem(cancelableLastCollectedItem, new OnWeighingItemDBSave() {
                            @Override
                            public void onSuccess() {
                                successDialog(getString(R.string.cancel_done));

                                // Undoes what setLastAsCollected added: one registration, the
                                // item's amount and its net weight. Example: 10 / 10 with a
                                // cancelled amount of 2 gives 8 / 10 and clears totalAlert.
                                registeredItems--;
                                collectedItems -= cancelableLastCollectedItem.getAmount();
                                textViewCount.setText(getString(R.string.collected_items) + " " + collectedItems + " / " + totalItems);
                                collectedItemsWeightTotal -= cancelableLastCollectedItem.getDisplayData().getNet();
                                cancelableLastCollectedItem = null;
                                menu.getItem(0).setVisible(false);

                                // True whenever the count fell to or below the target, so the
                                // warning can show again when the target is reached anew.
                                if (collectedItems <= totalItems)
                                    totalAlert = false;
                            }

                            @Override
                            public void onFailure() {
                                errorDialog(getString(R.string.cant_cancel));
                            }
                        });
                    }
                } else if (path.equals(getString(R.string.finish_items))) {
                    finishWeighing();
                } else if (path.equals(getString(R.string.password))) {
                    // Compared with the password_test resource; a match shows the manual weight
                    // panel and hides the connect button, so weights can be typed instead of
                    // received.
                    if (editTextTestPassword.getText().toString().equals(getString(R.string.password_test))) {
                        if (layoutAdditionalWeight.getVisibility() == View.GONE)
                            layoutAdditionalWeight.setVisibility(View.VISIBLE);

                        if (buttonConnect.getVisibility() == View.VISIBLE)
                            buttonConnect.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(this, getString(R.string.invalid_password), Toast.LENGTH_LONG).show();
                    }
                } else if (path.equals(getString(R.string.done_collecting_redirect))) {
                    finishWeighing();
                }
                break;

            default:
                dialog.dismiss();

                if (path.equals(getString(R.string.internal_error))) {
                    finish();
                }
        }
    }

    /**
     * Hands the weight total to DefaultHelper for the next screen, marks the weighing
     * collected_sent and saves it; only after a successful save does it close this activity and
     * open EndWeighingActivity, otherwise an error dialog is shown here.
     */
    private void finishWeighing() {
        DefaultHelper.collectedItemsWeightTotal = collectedItemsWeightTotal;
        DefaultHelper.weighing.setStatus(WeighingStateEnum.collected_sent);
        WeighingDao.saveOrUpdateWeighing(DefaultHelper.weighing, new OnWeighingDBSave() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(WeighingProcessActivity.this, EndWeighingActivity.class);
                finish();
                startActivity(intent);
            }

            @Override
            public void onFailure() {
                errorDialog(getString(R.string.error_on_finish));
            }
        });
    }

    /**
     * The neutral button lands in the default branch of the dialog onClick, so with path set to
     * internal_error dismissing it finishes the activity; outside touches do not dismiss it.
     */
    private void errorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention)
                .setMessage(message)
                .setNeutralButton(R.string.got_it, this);

        AlertDialog dialog = DialogHelper.getInstance(this).getDialog(builder, AlertType.alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * OK goes through the path-based dispatch, so the caller sets path first; setLastAsCollected
     * uses done_collecting_redirect.
     */
    private void warningDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention)
                .setMessage(message)
                .setPositiveButton(R.string.okay, this)
                .setNegativeButton(R.string.cancel, this);

        AlertDialog dialog = DialogHelper.getInstance(this).getDialog(builder, AlertType.info);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shown after a cancel, when path is still the cancel key, so confirming only dismisses.
     */
    private void successDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.success)
                .setMessage(message)
                .setNeutralButton(R.string.confirm, this);

        AlertDialog dialog = DialogHelper.getInstance(this).getDialog(builder, AlertType.success);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Writes the display's acknowledgement bytes after each reading; when getReceivedSignalMessage
     * returns null nothing is written.
     */
    private void sendReceivedSignal() {
        byte[] received = displayData.getReceivedSignalMessage();

        if (received != null)
            mSerialService.write(received);
    }
}
