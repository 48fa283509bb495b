/*
 * Shows the preference screen loaded from R.xml.preferences and turns the strings stored in the
 * default SharedPreferences into numbers, colors and flags that the rest of the app reads through
 * the static getters. Each list getter reads one key, treats a missing value as a fixed default
 * choice, and maps an unknown string to a fallback, so callers get a number even when nothing is
 * stored. On every resume the fragment looks up its list preferences, hooks listeners on the
 * language and font-size lists, and reapplies the stored language and font size. Those listeners
 * and the static getters map the same value strings to the same codes, so the two must change
 * together.
 */
package jp.co.lorreria.android_tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.ListAdapter;

import java.util.Locale;
import java.util.Set;

/**
 * 設定フラグメントクラス
 */
public class SettingsFragment extends PreferenceFragment {
    /** SharedPreferencesののキー: 表示画像設定の画像表示 */
    private final static String PREF_KEY_ENABLE_OTHER_SETTINGS = "enable_other_settings";
    /** SharedPreferencesののキー: 表示画像設定の表示画像 */
    private final static String PREF_KEY_DISPLAY_IMAGES = "display_images";
    /** SharedPreferencesののキー: 表示テキスト */
    private final static String PREF_KEY_TEXT = "text";
    /** SharedPreferencesののキー: その他の設定 */
    private final static String PREF_KEY_OTHER_SETTINGS = "other_settings";
    /** SharedPreferencesののキー: スクリーンカラー */
    private final static String PREF_KEY_SCREEN_COLOR = "screen_color";
    /** SharedPreferencesののキー: 測定速度 */
    private final static String PREF_KEY_SPEED_SELECT = "speed_select";
    /** SharedPreferencesののキー: 測定数 */
    private final static String PREF_KEY_AVG_SELECT = "avg_select";
    /** SharedPreferencesののキー: プロット数 */
    private final static String PREF_KEY_LIMIT_SELECT = "plot_count";
    /** SharedPreferencesののキー: 言語設定 */
    private final static String PREF_KEY_LANG_SELECT = "lang_select";
    /**
     * Filled in by onResume through findPreference; FontSizeChange reads these, so it must not run
     * before onResume has set them.
     */
    private ListPreference preference_speed_select;
    private ListPreference preference_avg_select;
    private ListPreference preference_plot_count;
    private ListPreference preference_lang_select;
    private ListPreference preference_font_size;
    /** SharedPreferencesののキー: フォントサイズ*/
    private final static String PREF_KEY_FONT_SIZE = "font_size";
    /**
     * Set in onAttach, which runs before onResume; onResume passes it to getLang and getFontsize.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("LorreRia_Tool", "onCreate(Setting)");

        // Inflates the preference hierarchy; findPreference in onResume can only find keys defined
        // in this resource, and the casts there assume those keys are list preferences.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("LorreRia_Tool", "onResume(Setting)");
        // The lookups run on every resume, so the fields point at the current hierarchy; the
        // static key strings must match the keys in the preferences XML.
        preference_speed_select = (ListPreference) findPreference(PREF_KEY_SPEED_SELECT);
        preference_avg_select = (ListPreference) findPreference(PREF_KEY_AVG_SELECT);
        preference_plot_count = (ListPreference) findPreference(PREF_KEY_LIMIT_SELECT);
        preference_lang_select = (ListPreference) findPreference(PREF_KEY_LANG_SELECT);
        // Turns the chosen value into the same 1/2/3 code that getLang returns and applies it at
        // once; returning true accepts the change so the new value is saved. Example: choosing
        // "zh" gives 2, and langchange picks Locale.CHINA.
        preference_lang_select.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int lang;
                switch (newValue.toString()) {
                    case "jp":
                        lang = 1;
                        break;
                    case "zh":
                        lang = 2;
                        break;
                    case "en":
                        lang = 3;
                        break;
                    // Any value other than the three codes falls back to Japanese, as in getLang.
                    default:
                        lang = 1;
                }
                Log.e("LorreRia_Tool", "LangChange : " + newValue + "," + lang);
                langchange(lang);
                return true;
            }
        });
        preference_font_size = (ListPreference) findPreference(PREF_KEY_FONT_SIZE);
        // Same pattern for the font size: choosing "f2" gives 20, which FontSizeChange scales to
        // 1.25.
        preference_font_size.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int size;
                switch (newValue.toString()) {
                    case "f0":
                        size = 12;
                        break;
                    case "f1":
                        size = 16;
                        break;
                    case "f2":
                        size = 20;
                        break;
                    case "f3":
                        size = 28;
                        break;
                    default:
                        size = 16;
                }
                Log.e("LorreRia_Tool", "FontChange : " + newValue + "," + size);
                FontSizeChange(size);
                return true;
            }
        });
        // After the listeners are set, the saved language and font size are applied, so the screen
        // matches the stored choice on every resume and not only after the user changes it.
        int lang = getLang(mContext);
        langchange(lang);

        int fontsize = getFontsize(mContext);
        FontSizeChange(fontsize);
    }

    /**
     * Scales the titles of the font-size, speed, plot-count and language lists relative to 16 as
     * 1.0: 12 gives 0.75 (12/16), 20 gives 1.25 and 28 gives 1.75; any other size stays at 1.0. It
     * needs onResume to have set the preference fields first.
     */
    public void FontSizeChange(int size) {
        float fsize;
        switch (size) {
            case 12:
                fsize = 0.75f;
                break;
            case 16:
                fsize = 1.0f;
                break;
            case 20:
                fsize = 1.25f;
                break;
            case 28:
                fsize = 1.75f;
                break;
            default:
                fsize = 1.0f;
        }
        // size of pref_font_size
        String title = preference_font_size.getTitle().toString();
        // getTitle().toString() keeps only the plain text and drops any earlier span, so repeated
        // calls replace the scale rather than multiplying it.
        SpannableString spannableString = new SpannableString(title);
        // The span covers the whole title, from index 0 to its length.
        spannableString.setSpan(new RelativeSizeSpan(fsize), 0, spannableString.length(), 0);
        preference_font_size.setTitle(spannableString);
        // size of pref_speed_select
        title = preference_speed_select.getTitle().toString();
        spannableString = new SpannableString(title);
        spannableString.setSpan(new RelativeSizeSpan(fsize), 0, spannableString.length(), 0);
        preference_speed_select.setTitle(spannableString);
        // size of plot_count
        title = preference_plot_count.getTitle().toString();
        spannableString = new SpannableString(title);
        spannableString.setSpan(new RelativeSizeSpan(fsize), 0, spannableString.length(), 0);
        preference_plot_count.setTitle(spannableString);
        // size of lang_select
        title = preference_lang_select.getTitle().toString();
        spannableString = new SpannableString(title);
        spannableString.setSpan(new RelativeSizeSpan(fsize), 0, spannableString.length(), 0);
        preference_lang_select.setTitle(spannableString);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("LorreRia_Tool", "onPause(Setting)");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("LorreRia_Tool", "onConfigurationChanged(Setting)");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("LorreRia_Tool", "onAttach(Setting)");
        // Kept for onResume, which hands it to the static getters.
        this.mContext = context;
    }

