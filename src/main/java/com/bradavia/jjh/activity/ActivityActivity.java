/*
 * Shows a grid of promotional goods whose item numbers arrive as one comma-separated intent extra,
 * with the cart's total amount and item count at the bottom. initView looks each number up in the
 * local LitePal Goods table, and initData filters that list through Tools.filteGoods.
 * formatContent copies promotion details onto matching items before handing them to
 * ActivityAdapter. The order button opens the cart only when Constant.buyGoodss holds something.
 */
package com.bradavia.jjh.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.ActivityAdapter;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 活动商品界面
 */
public class ActivityActivity extends BaseActivity {

    private GridView grid;
    private List<Goods> goodses;// 过滤后的活动商品列表
    private ActivityAdapter thanOne_Adapter;
    private TextView total_num;
    private TextView total_moneny;
    private LinearLayout click_agent_order;
    private List<Goods> allGoodses = new ArrayList<Goods>();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_activity);
        setOnback(this);
        setTitleText("活动专区");
    }

    @Override
    protected void initView() {
        grid = (GridView) findViewById(R.id.grid);
        total_num = (TextView) findViewById(R.id.total_num);
        total_moneny = (TextView) findViewById(R.id.total_moneny);
        click_agent_order = (LinearLayout) findViewById(R.id.click_agent_order);
        // The itemNo extra must be present or split throws; e.g. "A1,B2" gives two lookups, and a
        // number with no stored row is skipped.
        String itemNos = getIntent().getStringExtra("itemNo");
        String[] itemNoArray = itemNos.split(",");
        for (int i = 0; i < itemNoArray.length; i++) {
            Goods whereToGet = DataSupport.where("itemno = ?", itemNoArray[i]).findFirst(Goods.class);
            if (whereToGet != null) {
                allGoodses.add(whereToGet);
            }
        }
    }

    @Override
    protected void initData() {
        // Fills the totals from the shared cart Constant.buyGoodss.
        Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, 0);
        // formatContent reads goodses, which is assigned only here.
        goodses = Tools.filteGoods(allGoodses);
    }

    @Override
    protected void formatContent() {
        click_agent_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.buyGoodss.isEmpty()) {
                    Tools.showNewToast(getApplicationContext(), "请选择商品");
                } else {
                    openActivity(ShoppingCarActivity.class, null);
                }
            }
        });

        if (goodses.size() != 0) {
            for (int i = 0; i < goodses.size(); i++) {
                // Each item takes its promotion sheet number, buy flag and price from the first
                // entry in Constant.firstSpecialGoodses with the same item number. The break stops
                // at that match, and items with no match keep their own values.
                for (int j = 0; j < Constant.firstSpecialGoodses.size(); j++) {
                    Goods specialGoods = Constant.firstSpecialGoodses.get(j);
                    if (goodses.get(i).getItemNo().equals(specialGoods.getItemNo())) {
                        goodses.get(i).setFsPromotionSheetNo(specialGoods.getFsPromotionSheetNo());
                        goodses.get(i).setBuyflag(specialGoods.getBuyflag());
                        goodses.get(i).setPromotionPrice(Tools.getDouble2(specialGoods.getPromotionPrice()));
                        break;
                    }
                }
            }
            thanOne_Adapter = new ActivityAdapter(this, goodses, total_moneny, total_num);
            grid.setAdapter(thanOne_Adapter);
            // 滑动时停止加载网络图片
            grid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        } else {
            // With no goods left a dialog reports it, and the grid is left without an adapter.
            CustomDialog customDialog = new CustomDialog(this, "没有找到活动商品", null, null, "确定", null, 4000);
            customDialog.showDialog();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the grid each time the screen becomes visible again, so the rows show current
        // data after returning from the cart.
        if (thanOne_Adapter != null) {
            thanOne_Adapter.notifyDataSetChanged();
        }
    }
}
