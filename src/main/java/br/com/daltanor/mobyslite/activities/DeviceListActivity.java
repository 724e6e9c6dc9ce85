/*
 * Shows each paired device as its name over its address, and keeps the addresses in a second list
 * filled in the same order, so a tapped row's position is also its address's index. The result is
 * set to canceled before anything else, so leaving the screen without a tap reports
 * RESULT_CANCELED. With no Bluetooth adapter both lists stay empty and the empty view is shown
 * instead.
 */
package br.com.daltanor.mobyslite.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.daltanor.mobyslite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. Tapping one returns its address under
 * EXTRA_DEVICE_ADDRESS with RESULT_OK.
 */
public class DeviceListActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final List<String> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set first, so leaving with back, or with no device to tap, still reports a result.
        setResult(Activity.RESULT_CANCELED);

        List<String> rows = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Null where the device has no Bluetooth; the rows then stay empty and the empty view
        // shows.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                // Rows and addresses are added in one step, so index i of the list view and index
                // i of addresses are the same device.
                rows.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }

        ListView listViewDevices = (ListView) findViewById(R.id.listViewDevices);
        listViewDevices.setEmptyView(findViewById(R.id.textViewNoDevices));
        listViewDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listViewDevices.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Valid only while rows and addresses stay in the same order.
        intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
