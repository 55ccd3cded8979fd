/*
 * Routes each broadcast to a screen change on the owning Penhub2Activity by comparing the intent's
 * action string: page list, page view, or a fragment looked up by tag. A null intent, a null
 * action or an action matching none of the four strings does nothing. Every non-null action is
 * logged at error level before matching.
 */
package com.rallavio.penhub2.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallavio.lib.log.AppLog;

class ActivityActionReceiver extends BroadcastReceiver {
    final Penhub2Activity activity;

    ActivityActionReceiver(Penhub2Activity activity) {
        this.activity = activity;
    }

    // Broadcast Receive the event from BLE.
    @Override
    public void onReceive(Context context, Intent intent){
        if(intent != null){
            String action = intent.getAction();
            if(action != null) {
                AppLog.error("Penhub2Activity", "BLE:EVENT:mBroadCastReceiver::received action ---> " + action);

                if(action.equals("BR_MSG_ACTION_GO_PAGE_LIST_VIEW")){
                    // Mode 1 passes the received intent on, with no page indices or query; the
                    // search path uses mode 2 instead.
                    activity.showPageListFragment2(1,intent,null,null);
                }
                else if(action.equals("BR_MSG_ACTION_GO_PAGE_VIEW")){
                    activity.showPageViewFragment2(-1,-1,true);
                }
                else if(action.equals("BR_MSG_ACTION_GO_CAL_VIEW")){
                    activity.showFragmentByTag("FRAGMENT_TAG_CAL_VIEW");
                }
                else if(action.equals("BR_MSG_ACTION_GO_FW_UPATE")){
                    activity.showFragmentByTag("FRAGMENT_TAG_FIRMWARE_UPATE");
                }
            }
        }
    }
}
