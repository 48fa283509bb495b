/*
 * Scans for BLE advertisers, lists each one whose advertised name is in a fixed set of models, and
 * on a tap stops the scan and swaps the list for that model's fragment on the support back stack.
 * Scanning starts once the needed runtime permissions are held and starts again whenever that back
 * stack empties. Settings use the framework fragment manager and their own container, layered over
 * whatever screen is showing, so Back pops that stack first. The name list, the address list and
 * the adapter's rows grow in step, so a row's position indexes both lists. Preference changes
 * refresh the settings summaries while the settings fragment is resumed.
 */
package jp.co.lorreria.android_tool;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Start screen: scans for BLE sensor boards, lists each board of a known model and opens that
 * model's screen when its row is tapped. The options menu shows the settings and the version.
 */
public class MainActivity extends FragmentActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** The boards' private GATT service. */
    public static final UUID UUID_SERVICE_PRIVATE = UUID.fromString("a6ed0201-d344-460a-8075-b9e8ec90d71b");
    /** Notifications from the board to the app. */
    public static final UUID UUID_CHARACTERISTIC_PRIVATE1 = UUID.fromString("a6ed0202-d344-460a-8075-b9e8ec90d71b");
    /** Commands from the app to the board. */
    public static final UUID UUID_CHARACTERISTIC_PRIVATE2 = UUID.fromString("a6ed0203-d344-460a-8075-b9e8ec90d71b");
    /** Client characteristic configuration descriptor. */
    public static final UUID UUID_NOTIFY = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Advertised names of the models this app has a screen for. */
    private static final List<String> MODELS = Arrays.asList("CTP1000", "CTP1078", "CTP1078D",
            "CTP1078F", "CTP1089", "CTP1089D", "CTP1089F", "CTP1089L", "CTP1089M");
    /**
     * Ties onRequestPermissionsResult to the request made in requestPermissionsOrScan; results
     * carrying any other code are ignored.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * Entry i here, entry i of mDeviceAddresses and adapter row i describe the same board, which
     * the item click listener relies on; entries are only ever appended, so a board stays listed
     * once seen.
     */
    private final List<String> mDeviceNames = new ArrayList<>();
    /**
     * Doubles as the duplicate filter: boards are keyed by address, so two boards advertising the
     * same model name both appear.
     */
    private final List<String> mDeviceAddresses = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;
    private View mSettingsView;
    /**
     * Non-null exactly while a scan runs; startScan and stopScan use it as the running flag, so
     * repeated calls of either do nothing.
     */
    private BluetoothLeScanner mScanner;

    /**
     * Kept in a field because stopScan must pass the same callback instance that startScan
     * registered.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // getName can return null for a device that advertises no name; the check below skips
            // those.
            String name = device.getName();
            // Only boards of a known model are listed, each once.
            if (name == null || !MODELS.contains(name) || mDeviceAddresses.contains(device.getAddress())) {
                return;
            }
            mDeviceNames.add(name);
            mDeviceAddresses.add(device.getAddress());
            // Row text is name and address on two lines, e.g. "CTP1078\n10:00:00:00:78:01"; both
            // lists are appended first, so the row's position already indexes them when it
            // appears.
            mAdapter.add(name + "\n" + device.getAddress());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mSettingsView = findViewById(R.id.settings_container);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mListView = findViewById(R.id.device_list);
        mListView.setAdapter(mAdapter);
        // The tapped position picks the recorded name and address, which holds only because rows
        // are added in the same order as the two lists.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openScreen(mDeviceNames.get(position), mDeviceAddresses.get(position));
            }
        });
        // The list shows again when Back has closed the model screen.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Zero entries means the screen pushed by openScreen has been popped; boards
                // listed before stay and new ones are added as the scan runs again.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    mListView.setVisibility(View.VISIBLE);
                    startScan();
                }
            }
        });
        // The settings sit on the framework back stack, watched apart from the support one; when
        // it empties the settings container is hidden again.
        getFragmentManager().addOnBackStackChangedListener(new android.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    mSettingsView.setVisibility(View.GONE);
                    // The menu follows a language chosen in the settings.
                    invalidateOptionsMenu();
                }
            }
        });
        // Registered here and unregistered in onDestroy, so summary refreshes follow preference
        // changes for the life of the activity.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Scanning begins at once if every permission is already held, otherwise only after the
        // user answers the request.
        requestPermissionsOrScan();
    }

    @Override
    protected void onDestroy() {
        // The scan is stopped before teardown so no further results reach this activity's adapter.
        stopScan();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * From API level 31 (S) BLE scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT;
     * below that, scan results need fine location, and this list also asks for external storage.
     */
    private String[] bluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private void requestPermissionsOrScan() {
        List<String> missing = new ArrayList<>();
        // Only permissions not yet granted are requested, so a partly granted set asks for the
        // rest alone.
        for (String permission : bluetoothPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            startScan();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // A single refused permission logs and returns without scanning.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Log.e("LorreRia_Tool", "Bluetooth permission denied");
                return;
            }
        }
        startScan();
    }

    private void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Does nothing while a scan already runs, or when the device has no Bluetooth adapter or
        // it is switched off; nothing here retries, the next attempt comes from the back stack
        // listener.
        if (mScanner != null || adapter == null || !adapter.isEnabled()) {
            return;
        }
        mScanner = adapter.getBluetoothLeScanner();
        mScanner.startScan(mScanCallback);
    }

    private void stopScan() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            // Clearing the field is what lets a later startScan begin a new scan.
            mScanner = null;
        }
    }

    /**
     * Shows the screen of the tapped board's model; its screens split the message on the comma.
     */
    private void openScreen(String name, String address) {
        // The model name picks the fragment class; the message is name and address joined by a
        // comma, e.g. "CTP1078,10:00:00:00:78:01".
        Fragment screen = newScreen(name, name + "," + address);
        // A name with no case in newScreen yields null: the tap does nothing and the scan keeps
        // running.
        if (screen == null) {
            return;
        }
        // The scan stops while a model screen is open; the support back stack listener restarts it
        // once this transaction is popped.
        stopScan();
        mListView.setVisibility(View.GONE);
        // Adding to the back stack lets Back pop the screen, which fires the listener that shows
        // the list again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.screen_container, screen)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The cases match MODELS one for one, so every listed board opens a screen; a name added to
     * MODELS needs its case here too, or its row opens nothing.
     */
    private static Fragment newScreen(String model, String message) {
        switch (model) {
            case "CTP1000":
                return ctp1000Fragment.newInstance(message);
            case "CTP1078":
                return ctp1078Fragment.newInstance(message);
            case "CTP1078D":
                return ctp1078dFragment.newInstance(message);
            case "CTP1078F":
                return ctp1078fFragment.newInstance(message);
            case "CTP1089":
                return ctp1089Fragment.newInstance(message);
            case "CTP1089D":
                return ctp1089dFragment.newInstance(message);
            case "CTP1089F":
                return ctp1089fFragment.newInstance(message);
            case "CTP1089L":
                return ctp1089lFragment.newInstance(message);
            case "CTP1089M":
                return ctp1089mFragment.newInstance(message);
            default:
                return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Adding only when the container is empty keeps a second tap from stacking another
            // settings copy.
            if (getFragmentManager().findFragmentById(R.id.settings_container) == null) {
                SettingsFragment settings = new SettingsFragment();
                mSettingsView.setVisibility(View.VISIBLE);
                getFragmentManager().beginTransaction()
                        .add(R.id.settings_container, settings)
                        .addToBackStack(null)
                        .commit();
                // Running the commit now, instead of leaving it queued, means the fragment has
                // been added by the time reloadSummary is called on it.
                getFragmentManager().executePendingTransactions();
                settings.reloadSummary();
            }
            return true;
        } else if (item.getItemId() == R.id.action_version) {
            // Title is the app name and message the build's version name; the setters return the
            // dialog, so the calls chain.
            new VersionDialogFragment()
                    .setTitle(getString(R.string.app_name))
                    .setMessage(BuildConfig.VERSION_NAME)
                    .show(getFragmentManager(), "version");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The listener fires for every preference change, also while the settings are closed, so
        // it refreshes only a SettingsFragment that is present and resumed.
        android.app.Fragment settings = getFragmentManager().findFragmentById(R.id.settings_container);
        if (settings instanceof SettingsFragment && settings.isResumed()) {
            ((SettingsFragment) settings).reloadSummary();
        }
    }

    @Override
    public void onBackPressed() {
        // The settings lie over the current screen, so Back closes them first.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // Pops just the settings entry, leaving any model screen in place; the framework back
            // stack listener then hides the container.
            getFragmentManager().popBackStack();
        } else {
            // With no settings open, the default handling pops a model screen or finishes the
            // activity.
            super.onBackPressed();
        }
    }
}
