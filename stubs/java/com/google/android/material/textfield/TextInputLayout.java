// Stand-in for the material library's text input layout: c holds the end icon view g.
package com.google.android.material.textfield;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    public final EndLayout c;

    public TextInputLayout(Context context) {
        super(context);
        c = new EndLayout(new ImageButton(context));
        addView(c.g);
    }

    public static final class EndLayout {
        public final View g;

        EndLayout(View g) {
            this.g = g;
        }
    }
}
