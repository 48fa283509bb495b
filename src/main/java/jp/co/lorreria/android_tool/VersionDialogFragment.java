/*
 * Builds a configurable alert dialog: callers chain setters, each returning the same fragment, to
 * store a title, message, button labels and listeners, a plain, single-choice or multi-choice list
 * and one custom view, then show it, and onCreateDialog turns those fields into
 * AlertDialog.Builder calls. An empty title, message, negative or neutral label and a null array
 * leave that part out. The instance is retained across configuration changes, so the fields,
 * selections and inflated view survive a rotation, and results are read back through the getters
 * once the user acts. A static field holds the last dialog built so dissmissDialog can close it
 * without a reference to the fragment.
 */
package jp.co.lorreria.android_tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Setters take effect only when onCreateDialog next runs, since the builder reads the fields only
 * there; changes made while the dialog is showing do not reach it.
 */
public class VersionDialogFragment extends DialogFragment {

    /**
     * キャンセル可否
     */
    private boolean isCancelable = true;
    /**
     * Shared by all instances: it holds the dialog most recently returned by onCreateDialog, so a
     * later build by any instance replaces it, and onDestroyView clears it only if it still refers
     * to this fragment's dialog.
     */
    private static Dialog dialog = null;

    /**
     * タイトル名
     */
    private String title = "";

    /**
     * メッセージ
     */
    private String message = "";

    /**
     * Positiveボタン ラベル 名
     */
    private String positiveLabel = "";

    /**
     * Positiveボタンをクリックした際の処理
     */
    private OnClickListener onPositiveButtonClickListener = new OnClickListener() {
        // The default handler only logs; the dialog still closes after the button tap.
        public void onClick(DialogInterface dialog, int whichButton) {
            Log.w("ContentValues", "click positive");
        }
    };

    /**
     * Negativeボタン ラベル 名
     */
    private String negativeLabel = "";

