package jp.co.lorreria.android_tool.sim;

import static jp.co.lorreria.android_tool.MainActivity.UUID_CHARACTERISTIC_PRIVATE1;
import static jp.co.lorreria.android_tool.MainActivity.UUID_CHARACTERISTIC_PRIVATE2;
import static jp.co.lorreria.android_tool.MainActivity.UUID_NOTIFY;
import static jp.co.lorreria.android_tool.MainActivity.UUID_SERVICE_PRIVATE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for a sensor board (a device, not rebuilt): it advertises its model name and address,
 * accepts connectGatt with the private service (PRIVATE1 notify with the 0x2902 descriptor,
 * PRIVATE2 write) and receives every command the app writes. A subclass per protocol answers the
 * commands from its own registers; the answer goes out synchronously inside the write, because the
 * screens busy-wait on the UI thread for it.
 */
public class SimBoard implements ShadowSimGatt.Peripheral {
    /** The advertised names of all models. */
    public static final String[] MODELS = {"CTP1000", "CTP1078", "CTP1078D", "CTP1078F",
            "CTP1089", "CTP1089D", "CTP1089F", "CTP1089L", "CTP1089M"};

    public final String name;
    public final String address;
    /** Every command the app has written, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** The link of the last write. */
    volatile BluetoothGatt gatt;
    /** How late the board answers, in ms; 0 answers at once, inside the write. */
    public volatile long replyDelay;

    final BluetoothGattService service =
            new BluetoothGattService(UUID_SERVICE_PRIVATE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    final BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(
            UUID_CHARACTERISTIC_PRIVATE1, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ);
    final BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(
            UUID_CHARACTERISTIC_PRIVATE2, BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE);

    public SimBoard(String name, String address) {
        this.name = name;
        this.address = address;
        notifyChar.addDescriptor(new BluetoothGattDescriptor(UUID_NOTIFY,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(writeChar);
    }

    /** The board for a model name; names of no model get a board that answers nothing. */
    public static SimBoard forModel(String name, String address) {
        switch (name) {
            case "CTP1078":
                return new EightChannelBoard(name, address);
            case "CTP1078D":
            case "CTP1078F":
                return new GesturePadBoard(name, address);
            case "CTP1000":
            case "CTP1089":
            case "CTP1089L":
                return new TwoChannelBoard(name, address, 2);
            case "CTP1089D":
                return new PositionBoard(name, address);
            case "CTP1089F":
                return new OneChannelBoard(name, address, false);
            case "CTP1089M":
                return new OneChannelBoard(name, address, true);
            default:
                return new SimBoard(name, address);
        }
    }

    /** One board per model, each advertising; the n-th has the address 10:00:00:00:00:0n. */
    public static List<SimBoard> advertiseAll() {
        List<SimBoard> boards = new ArrayList<>();
        for (int i = 0; i < MODELS.length; i++) {
            boards.add(forModel(MODELS[i], String.format("10:00:00:00:00:%02X", i + 1)).advertise());
        }
        return boards;
    }

    /**
     * Starts advertising: a scan already running sees the board at once, a later scan when it
     * starts. A connectGatt to the address then reaches this board.
     */
    public SimBoard advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true); // the phone's Bluetooth is on
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        ShadowSimGatt.PERIPHERALS.put(address, this);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = Shadow.extract(gatt);
            g.addDiscoverableService(service);
            g.allowCharacteristicNotification(notifyChar);
            // connectGatt returns first, and the link comes up later, as on a real stack.
            new Handler(Looper.getMainLooper()).post(() -> g.notifyConnection(address));
        });
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), -50, 0);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(result);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return this;
    }

    private byte[] advertisingData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] text = name == null ? new byte[0] : name.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3); // flags: LE general discoverable, no BR/EDR
        out.write(text.length + 1);
        out.write(0x09); // complete local name
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    @Override
    public void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!UUID_CHARACTERISTIC_PRIVATE2.equals(characteristic.getUuid())) {
            return;
        }
        if (!((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected()) {
            return; // nothing reaches a board off the link
        }
        String command = new String(value, StandardCharsets.US_ASCII);
        commands.add(command);
        this.gatt = gatt;
        String reply = answer(command);
        if (reply != null && replyDelay > 0) {
            notifyLater(reply, replyDelay);
        } else if (reply != null) {
            // Unlike Android, which delivers a notification later on a thread of its own, this
            // calls the app's callback inside writeCharacteristic, on the thread that wrote.
            notifyApp(gatt, reply);
        }
    }

    /**
     * The link drops as when the board goes out of range: the app is told so with the status, and
     * nothing it writes reaches the board until it connects again.
     */
    public void dropLink(int status) {
        ShadowBluetoothGatt link = Shadow.extract(gatt);
        ReflectionHelpers.setField(link, "isConnected", false);
        // Android would deliver this later on a thread of its own; here the callback runs at once,
        // on the thread that calls dropLink.
        link.getGattCallback().onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Moves the board's input levels as a hand over the sensor would, one step of a run. */
    public void step(int tick) {
    }

    /** The board's reply to one command, or null for none. */
    protected String answer(String command) {
        return null;
    }

    /** Sends a notification from the board's own thread after a while, as for slow work. */
    public void notifyLater(final String text, final long millis) {
        final BluetoothGatt link = gatt;
        new Thread(() -> {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return;
            }
            notifyApp(link, text);
        }, name + "-reply").start();
    }

    /** Sends one notification on PRIVATE1 to the app over the link of the last write. */
    public void notifyApp(String text) {
        notifyApp(gatt, text);
    }

    /** Sends one notification on PRIVATE1 to the app. */
    protected void notifyApp(BluetoothGatt gatt, String text) {
        ShadowBluetoothGatt link = Shadow.extract(gatt);
        if (link.isClosed()) {
            return; // the app has closed the link: nothing reaches it any more
        }
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        notifyChar.setValue(bytes); // for the 2-argument callback the screens override
        try {
            link.getGattCallback().onCharacteristicChanged(gatt, notifyChar, bytes);
        } catch (RuntimeException e) {
            // As Android's binder does for a callback, the exception is logged and dropped.
            System.err.println("Exception in the app's GATT callback for " + text + ": " + e);
        }
    }
}
