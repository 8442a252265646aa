/*
 * Lays out one square ImageView per event entry, all at the same gravity so they start stacked,
 * and keeps them in buttons by entry index. While collapsed, the toggle at index 0 only calls
 * expand, which slides each other entry sideways by its index times the button size. Every other
 * tap goes to the click listener. Nothing here collapses on its own, so callers must call
 * collapse. Entry images are fetched on background threads and set on the view's thread, and each
 * entry's seen state is kept in Utils string storage under its link.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

/**
 * A toggle button with the entries stacked under it. Tapping the toggle spreads the entries out
 * beside it; collapse stacks them back under the toggle.
 */
public class ExpandableSelector extends FrameLayout {
    /**
     * Buttons are 48dp square. The same size in pixels is also the step between neighbouring
     * entries when they spread out.
     */
    private static final int BUTTON_SIZE_DP = 48;
    /**
     * Animation length in milliseconds. The end callback is posted after this same delay instead
     * of waiting for the animation to finish.
     */
    private static final long DURATION = 200;

    private ImageView[] buttons = new ImageView[0];
    private boolean expanded = false;
    private int direction;
    private int step;
    private OnExpandableItemClickListener clickListener;
    private ExpandableSelectorListener selectorListener;

    public ExpandableSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * items.get(0) is the toggle. gravity places the stack inside this view. col 2 opens the
     * entries towards the left, any other value towards the right; they are laid out in a row.
     */
    public void showExpandableItems(List<EventButtonItem> items, int gravity, int col, boolean horizontal) {
        // Clears the earlier buttons, so a repeat call replaces the menu instead of adding to it.
        removeAllViews();
        // Sign of the horizontal shift: col 2 gives -1 (left), and any other value gives +1
        // (right).
        this.direction = col == 2 ? -1 : 1;
        // Example: at density 3.0, 48dp gives a size of 144px, so entry 2 moves 288px when
        // expanded.
        int size = (int) (BUTTON_SIZE_DP * getResources().getDisplayMetrics().density);
        this.step = size;
        buttons = new ImageView[items.size()];
        // Added from the last entry down, so the toggle is drawn over the stacked entries.
        for (int i = items.size() - 1; i >= 0; i--) {
            final int index = i;
            final EventButtonItem item = items.get(i);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, gravity);
            final ImageView button = new ImageView(getContext());
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (item.isFirst) {
                button.setImageResource(R.drawable.gt_event_button);
            } else {
                // A seen entry shows its plain image, an unseen one its red-dot image. The toggle
                // uses the bundled drawable instead.
                loadImage(button, isSeen(item) ? item.imageLink : item.imageReddotLink);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While collapsed, a tap on the toggle only expands, and the click listener is
                    // not told of it.
                    if (index == 0 && !expanded) {
                        expand();
                        return;
                    }
                    // Saving the entry's timestamp under its link marks it seen, so the plain
                    // image replaces the red dot. A new timestamp for the same link makes it
                    // unseen again.
                    if (index > 0 && !isSeen(item)) {
                        Utils.saveString(item.timeStamp, "event_button_" + item.link);
                        loadImage(button, item.imageLink);
                    }
                    if (clickListener != null) {
                        clickListener.onExpandableItemClickListener(index, v, params);
                    }
                }
            });
            // Stored by index so that move and the visibility methods can start at 1 and leave the
            // toggle alone.
            buttons[i] = button;
            addView(button, params);
        }
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        this.selectorListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void ExpandableItemVisible() {
        for (int i = 1; i < buttons.length; i++) {
            buttons[i].setVisibility(View.VISIBLE);
        }
    }

    public void ExpandableItemInVisible() {
        for (int i = 1; i < buttons.length; i++) {
            buttons[i].setVisibility(View.INVISIBLE);
        }
    }

    public void collapse() {
        // Cleared at once, before the slide back, so a tap on the toggle during the animation
        // expands again.
        expanded = false;
        if (selectorListener != null) {
            selectorListener.onCollapse();
        }
        move(0, new Runnable() {
            @Override
            public void run() {
                if (selectorListener != null) {
                    selectorListener.onCollapsed();
                }
            }
        });
    }

    private void expand() {
        expanded = true;
        if (selectorListener != null) {
            selectorListener.onExpand();
        }
        move(1, new Runnable() {
            @Override
            public void run() {
                if (selectorListener != null) {
                    selectorListener.onExpanded();
                }
            }
        });
    }

    private void move(int factor, Runnable endAction) {
        for (int i = 1; i < buttons.length; i++) {
            // factor 0 returns every entry to the stack, and factor 1 puts entry i at i steps from
            // the toggle. Example: i=3, direction -1, step 144 gives -432px.
            float distance = factor * i * direction * step;
            buttons[i].animate().setDuration(DURATION).translationX(distance);
        }
        // The end callback runs after DURATION even if another move has started the animations
        // again.
        postDelayed(endAction, DURATION);
    }

    /**
     * An entry counts as seen once it was tapped at its current timestamp; until then the red-dot
     * image is shown, when there is one.
     */
    private boolean isSeen(EventButtonItem item) {
        // An empty red-dot link short-circuits to seen, so the stored value is never read for such
        // entries.
        return TextUtils.isEmpty(item.imageReddotLink)
                || item.timeStamp.equals(Utils.loadString("event_button_" + item.link));
    }

    private void loadImage(final ImageView button, final String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // The URL is opened on a separate thread so the download does not run on the UI thread.
        // post then sets the bitmap on the button's own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(link).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    button.post(new Runnable() {
                        @Override
                        public void run() {
                            button.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only logged, and the button keeps whatever image it had.
                    Utils.printLog("Event button image " + link + ": " + e.getMessage());
                }
            }
        }).start();
    }
}
