/*
 * Starts the live room screen and chooses between two activities from the room's screen value. One
 * overload already has the RoomInfo and decides at once. The other first asks the server for the
 * talent's online room and decides when the answer arrives on the main thread. Both pass the room
 * to the activity under the same intent extra key, and a null context makes either overload do
 * nothing.
 */
package com.renvonor.ui;

import android.content.Context;
import android.content.Intent;

import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.ui.activity.RoomLiveActivity;
import com.renvonor.util.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Entrance to room.
 */

public class Room {

    /**
     * Enter the room.
     */
    public static void enter(Context context, RoomInfo roomInfo) {
        if (context != null) {
            Intent intent = new Intent(context, RoomLiveActivity.class);

            Logger.d("------ room screen: " + roomInfo.getScreen());
            // Comparing from the constant side means a null screen value simply fails the test and
            // keeps RoomLiveActivity; only a value of 2 switches to MobileRoomLiveActivity.
            if (Integer.valueOf(2).equals(roomInfo.getScreen())) {
                intent = new Intent(context, MobileRoomLiveActivity.class);
            }

            intent.putExtra("intent_extra_roominfo", roomInfo);
            context.startActivity(intent);

        }

    }


    /**
     * Every outcome of the lookup starts an activity. When the server returns no record, a failure
     * code or an error, a RoomInfo holding only the talent id is sent to RoomLiveActivity.
     */
    public static void enter(final Context context, final Integer talentId) {
        if (context != null) {
            HttpApi.getInstance().getService().queryOnline(talentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SimpResp<RoomInfo>>() {
                        @Override
                        public void call(SimpResp<RoomInfo> resp) {
                            // RoomLiveActivity is the default and is replaced only when a returned
                            // record has screen 2.
                            Intent intent = new Intent(context, RoomLiveActivity.class);
                            if (resp.isSucc()) {
                                if (resp.getRecord() != null) {
                                    if (Integer.valueOf(2).equals(resp.getRecord().getScreen())) {
                                        intent = new Intent(context, MobileRoomLiveActivity.class);
                                    }
                                    intent.putExtra("intent_extra_roominfo", resp.getRecord());
                                } else {
                                    RoomInfo roomInfo = new RoomInfo();
                                    roomInfo.setId(talentId);
                                    intent.putExtra("intent_extra_roominfo", roomInfo);
                                }
                            } else {
                                RoomInfo roomInfo = new RoomInfo();
                                roomInfo.setId(talentId);
                                intent.putExtra("intent_extra_roominfo", roomInfo);
                            }
                            context.startActivity(intent);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are logged and then handled like a missing record.
                            Logger.e("", throwable);
                            Intent intent = new Intent(context, RoomLiveActivity.class);
                            RoomInfo roomInfo = new RoomInfo();
                            roomInfo.setId(talentId);
                            intent.putExtra("intent_extra_roominfo", roomInfo);
                            context.startActivity(intent);
                        }
                    });
        }

    }

}