    /**
     * Returns a point size from the stored code: "f0" 12, "f1" 16, "f2" 20, "f3" 28. No stored
     * value counts as "f1", and an unknown code also gives 16; these are the sizes FontSizeChange
     * knows how to scale.
     */
    public static int getFontsize(Context context) {
        //Shared Preferenceに設定保存
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String pf = preferences.getString(PREF_KEY_FONT_SIZE, null);
        if (pf == null) pf = "f1";
        switch (pf) {
            case "f0":
                return 12;
            case "f1":
                return 16;
            case "f2":
                return 20;
            case "f3":
                return 28;
            default:
                return 16;
        }
    }
    /**
     * SharedPreferencesから取得した表示テキストを取得する.
     *
     * @param context コンテキスト
     * @return 表示テキスト
     */
    public static String getText(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // When nothing is stored, the default_text string resource is returned, so that text
        // follows the current locale.
        return preferences.getString(PREF_KEY_TEXT, context.getString(R.string.default_text));
    }

    /**
     * SharedPreferencesから取得したスクリーンカラーを取得する.
     *
     * @param context コンテキスト
     * @return スクリーンカラーに対応した色番号
     */
    public static int getScreenColor(Context context) {
        // Maps the stored color name to an android Color int; no stored value is treated as
        // "white", but a name outside the five listed gives Color.TRANSPARENT, not white.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String screenColor = preferences.getString(PREF_KEY_SCREEN_COLOR, null);
        if (screenColor == null) {
            screenColor = "white";
        }
        switch (screenColor) {
            case "red":
                return Color.RED;
            case "blue":
                return Color.BLUE;
            case "yellow":
                return Color.YELLOW;
            case "white":
                return Color.WHITE;
            case "green":
                return Color.GREEN;
            default:
                return Color.TRANSPARENT;
        }
    }

    /**
     * せっていで指定した値を返す（ミリ秒）
     */
    public static int getSpeed(Context context) {
        // Returns the measuring interval in milliseconds: stored "s200" gives 200; with nothing
        // stored, or with an unknown code, the result is 100.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String speed = preferences.getString(PREF_KEY_SPEED_SELECT, null);
        if (speed == null) {
            speed = "s100";
        }
        switch (speed) {
            case "s50":
                return 50;
            case "s100":
                return 100;
            case "s200":
                return 200;
            case "s500":
                return 500;
            case "s1000":
                return 1000;
            default:
                return 100; //とりあえずデフォルト値100msecを返す
        }
    }

    /**
     * Returns the averaging count: "avg16" to "avg64" give 16, 32, 48 or 64; missing or unknown
     * values give 16.
     */
    public static int getAvg(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String valList = preferences.getString(PREF_KEY_AVG_SELECT, null);
        if (valList == null) {
            valList = "avg16";
        }
        switch (valList) {
            case "avg16":
                return 16;
            case "avg32":
                return 32;
            case "avg48":
                return 48;
            case "avg64":
                return 64;
            default:
                return 16;
        }
    }

