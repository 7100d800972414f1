/*
 * Exercises every profile edit: nickname, email, sex, area, birthday and avatar. Each test signs
 * in through Accounts, opens ProfileActivity, follows the started child activity with started,
 * then delivers its result back with returnTo. After that it checks three places: the profile
 * text, the SPUtil login copy and the stub server's user row. The order matters: signedIn must run
 * before open so the activity reads the stored user at creation.
 */
package com.renvonor.ui.activity;

import static com.renvonor.ui.activity.Accounts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.renvonor.adapter.ChooseCityAdapter;
import com.renvonor.model.entity.CityInfo;
import com.renvonor.Waits;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.localalbum.AlbumFolderActivity;
import com.renvonor.ui.widget.localalbum.AlbumImageActivity;
import com.renvonor.util.FileUtil;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * config runs before the activity is built; callers sign in first, so the session is already
     * stored.
     */
    private ProfileActivity open() {
        config();
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @Test
    public void editNickname() {
        UserInfo user = signedIn();
        ProfileActivity profile = open();
        assertEquals(user.getNickname(), text(profile, R.id.profile_nickname));
        assertEquals(user.getEmail(), text(profile, R.id.profile_email));

        click(profile, R.id.profile_nickname_row);
        EditNameActivity edit = started(profile, EditNameActivity.class);
        assertEquals(user.getNickname(), text(edit, R.id.editname_edt));
        // Clearing the field and saving must be refused with the name prompt toast, and the
        // activity stays open.
        click(edit, R.id.editname_clear);
        click(edit, R.id.editname_save);
        assertEquals(edit.getString(R.string.input_your_name), ShadowToast.getTextOfLatestToast());

        // The surrounding spaces are trimmed on save, so all three checks expect "Night Singer".
        type(edit, R.id.editname_edt, " Night Singer ");
        click(edit, R.id.editname_save);
        Waits.until(edit::isFinishing);
        // The profile only updates once the child's result is handed back to it.
        returnTo(profile, edit);
        assertEquals("Night Singer", text(profile, R.id.profile_nickname));
        assertEquals("Night Singer", SPUtil.getUserLoginInfo(app()).getNickname());
        assertEquals("Night Singer", serverUser(user.getId()).get("nickname").getAsString());
    }

    @Test
    public void editEmail() {
        UserInfo user = signedIn();
        ProfileActivity profile = open();
        click(profile, R.id.profile_email_row);
        EditEmailActivity edit = started(profile, EditEmailActivity.class);
        // The email editor reuses the name editor's layout ids and only changes the title.
        assertEquals(edit.getString(R.string.edit_email), text(edit, R.id.edit_title));
        // A value without a valid email form gets the validation toast and is not sent.
        type(edit, R.id.editname_edt, "not-an-email");
        click(edit, R.id.editname_save);
        assertEquals(edit.getString(R.string.input_email_validate), ShadowToast.getTextOfLatestToast());

        type(edit, R.id.editname_edt, "new.mail@mail.example");
        click(edit, R.id.editname_save);
        Waits.until(edit::isFinishing);
        returnTo(profile, edit);
        assertEquals("new.mail@mail.example", text(profile, R.id.profile_email));
        assertEquals("new.mail@mail.example", SPUtil.getUserLoginInfo(app()).getEmail());
        assertEquals("new.mail@mail.example", serverUser(user.getId()).get("email").getAsString());
    }

    @Test
    public void chooseSexAgainAfterAFailedSave() {
        UserInfo user = signedIn();
        ProfileActivity profile = open();
        click(profile, R.id.profile_sex_row);
        ChooseSexActivity choose = started(profile, ChooseSexActivity.class);
        click(choose, R.id.choose_sex_man);

        // the first save fails: the session has expired
        String session = SPUtil.getJsessionId(app()), app = SPUtil.getCookieApp(app());
        // With both cookies replaced, the server rejects the save as an expired session.
        SPUtil.saveJsessionId(app(), "gone");
        SPUtil.saveCookieApp(app(), "gone");
        click(choose, R.id.choose_sex_save);
        Waits.until(() -> ShadowToast.getLatestToast() != null);
        // The expired session sends the user to LoginActivity, but the chooser stays open so the
        // choice can be saved again.
        assertEquals(LoginActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertFalse(choose.isFinishing());

        SPUtil.saveJsessionId(app(), session);
        SPUtil.saveCookieApp(app(), app);
        click(choose, R.id.choose_sex_save);
        Waits.until(choose::isFinishing);
        returnTo(profile, choose);
        // After choosing "man", 2 is what ends up stored, both locally and on the server.
        assertEquals(Integer.valueOf(2), SPUtil.getUserLoginInfo(app()).getSex());
        assertEquals(2, serverUser(user.getId()).get("sex").getAsInt());
    }

    @Test
    public void aUserWithNoSexYetChoosesWomen() {
        UserInfo user = signedIn();
        ProfileActivity profile = open();
        click(profile, R.id.profile_sex_row);
        ChooseSexActivity choose = started(profile, ChooseSexActivity.class);
        click(choose, R.id.choose_sex_women);
        click(choose, R.id.choose_sex_save);
        Waits.until(choose::isFinishing);
        returnTo(profile, choose);
        // After choosing "women", 1 is what ends up stored, both locally and on the server.
        assertEquals(Integer.valueOf(1), SPUtil.getUserLoginInfo(app()).getSex());
        assertEquals(1, serverUser(user.getId()).get("sex").getAsInt());
    }

    @Test
    public void chooseArea() {
        UserInfo user = signedIn();
        ProfileActivity profile = open();
        click(profile, R.id.profile_area_row);
        ChooseCityActivity choose = started(profile, ChooseCityActivity.class);
        ExpandableListView list = (ExpandableListView) choose.findViewById(R.id.choose_city_elv);
        Waits.until(() -> list.getExpandableListAdapter() != null);
        // The city is read from the adapter before the click, to know which child is chosen.
        CityInfo city = ((ChooseCityAdapter) list.getExpandableListAdapter()).getChild(0, 0);
        list.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header and position 1 is its first
        // child, which is the city read above.
        list.performItemClick(null, 1, 0);
        Waits.until(choose::isFinishing);
        returnTo(profile, choose);
        assertEquals(city.getName(), text(profile, R.id.profile_area));
        assertEquals(city.getName(), SPUtil.getUserLoginInfo(app()).getAreaName());
        // The server stores the city id, while the local copy keeps its name.
        assertEquals(city.getId(), serverUser(user.getId()).get("area").getAsInt());
    }

    @Test
    public void changeBirthday() {
        UserInfo user = signedIn();
        ProfileActivity profile = open();
        click(profile, R.id.profile_birthday_row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.year)).setValue(1990);
        ((NumberPicker) dialog.findViewById(R.id.month)).setValue(4);
        ((NumberPicker) dialog.findViewById(R.id.day)).setValue(30);
        // The month picker is 1-based here: setting 4 gives "04" in the shown date.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper tasks posted by the button before waiting for the save.
        shadowOf(Looper.getMainLooper()).idle();
        Waits.until(() -> "1990-04-30".equals(text(profile, R.id.profile_birthday)));
        // The stored birthday is epoch millis; formatted in the default zone, it must give the
        // picked date.
        assertEquals("1990-04-30", new SimpleDateFormat("yyyy-MM-dd").format(new Date(SPUtil.getUserLoginInfo(app()).getBirthday())));
        assertEquals(SPUtil.getUserLoginInfo(app()).getBirthday(), serverUser(user.getId()).get("birthday").getAsLong());
    }

    @Test
    public void changeAvatarWithACroppedGalleryPhoto() throws Exception {
        UserInfo user = signedIn();
        // The photo sits in public DCIM, and Gallery serves it as the only media store image.
        Gallery.photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.png");
        byte[] photo = png();
        FileUtils.writeByteArrayToFile(Gallery.photo, photo);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ProfileActivity profile = open();
        click(profile, R.id.profile_avatar_row);

        // pick: the folder, then the photo
        AlbumFolderActivity folders = started(profile, AlbumFolderActivity.class);
        ListView folderList = (ListView) folders.findViewById(R.id.album_folder_list_lv);
        Waits.until(() -> folderList.getAdapter() != null);
        // There is one photo, so the first folder is the one that holds it.
        folderList.performItemClick(null, 0, 0);
        AlbumImageActivity images = started(folders, AlbumImageActivity.class);
        GridView grid = (GridView) images.findViewById(R.id.album_images);
        Waits.until(() -> grid.getAdapter() != null);
        ((RadioButton) grid.getAdapter().getView(0, null, grid).findViewById(R.id.album_images_item_radio)).setChecked(true);
        images.findViewById(R.id.navigation_operate_ibtn).performClick();
        // Handing the image result back to the folder screen is what makes it start the crop.
        returnTo(folders, images);

        // crop: into the app's own file, not over the photo
        Intent crop = shadowOf(folders).getNextStartedActivityForResult().intent;
        // The crop reads the picked photo as its input.
        assertEquals(Uri.fromFile(Gallery.photo), crop.getData());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The crop writes to a separate output file, so the original photo is left untouched.
        assertNotEquals(Gallery.photo, cropped);
        // Plays the crop app's part: the output file gets content before OK is returned.
        FileUtils.writeByteArrayToFile(cropped, photo);
        shadowOf(folders).receiveResult(crop, Activity.RESULT_OK, null);

        // upload, um/editimage, then the new avatar
        String before = user.getHeadimg();
        returnTo(profile, folders);
        // String.valueOf turns a null avatar into "null", so the wait also works for a user who
        // had no avatar yet.
        Waits.until(() -> !String.valueOf(before).equals(SPUtil.getUserLoginInfo(app()).getHeadimg()));
        // The new avatar value in the local copy must match the server's after the upload.
        assertEquals(SPUtil.getUserLoginInfo(app()).getHeadimg(), serverUser(user.getId()).get("headimg").getAsString());
    }

    @Test
    public void anAvatarTheCacheCannotHoldLeavesTheScreenUsable() throws Exception {
        signedIn();
        File photo = new File(app().getFilesDir(), "photo.png");
        FileUtils.writeByteArrayToFile(photo, png());
        // the cache folder is a plain file, so no cache file opens
        File cache = FileUtil.getDiskCache(app(), "x.jpg").getParentFile();
        // Replacing the folder with a plain file makes every cache file fail to open.
        FileUtils.deleteDirectory(cache);
        assertTrue(cache.createNewFile());
        ProfileActivity profile = open();
        click(profile, R.id.profile_avatar_row);
        // Returns a picked photo straight to the profile, as if the picker had answered the
        // request it started.
        shadowOf(profile).receiveResult(Screens.started(profile), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Dialog progress = ShadowDialog.getLatestDialog();
        // Passes when the progress dialog closes even though the photo could not be cached,
        // leaving the screen usable.
        Waits.until(() -> !progress.isShowing());
    }
}
