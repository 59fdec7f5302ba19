// Stand-in for a pager library's view pager: its scroll state and how often it laid out its pages.
package androidx.viewpager.widget;

public class l_2 {
    public int scrollState;
    public int populated;

    public void setScrollState(int state) {
        scrollState = state;
    }

    public void populate() {
        populated++;
    }
}
