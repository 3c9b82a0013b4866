/*
 * Tests the 我的信息 screen, opened from Home's side menu, against the stub server. Edits made on
 * other screens come back through receiveResult with the child activity's result code and intent,
 * because Robolectric does not return results between activities by itself. Choice and date fields
 * open a popup window whose bar and list are read through picker. Each test checks both the shown
 * text and the stub server's stored value or code. The avatar tests pass picked, cropped and
 * camera results straight to the screen, and a registered content provider answers the camera's
 * media lookup.
 */
package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.MineInfoActivity;
import com.beltavan.itlms.activity.ModifyNativePlaceActivity;
import com.beltavan.itlms.activity.ModifyUserInfoActivity;
import com.beltavan.itlms.activity.MultipleChoiceActivity;
import com.beltavan.itlms.base.ApplicationVar;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.config.AppConstants;
import com.beltavan.itlms.view.CustomMineInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 我的信息: text, choice and date fields, multiple-choice fields and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class MineInfoTest {

    /** Opens 我的信息 from Home's side menu; waits until the coded fields show their names. */
    static MineInfoActivity open(HomeActivity home) {
        home.findViewById(R.id.rl_mine_info).performClick();
        MineInfoActivity mine = Robolectric.buildActivity(MineInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Sex is a coded field, so non-empty text means the code lists have arrived and been
        // turned into names.
        Ui.waitUntil(() -> !text(mine, R.id.cmif_person_sex).isEmpty());
        return mine;
    }

    static String text(Activity activity, int item) {
        // Each profile row shows its value in the tv_mine_info_content child.
        return ((TextView) activity.findViewById(item).findViewById(R.id.tv_mine_info_content)).getText().toString();
    }

    /** Child of the open picker: 0 is its bar (取消, 确定), 1 its list or DatePicker. */
    static ViewGroup picker(int child) {
        // The latest popup window is the open picker, and its content view holds the bar and the
        // list or date picker as children.
        return (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(child);
    }

    /** Taps 五险一金 (劳务信息 tab); returns the choice screen once listed, its check marks ("X.") in checks. */
    static MultipleChoiceActivity insurance(MineInfoActivity mine, StringBuilder checks) {
        // 五险一金 is on tab 5, whose fields load only after the tab is clicked.
        mine.findViewById(R.id.radio_button_mine_5).performClick();
        Ui.waitUntil(() -> !text(mine, R.id.cmif_wxyj).isEmpty());
        mine.findViewById(R.id.cmif_wxyj).performClick();
        MultipleChoiceActivity choice = Robolectric.buildActivity(MultipleChoiceActivity.class,
                shadowOf(mine).peekNextStartedActivityForResult().intent).setup().get();
        ListView list = choice.findViewById(R.id.list_multipe_choice);
        Ui.waitUntil(() -> list.getAdapter() != null);
        // populateItems lays out the list's rows so that getChildCount and getChildAt see them.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            checks.append(list.getChildAt(i).findViewById(R.id.image_choose_year).isShown() ? "X" : ".");
        }
        return choice;
    }

    /** Lets Volley's 100 ms image batching pass; true once the view shows a picture of that width. */
    static boolean shows(ImageView view, int width) {
        // Each poll moves the clock forward 100 ms, so batched image responses reach the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The width tells the server's picture (120 px) from the cropped one (100 px).
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
    }

    @Test
    public void userNameEditRefusesShortOrChineseThenSaves() {
        StubServer.reset();
        MineInfoActivity mine = open(Ui.home("zhangwei", "Zw123456"));
        mine.findViewById(R.id.cmif_user_name).performClick();
        IntentForResult request = shadowOf(mine).getNextStartedActivityForResult();
        ModifyUserInfoActivity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class, request.intent).setup().get();
        EditText input = edit.findViewById(R.id.et_user_info);
        assertEquals("zhangwei", input.getText().toString());
        // The name typed here mixes Latin letters with a Chinese character, and it is refused with
        // the toast below.
        input.setText("zhang");
        input.append("伟");
        edit.sureText.performClick();
        assertEquals("用户名最少6位数", ShadowToast.getTextOfLatestToast());
        input.setText("zhangwei8");
        edit.sureText.performClick();
        Ui.waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Handing the edit screen's result to the profile screen updates the row, just as
        // returning from it would.
        shadowOf(mine).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("zhangwei8", text(mine, R.id.cmif_user_name));
        // The server record, found by id 10001, and the saved preference both hold the new name.
        assertEquals("zhangwei8", StubServer.data().user("10001").get("userName"));
        assertEquals("zhangwei8", ApplicationVar.getInstance().getStringPref(AppConstants.userNameKey, ""));
    }

    @Test
    public void choiceOpensOnCurrentValueClosesOnBackAndSavesTheCode() {
        StubServer.reset();
        MineInfoActivity mine = open(Ui.home("zhangwei", "Zw123456"));
        mine.findViewById(R.id.cmif_politics_status).performClick();
        ViewGroup items = (ViewGroup) picker(1).getChildAt(0);
        // The first item is drawn in the highlight colour: the picker opens on the current value.
        assertEquals(0xff037bff, ((TextView) items.getChildAt(0)).getCurrentTextColor());
        // onKeyDown returns true and closes the popup, and the screen stays open.
        assertTrue(mine.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(mine.isFinishing() || items.isShown());
        mine.findViewById(R.id.cmif_politics_status).performClick();
        ((ViewGroup) picker(1).getChildAt(0)).getChildAt(4).performClick();
        picker(0).getChildAt(1).performClick();
        Ui.waitUntil(() -> "群众".equals(text(mine, R.id.cmif_politics_status)));
        assertEquals("13", StubServer.data().user("10001").get("politicsRole"));
    }

    @Test
    public void emptyDateOpensAt1990RefusesTheFutureAndSaves() {
        StubServer.reset();
        // An empty work date makes the picker open on its default date.
        StubServer.data().user("10001").userTeacher.put("workDt", "");
        MineInfoActivity mine = open(Ui.home("zhangwei", "Zw123456"));
        mine.findViewById(R.id.radio_button_mine_3).performClick();
        Ui.waitUntil(() -> "专任教师".equals(text(mine, R.id.cmif_job_statu)));
        mine.findViewById(R.id.cmif_start_job_time).performClick();
        DatePicker date = (DatePicker) picker(1);
        // DatePicker months start at 0, so "1990-0-1" is 1 January 1990.
        assertEquals("1990-0-1", date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth());
        // A date in the future is refused with a toast, and the picker stays open.
        date.updateDate(2099, 0, 1);
        picker(0).getChildAt(1).performClick();
        assertEquals("时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
        assertTrue(date.isShown());
        // Month 6 is July, so 2003-06-01 in the picker is saved and shown as 2003-07-01.
        date.updateDate(2003, 6, 1);
        picker(0).getChildAt(1).performClick();
        assertFalse(date.isShown());
        Ui.waitUntil(() -> "2003-07-01".equals(text(mine, R.id.cmif_start_job_time)));
        assertEquals("2003-07-01", StubServer.data().user("10001").userTeacher.get("workDt"));
    }

    @Test
    public void multipleChoiceTogglesAndSavesTheCodes() {
        StubServer.reset();
        MineInfoActivity mine = open(Ui.home("zhangwei", "Zw123456"));
        StringBuilder checks = new StringBuilder();
        MultipleChoiceActivity choice = insurance(mine, checks);
        // "XXX..X" means items 0, 1, 2 and 5 are checked, stored on the server as codes 1,2,3,6.
        assertEquals("XXX..X", checks.toString());
        ListView list = choice.findViewById(R.id.list_multipe_choice);
        // Tapping item 0 unchecks it and tapping item 4 checks it. That leaves items 1, 2, 4 and
        // 5, saved as codes 2,3,5,6.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(4);
        choice.sureText.performClick();
        Ui.waitUntil(choice::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2,3,5,6", StubServer.data().user("10001").userTeacher.get("insurance"));
        // The intent peeked earlier by insurance is still queued and is taken here.
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent,
                shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("医疗保险/失业保险/生育保险/住房公积金", text(mine, R.id.cmif_wxyj));
    }

    @Test
    public void multipleChoiceSentAgainAfterANetworkErrorKeepsTheCodes() {
        StubServer.reset();
        MultipleChoiceActivity choice = insurance(open(Ui.home("zhangwei", "Zw123456")), new StringBuilder());
        String url = ApiUrls.editTeacherInfoUrl;
        // Pointing the edit URL at a missing path makes the first send fail. The finally block
        // restores the URL.
        ApiUrls.editTeacherInfoUrl = ApiUrls.hostGlpt + "/mobileapp/teacher/missing.do";
        try {
            choice.sureText.performClick();
            // The wait ends when the loading dialog is gone.
            Ui.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.loadView) == null);
        } finally {
            ApiUrls.editTeacherInfoUrl = url;
        }
        choice.sureText.performClick();
        Ui.waitUntil(choice::isFinishing);
        // The second send stores the codes the screen opened with, unchanged by the failed
        // attempt.
        assertEquals("1,2,3,6", StubServer.data().user("10001").userTeacher.get("insurance"));
    }

    @Test
    public void multipleChoiceConfirmedBeforeTheListArrivesStaysOpen() {
        StubServer.reset();
        MineInfoActivity mine = open(Ui.home("zhangwei", "Zw123456"));
        mine.findViewById(R.id.radio_button_mine_5).performClick();
        Ui.waitUntil(() -> !text(mine, R.id.cmif_wxyj).isEmpty());
        mine.findViewById(R.id.cmif_wxyj).performClick();
        MultipleChoiceActivity choice = Robolectric.buildActivity(MultipleChoiceActivity.class,
                shadowOf(mine).peekNextStartedActivityForResult().intent).create().get();
        choice.sureText.performClick();
        assertFalse(choice.isFinishing());
    }

    @Test
    public void editsTheServerRefusesStayOpenUnsaved() {
        StubServer.reset();
        MineInfoActivity mine = open(Ui.home("zhangwei", "Zw123456"));
        // A mismatched ID number makes the server refuse the edits that follow.
        StubServer.data().user("10001").user.put("paperworkNo", "440106198001010000"); // 证件号码与用户不符
        mine.findViewById(R.id.cmif_real_name).performClick();
        Activity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        mine.findViewById(R.id.cmif_native_place).performClick();
        Activity place = Robolectric.buildActivity(ModifyNativePlaceActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        // The name edit, the native-place edit and the insurance choice each get 修改失败 and stay
        // open.
        for (Activity screen : new Activity[] {edit, place, insurance(mine, new StringBuilder())}) {
            // Clearing toasts first means each wait sees this screen's toast, not the previous
            // one.
            ShadowToast.reset();
            screen.findViewById(R.id.tv_title_sure).performClick();
            Ui.waitUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void cropWithoutPictureDataShowsTheFailure() {
        StubServer.reset();
        MineInfoActivity mine = open(Ui.home("zhangwei", "Zw123456"));
        mine.findViewById(R.id.ll_modify_head_image).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) sheet).getChildAt(0)).getChildAt(1).performClick();
        // The picked picture starts the crop step, and a crop result with no "data" extra gives
        // the failure toast.
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("头像保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void croppedPictureIsUploadedAndShownInProfileAndHome() {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        MineInfoActivity mine = open(home);
        ImageView head = mine.findViewById(R.id.image_mine_info_head);
        // Before the change, the head shows the server's 120 px picture.
        Ui.waitUntil(() -> shows(head, 120));
        mine.findViewById(R.id.ll_modify_head_image).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) sheet).getChildAt(0)).getChildAt(1).performClick();
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(picked.getData(), crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The crop step returns its bitmap in the "data" extra.
        shadowOf(mine).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The cropped bitmap is shown at once, before the upload answers.
        assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap().sameAs(cropped));
        Ui.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = StubServer.data().user("10001").get("avatar");
        // Once uploaded, the saved avatar preference holds the server's new avatar value.
        Ui.waitUntil(() -> avatar.equals(ApplicationVar.getInstance().getStringPref(AppConstants.avatarKey, "")));
        Ui.waitUntil(() -> shows(head, 100));
        mine.finish();
        // Restarting Home makes it load the new 100 px avatar into its own head icon.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(home);
        Ui.waitUntil(() -> shows(home.findViewById(R.id.home_mine_head_icon), 100));
    }

    /** The device's media store, which hands the camera a content Uri for the photo file (Robolectric has none). */
    public static class MediaStore extends ContentProvider {
        /**
         * Every call() returns a Bundle holding one content Uri under EXTRA_STREAM. The other
         * methods answer with empty results.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void takenPhotoFromThePhotoFolderGoesToCrop() {
        // The provider is registered under the authority "media" before the screen asks it for a
        // Uri.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        MineInfoActivity mine = open(Ui.home("zhangwei", "Zw123456"));
        mine.findViewById(R.id.ll_modify_head_image).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) sheet).getChildAt(0)).getChildAt(0).performClick();
        IntentForResult camera = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result has no data. The crop intent that follows points at a file under the
        // photo folder.
        shadowOf(mine).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Uri photo = shadowOf(mine).getNextStartedActivityForResult().intent.getData();
        assertTrue(photo.getPath().startsWith(AppConstants.photoDirPath + "/"));
    }

    @Test
    public void rowBuiltInCodeShowsItsTextAndAnEmptyReplyIsNoSuccess() {
        StubServer.reset();
        MineInfoActivity mine = open(Ui.home("zhangwei", "Zw123456"));
        // A row built in code, with no attributes, must still show text set with setContentText.
        CustomMineInfoItem row = new CustomMineInfoItem(mine, null, 0);
        row.setContentText("高级教师");
        assertEquals("高级教师", ((TextView) row.findViewById(R.id.tv_mine_info_content)).getText().toString());
        // An empty reply gives an empty response code, not a success code.
        assertEquals("", mine.parseResponseCode(""));
    }
}
