/*
 * Lists the event actions passed to GAUtil, each holding the text that is actually sent rather
 * than its constant name.
 */
package com.renvonor.common.ga;

public enum Action {

    SAMPLE("Search"), SHOW("Show"), CLICK("Click"), CANCEL("Cancel"),
    SUCCESS("Success"), FAILED("Failed"), RECOVER_SHOW("Recover show"), RESET_SHOW("Reset show"),
    FACEBOOK("Facebook"), TWITTER("Twitter"), INSTAGRAM("Instagram"), GOOGLE("Google Plus"),
    GIFTNAME("Gift name"), STREAM_FAILED("Stream Failed"), SEND_GIFT("Send Gift"),
    PORTRAIT("Portrait"), HORIZONTAL("Horizontal"), LANDSCAPE("Landscape"),
    UNSUBSCRIBED("UnSubscribed"), SUBSCRIBED("Subscribed"),
    RECEIVED("Received"), JOIN("Join"), BUY_VIP("Buy VIP"), BUY_CAR("Buy CAR"),
    SESSION_EXPIRED("Session Expired"),
    STOP("Stop"), START("Start"), QUIT("Quit");

    private String value;

    private Action(String v) {
        this.value = v;
    }

    /**
     * Returns the text that is sent, which can differ from the name: SAMPLE sends "Search" and
     * GOOGLE sends "Google Plus".
     */
    public String getValue() {
        return value;
    }

}
