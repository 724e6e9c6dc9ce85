package br.com.daltanor.mobyslite.helpers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.activities.WeighingProcessActivity;
import br.com.daltanor.mobyslite.exceptions.DisplayDataParseException;
import br.com.daltanor.mobyslite.exceptions.DisplayDataWeightRemovedException;
import br.com.daltanor.mobyslite.pojos.DisplayData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial link to a Bluetooth weighing display. Connects off the main thread, reads the frames the
 * display sends and posts each reading, parsed by the selected DisplayData, to the handler.
 */
public class BluetoothSerialService {

    // Connection states, sent in arg1 of WeighingProcessActivity.MESSAGE_STATE_CHANGE
    public static final int STATE_NONE = 0;
    // Listening for an incoming connection, a state this service never enters
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    // Key of the device name in MESSAGE_DEVICE_NAME messages
    public static final String DEVICE_NAME = "device_name";

    // Serial port profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * A frame ends when the display stays silent this long, so a frame that arrives in several
     * pieces is parsed once.
     */
    private static final long FRAME_GAP_MS = 150;

    private final Context context;
    private final Handler handler;
    private final DisplayData displayData;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private int state = STATE_NONE;

    public BluetoothSerialService(Context context, Handler handler, DisplayData displayData) {
        this.context = context;
        this.handler = handler;
        this.displayData = displayData;
    }

    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(WeighingProcessActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Ends any connection and waits for a new connect call.
     */
    public void start() {
        stop();
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Sends bytes to the display, e.g. its acknowledgement of a reading. Does nothing unless
     * connected.
     */
    public void write(byte[] out) {
        ConnectedThread connected;
        synchronized (this) {
            if (state != STATE_CONNECTED) return;
            connected = connectedThread;
        }
        connected.write(out);
    }

    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
        connectThread = null;
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        sendText(WeighingProcessActivity.MESSAGE_DEVICE_NAME, DEVICE_NAME, device.getName());
        setState(STATE_CONNECTED);
    }

    /**
     * Tells the user why the link ended and leaves the service ready to connect again.
     */
    private synchronized void connectionEnded(int messageId) {
        connectThread = null;
        connectedThread = null;
        sendText(WeighingProcessActivity.MESSAGE_TOAST, WeighingProcessActivity.TOAST, context.getString(messageId));
        setState(STATE_NONE);
    }

    private void sendText(int what, String key, String text) {
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Parses one frame. A weight-removed or unstable frame gives no reading; a frame that does not
     * parse gives a reading flagged with an error, which the screen shows as a bad reading.
     */
    private void readFrame(byte[] frame) {
        DisplayData reading;
        try {
            reading = displayData.parse(frame);
        } catch (DisplayDataWeightRemovedException e) {
            return;
        } catch (DisplayDataParseException e) {
            Log.d("daltanor", "Frame not parsed: " + e.getMessage());
            reading = new DisplayData();
            reading.setHasError(true);
        }
        handler.obtainMessage(WeighingProcessActivity.MESSAGE_READ, reading).sendToTarget();
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;
        private volatile boolean canceled = false;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                synchronized (BluetoothSerialService.this) {
                    if (canceled) throw new IOException("Canceled");
                    connected(socket, device);
                }
            } catch (IOException e) {
                close(socket);
                if (!canceled) connectionEnded(R.string.unable_to_connect);
            }
        }

        void cancel() {
            canceled = true;
            close(socket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream in;
        private final OutputStream out;
        private volatile boolean canceled = false;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            try {
                while (true) {
                    int count = in.read(buffer);
                    if (count < 0) throw new IOException("End of stream");
                    frame.write(buffer, 0, count);
                    Thread.sleep(FRAME_GAP_MS);
                    if (in.available() == 0) {
                        readFrame(frame.toByteArray());
                        frame.reset();
                    }
                }
            } catch (IOException | InterruptedException e) {
                close(socket);
                if (!canceled) connectionEnded(R.string.connection_lost);
            }
        }

        void write(byte[] bytes) {
            try {
                out.write(bytes);
                handler.obtainMessage(WeighingProcessActivity.MESSAGE_WRITE, bytes).sendToTarget();
            } catch (IOException e) {
                Log.e("daltanor", "Write to the display failed", e);
            }
        }

        void cancel() {
            canceled = true;
            // Interrupting wakes a read that closing the socket does not end on every stack.
            interrupt();
            close(socket);
        }
    }

    private static void close(BluetoothSocket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            Log.e("daltanor", "Closing the socket failed", e);
        }
    }
}
