package vng.com.gtsdk.core.view.eventbutton;

/**
 * One entry of the event button menu as the server lists it. The entry with isFirst is the
 * toggle button itself.
 */
public class EventButtonItem {
    public String show;
    public String timeStamp;
    public String link;
    public String index;
    public String imageLink;
    public String imageReddotLink;
    public boolean isFirst;
}