    /**
     * Language code shared with langchange and the language listener: "jp" 1, "zh" 2, "en" 3;
     * missing or unknown values give 1.
     */
    public static int getLang(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String lang = preferences.getString(PREF_KEY_LANG_SELECT, null);
        if (lang == null) {
            lang = "jp";
        }
        switch (lang) {
            case "jp":
                return 1;
            case "zh":
                return 2;
            case "en":
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Returns the plot count: "p10" to "p160" give 10, 20, 40, 80 or 160; missing or unknown
     * values give 20.
     */
    public static int getPlotLimit(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String valList = preferences.getString(PREF_KEY_LIMIT_SELECT, null);
        if (valList == null) {
            valList = "p20";
        }
        switch (valList) {
            case "p10":
                return 10;
            case "p20":
                return 20;
            case "p40":
                return 40;
            case "p80":
                return 80;
            case "p160":
                return 160;
            default:
                return 20;
        }
    }

    /**
     * 表示が許可されている画像のリストを取得する.
     *
     * @return 選択された画像情報のリスト
     */
    private static Set<String> getDisplayImages(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // While the enable switch is off, a saved image set is ignored and null comes back; with
        // the switch on but no set saved the result is also null, and the callers below read null
        // as nothing selected.
        if (!preferences.getBoolean(PREF_KEY_ENABLE_OTHER_SETTINGS, false)) {
            return null;
        }
        return preferences.getStringSet(PREF_KEY_DISPLAY_IMAGES, null);
    }

    /**
     * りんごの画像設定を取得する.
     *
     * @param context コンテキスト
     * @return <code>true</code>でりんご画像が選択されている、<code>false</code>でりんご画像は選択されていない
     */
    public static boolean isAppleImageDisplayable(Context context) {
        // Null from getDisplayImages gives false; otherwise the set must contain the "apple"
        // value.
        Set<String> displayImages = getDisplayImages(context);
        if (displayImages != null) {
            return displayImages.contains("apple");
        }
        return false;
    }

    /**
     * みかんの画像設定を取得する.
     *
     * @param context コンテキスト
     * @return <code>true</code>でみかん画像が選択されている、<code>false</code>でみかん画像は選択されていない
     */
    public static boolean isMandarinOrangeImageDisplayable(Context context) {
        // Same rule as isAppleImageDisplayable, for the "mandarin_orange" value.
        Set<String> displayImages = getDisplayImages(context);
        if (displayImages != null) {
            return displayImages.contains("mandarin_orange");
        }
        return false;
    }

    /**
     * ぶどうの画像設定を取得する.
     *
     * @param context コンテキスト
     * @return <code>true</code>でぶどう画像が選択されている、<code>false</code>でぶどう画像は選択されていない
     */
    public static boolean isGrapeImageDisplayable(Context context) {
        // Same rule, for the "grape" value.
        Set<String> displayImages = getDisplayImages(context);
        if (displayImages != null) {
            return displayImages.contains("grape");
        }
        return false;
    }

    /**
     * もものの画像設定を取得する.
     *
     * @param context コンテキスト
     * @return <code>true</code>でもも画像が選択されている、<code>false</code>でもも画像は選択されていない
     */
    public static boolean isPeachImageDisplayable(Context context) {
        // Same rule, for the "peach" value.
        Set<String> displayImages = getDisplayImages(context);
        if (displayImages != null) {
            return displayImages.contains("peach");
        }
        return false;
    }
    /**
     * 設定画面にて表示されるサマリの更新を行う.
     */

    public void reloadSummary() {
        Log.e("LorreRia_Tool","reloadSummary");
        PreferenceScreen preferenceScreen = this.getPreferenceScreen();

        // Walks the items the root adapter lists and, for each list preference among them, shows
        // the label of its selected entry as the summary; other preference types are left alone.
        ListAdapter listAdapter = preferenceScreen.getRootAdapter();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            Object searchPreference = listAdapter.getItem(i);
            if (searchPreference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) searchPreference;
                // getEntry is null when no entry matches the current value, and the summary is
                // then cleared to an empty string.
                listPreference.setSummary(listPreference.getEntry() == null ? "" : listPreference.getEntry());
            }
        }
    }
    /**
     * 言語の切り替え処理
     *
     * @param  set 言語区分
     */
    public void langchange(int set)
    {
        // Every set other than 2 or 3 falls to Japanese.
        Locale locale;
        if (set == 2) {
            locale = Locale.CHINA;
            Log.e("LorreRia_Tool","CHINA");
        } else if(set == 3) {
            locale = Locale.ENGLISH;
            Log.e("LorreRia_Tool","ENGLISH");
        } else {
            locale = Locale.JAPAN;
            Log.e("LorreRia_Tool","JAPAN");
        }
        // Sets the process-wide default locale as well as the resource configuration, so both
        // locale-based formatting and later resource lookups use the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Goes through getActivity(), so the fragment must be attached; text already on screen is
        // not reloaded here, only strings read from these resources afterwards.
        getActivity().getBaseContext().getResources().updateConfiguration(config, null);
    }
}
