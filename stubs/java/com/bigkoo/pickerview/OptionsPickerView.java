// Stand-in for the picker library's options picker: one column, or two unlinked columns with an
// optional label between them.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private List<T> items1;
    private List<T> items2;
    private String label;
    private boolean cyclic = true;
    private int select1;
    private int select2;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
    }

    public void setPicker(List<T> options) {
        items1 = options;
        items2 = null;
    }

    /** Only unlinked columns are used: the second column shows options2.get(0). */
    public void setPicker(List<T> options1, List<? extends List<T>> options2, boolean linkage) {
        items1 = options1;
        items2 = options2.get(0);
    }

    public void setLabels(String label) {
        this.label = label;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setSelectOptions(int option1) {
        select1 = option1;
        if (wheel1 != null) wheel1.setValue(option1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createWheels() {
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER_VERTICAL);
        wheel1 = wheel(context, items1, select1, cyclic);
        wheels.addView(wheel1);
        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            wheels.addView(labelView);
        }
        wheel2 = items2 == null ? null : wheel(context, items2, select2, cyclic);
        if (wheel2 != null) wheels.addView(wheel2);
        return wheels;
    }

    @Override
    protected void onConfirm() {
        select1 = wheel1.getValue();
        select2 = wheel2 == null ? 0 : wheel2.getValue();
        if (listener != null) listener.onOptionsSelect(select1, select2, 0);
    }
}
