/*
 * Each test opens the wallet as a user does, through the Me tab of the main screen, and waits for
 * the balance text. The withdrawal test then walks the withdrawal and SMS verification screens,
 * hands each result back with Ui.answer, and checks the record, the new balance and the total on
 * the wallet. The SMS code is read back from the backend, which all tests share.
 */
package com.velrivex.youyu.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Backend;
import com.velrivex.youyu.testing.Ui;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** Job 34: the wallet's balance, a withdrawal confirmed by SMS code, and the records. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /** The wallet of the account, opened from the Me tab, its balance shown. */
    private WalletActivity wallet(String[] account, String balance) {
        Accounts.use(account);
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.meLinearLayout));
        Ui.click(main.meFragment.getView().findViewById(R.id.rl_item_my_money));
        WalletActivity wallet = Ui.follow(WalletActivity.class);
        // Waits on the text rather than for a fixed time, because the balance arrives over the
        // network.
        Ui.waitUntil("the balance", () -> balance.equals(text(wallet, R.id.tvWalletBalance)));
        return wallet;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aUserWithdrawsTheBalanceWithTheSmsCodeAndSeesTheRecord() throws Exception {
        WalletActivity wallet = wallet(Accounts.login("13800000003"), "120.00");
        Ui.click(wallet.findViewById(R.id.tvWalletWithdraw));
        GetAllMoneyActivity withdraw = Ui.follow(GetAllMoneyActivity.class);
        // For the 120.00 balance the fee is 120 × 0.02 = 2.40 and the payout 117.60; the available
        // amount comes back as a number and reads 120.0.
        assertTrue(Ui.texts(withdraw.getWindow().getDecorView()).containsAll(Arrays.asList("120.0", "手续费 -2.40", "117.60", "旅行的猫")));
        Ui.click(withdraw.findViewById(R.id.txTextView));
        VerifyActivity verify = Ui.follow(VerifyActivity.class);
        assertEquals("13800000003", text(verify, R.id.showPhoneNum));
        Ui.click(verify.findViewById(R.id.codeTV));
        // Waits until the backend has stored a code for this phone, since the test can only read
        // the code from there.
        Ui.waitUntil("the code sent", () -> Backend.server().lastSmsCode("13800000003") != null);
        ((EditText) verify.findViewById(R.id.inputCode)).setText("000000");
        Ui.click(verify.findViewById(R.id.yzImageView));
        Ui.waitUntil("a wrong code refused", () -> "提现失败".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) verify.findViewById(R.id.inputCode)).setText(Backend.server().lastSmsCode("13800000003"));
        // Clearing toasts means the final check for a refusal sees only toasts from the double tap
        // onward.
        ShadowToast.reset();
        // a double tap on submit, both taps in before the busy phone starts the request, sends one
        // withdrawal, not a second one the server refuses
        CountDownLatch tapped = new CountDownLatch(1);
        // Wraps every Rx task scheduled from here on so that it blocks on the latch; no request
        // can start until both clicks have been made.
        RxJavaPlugins.setScheduleHandler(work -> () -> {
            try {
                tapped.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            work.run();
        });
        try {
            // performClick rather than Ui.click, because Ui.click would idle the looper between
            // the two taps.
            verify.findViewById(R.id.yzImageView).performClick();
            verify.findViewById(R.id.yzImageView).performClick();
        } finally {
            // countDown in finally releases the held tasks even if a click throws; reset then
            // restores normal scheduling for later code.
            tapped.countDown();
            RxJavaPlugins.reset();
        }
        // Waits for the title text the screen shows after a successful withdrawal.
        Ui.waitUntil("the withdrawal", () -> "通过验证".equals(text(verify, R.id.titleVp)));
        // A further tap on the same button after success closes the screen.
        Ui.click(verify.findViewById(R.id.yzImageView));
        assertTrue(verify.isFinishing());
        // Results go back innermost first: the verification result goes to the withdrawal screen,
        // which then finishes and answers the wallet.
        Ui.answer(withdraw, verify);
        assertTrue(withdraw.isFinishing());
        Ui.answer(wallet, withdraw);
        Ui.waitUntil("the record", () -> Ui.texts(wallet.findViewById(R.id.lvWalletRecord)).containsAll(Arrays.asList("审核中", "120.00元")));
        // Withdrawing 120.00 from 120.00 leaves 0.00, and the total adds up every withdrawal of
        // the account, here just the 120.00.
        assertEquals("0.00", text(wallet, R.id.tvWalletBalance));
        assertEquals("累计提现 120.00元", text(wallet, R.id.tvWalletTotal));
        assertFalse("a second withdrawal was sent and refused", ShadowToast.showedToast("提现失败"));
    }

    @Test
    public void anEmptyWalletHasNothingToWithdraw() throws Exception {
        // A freshly registered account has a 0.00 balance, so withdrawing is refused with a toast
        // instead of opening the withdrawal screen.
        WalletActivity wallet = wallet(Accounts.registerAndLogin(Accounts.newPhone()), "0.00");
        Ui.click(wallet.findViewById(R.id.tvWalletWithdraw));
        Ui.waitUntil("the refusal", () -> "暂无可提现金额".equals(ShadowToast.getTextOfLatestToast()));
    }
}
