/*
 * Drives the driver's money screens through Robolectric: the withdrawal account form, the deposit
 * payment, the income list, the balance screen and the cash application. The static helpers open
 * each screen in one of two ways, either by logging in and tapping through the personal tab or by
 * building the activity directly. They then wait for loaded data before anything is asserted.
 * After a payment or withdrawal, records and balance open fresh screens to check for the new
 * record and the lowered balance. Each call to login switches the driver, and screens opened after
 * it show that driver's data.
 */
package com.example.yidongfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.yidongfa.ui.ApplyForCashActivity;
import com.example.yidongfa.ui.BalanceListActivity;
import com.example.yidongfa.ui.BalanceOutActivity;
import com.example.yidongfa.ui.EnsureActivity;
import com.example.yidongfa.ui.UserInfoActivity;
import com.example.yidongfa.ui.WithdrawalsActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Withdrawal account, deposit, income details, balance and apply for cash. */
public class MoneyTest extends AppTest {

    /** Logs in, opens the personal tab and taps the row, as a driver does. */
    static <T extends Activity> T fromPersonalTab(String phone, int row, Class<T> type) {
        Activity main = login(phone, PASSWORD);
        main.findViewById(R.id.rl_tab3).performClick();
        // The wait only matters for the deposit row: the tap must come after the deposit status
        // has loaded, which shows as text starting with the unpaid prefix. For any other row the
        // lambda is true at once.
        waitFor(() -> row != R.id.tv_bond || text(main, R.id.tv_bond).startsWith("请缴纳"));
        main.findViewById(row).performClick();
        return next(main, type);
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup() runs the activity through create, start and resume, so its views and load
        // requests exist before the caller starts waiting on them.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits for the activity's snackbar to show the text (it shows after the one before has gone). */
    static void says(Activity a, String text) {
        waitFor(() -> text.equals(snackbar(a)));
    }

    static PopupWindow popup() {
        // Returns whichever popup the app showed last, so a tap that opens none leaves an older
        // popup here; the deposit test relies on this with assertSame.
        return shadowApp().getLatestPopupWindow();
    }

    /** The rows of the income details (a fresh screen for null) as "label amount;". */
    private static String records(Activity a) {
        // A null argument opens a new income screen, so the rows reflect the state at the time of
        // the call rather than that of an earlier screen.
        ListView lv = (ListView) (a != null ? a : open(BalanceListActivity.class)).findViewById(R.id.lv_balance);
        // The adapter is only set once the records have arrived, so reading it earlier would fail.
        waitFor(() -> lv.getAdapter() != null);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so reading one row
            // never rebinds another.
            View row = lv.getAdapter().getView(i, null, lv);
            // A bare TextView row is the no-data hint and is taken whole, which gives a single
            // entry followed by ';'. Other rows join the type and money views with a space.
            sb.append(row instanceof TextView ? ((TextView) row).getText()
                    : text(row, R.id.tv_balance_type) + " " + text(row, R.id.tv_balance_money)).append(';');
        }
        return sb.toString();
    }

