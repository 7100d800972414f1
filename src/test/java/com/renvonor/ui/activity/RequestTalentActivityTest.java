/*
 * Checks the talent request form against the stub server's talentRequests rows. With only one
 * field filled, Submit is refused with a toast. With all four filled, it is accepted and shows the
 * approval message. Opening the activity again must reload the stored request into the form.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.*;
import static com.renvonor.ui.activity.Screens.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.renvonor.Waits;
import com.renvonor.model.entity.UserInfo;
import com.synolia.R;
import com.synolia.stub.Rows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestTalentActivityTest {

    /**
     * Each field is looked up fresh from the given activity, so the same helper also serves the
     * reopened activity.
     */
    private static EditText field(RequestTalentActivity request, int id) {
        return (EditText) request.findViewById(id);
    }

    @Test
    public void requestToBecomeATalent() {
        UserInfo user = signedIn();
        RequestTalentActivity request = Robolectric.buildActivity(RequestTalentActivity.class).setup().get();
        field(request, R.id.request_talent_name).setText("Dana");
        // Only the name is filled, so the other three are empty and the empty-field toast follows.
        shown(request, "Submit").performClick();
        assertEquals("One or more field empty!", ShadowToast.getTextOfLatestToast());

        field(request, R.id.request_talent_phone).setText("0600000099");
        field(request, R.id.request_talent_identify).setText("ID-4471");
        field(request, R.id.request_talent_introduce).setText("I sing jazz");
        shown(request, "Submit").performClick();
        // The returned view is unused; the call stands as the check that the approval message is
        // shown.
        shown(request, "Your request is waiting for approval.");
        // The request is looked up by the signed-in user's id; the first row is the one just sent.
        JsonObject sent = Rows.where("talentRequests", "userId", user.getId()).get(0);
        assertEquals("Dana", sent.get("name").getAsString());
        assertEquals("0600000099", sent.get("phoneNumber").getAsString());
        assertEquals("ID-4471", sent.get("identify").getAsString());
        assertEquals("I sing jazz", sent.get("introduce").getAsString());

        RequestTalentActivity again = Robolectric.buildActivity(RequestTalentActivity.class).setup().get();
        // The reopened form fills in asynchronously from the stored request, so the test waits for
        // the text.
        Waits.until(() -> "I sing jazz".equals(field(again, R.id.request_talent_introduce).getText().toString()));
    }
}
