// Stand-in for the app compat library's search view: its text field, f marking a pending
// keyboard request.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public SearchView(Context context) {
        super(context);
    }

    public static class SearchAutoComplete extends AutoCompleteTextView {
        public boolean f;

        public SearchAutoComplete(Context context) {
            super(context);
        }
    }
}
