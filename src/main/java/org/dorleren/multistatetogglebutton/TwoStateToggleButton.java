/*
 * A two-button toggle in which the left and right buttons select value 0 or 1, and any other value
 * clears both. Clicks go through setValue, which restyles both buttons as selected or unselected
 * and then passes the value to the base class. getValue reads the selection back from the buttons'
 * selected flags. The buttons exist only when the toggle is built with attributes outside the
 * layout editor.
 */
package org.dorleren.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.multistatetogglebutton.R;

public class TwoStateToggleButton extends ToggleButton {

	private static final String TAG = "ThreeStateToggleButton";
	private Button leftButton;
	private Button rightButton;

    /**
     * This constructor inflates nothing, so leftButton and rightButton stay null; setButtonText
     * and getValue need the attribute constructor.
     */
    public TwoStateToggleButton(Context context) {
        super(context, null);

    	if (isInEditMode()) {
        	return;
        }
    }

    /**
     * pos 0 targets the left button and 1 the right; any other position is ignored.
     */
    public void setButtonText(int pos, String text) {
        switch(pos) {
            case 0:
                leftButton.setText(text);
                break;
            case 1:
                rightButton.setText(text);
                break;
        }
    }

	public TwoStateToggleButton(Context context, AttributeSet attrs) {

		super(context, attrs);

        // In the layout editor inflation is skipped, which leaves both buttons null.
        if (!isInEditMode()) {
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Attaching to this view makes the inflated buttons children of the toggle, laid out
            // horizontally.
            View v = inflater.inflate(R.layout.view_two_state_toggle_button, this, true);

            leftButton = (Button) v.findViewById(R.id.button_yes);
            rightButton = (Button) v.findViewById(R.id.button_no);

            leftButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setValue(0);
                }
            });

            rightButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setValue(1);
                }
            });
        }
	}

    /**
     * A selected button gets the pressed background and white bold text, and an unselected one
     * gets the plain background and black normal text. A null button is skipped.
     */
    public void setButtonState(Button button, boolean state) {
        if (button != null) {
            button.setSelected(state);
            if (state) {
                button.setBackgroundResource(R.drawable.toggle_button_pressed);
                button.setTextAppearance(context, R.style.WhiteBoldText);
            } else {
                button.setBackgroundResource(R.drawable.toggle_two_button_not_pressed);
                button.setTextAppearance(context, R.style.BlackNormalText);
            }
        }
    }

	public int getValue() {

		int value;
		boolean state_a = leftButton.isSelected();
		boolean state_b = rightButton.isSelected();
		// For example, left selected and right not gives a count of 1 and value 0, while both or
		// neither give -1.
		int selectedCount = (state_a ? 1 : 0) + (state_b ? 1 : 0);

		// 0 - left selected, 1 - right selected, -1 - none or both selected
		if(selectedCount > 1) {
			value = -1;
			Log.d(TAG, "Bad state");
		} else if (selectedCount == 0) {
			value = -1;
			Log.d(TAG, "Nothing selected");
		} else {
			if (state_a == true) value = 0;
			else if (state_b == true) value = 1;
			else value = 2;
			Log.d(TAG, "State: " + value);
		}
		return value;
	}

	@Override
	public void setValue(int value) {
		switch (value) {
			case 0:
                setButtonState(leftButton, true);
                setButtonState(rightButton, false);
				break;
			case 1:
                setButtonState(leftButton, false);
                setButtonState(rightButton, true);
				break;
			default:
                setButtonState(leftButton, false);
                setButtonState(rightButton, false);
				break;
		}
		// The base class receives the value after the views are updated, including values such as
		// -1 that clear both buttons.
		super.setValue(value);
	}
}
