/*
 * Tests the agency screens under Robolectric against stub rows. The list screen is built, a row is
 * clicked, and the agency screen is opened from the intent the list started; each screen is then
 * checked by the texts it shows. The second test joins as a signed-in user, accepts the membership
 * in the rows, reopens the agency through the list's own button and quits it.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.*;
import static com.renvonor.ui.activity.Screens.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.renvonor.Waits;
import com.renvonor.model.entity.UserInfo;
import com.synolia.R;
import com.synolia.stub.Rows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgencyActivityTest {

    @Before
    public void touch() {
        touchMode();
    }

    /**
     * Runs the agency screen's full setup with the given intent, so a test can open it from
     * whatever intent a previous screen started.
     */
    private static AgencyActivity open(Intent intent) {
        return Robolectric.buildActivity(AgencyActivity.class, intent).setup().get();
    }

    @Test
    public void browseAgenciesAndOpenOne() {
        config();
        AgencyListActivity list = Robolectric.buildActivity(AgencyListActivity.class).setup().get();
        shown(list, "Night Owls");
        assertEquals(View.GONE, list.findViewById(R.id.nav_bar_opr).getVisibility());
        ((View) shown(list, "Star Makers").getParent()).performClick();
        AgencyActivity agency = open(started(list));
        shown(agency, "Star Makers");
        shown(agency, "We make stars.");
        shown(agency, "Chloe Chat"); // the director
        shown(agency, "Talent Roster");
        shown(agency, "Anna Sings"); // a talent of the roster
        shown(agency, "JOIN");
    }

    @Test
    public void joinMyAgencyAndQuit() {
        config();
        UserInfo user = signedIn();
        // Opens agency 2 directly, so the membership row checked below must name agency 2 in its
        // family field.
        AgencyActivity agency = open(new Intent(app(), AgencyActivity.class).putExtra("intent_extra_agencyinfo", 2));
        shown(agency, "JOIN").performClick();
        // Joining ends in a dialog, so the row is read only once a dialog has appeared.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        List<JsonObject> member = Rows.where("members", "user", user.getId());
        assertEquals(2, member.get(0).get("family").getAsInt());

        // The membership is marked accepted before the list is built, so the list's load sees a
        // member.
        member.get(0).addProperty("familyStatus", 1); // the director lets him in
        AgencyListActivity list = Robolectric.buildActivity(AgencyListActivity.class).setup().get();
        View mine = list.findViewById(R.id.nav_bar_opr);
        // The button turns visible only after the list's load, hence the wait.
        Waits.until(() -> mine.getVisibility() == View.VISIBLE);
        mine.performClick();
        AgencyActivity again = open(started(list));
        shown(again, "QUIT").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> "Operation success!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Rows.where("members", "user", user.getId()).isEmpty());
        shown(again, "JOIN");
    }
}
