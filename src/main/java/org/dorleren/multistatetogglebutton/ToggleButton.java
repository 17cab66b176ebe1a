package org.dorleren.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the multi-state toggle buttons: a row of buttons of which one is selected; the value is
 * the selected button's position and every setValue reports it to the listener.
 */
public class ToggleButton extends LinearLayout {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    protected Context context;
    private OnValueChangedListener listener;
    private int value = -1;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        this.value = value;
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }

    public int getValue() {
        return value;
    }
}
