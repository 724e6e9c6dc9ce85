package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for a device: a Bluetooth weighing display, paired with Robolectric's adapter. It sends
 * frames to the app over the serial socket the app opens, and reads what the app writes back.
 */
public class WeighingDisplayStandIn {

    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothDevice device;
    public final BluetoothSocket socket;

    /**
     * Turns Bluetooth on and pairs the display as the only bonded device.
     */
    public WeighingDisplayStandIn(String name, String address) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The socket the app gets for this device
        ShadowBluetoothDevice.reset();
        socket = device.createRfcommSocketToServiceRecord(SPP);
    }

    public void send(String frame) throws IOException {
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        out.write(frame.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * What the app has written to the display so far, and not read before.
     */
    public String received() throws IOException {
        InputStream in = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[in.available()];
        int count = in.read(bytes, 0, bytes.length);
        return new String(bytes, 0, Math.max(count, 0), StandardCharsets.ISO_8859_1);
    }

    /**
     * The display goes away: the app's read ends.
     */
    public void dropLink() throws IOException {
        shadowOf(socket).getInputStreamFeeder().close();
    }
}
