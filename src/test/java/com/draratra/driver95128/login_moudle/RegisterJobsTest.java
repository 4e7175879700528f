/*
 * Walks a driver through registration from the app's start, under Robolectric, against the backend
 * server object. setUp grants the location and storage permissions and fixes a test location whose
 * area code later appears in the registration as the city code. recruitMenu stores a user in
 * recruitment and opens the service menu; openForm, type and confirmPicker then fill the form, and
 * Host.pickPicture supplies a gallery photo that is uploaded. The review screen is polled through
 * its button, which shows a refusal with its reason, reopens the menu after a refusal, or moves to
 * the main screen once the driver is approved.
 */
package com.draratra.driver95128.login_moudle;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.dialogWith;
import static com.draratra.driver95128.Host.launchAfterConsent;
import static com.draratra.driver95128.Host.next;
import static com.draratra.driver95128.Host.storedUser;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.ExamineActivity;
import com.draratra.driver95128.utils.LocationUtils;
import com.zentenia.util.SharePrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.BackendServer;

/**
 * Becoming a driver, from the app's start against the backend stand-in: the recruitment menu, the registration form
 * (fields, company by the current area, pickers, a photo from the gallery uploaded to the photo storage, submit) and
 * the review progress (refused with its reason, approved at the next check).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest extends JobsTestBase {
    private static final String PHONE = "13912345678";

    @Before
    public void setUp() {
        Host.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The area code 110105 given here is what the submitted form carries as its cityCode.
        AMapLocationClient.setTestLocation(39.92, 116.44, "朝阳门外大街", "北京市", "110105", 0, 0);
    }

    @Test
    public void menuItemOpensItsFormWhichIsSubmittedWithAPhotoAndAwaitsReview() throws Exception {
        Activity menu = recruitMenu();
        assertEquals("网约车司机", text(menu, R.id.tv_name));
        Activity form = openForm(menu, 0);
        RecyclerView fields = form.findViewById(R.id.recy_edit);
        type(fields, 0, "张三");
        type(fields, 1, "110101199001011234");
        form.findViewById(R.id.rl_company).performClick();
        // Each picker is confirmed at its first option, which gives the company 101, the colour 白色
        // and 4 seats checked below.
        confirmPicker();
        assertEquals("朝阳出行有限公司", text(form, R.id.tv_company_value));
        ((EditText) form.findViewById(R.id.edit_care_brand)).setText("比亚迪秦");
        form.findViewById(R.id.tv_care_color).performClick();
        confirmPicker();
        form.findViewById(R.id.tv_care_seat).performClick();
        confirmPicker();

        RecyclerView photos = form.findViewById(R.id.recy_img);
        photos.getChildAt(0).findViewById(R.id.rl_img).performClick();
        dialogWith(R.id.tv_photo_choose).findViewById(R.id.tv_photo_choose).performClick();
        File picture = Host.pickPicture(form);
        // The add icon of the first image slot disappears once the picked photo has been placed in
        // it.
        await(() -> photos.getChildAt(0).findViewById(R.id.iv_img_add).getVisibility() == View.GONE);

        // The second photo is missing: the app warns that the review may fail, and the driver submits anyway.
        form.findViewById(R.id.tv_push).performClick();
        await(ShadowAlertDialog::getLatestAlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity examine = next(form, ExamineActivity.class);
        await(() -> "资料审核中".equals(text(examine, R.id.tv_examine_state)));

        BackendServer.Driver driver = server.driver(PHONE);
        assertEquals(2, driver.status);
        // After submitting, both the driver's status on the server and the login state of the
        // stored user are 2, and the review screen shows review in progress.
        assertEquals(2, storedUser().getLoginState());
        assertEquals("张三", driver.realName);
        assertEquals("101|比亚迪秦|白色|4|110105", String.join("|", driver.registration.get("companyId"),
                driver.brand, driver.color, driver.registration.get("seats"), driver.registration.get("cityCode")));
        String url = driver.registration.get("idCardImg");
        // Uploaded files are kept under the bos.dir property, or else under a bos folder in the
        // temp directory; stripping the URL prefix gives the file's path there.
        String bosDir = System.getProperty("bos.dir", System.getProperty("java.io.tmpdir") + "/bos");
        File stored = new File(bosDir, url.replace("https://bos.example/", ""));
        // The stored file must hold exactly the picked photo's bytes, which proves the upload
        // carried the photo unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(stored.toPath()));

        // Refused for the photo: the form comes back filled in, and only the photo is taken again.
        server.refuse(PHONE, "身份证照片不清晰");
        // The first click asks the server again and shows the refusal; only the second click
        // leaves for the menu.
        examine.findViewById(R.id.tv_examine_btn).performClick();
        await(() -> "审核未通过".equals(text(examine, R.id.tv_examine_state)));
        examine.findViewById(R.id.tv_examine_btn).performClick();
        Activity again = openForm(next(examine, DriverRecruitActivity.class), 0);
        // The draft kept on the phone fills the form in (a restored choice shows font_middle, as a picked one).
        TextView color = again.findViewById(R.id.tv_care_color);
        TextView seats = again.findViewById(R.id.tv_care_seat);
        Typeface chosen = MyApplication.getInstance().font_middle;
        await(() -> color.getTypeface() == chosen && seats.getTypeface() == chosen);
        assertEquals("白色|4", color.getText() + "|" + seats.getText());
        // The gallery ignores an opening within 800 ms of the last one.
        Thread.sleep(800);
        ((RecyclerView) again.findViewById(R.id.recy_img)).getChildAt(0).findViewById(R.id.rl_img).performClick();
        dialogWith(R.id.tv_photo_choose).findViewById(R.id.tv_photo_choose).performClick();
        Host.pickPicture(again);
        // Once uploaded, the new photo's address replaces the old one in the form and its saved draft.
        await(() -> !SharePrefsUtil.getString("reg_driver_info_" + storedUser().getUid(), url).contains(url));
        again.findViewById(R.id.tv_push).performClick();
        await(ShadowAlertDialog::getLatestAlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(again, ExamineActivity.class);
        assertEquals(2, driver.status);
        assertEquals("101|比亚迪秦|白色|4", String.join("|", driver.registration.get("companyId"), driver.brand,
                driver.color, driver.registration.get("seats")));
        // Brand, colour, seats and company stay as they were restored from the draft; only the ID
        // photo URL changes.
        assertNotEquals(url, driver.registration.get("idCardImg"));
    }

    @Test
    public void emptyRequiredFieldIsRefusedBeforeSubmittingAndTheDraftIsKept() throws Exception {
        // No WeChat app here: the mini program item falls back to the registration form.
        Activity menu = recruitMenu();
        Activity form = openForm(menu, 2);
        // The toast is checked right after the form opens, since item 2 first tries the mini
        // program.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        type(form.findViewById(R.id.recy_edit), 0, "李四");
        form.findViewById(R.id.tv_push).performClick();
        await(() -> "请输入身份证号".equals(ShadowToast.getTextOfLatestToast()));
        // The check for the empty ID number happens on the device, so no register request is ever
        // sent.
        assertFalse(server.received().contains("POST /java/driver/login/register"));

        // Leaving the form keeps what was typed; reopening the same item shows the name again.
        form.findViewById(R.id.title_left).performClick();
        Activity again = openForm(menu, 2);
        await(() -> "李四".equals(((EditText) ((RecyclerView) again.findViewById(R.id.recy_edit)).getChildAt(0)
                .findViewById(R.id.edit_value)).getText().toString()));
    }

    @Test
    public void aFailedLocationFixWhenPickingTheCompanyEndsTheWaitWithAMessage() throws Exception {
        Activity form = openForm(recruitMenu(), 0);
        // No fix cached yet, as on a fresh start: the company row asks for one.
        ReflectionHelpers.setStaticField(LocationUtils.class, "adcode", null);
        AMapLocationClient.setTestErrorCode(12);
        form.findViewById(R.id.rl_company).performClick();
        await(() -> "获取定位信息失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading dialog must be dismissed, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedReviewShowsItsReasonAndLeadsBackToTheMenu() throws Exception {
        server.addDriver(PHONE, "abc12345", 2);
        server.refuse(PHONE, "身份证照片不清晰");
        Host.storeLoggedInUser(server, PHONE);
        // A stored user with state 2 starts on the review screen.
        Activity examine = next(launchAfterConsent(), ExamineActivity.class);
        await(() -> "身份证照片不清晰".equals(text(examine, R.id.tv_examine_desc)));
        assertEquals("审核未通过", text(examine, R.id.tv_examine_state));

        examine.findViewById(R.id.tv_examine_btn).performClick();
        next(examine, DriverRecruitActivity.class);
    }

    @Test
    public void approvedDriverReachesTheMainScreenAtTheNextCheck() throws Exception {
        server.addDriver(PHONE, "abc12345", 2);
        Host.storeLoggedInUser(server, PHONE);
        Activity examine = next(launchAfterConsent(), ExamineActivity.class);
        await(() -> "资料审核中".equals(text(examine, R.id.tv_examine_state)));

        server.approve(PHONE);
        examine.findViewById(R.id.tv_examine_btn).performClick();
        next(examine, MainActivity.class);
        // Approval moves the stored login state to 4.
        assertEquals(4, storedUser().getLoginState());
    }

    // ---- helpers ----

    /** A number in recruitment (loginState 1): the app starts on the menu of service types. */
    private Activity recruitMenu() throws Exception {
        server.addDriver(PHONE, "abc12345", 1);
        Host.storeLoggedInUser(server, PHONE);
        Activity menu = next(launchAfterConsent(), DriverRecruitActivity.class);
        // The menu is ready once its list shows three service types.
        await(() -> ((RecyclerView) menu.findViewById(R.id.recy_driver_recruit)).getChildCount() == 3);
        return menu;
    }

    /** Picks the menu item at position; its form opens. */
    private static Activity openForm(Activity menu, int position) throws Exception {
        ((RecyclerView) menu.findViewById(R.id.recy_driver_recruit)).getChildAt(position).performClick();
        Activity form = next(menu, RegisterDirverActivity.class);
        // A form counts as loaded once it has two text fields and two image slots.
        await(() -> ((RecyclerView) form.findViewById(R.id.recy_edit)).getChildCount() == 2
                && ((RecyclerView) form.findViewById(R.id.recy_img)).getChildCount() == 2);
        return form;
    }

    private static void type(RecyclerView fields, int index, String value) {
        View row = fields.getChildAt(index);
        // Rows whose card layout is visible take the text in their card field; all other rows use
        // the plain value field.
        EditText edit = row.findViewById(R.id.rl_edit_card_layout).getVisibility() == View.VISIBLE
                ? row.findViewById(R.id.edit_card_value) : row.findViewById(R.id.edit_value);
        edit.setText(value);
    }

    /** Confirms the first option of the picker showing. */
    private static void confirmPicker() throws Exception {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ArrayList<View> confirm = new ArrayList<>();
            if (d != null && d.isShowing()) {
                // Looks for the confirm button by its text in the latest dialog, and only while
                // that dialog is showing.
                d.getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
            }
            // null keeps the wait going until a picker with a confirm button is on screen.
            return confirm.isEmpty() ? null : confirm.get(0);
        }).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
