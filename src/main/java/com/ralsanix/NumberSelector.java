/*
 * A compound view that inflates number_selector and shows an integer that two image buttons step
 * down or up between min and max. A click changes currentValue by step. updateNumber then clamps
 * the value into [min, max], disables the button for any bound reached and refreshes the text, and
 * OnNumberListener receives the clamped value. setValues only stores the limits, so the display
 * changes only after setCurrentValue or a click.
 */
package com.ralsanix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;

public class NumberSelector extends FrameLayout {

    private TextView numberTextView;
    private ImageView decreaseButton;
    private ImageView increaseButton;
    private int min = 0;
    private int max = 1;
    private int currentValue = 0;
    private int step = 1;

    private OnNumberListener numberListener;

    public NumberSelector(Context context) {
        this(context, null);
    }

    public NumberSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children directly, and init needs
        // them attached before it can find them by id.
        LayoutInflater.from(context).inflate(R.layout.number_selector, this);
        init();
    }

    private void init() {
        numberTextView = (TextView) findViewById(R.id.number);
        decreaseButton = (ImageView) findViewById(R.id.decrease);
        increaseButton = (ImageView) findViewById(R.id.increase);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == decreaseButton) {
                    currentValue -= step;
                } else if (v == increaseButton) {
                    currentValue += step;
                }
                // The value is clamped before the listener call. With min 0, max 10, step 3 and
                // value 9, increase gives 12, updateNumber cuts it to 10 and disables increase,
                // and the listener is told 10.
                updateNumber();
                if (numberListener != null) {
                    numberListener.onNumberChange(currentValue);
                }
            }
        };

        decreaseButton.setOnClickListener(clickListener);
        increaseButton.setOnClickListener(clickListener);

        updateNumber();
    }

    private void updateNumber() {
        // Both buttons are re-enabled first so that a bound left earlier no longer keeps its
        // button disabled; when min equals max, both buttons end up disabled.
        decreaseButton.setEnabled(true);
        increaseButton.setEnabled(true);

        if (currentValue <= min) {
            decreaseButton.setEnabled(false);
            currentValue = min;
        }
        if (currentValue >= max) {
            increaseButton.setEnabled(false);
            currentValue = max;
        }

        numberTextView.setText(String.valueOf(currentValue));
    }

    public void setValues(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
        updateNumber();
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setNumberListener(OnNumberListener numberListener) {
        this.numberListener = numberListener;
    }

    public interface OnNumberListener {

        void onNumberChange(int number);
    }
}
