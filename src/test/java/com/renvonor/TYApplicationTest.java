/*
 * Checks that starting the application has already prepared the image loader, the search database
 * and the REST client for use.
 */
package com.renvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvonor.common.db.DBManager;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.SearchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TYApplicationTest {

    @Test
    public void applicationStartsEverything() {
        // Nothing in the test initialises the loader, so this passes only if application start-up
        // did.
        assertTrue(ImageLoader.getInstance().isInited());

        // the search history lives in the app's database
        DBManager.getInstance().searchDbHelper.add(new SearchInfo(0, "dance"));
        // Assumes the search table starts empty in this sandbox, so the entry just added is the
        // first one queried.
        assertEquals("dance", DBManager.getInstance().searchDbHelper.queryAll().get(0).getSearchKey());

        // the REST client reaches the server the settings name (the stub server): no one is signed in
        SimpResp<LoginResult> resp = HttpApi.getInstance().getService().checkLogin(1).toBlocking().first();
        assertTrue(resp.isSessionExpired());
    }
}
