/*
 * Builds a horizontal row of three equally wide buttons. A click calls setValue with that button's
 * index. setValue restyles all three buttons, giving the selected one the pressed background and
 * bold white text, then hands the value to ToggleButton, which stores it and notifies the
 * listener.
 */
package org.dorleren.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.multistatetogglebutton.R;

/**
 * Three buttons side by side (left, middle, right: values 0, 1, 2), styled like the two-state
 * button.
 */
public class ThreeStateToggleButton extends ToggleButton {

    private final Button[] buttons = new Button[3];

    public ThreeStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < buttons.length; i++) {
            final int position = i;
            Button button = new Button(context);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(position);
                }
            });
            // A width of 0 with weight 1 gives each of the three buttons an equal share of the
            // row.
            addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            buttons[i] = button;
        }
        // -1 matches no index, so all three start in the unselected style. No listener can be set
        // yet, so no callback fires.
        setValue(-1);
    }

    /** 0, 1 or 2 sets that button's text; other positions are ignored. */
    public void setButtonText(int pos, String text) {
        if (pos >= 0 && pos < buttons.length) {
            buttons[pos].setText(text);
        }
    }

    /** Selects the button at value; any other value clears all three. */
    @Override
    public void setValue(int value) {
        for (int i = 0; i < buttons.length; i++) {
            Button button = buttons[i];
            // Only the index equal to value is selected. For example, 1 selects the middle button,
            // while 3 or -1 selects none.
            boolean state = i == value;
            button.setSelected(state);
            if (state) {
                button.setBackgroundResource(R.drawable.toggle_button_pressed);
                // context is the field that the ToggleButton constructor stores.
                button.setTextAppearance(context, R.style.WhiteBoldText);
            } else {
                button.setBackgroundResource(R.drawable.toggle_two_button_not_pressed);
                button.setTextAppearance(context, R.style.BlackNormalText);
            }
        }
        // The base class stores the value and notifies the listener on every call, even for an
        // unchanged or out-of-range value.
        super.setValue(value);
    }
}
