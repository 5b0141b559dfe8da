/*
 * Checks the stored-value screens by building each directly with the extras it reads: the top-up
 * grid and its amount page, one account movement, the withdrawal form with its confirm and
 * password dialog, and three screens that list twelve months under a year selector. Grids and
 * lists are driven through tap, which draws a row from the adapter and fires the item click
 * without any layout pass.
 */
package com.bradavia.jjh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.activity.EvaluationActivity;
import com.bradavia.jjh.activity.FinishWithDrawActivity;
import com.bradavia.jjh.activity.ProceedsActivity;
import com.bradavia.jjh.activity.RechargeDetailActivity;
import com.bradavia.jjh.activity.RechargeOneActivity;
import com.bradavia.jjh.activity.RechargeTwoActivity;
import com.bradavia.jjh.activity.ReportActivity;
import com.bradavia.jjh.activity.WithdrawActivity;
import com.bradavia.jjh.entity.AccountFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stored-value screens nothing in the app opens, each from its own intent, and the month lists. */
public class StoredValueTest extends AppTest {

    /**
     * Gets the row from the adapter and passes the position as both position and id, so the item
     * listener runs though the list was never laid out; the row is returned for inspection.
     */
    private static View tap(AdapterView<?> v, int position) {
        View row = v.getAdapter().getView(position, null, v);
        v.performItemClick(row, position, position);
        return row;
    }

    @Test
    public void topUp() {
        data.obj("server").addProperty("adPic", false);
        // Logged in first, as the top-up screen shows the account name checked below.
        logIn();
        RechargeOneActivity one = Robolectric.buildActivity(RechargeOneActivity.class).setup().get();
        assertEquals("储值账户充值", text(one, R.id.tv_title));
        assertEquals("王小明", text(one, R.id.tv_storedNumber));
        AdapterView<?> grid = one.findViewById(R.id.gv_money);
        // Six tiles; the last, index 5, is the open amount used further down.
        assertEquals(6, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(1, null, grid);
        assertEquals("100元", ((TextView) tile.findViewById(R.id.tv_money)).getText().toString());
        // Tile 1 is 100 yuan sold for 98.00.
        assertEquals("优惠价98.00元", ((TextView) tile.findViewById(R.id.tv_couponMoney)).getText().toString());
        tap(grid, 1);
        RechargeTwoActivity two = next(one, RechargeTwoActivity.class);
        assertEquals("100", text(two, R.id.et_money));
        // Choosing Alipay and confirming does not pay: the screen answers only with a toast.
        click(two, R.id.ll_alipayzhifu);
        click(two, R.id.queding);
        assertEquals("功能正在完善", toast());
        tap(grid, 5); // other amount
        // The open tile leaves the amount empty for the user to type.
        assertEquals("", text(next(one, RechargeTwoActivity.class), R.id.et_money));
    }

    @Test
    public void oneMovement() {
        AccountFlow flow = new AccountFlow();
        flow.setBusiAmt(100.5);
        flow.setBusiFrozenAmt(20.25);
        flow.setMemo("订单付款");
        flow.setCreateDate("2024-05-01 10:00:00");
        flow.setSheetNo("CZ2405001");
        RechargeDetailActivity d = Robolectric.buildActivity(RechargeDetailActivity.class,
                new Intent(app(), RechargeDetailActivity.class).putExtra("flow", flow)).setup().get();
        assertEquals("储值明细", text(d, R.id.tv_title));
        // The shown amount is busiAmt minus busiFrozenAmt: 100.5 − 20.25 = 80.25.
        assertEquals("80.25", text(d, R.id.tv_money));
        assertEquals("订单付款", text(d, R.id.tv_momo));
        assertEquals("2024-05-01 10:00:00", text(d, R.id.tv_creatdata));
        assertEquals("CZ2405001", text(d, R.id.tv_sheet_no));
    }

    @Test
    public void withdraw() {
        WithdrawActivity w = Robolectric.buildActivity(WithdrawActivity.class,
                new Intent(app(), WithdrawActivity.class).putExtra("balanceMoney", "500")).setup().get();
        // The balance extra is a string but is shown as a number, so "500" becomes "500.0".
        assertEquals("500.0", text(w, R.id.tv_balanceMoney));
        View button = w.findViewById(R.id.btn_withdraw);
        assertFalse(button.isEnabled());
        // 600 exceeds the 500 balance: the warning shows and the button stays off.
        type(w, R.id.et_money, "600");
        assertEquals(View.VISIBLE, w.findViewById(R.id.tv_exceed).getVisibility());
        assertFalse(button.isEnabled());
        type(w, R.id.et_money, ".5");
        assertEquals("0.5", text(w, R.id.et_money));
        type(w, R.id.et_money, "120.456");
        // Extra decimals are cut, not rounded: 120.456 becomes 120.45, not 120.46.
        assertEquals("120.45", text(w, R.id.et_money));
        assertEquals(View.GONE, w.findViewById(R.id.tv_exceed).getVisibility());
        assertTrue(button.isEnabled());

        click(w, R.id.btn_withdraw);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¥120.45", ((TextView) dialog.findViewById(R.id.tv_money)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Lets the dismissal run before checking the dialog and the started screens.
        idleFor(10);
        assertFalse(dialog.isShowing());
        assertNull("cancel does not withdraw", shadowOf(w).getNextStartedActivity());

        click(w, R.id.btn_withdraw);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("135790");
        FinishWithDrawActivity f = next(w, FinishWithDrawActivity.class);
        assertEquals("¥120.45", text(f, R.id.tv_money));
        click(f, R.id.btn_finish);
        assertTrue(f.isFinishing());

        // Withdraw-all fills in the whole balance, which is within the limit and enables the
        // button.
        click(w, R.id.tv_withdrawAll);
        assertEquals("500.0", text(w, R.id.et_money));
        assertTrue(button.isEnabled());
    }

    @Test
    public void monthLists() {
        // Each row: screen, list, year label, minus button, plus button.
        Object[][] screens = {{ProceedsActivity.class, R.id.lv_proceeds, R.id.tv_shouyi_year, R.id.iv_shouyi_jian, R.id.iv_shouyijia},
                {EvaluationActivity.class, R.id.lv_evaluation, R.id.tv_haoping_year, R.id.iv_pingjiajian, R.id.iv_pingjiajia},
                {ReportActivity.class, R.id.lv_achievements, R.id.tv_year, R.id.iv_jian, R.id.iv_jia}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
            ListView lv = a.findViewById((int) s[1]);
            assertEquals(12, lv.getAdapter().getCount());
            // Row 11, the last of the twelve, is December.
            assertEquals("十二月", ((TextView) lv.getAdapter().getView(11, null, lv).findViewById(R.id.tv_date)).getText().toString());
            tap(lv, 4);
            // Tapping a month turns its label white while row 0 keeps another colour.
            assertEquals(Color.WHITE, ((TextView) lv.getAdapter().getView(4, null, lv).findViewById(R.id.tv_date)).getCurrentTextColor());
            assertNotEquals(Color.WHITE, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_date)).getCurrentTextColor());
            int year = (int) s[2];
            // The year starts at 2016; minus goes to 2015, and two presses of plus come back only
            // to 2016, so the year does not pass 2016.
            assertEquals("2016", text(a, year));
            click(a, (int) s[3]);
            idleFor(10);
            assertEquals("2015", text(a, year));
            click(a, (int) s[4]);
            click(a, (int) s[4]);
            idleFor(10);
            assertEquals("2016", text(a, year));
        }
    }
}
