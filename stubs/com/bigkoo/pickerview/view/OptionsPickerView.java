// Stands in for Android-PickerView 4.x's OptionsPickerView (com.bigkoo.pickerview.view): one to three linked wheels
// (the second lists the items under the first's choice, the third those under the second's); confirming calls the
// listener with the three chosen indexes (0 for an unused wheel). Items show as their toString().
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private List<? extends T> options1;
    private List<? extends List<? extends T>> options2;
    private List<? extends List<? extends List<? extends T>>> options3;
    private int select1;
    private int select2;
    private int select3;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int textColorCenter,
                             int contentTextSize) {
        super(context, title, textColorCenter, contentTextSize);
        this.listener = listener;
    }

    public void setPicker(List<? extends T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<? extends T> options1, List<? extends List<? extends T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<? extends T> options1, List<? extends List<? extends T>> options2,
                          List<? extends List<? extends List<? extends T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        select1 = option1;
        select2 = option2;
        select3 = option3;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        wheel1 = addWheel(row);
        wheel2 = options2 == null ? null : addWheel(row);
        wheel3 = options3 == null ? null : addWheel(row);
        fill(wheel1, options1, select1);
        refill(select2, select3);
        wheel1.setOnValueChangedListener((wheel, oldValue, newValue) -> refill(0, 0));
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener((wheel, oldValue, newValue) -> refill(newValue, 0));
        }
    }

    @Override
    protected void onSubmit() {
        // The view argument is always null in this stub, while the library passes the view that
        // was given to show(View).
        listener.onOptionsSelect(wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(),
                wheel3 == null ? 0 : wheel3.getValue(), null);
    }

    /** Fills the second and third wheels with the items under the choices before them. */
    private void refill(int selected2, int selected3) {
        if (wheel2 != null) {
            fill(wheel2, at(options2, wheel1.getValue()), selected2);
        }
        if (wheel3 != null) {
            fill(wheel3, at(at(options3, wheel1.getValue()), wheel2.getValue()), selected3);
        }
    }

    private static void fill(NumberPicker wheel, List<?> items, int selected) {
        String[] names = new String[items == null || items.isEmpty() ? 1 : items.size()];
        for (int i = 0; i < names.length; i++) {
            // Items show as String.valueOf(item) in this stub, while the library shows
            // getPickerViewText() for items that implement IPickerViewData.
            names[i] = items == null || items.isEmpty() ? "" : String.valueOf(items.get(i));
        }
        setRange(wheel, 0, names.length - 1, names, selected);
    }

    private static <E> E at(List<? extends E> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }
}