    /**
     * Negativeボタンをクリックした際の処理
     */
    private OnClickListener onNegativeButtonClickListener = new OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            Log.v("ContentValues", "click negative");
        }
    };

    /**
     * Neutralボタン ラベル 名
     */
    private String neutralLabel = "";

    /**
     * Neutralボタンをクリックした際の処理
     */
    private OnClickListener onNeutralButtonClickListener = new OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            Log.v("ContentValues", "click neutral");
        }
    };

    /**
     * リスト表示群
     */
    private CharSequence[] items = null;

    /**
     * 単一選択群(初期ポジション -1 は無選択)
     */
    private int checkedSingleChoiceItemPosition = -1;

    /**
     * 単一選択肢リスト
     */
    private CharSequence[] singleChoiceItems = null;

    /**
     * 単一選択リストをクリックした際に無条件に呼び出される.
     */
    private OnClickListener onItemClickListener = new OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            Log.v("ContentValues", "click item which: " + which);
            // Records the tapped position so getCheckedSingleChoiceItemPosition reflects the
            // user's pick; this one listener serves both the plain list and the single-choice
            // list, and a replacement listener loses this unless it stores the position itself.
            checkedSingleChoiceItemPosition = which;

        }
    };

    /**
     * 複数選択群(初期値 false:無選択　true:選択に設定)
     */
    private boolean[] checkedMultiChoiceItemsPosition = null;

    /**
     * 複数選択群
     */
    private CharSequence[] multiChoiceItems = null;

    /**
     * 複数選択リストをクリックした際に無条件に呼び出される.
     */
    private OnMultiChoiceClickListener onMultiChoiceItemClickListener = new OnMultiChoiceClickListener() {
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            Log.v("ContentValues", "click item which: " + which + ", isChecked: "
                    + isChecked);
            // Writes into the array given to setMultiChoiceItems, so the caller's array and
            // getCheckedMultiChoiceItemsPosition see the change; which indexes the item list, so
            // the checked array must be at least as long as it.
            checkedMultiChoiceItemsPosition[which] = isChecked;
        }
    };

    /**
     * カスタムビュー
     */
    private View dialogView = null;

    /**
     * チェックボックス
     */
    private CheckBox checkBox = null;

    /**
     * テキスト編集ボックス
     */
    private EditText editText = null;

    /**
     * キャンセル可
     */
    public VersionDialogFragment validCancel() {
        // Used the next time the dialog is created, where onCreateDialog applies it to the
        // fragment, the builder and outside touches.
        isCancelable = true;
        return this;
    }

    /**
     * キャンセル不可
     */
    public VersionDialogFragment invalidCancel() {
        isCancelable = false;
        return this;
    }

    /**
     * タイトル
     */
    public VersionDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * メッセージ
     */
    public VersionDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Positiveラベル
     */
    public VersionDialogFragment setPositiveLabel(String positiveLabel) {
        this.positiveLabel = positiveLabel;
        return this;
    }

    /**
     * Positiveリスナー
     */
    public VersionDialogFragment setOnPositiveButtonClickListener(
            OnClickListener onPositiveButtonClickListener) {
        this.onPositiveButtonClickListener = onPositiveButtonClickListener;
        return this;
    }

    /**
     * Negativeラベル
     */
    public VersionDialogFragment setNegativeLabel(String negativeLabel) {
        this.negativeLabel = negativeLabel;
        return this;
    }

    /**
     * Negativeリスナー
     */
    public VersionDialogFragment setOnNegativeButtonClickListener(
            OnClickListener onNegativeButtonClickListener) {
        this.onNegativeButtonClickListener = onNegativeButtonClickListener;
        return this;
    }

    /**
     * Neutralラベル
     */
    public VersionDialogFragment setNeutralLabel(String neutralLabel) {
        this.neutralLabel = neutralLabel;
        return this;
    }

    /**
     * Neutralリスナー
     */
    public VersionDialogFragment setOnNeutralButtonClickListener(
            OnClickListener onNeutralButtonClickListener) {
        this.onNeutralButtonClickListener = onNeutralButtonClickListener;
        return this;
    }

    /**
     * リストビューの表示アイテム群
     */
    public VersionDialogFragment setItems(CharSequence[] items) {
        this.items = items;
        return this;
    }

    /**
     * リストビューのアイテムクリック
     */
    public VersionDialogFragment setOnItemClickListener(
            OnClickListener onItemClickListener) {
        // Writes the same field as setOnSingleChoiceItemListener, so whichever is called last
        // handles both list kinds.
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * 単一選択リストの表示アイテム群
     */
    public VersionDialogFragment setSingleChoiceItems(CharSequence[] singleChoiceItems,
                                                      int checkedItemPosition) {
        // A position of -1 leaves no item preselected; the value is also what
        // getCheckedSingleChoiceItemPosition returns until the user taps.
        this.singleChoiceItems = singleChoiceItems;
        this.checkedSingleChoiceItemPosition = checkedItemPosition;
        return this;
    }

    /**
     * 単一選択リストのアイテムクリック
     */
    public VersionDialogFragment setOnSingleChoiceItemListener(
            OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * 選択済み単一選択アイテムの設定
     */
    public VersionDialogFragment setCheckedSingleChoiceItem(int position) {
        this.checkedSingleChoiceItemPosition = position;
        return this;
    }

    /**
     * 選択済み単一選択アイテムの取得(ポジション)
     */
    public int getCheckedSingleChoiceItemPosition() {
        return this.checkedSingleChoiceItemPosition;
    }

    /**
     * 選択済み単一選択アイテムの取得(名称)
     */
    public String getCheckedSingleChoiceItem() {
        // Nothing selected (-1), or no single-choice items set: there is no name.
        if (this.singleChoiceItems == null || getCheckedSingleChoiceItemPosition() < 0) {
            return "";
        }
        // The position comes from setSingleChoiceItems, setCheckedSingleChoiceItem or the default
        // tap handler and must be below the item count.
        return this.singleChoiceItems[getCheckedSingleChoiceItemPosition()].toString();
    }

    /**
     * 複数選択リストの表示アイテム群
     */
    public VersionDialogFragment setMultiChoiceItems(
            CharSequence[] multiChoiceItems, boolean[] checkedMultiChoiceItems) {
        this.multiChoiceItems = multiChoiceItems;
        // The boolean array is kept by reference, so the default listener updates the caller's
        // array in place.
        this.checkedMultiChoiceItemsPosition = checkedMultiChoiceItems;
        return this;
    }

    /**
     * 複数選択リストのアイテムクリック
     */
    public VersionDialogFragment setOnMultiChoiceItemListener(
            OnMultiChoiceClickListener onMultiChoiceItemClickListener) {
        this.onMultiChoiceItemClickListener = onMultiChoiceItemClickListener;
        return this;
    }

    /**
     * 選択済み複数選択アイテムの設定
     */
    public VersionDialogFragment setCheckedMultiChoiceItem(int position,
                                                           boolean isChecked) {
        // Needs setMultiChoiceItems to have run first, since it writes into that array; position
        // must lie inside it.
        this.checkedMultiChoiceItemsPosition[position] = isChecked;
        return this;
    }

    /**
     * 選択済み複数選択アイテムポジションの取得
     */
    public boolean[] getCheckedMultiChoiceItemsPosition() {
        return this.checkedMultiChoiceItemsPosition;
    }

    /**
     * 選択済み複数選択アイテムの取得(名称)
     */
    public List<String> getCheckedMultiChoiceItems() {
        List<String> items = new ArrayList<String>();
        // Keeps, in list order, the names whose flag is true: items {A, B, C} with flags {true,
        // false, true} give [A, C]. Both arrays must have been set.
        for (int i = 0; i < this.multiChoiceItems.length; i++) {
            if (this.checkedMultiChoiceItemsPosition[i]) {
                items.add(this.multiChoiceItems[i].toString());
            }
        }
        return items;
    }

    /**
     * カスタムレイアウトのセット
     */
    public VersionDialogFragment setView(Context c, int layoutId) {
        // xmlをviewオブジェクトに変換
        this.dialogView = LayoutInflater.from(c).inflate(layoutId,
                null);
        // setView, setImageView, setEditText and setCheckBox all replace the one dialogView, so
        // only the last one called is shown.
        return this;
    }

    /**
     * 画像表示用のレイアウトをセット
     */
    public VersionDialogFragment setImageView(Context c, int drawableId) {
        // xmlをviewオブジェクトに変換
        this.dialogView = LayoutInflater.from(c).inflate(
                R.layout.dialog_parts_iv, null);
        // The dialog_parts_iv layout must contain an ImageView with id iv; the drawable is set
        // once, here.
        ImageView iv = this.dialogView
                .findViewById(R.id.iv);
        iv.setImageResource(drawableId);
        return this;
    }

    /**
     * テキストボックスをセット
     */
    public VersionDialogFragment setEditText(Context c, String initialValue) {
        // xmlをviewオブジェクトに変換
        this.dialogView = LayoutInflater.from(c).inflate(
                R.layout.dialog_parts_et, null);
        // The field keeps the text box so getEditText and getEditTextInt can read it after the
        // user has typed; the initial text is shown when the dialog appears.
        this.editText = this.dialogView.findViewById(R.id.et);
        this.editText.setText(initialValue);
        return this;
    }

    /**
     * テキストボックスに入力されたテキスト
     */
    public String getEditText() {
        if (this.editText == null) {
            return "";
        }
        return this.editText.getText().toString();
    }

    /**
     * 数値入力用のテキストボックスをセット
     */
    public VersionDialogFragment setEditTextInputNumber(Context c,
                                                        int initialValue) {
        // Example: an initialValue of 5 shows "5", and getEditTextInt returns 5 unless the user
        // edits it.
        this.setEditText(c, String.valueOf(initialValue));
        // Only the input type is restricted; getEditTextInt reads empty text as 0.
        this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        return this;
    }

    /**
     * テキストボックスに入力された数値を取得
     */
    public int getEditTextInt() {
        // No text box, because setEditText was never called, gives 0.
        if (this.editText == null) {
            return 0;
        }
        // Empty input, or a value outside the int range, reads as 0, as does no text box.
        try {
            return Integer.parseInt(this.editText.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * チェックボックスをセット
     */
    public VersionDialogFragment setCheckBox(Context c) {
        // xmlをviewオブジェクトに変換
        this.dialogView = LayoutInflater.from(c).inflate(
                R.layout.dialog_parts_checkbox, null);
        // The checkbox starts in the state its layout gives it; getCheckBox reads it afterwards.
        this.checkBox = this.dialogView.findViewById(R.id.checkbox);
        return this;

    }

    /**
     * チェックボックスがチェックされているかどうか取得
     */
    public boolean getCheckBox() {
        // Without setCheckBox the answer is false.
        if (this.checkBox == null) {
            return false;
        }
        return this.checkBox.isChecked();
    }

    /**
     * オーバーライドメソッド
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps every field above, including the inflated view and the selections, when the
        // activity is recreated, so onCreateDialog can rebuild the same dialog.
        this.setRetainInstance(true);
    }

    /**
     * オーバーライドメソッド
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment applies its own cancelable flag to the dialog it shows, so the flag is
        // set on the fragment as well as on the builder and for outside touches below.
        this.setCancelable(this.isCancelable);

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());

        // An empty title or message means the builder gets none.
        if (!this.title.equals("")) {
            dlgBuilder.setTitle(this.title);
        }

        if (!this.message.equals("")) {
            dlgBuilder.setMessage(this.message);
        }

        // The plain list and the single-choice list use the same onItemClickListener.
        if (this.items != null) {
            dlgBuilder.setItems(this.items, this.onItemClickListener);
        }

        if (this.singleChoiceItems != null) {
            dlgBuilder.setSingleChoiceItems(this.singleChoiceItems,
                    this.checkedSingleChoiceItemPosition,
                    this.onItemClickListener);
        }

        if (this.multiChoiceItems != null) {
            dlgBuilder.setMultiChoiceItems(this.multiChoiceItems,
                    this.checkedMultiChoiceItemsPosition,
                    this.onMultiChoiceItemClickListener);
        }

        if (this.dialogView != null) {
            // After a rotation the retained view still sits in the old dialog: it leaves it first.
            if (this.dialogView.getParent() != null) {
                ((ViewGroup) this.dialogView.getParent()).removeView(this.dialogView);
            }
            dlgBuilder.setView(this.dialogView);
        }

        if (this.positiveLabel.equals("")) {
            // An empty positive label is replaced with the dialog_positive string and stored, so a
            // rebuilt dialog reuses it and a positive button always has text.
            this.positiveLabel = getString(R.string.dialog_positive);
        }

        // With a plain list the positive button is left out; a tap on a list item closes the
        // dialog instead.
        if (this.items == null) {
            dlgBuilder.setPositiveButton(this.positiveLabel,
                    this.onPositiveButtonClickListener);
        }

        // Negative and neutral buttons appear only when their labels are non-empty.
        if (!this.negativeLabel.equals("")) {
            dlgBuilder.setNegativeButton(this.negativeLabel,
                    this.onNegativeButtonClickListener);
        }

        if (!this.neutralLabel.equals("")) {
            dlgBuilder.setNeutralButton(this.neutralLabel,
                    this.onNeutralButtonClickListener);
        }

        dlgBuilder.setCancelable(this.isCancelable);

        // Stored in the static field so dissmissDialog can reach it later.
        dialog = dlgBuilder.create();
        dialog.setCanceledOnTouchOutside(isCancelable);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the dialog's teardown
        // during a rotation from dismissing the retained fragment, so the fragment survives and
        // recreates its dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        // The static field lets go of a dialog that is gone, and so of its activity.
        if (dialog == getDialog()) {
            dialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Closes the last dialog built, if it is still showing; does nothing when no dialog is held,
     * for example after onDestroyView has cleared it.
     */
    public static void dissmissDialog(){
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
