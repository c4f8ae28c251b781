package com.cyteno.neo.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * EditText with a length limit, a "length/max" counter and a clear icon. The counter and the icon
 * are views of the screen, handed over with setTvLength and setIvClear; updateEditText refreshes
 * both, and it runs on every text change.
 */
public class SenaNeoEditText extends EditText {
    int maxLength;
    TextView tvLength;
    ImageView ivClear;

    public SenaNeoEditText(Context context) {
        super(context);
        initialize();
    }

    public SenaNeoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    void initialize() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateEditText();
            }
        });
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }

    public void setTvLength(TextView tvLength) {
        this.tvLength = tvLength;
    }

    public void setIvClear(ImageView ivClear) {
        this.ivClear = ivClear;
        ivClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setText("");
            }
        });
    }

    /**
     * The counter shows the current length over the limit; the clear icon shows only when there
     * is text to clear.
     */
    public void updateEditText() {
        int length = getText().length();
        if (tvLength != null) {
            tvLength.setText(length + "/" + maxLength);
        }
        if (ivClear != null) {
            ivClear.setVisibility(length > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
