package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for a device: the Star Bluetooth printer named "Star Micronics". Not the printer's
 * firmware, only enough of it for the real StarIO library to talk to, over Robolectric's Bluetooth
 * shadows. It answers StarIO's probe, firmware and status requests with the status set here, and
 * keeps every other byte StarIO sends as printed.
 */
public class StarPrinterStandIn {

    // Status bytes as StarIO reads them in escpos mode; it has no plain "offline" without a cause.
    public static final int ONLINE = 0x00;
    public static final int PAPER_EMPTY = 0x01;
    public static final int COVER_OPEN = 0x02;

    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final byte[] STATUS_REQUEST = {0x10, 0x04, 0x04};
    private static final byte[] END_BLOCK = {0x1B, 0x76};
    private static final byte[] FIRMWARE_REQUEST = {0x1B, 0x1D};

    private final BluetoothDevice device;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private volatile int status = ONLINE;
    private volatile Integer endStatus;

    /**
     * Turns Bluetooth on and pairs the printer as the only bonded device.
     */
    public StarPrinterStandIn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        device = adapter.getRemoteDevice("00:15:0E:10:20:30");
        shadowOf(device).setName("Star Micronics");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        arm();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The status answered when a print ends, e.g. the paper ran out while printing.
     */
    public void setEndStatus(int endStatus) {
        this.endStatus = endStatus;
    }

    public synchronized byte[] printed() {
        return printed.toByteArray();
    }

    /**
     * StarIO gets one socket a connection and closes it when it releases the port, so each close
     * lays a new one.
     */
    private void arm() {
        ShadowBluetoothDevice.reset();
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP);
            shadowOf(socket).setOutputStream(new Wire(shadowOf(socket).getInputStreamFeeder()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What StarIO writes to the printer; each request is answered as it is written.
     */
    private class Wire extends PipedOutputStream {
        private final PipedOutputStream reply;

        Wire(PipedOutputStream reply) {
            this.reply = reply;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            byte[] chunk = Arrays.copyOfRange(b, off, off + len);
            if (Arrays.equals(chunk, STATUS_REQUEST)) {
                answer(new byte[]{(byte) status});
            } else if (Arrays.equals(chunk, END_BLOCK)) {
                answer(new byte[]{(byte) (endStatus != null ? endStatus : status)});
            } else if (Arrays.equals(chunk, FIRMWARE_REQUEST)) {
                answer("SM-T300I Ver1.0\n".getBytes("US-ASCII"));
            } else {
                synchronized (StarPrinterStandIn.this) {
                    printed.write(chunk);
                }
            }
        }

        private void answer(byte[] bytes) throws IOException {
            reply.write(bytes);
            reply.flush();
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
            arm();
        }
    }
}
