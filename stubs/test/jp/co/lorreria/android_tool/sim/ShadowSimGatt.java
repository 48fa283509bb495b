package jp.co.lorreria.android_tool.sim;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in part of the simulated boards: Robolectric's ShadowBluetoothGatt plus one hook. Every
 * characteristic write the app makes is handed to the board at the GATT's address, so the board
 * can answer. Registered in src/test/resources/robolectric.properties (shadows=...).
 */
@Implements(BluetoothGatt.class)
public class ShadowSimGatt extends ShadowBluetoothGatt {

    /** A simulated remote device. */
    public interface Peripheral {
        void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value);
    }

    /** The simulated boards by address. */
    public static final Map<String, Peripheral> PERIPHERALS = new ConcurrentHashMap<>();

    @RealObject private BluetoothGatt gatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean ok = super.writeCharacteristic(characteristic); // calls onCharacteristicWrite
        Peripheral p = PERIPHERALS.get(gatt.getDevice().getAddress());
        if (ok && p != null) {
            // Unlike Android, where the value reaches the remote device only after this call
            // returns, the board gets it here, before the app sees the result.
            p.onWrite(gatt, characteristic, characteristic.getValue());
        }
        return ok;
    }

    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value,
            int writeType) {
        int status = super.writeCharacteristic(characteristic, value, writeType);
        Peripheral p = PERIPHERALS.get(gatt.getDevice().getAddress());
        if (status == BluetoothGatt.GATT_SUCCESS && p != null) {
            p.onWrite(gatt, characteristic, value);
        }
        return status;
    }
}
