/*
 * Drives the collect-money screens end to end under Robolectric, against the backend server object
 * that records payments and payouts. Each test logs a driver in through openCode, opens one entry
 * on the "my" tab, and checks the QR image by decoding its pixels with ZXing in decode. The older
 * screen encodes a pay URL that gains an amount query once an amount is set and drops it again
 * after a payment. The unified screen encodes a merchant URL and needs a merchant set up first.
 * History screens open from the code screen, and page finds their day lists among the pager's
 * fragments.
 */
package com.draratra.driver95128.collect_money;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.dialogWith;
import static com.draratra.driver95128.Host.next;
import static com.draratra.driver95128.Host.openMainConnected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.TakeChangeActivity;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;

/**
 * The collect-money jobs from the "my" tab: the older code (pay service) and its history, the unified-pay code and
 * its history, against the stand-in that holds the codes and the payments a passenger makes to them.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectMoneyJobsTest extends JobsTestBase {
    private static final String PHONE = "13912345678";
    private static final String PASSWORD = "abc12345";

    @After
    @Override
    public void tearDown() throws Exception {
        // Screens are closed before the base teardown runs, so nothing opened by a test is still
        // alive when the base class cleans up.
        Host.closeScreens();
        super.tearDown();
    }

    @Test
    public void olderCodeShowsThePayUrlWithTheAmountTypedAPaymentToItIsSpokenAndItsImageSaved() throws Exception {
        Activity code = openCode(R.id.rl_collect_money, CollectMoneyActivity.class);
        String url = "https://rides-api.example/pay/D" + server.driver(PHONE).id;
        ImageView qr = code.findViewById(R.id.iv_ewm);
        // The image may be blank at first; decode returns null until a readable code is drawn, so
        // this waits for the first decodable text.
        assertEquals(url, await(() -> decode(qr)));

        code.findViewById(R.id.tv_set_money).performClick();
        Dialog amount = await(() -> dialogWith(R.id.edit_custom_money));
        ((EditText) amount.findViewById(R.id.edit_custom_money)).setText("12.5");
        amount.findViewById(R.id.tv_confirm).performClick();
        await(() -> "12.50".equals(((TextView) code.findViewById(R.id.tv_custom_money)).getText().toString()));
        // Waits until the image no longer decodes to the bare URL, then returns the new text, so
        // the assertion sees the code that carries the amount rather than the previous one.
        assertEquals(url + "?amount=1250", await(() -> url.equals(decode(qr)) ? null : decode(qr)));

        // A payment to the amount URL, with a value of 1250, must reset the screen: the image goes
        // back to the bare URL, the announcement reads 12.50, and the custom-amount row hides.
        server.pay(url + "?amount=1250", 1250);
        await(() -> url.equals(decode(qr)));
        await(() -> Host.saidLast("微信收款12.50元"));
        assertEquals("设置金额", ((TextView) code.findViewById(R.id.tv_set_money)).getText().toString());
        assertFalse(code.findViewById(R.id.rl_custom_money).isShown());

        // Waits out the no-double-click window so that the save click is not dropped as too close
        // to the earlier confirm click.
        Thread.sleep(MyNoDoubleClickListener.MIN_CLICK_DELAY_TIME + 100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        code.findViewById(R.id.tv_save_img).performClick();
        await(() -> "图片已保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The media scanner records each saved path; the first one is taken as the saved image and
        // must be a non-empty .jpg.
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(saved.getName(), saved.getName().endsWith(".jpg") && saved.length() > 0);
    }

    @Test
    public void anAmountOverTheLimitCannotBeConfirmedAndOneEndingInAPointShowsTwoDecimals() throws Exception {
        Activity code = openCode(R.id.rl_collect_money, CollectMoneyActivity.class);
        String url = "https://rides-api.example/pay/D" + server.driver(PHONE).id;
        ImageView qr = code.findViewById(R.id.iv_ewm);
        await(() -> url.equals(decode(qr)));

        code.findViewById(R.id.tv_set_money).performClick();
        Dialog amount = await(() -> dialogWith(R.id.edit_custom_money));
        EditText money = amount.findViewById(R.id.edit_custom_money);
        // 500 keeps confirm enabled and 5001 disables it, so the upper limit lies between these
        // two values.
        money.setText("500");
        assertTrue(amount.findViewById(R.id.tv_confirm).isEnabled());
        money.setText("5001");
        assertFalse(amount.findViewById(R.id.tv_confirm).isEnabled());

        // A value that ends in a point is completed to two decimals: "12." becomes "12.00".
        money.setText("12.");
        amount.findViewById(R.id.tv_confirm).performClick();
        await(() -> "12.00".equals(((TextView) code.findViewById(R.id.tv_custom_money)).getText().toString()));
    }

    @Test
    public void olderHistoryDayPageTotalsTwoPaymentsABillOpensAndWithdrawalGoesToTheMiniProgram() throws Exception {
        // Turns on withdrawal through the mini program, which the withdraw button at the end of
        // this test relies on.
        server.setSysConfig("withdrawWxmini", "1");
        Activity code = openCode(R.id.rl_collect_money, CollectMoneyActivity.class);
        String url = "https://rides-api.example/pay/D" + server.driver(PHONE).id;
        // Two payments, of 1250 and 800, give 2050, shown as 20.50 both for today's total and for
        // the balance.
        server.pay(url, 1250);
        server.pay(url + "?amount=800", 800);
        code.findViewById(R.id.rl_collect_money_history).performClick();

        Activity history = next(code, CollectMoneyHistoryActivity.class);
        await(() -> "20.50".equals(text(history, R.id.tv_today_collect)));
        assertEquals("20.50", text(history, R.id.tv_balance));
        RecyclerView days = page(history, CollectDayFragment.class);
        await(() -> days.getChildCount() == 2);
        View newest = days.getChildAt(0);
        assertEquals("共2笔", text(newest, R.id.tv_head_count));
        assertEquals("20.50", text(newest, R.id.tv_head_total_money));
        assertEquals("8.00元", text(newest, R.id.tv_item_price));
        // Both payments fall on the same day, so only the first row shows the day header with its
        // count and total, and the second row's header stays hidden.
        assertFalse(days.getChildAt(1).findViewById(R.id.rl_head).isShown());
        newest.findViewById(R.id.rl_item).performClick();
        assertEquals("8.00", text(next(history, CollectBillDetailsActivity.class), R.id.tv_price));

        history.findViewById(R.id.tv_withdraw).performClick();
        // Confirming the withdrawal tries to open the mini program; with no chat app installed the
        // screen answers with the install toast instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theWithdrawalAccountChosenGetsThePayoutThatTheRecordsList() throws Exception {
        Activity code = openCode(R.id.rl_collect_money, CollectMoneyActivity.class);
        server.pay("https://rides-api.example/pay/D" + server.driver(PHONE).id, 3000);
        code.findViewById(R.id.rl_collect_money_history).performClick();
        Activity history = next(code, CollectMoneyHistoryActivity.class);
        // Waits for the history screen's account query to reach the server before the settings are
        // opened, so the bound account is already known.
        await(() -> server.received().contains("POST /java/xxpay/withdraw/account/query"));

        history.findViewById(R.id.setting_pay).performClick();
        Activity take = next(history, TakeChangeActivity.class);
        await(() -> "微信用户".equals(text(take, R.id.take_wx_num)));
        ((CheckBox) take.findViewById(R.id.cb_wx)).setChecked(true);
        take.findViewById(R.id.title_left).performClick();
        // The result of the closed settings screen is handed back to the history screen by hand,
        // which then reports the setting as saved.
        shadowOf(history).receiveResult(take.getIntent(), shadowOf(take).getResultCode(),
                shadowOf(take).getResultIntent());
        await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // The payout moves the whole 3000 paid in, so the records list one entry of 30.00 and the
        // balance falls to 0.00.
        server.payOut(PHONE);
        history.findViewById(R.id.tv_arrive_history).performClick();
        Activity records = next(history, CollectArrivlActivity.class);
        RecyclerView list = records.findViewById(R.id.recy_arrive_history);
        await(() -> list.getChildCount() == 1);
        assertEquals("30.00元", text(list.getChildAt(0), R.id.tv_money));
        assertEquals("微信()", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("0.00", text(records, R.id.tv_arrive_balance));
    }

    @Test
    public void unifiedCodeOfASetUpDriverShowsTheMerchantsPayUrlAndSavesItsImageIntoTheFolder() throws Exception {
        // The merchant number is "M" followed by the driver id; it forms both the encoded URL and
        // the name of the saved image file.
        String mchNo = "M" + setUpMerchant().id;
        Activity code = openCode(R.id.rl_collect_money2, CollectMoneyActivity2.class);
        ImageView qr = code.findViewById(R.id.iv_ewm);
        assertEquals("https://merchant-api.example/pay/" + mchNo, await(() -> decode(qr)));
        // Opening the screen also stores the merchant number in SysConfigs.
        assertEquals(mchNo, SysConfigs.getMchNo());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        code.findViewById(R.id.tv_save_img).performClick();
        await(() -> "图片已保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The unified image is saved as a .png named after the merchant number, inside a folder of
        // external storage, and must also be passed to the media scanner.
        File saved = new File(Environment.getExternalStorageDirectory(), "payapp.driver/qrcode/" + mchNo + ".png");
        assertTrue(saved.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }

    @Test
    public void unifiedCodeOfADriverNotSetUpOpensTheMerchantMiniProgram() throws Exception {
        // The unified entry is switched on, but setUpMerchant is never called, so the screen shows
        // the dialog about the missing payout account instead of a code.
        server.setSysConfig("unipay", "1");
        openCode(R.id.rl_collect_money2, CollectMoneyActivity2.class);
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("您尚未设置收款账号,暂时不能使用线下收款", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unifiedHistoryListsAPaymentWhoseBillOpens() throws Exception {
        String mchNo = "M" + setUpMerchant().id;
        Activity code = openCode(R.id.rl_collect_money2, CollectMoneyActivity2.class);
        // The payment is made only after the merchant number has been stored, so that it reaches
        // the same merchant URL the screen encodes.
        await(() -> mchNo.equals(SysConfigs.getMchNo()));
        server.pay("https://merchant-api.example/pay/" + mchNo, 1500);
        code.findViewById(R.id.rl_collect_money_history).performClick();

        Activity history = next(code, CollectMoneyHistoryActivity2.class);
        await(() -> "15.00".equals(text(history, R.id.tv_today_collect)));
        assertEquals("1", text(history, R.id.tv_balance));
        RecyclerView days = page(history, CollectDayFragment2.class);
        await(() -> days.getChildCount() == 1);
        assertEquals("微信收款", text(days.getChildAt(0), R.id.tv_item_pay_type));
        assertEquals("15.00元", text(days.getChildAt(0), R.id.tv_item_price));
        // The day header shows the date part of the item's time, the text before the first space.
        assertEquals(text(days.getChildAt(0), R.id.tv_item_time).split(" ")[0], text(days.getChildAt(0), R.id.tv_head_time));
        assertEquals("共1笔", text(days.getChildAt(0), R.id.tv_head_count));
        assertEquals("15.00", text(days.getChildAt(0), R.id.tv_head_total_money));
        days.getChildAt(0).findViewById(R.id.rl_item).performClick();
        Activity bill = next(history, CollectBillDetailsActivity2.class);
        assertEquals("15.00", text(bill, R.id.tv_price));
        // A bill of the unified history hides the withdraw section.
        assertFalse(bill.findViewById(R.id.ll_withdraw).isShown());
    }

    // ---- helpers ----

    /** A driver whose unified-pay merchant is set up, with the unified-pay entry on. */
    private BackendServer.Driver setUpMerchant() {
        // The config is set before the driver and the merchant are added, so the unified entry is
        // already on when the tests open it.
        server.setSysConfig("unipay", "1");
        BackendServer.Driver driver = server.addDriver(PHONE, PASSWORD, 4);
        server.setUpMerchant(PHONE);
        return driver;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list of a history page (a fragment of the screen's pager). */
    private static RecyclerView page(Activity history, Class<? extends Fragment> page) throws Exception {
        // Polls until a fragment of the requested page class has a view, then returns its history
        // list; null keeps the wait going while the pager has not yet built that page.
        return await(() -> {
            for (Fragment f : ((FragmentActivity) history).getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    return (RecyclerView) f.getView().findViewById(R.id.recy_history);
                }
            }
            return null;
        });
    }

    /** A driver with a bound payout account opens a collect-money entry of the "my" tab. */
    private Activity openCode(int entry, Class<? extends Activity> screen) throws Exception {
        // Logs in and binds a payout account before switching to the "my" tab, so the entry row
        // can show.
        Activity main = openMainConnected(server, PHONE, PASSWORD);
        server.bindAccount(PHONE, 1, "微信用户");
        main.findViewById(R.id.rb_my).performClick();
        View row = main.findViewById(entry);
        // The row is clicked only once it is shown, since the tab's content may appear after the
        // click on the tab.
        await(row::isShown);
        row.performClick();
        return next(main, screen);
    }

    /** The text of the QR code an image view shows, or null while it shows none. */
    private static String decode(ImageView view) {
        // Anything other than a bitmap drawable, including no drawable at all, counts as no code
        // yet.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // The pixels are copied row by row, with a stride of w, into the array the luminance
        // source reads.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            // Any decoding failure, such as a half-drawn or unreadable image, gives null, just as
            // when there is no image.
            return null;
        }
    }
}
