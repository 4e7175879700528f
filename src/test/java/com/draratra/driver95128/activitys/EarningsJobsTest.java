/*
 * Drives the driver app's earnings screens under Robolectric against the inherited backend server.
 * setUp seeds that server with one driver and one finished order, so every test starts from a
 * balance of 25.50. Each test reaches its screen through the helper chain openMain, openWallet,
 * openRevenueTake, openTakeChange. At each step a view on the previous activity is tapped and the
 * started activity is picked up with next. Assertions poll with await because screens fill in
 * asynchronously, and toasts are read through ShadowToast.
 */
package com.draratra.driver95128.activitys;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.dialogWith;
import static com.draratra.driver95128.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.R;
import com.draratra.driver95128.fragments.BudgetDetailsOrderFragment;
import com.draratra.driver95128.fragments.BudgetDetailsTakeFragment;
import com.draratra.driver95128.fragments.RevenueAllFragment;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The earnings jobs from the revenue and "my" tabs of a logged-in driver who finished an order (fare 25.50 yuan) in
 * the stand-in: revenue tab, wallet, budget details, withdrawing, binding payout accounts, bank cards, unbinding.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsJobsTest extends JobsTestBase {
    private static final String PHONE = "13912345678";
    /**
     * Amount in hundredths of a yuan: 2550 shows as 25.5元 for today's income on the revenue tab,
     * and as 25.50 in the wallet and as the withdrawable balance.
     */
    private static final int FARE = 2550;

    /**
     * Set by openMain and reused by every helper that starts from the main screen.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server.addDriver(PHONE, "abc12345", 4);
        // This single finished order supplies all the income the tests expect: one order counted
        // on the revenue tab and 25.50 wherever a balance shows.
        server.finishedOrder(PHONE, "人民广场", "虹桥火车站", FARE);
    }

    @Test
    public void revenueTabShowsTodaysIncomeAndAFinishedOrderOpensItsDetail() throws Exception {
        openMain();
        main.findViewById(R.id.rb_revenue).performClick();
        TextView income = main.findViewById(R.id.tv_revenue_income);
        // Income is awaited because the tab fills it in after its request returns; here the fare
        // has no trailing zero, unlike the order detail below.
        await(() -> "25.5元".equals(income.getText().toString()));
        assertEquals("1单", ((TextView) main.findViewById(R.id.tv_revenue_single_num)).getText().toString());

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView orders = fragment(main, RevenueAllFragment.class).getView().findViewById(R.id.recy_all);
        // Waits for the first bound row, which only exists once the order list has loaded.
        View row = await(() -> orders.getChildAt(0));
        assertEquals("人民广场", ((TextView) row.findViewById(R.id.tv_address_start)).getText().toString());
        row.performClick();

        Activity detail = next(main, OrderDetailActivity.class);
        TextView price = detail.findViewById(R.id.tv_order_price);
        await(() -> "25.50元".equals(price.getText().toString()));
    }

    @Test
    public void walletShowsTheIncomeOfTheFinishedOrders() throws Exception {
        Activity wallet = openWallet();
        TextView revenue = wallet.findViewById(R.id.tv_revenue_price);
        await(() -> "25.50".equals(revenue.getText().toString()));
        assertEquals("25.50", ((TextView) wallet.findViewById(R.id.tv_balance_value)).getText().toString());
        assertEquals("0.00", ((TextView) wallet.findViewById(R.id.tv_red_packet_price)).getText().toString());
    }

    @Test
    public void budgetTabsListOnlyTheirTypes() throws Exception {
        Activity wallet = openWallet();
        wallet.findViewById(R.id.title_right).performClick();
        Activity budget = next(wallet, BudgetDetailsActivity.class);
        ViewPager pager = budget.findViewById(R.id.viewPager);

        // Page 2 lists order income, and each row carries a plus sign.
        pager.setCurrentItem(2);
        RecyclerView orders = fragment(budget, BudgetDetailsOrderFragment.class).getView().findViewById(R.id.recy_budget);
        View row = await(() -> orders.getChildAt(0));
        assertEquals("+25.50", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());

        pager.setCurrentItem(1);
        View withdrawals = fragment(budget, BudgetDetailsTakeFragment.class).getView();
        // Also requiring the wallet-details request keeps the check from passing on an empty view
        // shown before the withdrawals page has asked the server.
        await(() -> server.received().contains("GET /v1/driver/wallet/details")
                && withdrawals.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        // No withdrawals exist, so this page binds no rows even though an order income does exist.
        assertEquals(0, ((RecyclerView) withdrawals.findViewById(R.id.recy_budget)).getChildCount());
    }

    @Test
    public void withdrawalLowersTheBalanceAndTooMuchOrNothingIsRefused() throws Exception {
        // A bound payout account gives the withdrawal screen a target, and the screen shows its
        // pay type.
        server.bindAccount(PHONE, 2, "139****5678");
        Activity take = openRevenueTake();
        TextView balance = take.findViewById(R.id.tv_has_money);
        await(() -> "可用余额 25.50元".equals(balance.getText().toString()));
        assertEquals("支付宝", ((TextView) take.findViewById(R.id.tv_pay_type)).getText().toString());
        EditText amount = take.findViewById(R.id.edit_take_money);

        // The amounts work as follows: 30 exceeds 25.50, and 0.00 counts as no amount, so only the
        // third request goes through. That leaves 25.50 − 10 = 15.50. withdraw clears toasts
        // between the steps.
        withdraw(take, "30", "提现金额超过可用余额");
        withdraw(take, "0.00", "请输入提现金额");
        withdraw(take, "10", "提现申请已提交");
        await(() -> "可用余额 15.50元".equals(balance.getText().toString()));
        // A submitted withdrawal empties the amount field.
        assertEquals("", amount.getText().toString());
    }

    @Test
    public void alipayAndWeChatAccountsAreBoundThroughTheirAuthorisation() throws Exception {
        // Only Alipay and WeChat are enabled as withdrawal types, which hides the bank-card row.
        server.setSysConfig("revenueWithdrawType", "[\"ALIPAY\",\"WXPAY\"]");
        Activity choose = openTakeChange();
        assertEquals(View.GONE, choose.findViewById(R.id.rl_menu_yl).getVisibility());
        // Waits until the screen has requested its Alipay base data before tapping the Alipay
        // option.
        await(() -> server.received().contains("GET /v1/auth/alipay/user/base"));
        Host.answered();
        choose.findViewById(R.id.cb_zfb).performClick();
        TextView alipay = choose.findViewById(R.id.take_zfb_num);
        // The bound account shows as the masked number, and the bind request must have reached the
        // server.
        await(() -> "139****5678".equals(alipay.getText().toString()));
        assertTrue(server.received().contains("POST /java/zhifubao/bind"));

        // WeChat is marked installed before the tap, and the authorisation is answered with a
        // code; afterwards the app must have called getAccessToken.
        Host.installWeChat();
        choose.findViewById(R.id.cb_wx).performClick();
        Host.answerWeChatAuth("wx-code-1");
        TextView weChat = choose.findViewById(R.id.take_wx_num);
        await(() -> "微信用户5678".equals(weChat.getText().toString()));
        assertTrue(server.received().contains("POST /java/wechat/getAccessToken"));
    }

    @Test
    public void bankCardIsAddedWithTheSmsCodeAfterAWrongCodeIsRefused() throws Exception {
        // The holder name on the add-card screen comes from the driver's real name on the server.
        server.driver(PHONE).realName = "张三";
        Activity choose = openTakeChange();
        TextView bank = choose.findViewById(R.id.take_bank_num);
        await(() -> server.received().contains("GET /v1/auth/alipay/user/base"));
        choose.findViewById(R.id.cb_yl).performClick();
        Activity add = next(choose, AddBankActivity.class);
        TextView holder = add.findViewById(R.id.tv_user_name);
        await(() -> "张三".equals(holder.getText().toString()) && server.received().contains("GET /v2/auth/baidu_key"));
        Host.answered();

        // Taps on this screen go through click, because the double-tap guard would drop a tap that
        // follows the previous one too quickly.
        click(add.findViewById(R.id.tv_edit_bank_num));
        ((EditText) add.findViewById(R.id.edit_input_bank_num)).setText("6222021234567890123");
        click(add.findViewById(R.id.tv_get_verification_code));
        // Waits until the server has issued an SMS code for the phone.
        await(() -> server.lastSmsCode(PHONE));
        Host.answered();
        EditText code = add.findViewById(R.id.edit_phone_code);
        // A wrong code is refused with a toast, and the add screen stays open.
        code.setText("wrong");
        click(add.findViewById(R.id.tv_agree_bind));
        await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        // With the code the server issued, the card binds and the add screen finishes. The choose
        // screen then shows the bank with the last four digits of the entered number, 0123.
        code.setText(server.lastSmsCode(PHONE));
        click(add.findViewById(R.id.tv_agree_bind));
        await(() -> "工商银行(0123)".equals(bank.getText().toString()));
        assertTrue(add.isFinishing());
    }

    @Test
    public void unbindingRemovesTheAccount() throws Exception {
        // A bound card gives the choose screen a manage button, which only shows once the accounts
        // have loaded.
        server.bindAccount(PHONE, 3, "工商银行(0123)");
        Activity choose = openTakeChange();
        View manage = choose.findViewById(R.id.title_right);
        await(() -> manage.getVisibility() == View.VISIBLE);
        manage.performClick();
        Activity accounts = next(choose, ManageBankActivity.class);
        TextView card = accounts.findViewById(R.id.tv_bank_num);
        await(() -> "工商银行(0123)".equals(card.getText().toString()));

        accounts.findViewById(R.id.tv_unbind_bank).performClick();
        // Unbinding asks for confirmation in a dialog, found by its title view.
        dialogWith(R.id.tv_unbind_title).findViewById(R.id.tv_confirm).performClick();
        await(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, accounts.findViewById(R.id.rl_bank).getVisibility());
        // Back on the choose screen, the bank row returns to its add prompt.
        await(() -> "去添加".equals(((TextView) choose.findViewById(R.id.take_bank_num)).getText().toString()));
    }

    // ---- helpers ----

    private void openMain() throws Exception {
        main = Host.openMain(server, PHONE, "abc12345", 4);
    }

    /**
     * Reaches the wallet through the "my" tab.
     */
    private Activity openWallet() throws Exception {
        openMain();
        main.findViewById(R.id.rb_my).performClick();
        main.findViewById(R.id.my_wallet).performClick();
        return next(main, WalletActivity.class);
    }

    private Activity openRevenueTake() throws Exception {
        Activity wallet = openWallet();
        wallet.findViewById(R.id.tv_revenue).performClick();
        return next(wallet, RevenueTakeActivity.class);
    }

    /**
     * Waits for the balance label so the screen has loaded its account state. It then taps the
     * default-choose view when that is visible, and otherwise the change row.
     */
    private Activity openTakeChange() throws Exception {
        Activity take = openRevenueTake();
        View choose = take.findViewById(R.id.tv_default_choose_blank);
        TextView balance = take.findViewById(R.id.tv_has_money);
        await(() -> balance.getText().toString().startsWith("可用余额"));
        (choose.getVisibility() == View.VISIBLE ? choose : take.findViewById(R.id.rl_take_change)).performClick();
        return next(take, TakeChangeActivity.class);
    }

    /**
     * Types an amount, taps withdraw and waits for the expected toast text. reset then clears the
     * recorded toasts, so the next call cannot match a toast left over from this one.
     */
    private static void withdraw(Activity take, String yuan, String answer) throws Exception {
        ((EditText) take.findViewById(R.id.edit_take_money)).setText(yuan);
        take.findViewById(R.id.tv_take_button).performClick();
        await(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** A tap after the screen's double-tap guard (MyNoDoubleClickListener, wall-clock time) lets taps through. */
    private static void click(View view) throws InterruptedException {
        // The extra 100 ms keeps the sleep strictly past the guard's minimum delay.
        Thread.sleep(MyNoDoubleClickListener.MIN_CLICK_DELAY_TIME + 100);
        view.performClick();
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> cls) throws Exception {
        // Polls the activity's fragments for an instance of cls whose view already exists, since
        // callers call getView on it at once. The lambda gives null until one is found.
        return await(() -> {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    return cls.cast(f);
                }
            }
            return null;
        });
    }
}
