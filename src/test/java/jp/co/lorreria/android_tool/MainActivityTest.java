/*
 * Checks MainActivity under Robolectric: the Bluetooth permission request and the device list
 * filled from simulated boards, the settings list choices with language and font size, and the
 * version dialog. It also checks the fields of VersionDialogFragment, including after a recreate.
 * openSettings and choose idle the main looper after each click, so fragment transactions and
 * dialogs have taken effect before the next step. Every test but the first grants the permissions
 * before building the activity.
 */
package jp.co.lorreria.android_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.lorreria.android_tool.sim.SimBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void grantBluetooth() {
        // Robolectric's shadow application records these as granted, so permission checks for them
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    static String rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.device_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is its item's string form followed by ';'. An empty list gives "", and n
            // rows split into n parts because split drops the trailing empty part.
            rows.append(list.getItemAtPosition(i)).append(';');
        }
        return rows.toString();
    }

    @Test
    public void asksForPermissionsThenListsOnlyModelBoards() {
        // All model boards advertise, plus one with another name and one with no name, both on
        // addresses starting with 20:, which must stay off the list.
        SimBoard.advertiseAll();
        new SimBoard("Speaker", "20:00:00:00:00:01").advertise();
        new SimBoard(null, "20:00:00:00:00:02").advertise();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, asked[0]);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked[1]);
        // Without the permissions, the activity asks for scan and then connect, and lists nothing.
        assertEquals("", rows(activity));

        grantBluetooth();
        // The grant is passed back with the request code the activity used, as the system would
        // pass it.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        String rows = rows(activity);
        for (String model : SimBoard.MODELS) {
            // Each model board is listed as its name, a newline and its address.
            assertTrue(rows, rows.contains(model + "\n10:00:00:00:00:"));
        }
        // Nine rows in all, none of them from the two 20: boards.
        assertEquals(9, rows.split(";").length);
        assertFalse(rows.contains("20:00:00:00:00"));

        // A board that starts advertising during the scan joins the list once.
        new SimBoard("CTP1089", "10:00:00:00:00:AA").advertise();
        // The same name and address advertised twice adds only one row, taking the count from nine
        // to ten.
        new SimBoard("CTP1089", "10:00:00:00:00:AA").advertise();
        assertEquals(10, rows(activity).split(";").length);
    }

    static SettingsFragment openSettings(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // SettingsFragment is a framework fragment, so it is found through getFragmentManager and
        // not a support manager.
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Taps a list setting and then its entry, as a user does. */
    static void choose(PreferenceFragment settings, String key, int entry) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListPreference preference = (ListPreference) settings.findPreference(key);
        // The row clicked is the preference's order, so this relies on that order matching the
        // preference's position in the list.
        list.performItemClick(null, preference.getOrder(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the preference's entry list; the second click picks the entry.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, entry, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChosenAreWhatTheGettersReturnAndBackClosesThem() {
        grantBluetooth();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = openSettings(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_container).getVisibility());
        // Speed reads 100 before anything is chosen.
        assertEquals(100, SettingsFragment.getSpeed(activity));

        choose(settings, "speed_select", 3);
        choose(settings, "avg_select", 2);
        choose(settings, "plot_count", 4);
        choose(settings, "font_size", 0);
        // Entries 3, 2, 4 and 0 give speed 500, average 48, plot limit 160 and font size 12, so
        // each getter returns the entry's value and not its index.
        assertEquals(500, SettingsFragment.getSpeed(activity));
        assertEquals(48, SettingsFragment.getAvg(activity));
        assertEquals(160, SettingsFragment.getPlotLimit(activity));
        assertEquals(12, SettingsFragment.getFontsize(activity));
        // The summaries follow the chosen values.
        assertEquals("500 ms", settings.findPreference("speed_select").getSummary().toString());
        assertEquals("160", settings.findPreference("plot_count").getSummary().toString());

        // Back closes the settings and not the activity: the fragment is removed, its container is
        // hidden and the activity is not finishing.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.settings_container));
        assertEquals(View.GONE, activity.findViewById(R.id.settings_container).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void languageChoiceSwitchesTheAppStrings() {
        grantBluetooth();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = openSettings(activity);
        // The stored default is Japanese.
        assertEquals("設定", activity.getString(R.string.menu_settings));

        choose(settings, "lang_select", 1);
        // Entry 1 is stored as language 2, so getLang returns the stored value and not the entry
        // index.
        assertEquals(2, SettingsFragment.getLang(activity));
        assertEquals("设置", activity.getString(R.string.menu_settings));
        choose(settings, "lang_select", 2);
        assertEquals("Settings", activity.getString(R.string.menu_settings));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, the options menu shows the English title, so the menu picks up the new
        // language.
        assertEquals("Settings", shadowOf(activity).getOptionsMenu().findItem(R.id.action_settings).getTitle());
    }

    @Test
    public void fontChoiceScalesTheTitles() {
        grantBluetooth();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment settings = openSettings(activity);
        choose(settings, "font_size", 3);
        // Every listed title is checked, not only the font setting's own.
        for (String key : new String[]{"font_size", "speed_select", "plot_count", "lang_select"}) {
            Spanned title = (Spanned) settings.findPreference(key).getTitle();
            RelativeSizeSpan[] spans = title.getSpans(0, title.length(), RelativeSizeSpan.class);
            // Entry 3 scales the titles by 1.75. The last span found is read, so a title with no
            // span fails on the index.
            assertEquals(key, 1.75f, spans[spans.length - 1].getSizeChange(), 0f);
        }
    }

    @Test
    public void versionDialogShowsTheVersionName() {
        grantBluetooth();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_version);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is the version name, and the title is the app's name.
        assertEquals("0.4.11", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void dialogFieldsGiveBackWhatWasTypedAndTicked() {
        grantBluetooth();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setEditText returns the fragment itself, so show is called on the same object.
        VersionDialogFragment text = new VersionDialogFragment().setEditText(activity, "12");
        text.show(activity.getFragmentManager(), "text");
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.et);
        field.setText("345");
        // getEditText reads the field as it is now: the typed text has replaced the initial "12".
        assertEquals("345", text.getEditText());

        VersionDialogFragment box = new VersionDialogFragment().setCheckBox(activity);
        box.show(activity.getFragmentManager(), "box");
        shadowOf(Looper.getMainLooper()).idle();
        // The checkbox starts unticked, and one click ticks it.
        assertFalse(box.getCheckBox());
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkbox)).performClick();
        assertTrue(box.getCheckBox());

        VersionDialogFragment number = new VersionDialogFragment().setEditTextInputNumber(activity, 7);
        number.show(activity.getFragmentManager(), "number");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, number.getEditTextInt());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et)).setText("");
        // An empty number field gives 0.
        assertEquals(0, number.getEditTextInt());

        VersionDialogFragment choice = new VersionDialogFragment()
                .setSingleChoiceItems(new CharSequence[]{"a", "b"}, -1);
        choice.show(activity.getFragmentManager(), "choice");
        shadowOf(Looper.getMainLooper()).idle();
        // With no item checked (-1), the choice reads as an empty string.
        assertEquals("", choice.getCheckedSingleChoiceItem());
    }

    @Test
    public void aDialogWithAFieldIsShownAgainAfterARotation() {
        grantBluetooth();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        VersionDialogFragment box = new VersionDialogFragment().setCheckBox(controller.get());
        box.show(controller.get().getFragmentManager(), "box");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation does; the dialog must show
        // again with its checkbox view in place.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.getDialog().isShowing());
        assertNotNull(box.getDialog().findViewById(R.id.checkbox));
    }
}
