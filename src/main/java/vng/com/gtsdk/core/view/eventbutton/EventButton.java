/*
 * Shows a floating, expandable menu of event buttons pinned to an edge or corner of an activity.
 * show sorts the items by numeric index, drops the ones not marked to show, puts a toggle entry at
 * the front, removes any earlier menu and has init build a new ExpandableSelector. That selector
 * lives in one static field shared by show, hide, the outside-touch listener and every callback,
 * so only one menu exists at a time. Tapping an item opens MainActivity and then a user
 * notification page for either the item's link or a generated support URL, and closing that page
 * closes the SDK. After a collapse, a five-second timer hides the items.
 */
package vng.com.gtsdk.core.view.eventbutton;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;

public class EventButton {
    /**
     * Static, so every caller works on the same on-screen selector; show and hide replace or clear
     * it.
     */
    private static ExpandableSelector expandableSelector;
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static EventButton  singleObject= new EventButton();
    public static synchronized EventButton getInstance() {
        return singleObject;
    }
    public void show( final Activity mActivity, EEventButtonPosition position, ArrayList<EventButtonItem> listbutton) {
        // The sort changes the caller's list in place and compares index as an integer, so "9"
        // comes before "10"; an index that is not a number throws NumberFormatException.
        Collections.sort(listbutton, new Comparator<EventButtonItem>() {
            @Override
            public int compare(EventButtonItem lhs, EventButtonItem rhs) {
                if(Integer.parseInt(lhs.index)<Integer.parseInt(rhs.index))
                    return -1;
                else if(Integer.parseInt(lhs.index)==Integer.parseInt(rhs.index))
                    return 0;
                else
                    return 1;

            }
        });

        // Stepping i back after a removal rechecks the element that slid into place; if items 0
        // and 1 are both hidden, i goes to -1 and then 0 and the second one is removed as well.
        // show is compared to "true" without regard to case.
        for (int i=0;i<listbutton.size();i++){
            if(!listbutton.get(i).show.equalsIgnoreCase("true")){
                listbutton.remove(i);
                i--;
            }
        }
        // the first entry is the toggle button itself
        EventButtonItem button_first=new EventButtonItem();
        // The toggle entry sits at index 0, which the click handler treats as collapse rather than
        // as a link.
        button_first.isFirst=true;
        listbutton.add(0,button_first);
        // Removing the previous selector keeps repeated show calls from stacking menus on top of
        // each other.
        if ( expandableSelector != null) {
            ViewGroup parentViewGroup = (ViewGroup) expandableSelector.getParent();
            if ( parentViewGroup != null) {
                parentViewGroup.removeView( expandableSelector);
            }
            expandableSelector = null;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each position sets matching gravity on both the content params and the selector;
        // right-side positions and the default pass 2 as init's last argument, and the others pass
        // 1. An unlisted position behaves like BOTTOM_RIGHT.
        switch (position) {
            case TOP_LEFT:
                layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
                init(mActivity,listbutton , Gravity.LEFT | Gravity.TOP, 1);
                break;
            case TOP_CENTER:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
                init(mActivity,listbutton , Gravity.CENTER_HORIZONTAL | Gravity.TOP, 1);

                break;
            case TOP_RIGHT:
                layoutParams.gravity = Gravity.RIGHT|Gravity.TOP;
                init(mActivity,listbutton , Gravity.RIGHT | Gravity.TOP, 2);

                break;
            case RIGHT_CENTER:
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                init(mActivity,listbutton , Gravity.RIGHT | Gravity.CENTER_VERTICAL, 2);

                break;
            case BOTTOM_RIGHT:
                layoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
                init(mActivity,listbutton , Gravity.BOTTOM | Gravity.RIGHT, 2);

                break;
            case BOTTOM_CENTER:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                init(mActivity,listbutton , Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 1);

                break;
            case BOTTOM_LEFT:
                layoutParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
                init(mActivity,listbutton , Gravity.BOTTOM | Gravity.LEFT, 1);

                break;
            case LEFT_CENTER:
                layoutParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
                init(mActivity,listbutton ,	Gravity.LEFT | Gravity.CENTER_VERTICAL, 1);

                break;
            default:
                layoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
                init(mActivity,listbutton , Gravity.BOTTOM | Gravity.RIGHT, 2);

                break;
        }

        // This has to run after init, because init is what assigns the static selector being added
        // here.
        mActivity.addContentView( expandableSelector, layoutParams);
        // collapse the selector when the user touches anywhere else
        ((View)expandableSelector.getParent().getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    if( expandableSelector!=null)
                        if( expandableSelector.isExpanded()) {
                            expandableSelector.collapse();
                        }
                }
                return false;
            }
        });
    }

    /**
     * Does nothing if no menu is shown; afterwards show can build a new one.
     */
    public void hide(){
        if( expandableSelector!=null) {
            ViewGroup parentViewGroup = (ViewGroup) expandableSelector.getParent();
            parentViewGroup.removeView(expandableSelector);
            expandableSelector = null;
        }
    }
    private void init( final Activity mActivity,final ArrayList<EventButtonItem> listbutton, int gravity, int col) {
         expandableSelector = new ExpandableSelector(mActivity, null);
       // hides the items again five seconds after collapsing
       final CountDownTimer timer=new CountDownTimer(5000,1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if( expandableSelector!=null)
                    expandableSelector.ExpandableItemInVisible();
            }
        };
        expandableSelector.showExpandableItems(listbutton, gravity, col,true);
         expandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
            @Override
            public void onExpandableItemClickListener(int index, View v, FrameLayout.LayoutParams params) {
                // Index 0 is the toggle entry, so it only collapses the menu.
                if(index==0){
                    expandableSelector.collapse();
                    return;
                }
                // a timestamp of "-1" marks the customer support entry
                if(listbutton.get(index).timeStamp.equalsIgnoreCase("-1")){
                    // Role name, level, guild, content and server id are all passed as empty
                    // strings, so those query values are empty in the URL.
                    String link= getCustomerSuppoertLink(mActivity,"","","","","");
                    MainActivity.show(mActivity, new MainActivity.MainActivityStatus() {
                        @Override
                        public void onReady() {
                            GTLoginManager.showUserNotification(link, new UserNotificationListener() {
                                @Override
                                public void onComplete() {
                                    // Closing the notification page closes the SDK as a whole, not
                                    // just the page; errors are ignored.
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(Error error) {

                                }
                            });
                        }
                    });
                }else{
                    // Any other entry opens the page at the item's own link, with the same close
                    // behaviour.
                    String link=listbutton.get(index).link;
                    MainActivity.show(mActivity, new MainActivity.MainActivityStatus() {
                        @Override
                        public void onReady() {
                            GTLoginManager.showUserNotification(link, new UserNotificationListener() {
                                @Override
                                public void onComplete() {
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(Error error) {

                                }
                            });
                        }
                    });

                }
            }
        });
        // A collapse starts the countdown and an expand shows the items and cancels it, so items
        // stay visible while the menu is open and hide five seconds after it closes.
        expandableSelector.setExpandableSelectorListener(new ExpandableSelectorListener() {
            @Override
            public void onExpanded() {

            }

            @Override
            public void onCollapsed() {

            }

            @Override
            public void onCollapse() {
                timer.start();
            }

            @Override
            public void onExpand() {
                expandableSelector.ExpandableItemVisible();
                timer.cancel();
            }
        });
        // The menu starts with its items hidden until the first expand.
        if( expandableSelector!=null)
             expandableSelector.ExpandableItemInVisible();
    }

    /**
     * Builds the support page URL from the root URL plus the current user's token, type and id,
     * the package name, the device id, the given fields, a signature and the timestamp.
     */
    private String getCustomerSuppoertLink(Activity activity, String rolename, String level, String guild, String content, String serverid) {

        String url = Utils.getRootURL();

        // The timestamp is in whole seconds, for example 1700000000123 ms becomes "1700000000";
        // the same value goes into the signature and the ts parameter, so the two always match.
        String timestamp= String.valueOf(System.currentTimeMillis()/1000);
        String sig=nH.decodeAll(
                new String[]{
                        GTSDK.currentUserInfo().userId,String.valueOf(GTSDK.currentUserInfo().type),timestamp
                });
        return url + "/?do=Cskh.show&token="+GTSDK.currentUserInfo().tokenForBusiness+"&accType="+GTSDK.currentUserInfo().type
                +"&userId="+GTSDK.currentUserInfo().userId+"&os="+"android"+"&packageName="+ Utils.getActivity().getApplicationContext().getPackageName()
                        +"&deviceId="+ DeviceUtil.getUniqueDeviceID(activity)+"&rolename="+rolename
                        +"&level="+level+"&guild="+guild
                        +"&content="+content
                        +"&serverid="+serverid
                        +"&sig="+sig
                        +"&ts="+timestamp
                        +"&gameID="+ GTSDK.shared.gameInfo.gameID;
    }
}
