package vng.com.gtsdk.core.view.eventbutton;

/**
 * Follows an ExpandableSelector opening (onExpand, then onExpanded) and closing (onCollapse, then
 * onCollapsed).
 */
public interface ExpandableSelectorListener {
    void onExpand();
    void onExpanded();
    void onCollapse();
    void onCollapsed();
}
