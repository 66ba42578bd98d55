// Stand-in for Android-PickerView's OptionsPickerView (not served by any registry): three linked NumberPickers in a dialog.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView {
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final NumberPicker[] columns = new NumberPicker[3];
	private final AlertDialog dialog;
	private List<?> options1;
	private List<?> options2;
	private List<?> options3;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		for (int i = 0; i < 3; i++) {
			columns[i] = new NumberPicker(context);
			columns[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			layout.addView(columns[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		columns[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(1, at(options2, newVal), 0);
				fill(2, at(at(options3, newVal), 0), 0);
			}
		});
		columns[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(2, at(at(options3, columns[0].getValue()), newVal), 0);
			}
		});
		dialog = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null) {
							listener.onOptionsSelect(columns[0].getValue(), columns[1].getValue(), columns[2].getValue());
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	/** The lists line up by index: options2.get(p) belongs to options1.get(p), options3.get(p).get(c) to options2.get(p).get(c). */
	public <T> void setPicker(List<T> options1, List<? extends List<T>> options2,
			List<? extends List<? extends List<T>>> options3, boolean linkage) {
		// The linkage flag is ignored here and the columns are always linked, whereas
		// Android-PickerView's setPicker leaves them independent when linkage is false.
		this.options1 = options1;
		this.options2 = options2;
		this.options3 = options3;
		setSelectOptions(0, 0, 0);
	}

	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
		columns[0].setWrapSelectorWheel(cyclic1);
		columns[1].setWrapSelectorWheel(cyclic2);
		columns[2].setWrapSelectorWheel(cyclic3);
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		fill(0, options1, option1);
		fill(1, at(options2, option1), option2);
		fill(2, at(at(options3, option1), option2), option3);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	/** The sub-list at index i, or an empty one where the data has none. */
	private static List<?> at(List<?> lists, int i) {
		return i < lists.size() ? (List<?>) lists.get(i) : Collections.emptyList();
	}

	private void fill(int column, List<?> items, int selected) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = String.valueOf(items.get(i));
		}
		NumberPicker picker = columns[column];
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(Math.max(names.length - 1, 0));
		picker.setDisplayedValues(names.length > 0 ? names : new String[] {""});
		picker.setValue(selected);
	}
}