    private static void idle1500() {
        // Advances the main looper's clock by 1.5 s, running every delayed task due by then. Tests
        // use this to show that a screen finishes after a delay and not at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The balance screen once loaded; it shows the given balance. */
    private static BalanceOutActivity balance(String shows) {
        BalanceOutActivity out = open(BalanceOutActivity.class);
        // "￥--" is the placeholder before loading. Waiting only for it to change, then asserting
        // equality, makes a wrong balance fail at once instead of timing out.
        waitFor(() -> !text(out, R.id.tv_balance).equals("￥--"));
        assertEquals(shows, text(out, R.id.tv_balance));
        return out;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The withdrawal account screen once the saved account has loaded. */
    private static WithdrawalsActivity withdrawals() {
        WithdrawalsActivity w = open(WithdrawalsActivity.class);
        // Waiting for the input group means the field texts read afterwards are the saved values,
        // not empty defaults.
        waitFor(() -> shown(w, R.id.ll_input));
        return w;
    }

    @Test
    public void withdrawalAccountIsSavedAfterYesAndSubmitStaysOffUntilTheNextEdit() {
        UserInfoActivity info = fromPersonalTab(PHONE, R.id.ll_user_info, UserInfoActivity.class);
        info.findViewById(R.id.rl_withdrawals).performClick();
        WithdrawalsActivity w = next(info, WithdrawalsActivity.class);
        View submit = w.findViewById(R.id.btn_submit);
        waitFor(() -> shown(w, R.id.ll_input));
        // Submit starts disabled and only an edit turns it on.
        assertFalse(submit.isEnabled());
        // The form comes pre-filled with the driver's phone as account plus the stored name.
        assertEquals(PHONE + " 张伟", text(w, R.id.et_account) + " " + text(w, R.id.et_name));
        w.findViewById(R.id.ll_bank).performClick();
        type(w, R.id.et_account, "6222020200099998888");
        type(w, R.id.et_name, "张伟");
        type(w, R.id.et_bank, "招商银行");
        // Submit opens a confirm popup; the account is only sent after yes.
        submit.performClick();
        popup().getContentView().findViewById(R.id.btn_yes).performClick();
        // After a successful save, submit is switched off again.
        waitFor(() -> !submit.isEnabled());
        says(w, w.getString(R.string.dialog_updatepwd_hint2));
        // Scans every log line written so far for the typed account number.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())   // the account stays out of the system log
            assertFalse(item.msg, item.msg.contains("6222020200099998888"));
        // Any edit to a field re-enables submit.
        type(w, R.id.et_bank, "招商银行深圳分行");
        assertTrue(submit.isEnabled());
        // A freshly built screen shows the saved account and bank, and the bank icon, proving the
        // save reached the stored account.
        WithdrawalsActivity again = withdrawals();
        assertEquals("6222020200099998888 招商银行", text(again, R.id.et_account) + " " + text(again, R.id.et_bank));
        assertTrue(shown(again, R.id.iv_bank));
    }

    @Test
    public void withdrawalChecksStopAtTheFirstEmptyFieldAndNoSendsNothing() {
        login("13800000003", PASSWORD);
        WithdrawalsActivity w = withdrawals();
        View submit = w.findViewById(R.id.btn_submit);
        // This driver starts with a saved bank account, so the bank field is pre-filled.
        assertEquals("中国工商银行", text(w, R.id.et_bank));
        type(w, R.id.et_bank, "");
        submit.performClick();
        // With the account and name already filled, the empty bank field is the check that fires.
        says(w, "请输入开户行");
        w.findViewById(R.id.ll_weixin).performClick();
        // Switching to the other account type hides the bank name row, so the remaining checks
        // cover only account and name.
        assertFalse(shown(w, R.id.ll_bank_name));
        int[] fields = {R.id.et_account, R.id.et_name};
        String[] hints = {"请输入账号", "请输入姓名"};
        // Each pass taps submit with the next field still empty, expects that field's hint, then
        // fills it. This shows the checks run account first, then name.
        for (int i = 0; i < 2; i++) {
            submit.performClick();
            says(w, hints[i]);
            type(w, fields[i], "wx_li");
        }
        submit.performClick();
        PopupWindow ask = popup();
        assertTrue(ask.isShowing());
        // Answering no closes the popup without sending.
        ask.getContentView().findViewById(R.id.btn_no).performClick();
        assertFalse(ask.isShowing());
        // The reopened screen still shows the bank account from before, so nothing was saved.
        assertEquals("6222020200012345678", text(withdrawals(), R.id.et_account));
    }

    /** Taps pay, types the password into the popup and confirms. */
    private static PopupWindow pay(EnsureActivity ensure, String password) {
        ensure.findViewById(R.id.btn_ensure_submit).performClick();
        View pop = popup().getContentView();
        ((TextView) pop.findViewById(R.id.et_password)).setText(password);
        pop.findViewById(R.id.btn_yes).performClick();
        // Returned after the tap so callers can see whether the popup closed (password accepted)
        // or stayed open (input rejected).
        return popup();
    }

    @Test
    public void unpaidDepositIsPaidWithThePasswordFromTheBalance() {
        EnsureActivity ensure = fromPersonalTab("13800000003", R.id.tv_bond, EnsureActivity.class);
        // The deposit due is 500.0 for this unpaid driver.
        waitFor(() -> text(ensure, R.id.tv_ensure).equals("500.0"));
        PopupWindow pop = pay(ensure, PASSWORD);
        // The password popup showed the amount to pay and closed once the payment went through.
        assertEquals("500.0", text(pop.getContentView(), R.id.tv_bond));
        assertFalse(pop.isShowing());
        says(ensure, "保证金缴纳成功");
        // The screen stays open until idle1500 runs its delayed finish.
        assertFalse(ensure.isFinishing());
        idle1500();
        assertTrue(ensure.isFinishing());
        // The newest record is the deposit, shown with two decimals.
        assertTrue(records(null).startsWith("转入保证金 - 500.00;"));
        // The balance drops from 800 to 300: 800 − 500 = 300.
        balance("￥300");
    }

    @Test
    public void depositNeedsTheRightPasswordAndIsOfferedOnlyWhenUnpaid() {
        login("13800000003", PASSWORD);
        EnsureActivity ensure = open(EnsureActivity.class);
        waitFor(() -> text(ensure, R.id.tv_ensure).equals("500.0"));
        // An empty password keeps the popup open and shows the login hint as a snackbar.
        assertTrue(pay(ensure, "").isShowing());
        says(ensure, ensure.getString(R.string.hint_login2));
        PopupWindow pop = pay(ensure, "wrong1");
        // A wrong password is reported by toast, not snackbar.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        login(PHONE, PASSWORD);
        EnsureActivity paid = open(EnsureActivity.class);
        waitFor(() -> text(paid, R.id.tv_ensure).equals("500.0"));
        // This driver has already paid, so the tap opens no password popup and popup() still
        // returns the one from the earlier screen.
        paid.findViewById(R.id.btn_ensure_submit).performClick();
        assertSame(pop, popup());
    }

    @Test
    public void incomeDetailsListEveryRecordNewestFirstOrTheNoDataHint() {
        BalanceListActivity list = fromPersonalTab(PHONE, R.id.rl_income, BalanceListActivity.class);
        // Rows run newest first, with incomes signed + and withdrawals and deposits signed −,
        // always with two decimals.
        assertEquals("收入 + 260.00;收入 + 480.00;收入 + 120.00;提现 - 300.00;转入保证金 - 500.00;", records(list));
        login("13800000002", PASSWORD);
        // A driver with no records gets one row, the no-data hint.
        assertEquals("暂无数据;", records(null));
    }

    @Test
    public void balanceOpensTheCashApplicationWhichLowersItAndRecordsTheWithdrawal() {
        BalanceOutActivity out = fromPersonalTab(PHONE, R.id.rl_balance, BalanceOutActivity.class);
        waitFor(() -> text(out, R.id.tv_balance).equals("￥1280.5"));
        // The balance screen shows the saved account type and the account.
        assertEquals("支付宝 " + PHONE, text(out, R.id.tv_apply_type) + " " + text(out, R.id.tv_account));
        out.findViewById(R.id.btn_apply).performClick();
        ApplyForCashActivity apply = next(out, ApplyForCashActivity.class);
        assertEquals("提现至支付宝 " + PHONE, text(apply, R.id.tv_apply_type) + " " + text(apply, R.id.tv_account));
        assertEquals("可提现金额￥1280.5", text(apply, R.id.tv_balance_all));
        apply.findViewById(R.id.btn_apply_all).performClick();
        // The apply-all button copies the whole balance, 1280.5, into the amount field.
        assertEquals("1280.5", text(apply, R.id.et_money));
        apply.findViewById(R.id.btn_apply).performClick();
        says(apply, "提现申请已提交，请等待到账");
        // The button is disabled right after submitting, so a second tap cannot send another
        // request.
        assertFalse(apply.findViewById(R.id.btn_apply).isEnabled());
        idle1500();
        assertTrue(apply.isFinishing());
        // The new withdrawal is the newest record, formatted 1280.50.
        assertTrue(records(null).startsWith("提现 - 1280.50;"));
        // The full balance was withdrawn: 1280.5 − 1280.5 = 0, shown as ￥0.
        balance("￥0");
    }

    @Test
    public void cashNeedsAnAccountAndAnAmountAboveZeroWithinTheBalance() {
        login("13800000002", PASSWORD);
        BalanceOutActivity none = balance("￥0");
        none.findViewById(R.id.btn_apply).performClick();
        // Without a saved account the apply button refuses and opens the withdrawal account screen
        // instead.
        says(none, "请先设置提现账号");
        next(none, WithdrawalsActivity.class);

        login("13800000003", PASSWORD);
        BalanceOutActivity out = balance("￥800");
        assertEquals("中国工商银行", text(out, R.id.tv_apply_type));
        out.findViewById(R.id.btn_apply).performClick();
        ApplyForCashActivity apply = next(out, ApplyForCashActivity.class);
        assertEquals("提现至中国工商银行", text(apply, R.id.tv_apply_type));
        // Each row pairs an amount with its expected hint: zero, empty, one cent above the balance
        // of 800, and a lone dot. says waits for each hint, since a snackbar only shows once the
        // one before it has gone.
        String[][] cases = {{"0", "请输入正确的金额"}, {"", "请输入提现金额"}, {"800.01", "请输入正确的金额"}, {".", "请输入正确的金额"}};
        for (String[] c : cases) {
            type(apply, R.id.et_money, c[0]);
            apply.findViewById(R.id.btn_apply).performClick();
            says(apply, c[1]);
        }
    }
}
