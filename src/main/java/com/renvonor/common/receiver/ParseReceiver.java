/*
 * Filters and routes Parse push broadcasts. On receipt, a push on a channel starting with
 * "talent_" is dropped when the follow-notification preference is off, and every other push goes
 * to the base receiver for display. On open, it reads the push JSON for an integer "talent" value.
 * If one is present, the tap opens RoomLiveActivity with a RoomInfo carrying that id. Otherwise it
 * starts the activity the base class's getActivity picks. Either way, the original push extras are
 * copied onto the launch intent.
 */
package com.renvonor.common.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.activity.RoomLiveActivity;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        Logger.d("onPushReceive...");
        String channel = intent.getStringExtra(KEY_PUSH_CHANNEL);
        String data = intent.getStringExtra(KEY_PUSH_DATA);
        Logger.d("channel: " + channel + ", data: " + data);
        // talent channels are suppressed when the follow notification setting is off
        if (StringUtils.isNotBlank(channel) && channel.startsWith("talent_") && !SPUtil.getFollowNotification(context)) {
            Logger.d("notification setting is closed");
        } else {
            super.onPushReceive(context, intent);
        }
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        Logger.d("onPushOpen...");
        ParseAnalytics.trackAppOpenedInBackground(intent);
        String data = intent.getStringExtra(KEY_PUSH_DATA);
        // Stays null when data is blank, is not valid JSON, or lacks an integer "talent" key,
        // because getInt throws JSONException there and the catch swallows it.
        Integer talent = null;
        if (StringUtils.isNotBlank(data)) {
            try {
                JSONObject jsonData = new JSONObject(data);
                talent = jsonData.getInt("talent");
            } catch (JSONException e) {
                Logger.e("Unexpected JSONException when receiving push data: ", e);
            }
        }
        Logger.d("onPushOpen..., talent ID: " + talent);
        Class<? extends Activity> cls = getActivity(context, intent);
        if (talent != null) {
            cls = RoomLiveActivity.class;
            RoomInfo room = new RoomInfo();
            room.setId(talent);
            // These extras go onto the incoming intent so that the putExtras copy below carries
            // them to the room screen.
            intent.putExtra("intent_extra_roominfo", room);
            intent.putExtra("intent_extra_room_notification", true);
        }
        Intent receiverIntent = new Intent(context, cls);
        receiverIntent.putExtras(intent.getExtras());
        // A receiver's Context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        receiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        receiverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(receiverIntent);
    }

}
