/*
 * Sets up the Parse client and keeps this installation's push channels in step with the talents
 * the user follows, using one channel per talent named by prefix and id. subscribe adds one
 * channel, unsubscribeTalents removes every prefixed channel, and refreshTalents fetches the
 * followed ids from the server and reconciles them. Channels without the prefix are never touched,
 * since talentChannels filters by it.
 */
package com.renvonor.util;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Push subscriptions: one Parse channel "talent_<id>" per followed talent, which ParseReceiver
 * filters by that prefix.
 */
public class ParseUtil {

    /**
     * E.g. talent 12 uses the channel "talent_12".
     */
    private static final String CHANNEL_PREFIX = "talent_";

    public static void init(Context context) {
        // Must run before the other methods, since the Parse calls need a set-up client; the id,
        // key and server come from string resources.
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(context.getString(R.string.parse_application_id))
                .clientKey(context.getString(R.string.parse_client_key))
                .server(context.getString(R.string.parse_server_url))
                .build());
    }

    public static void subscribe(Integer talentId) {
        // Returns at once and saves the change in the background.
        ParsePush.subscribeInBackground(CHANNEL_PREFIX + talentId);
    }

    /** Drops every talent channel, as on sign-out. */
    public static void unsubscribeTalents() {
        for (String channel : talentChannels()) {
            ParsePush.unsubscribeInBackground(channel);
        }
    }

    /** Makes the talent channels match the talents the user follows now. */
    public static void refreshTalents(Integer userId) {
        // subscribeOn without observeOn, so the callbacks below run on an io thread.
        HttpApi.getInstance().getService().queryFollowedOrWatched(-1, 0, 0, userId, 1)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
                    @Override
                    public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
                        // A failed or empty answer leaves the channels as they are.
                        if (!resp.isSucc() || resp.getRecord() == null) return;
                        List<String> followed = new ArrayList<>();
                        if (resp.getRecord().getFollowed() != null) {
                            for (Integer id : resp.getRecord().getFollowed()) followed.add(CHANNEL_PREFIX + id);
                        }
                        for (String channel : talentChannels()) {
                            // E.g. subscribed to talent_3 and talent_5 while following 5 and 8:
                            // talent_3 is dropped, and then talent_5 and talent_8 are both
                            // subscribed.
                            if (!followed.contains(channel)) ParsePush.unsubscribeInBackground(channel);
                        }
                        for (String channel : followed) ParsePush.subscribeInBackground(channel);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("refreshTalents", throwable);
                    }
                });
    }

    private static List<String> talentChannels() {
        List<String> channels = new ArrayList<>();
        // Reads the channel list saved on the current installation; a null list counts as no
        // channels.
        List<String> all = ParseInstallation.getCurrentInstallation().getList("channels");
        if (all != null) {
            for (String channel : all) {
                if (channel.startsWith(CHANNEL_PREFIX)) channels.add(channel);
            }
        }
        return channels;
    }
}
