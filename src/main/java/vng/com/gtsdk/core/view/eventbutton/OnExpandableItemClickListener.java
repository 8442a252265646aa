package vng.com.gtsdk.core.view.eventbutton;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Told which entry of an ExpandableSelector was tapped; index 0 is the toggle button.
 */
public interface OnExpandableItemClickListener {
    void onExpandableItemClickListener(int index, View v, FrameLayout.LayoutParams params);
}
