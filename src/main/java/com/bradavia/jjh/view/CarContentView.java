/*
 * Builds and refreshes the cart section for one order group inside ShoppingCarActivity. initView
 * inflates the section layout, stores its child views in an OrderView, styles it by orderType,
 * attaches a CarGoodsAdapter and the click listener, and finally adds the layout to itself.
 * setOrderData recomputes counts, the total, the select-all state and whether payment is allowed
 * from each item's ischeck flag, where 0 means selected. It then asks the activity to refresh its
 * bottom bar. Types 0 and 1 take the platform name, minimum and phone from global branch and
 * settings data in Constant, while type 2 takes them from the first goods item. initView must run
 * before setOrderData or any click, because both rely on orderView and adapter being set.
 */
package com.bradavia.jjh.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.ShoppingCarActivity;
import com.bradavia.jjh.activity.SupplyActivity;
import com.bradavia.jjh.adapter.CarGoodsAdapter;
import com.bradavia.jjh.control.ShoppingCarFullGift;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.OrderView;
import com.bradavia.jjh.entity.Supcust;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ShoppingCarTools;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

/**
 *
 * 订单内容布局
 */
public class CarContentView extends LinearLayout {

    /**
     * Created from the activity and used to inflate the section layout.
     */
    private LayoutInflater inflater;
    /**
     * 订单信息
     **/
    public OrderView orderView;
    /**
     * Set only in initView; the select-all click refreshes it.
     */
    private CarGoodsAdapter adapter;
    private ShoppingCarActivity activity;
    /**
     * This same list is handed to the adapter, and the select-all click changes the flags of its
     * items in place.
     */
    public List<Goods> goodses;
    /**
     * Selects the styling and data source: 0 and 1 use branch data, and 2 uses the first item's
     * supplier data.
     */
    public int orderType;

    /**
     * Only stores the arguments; no view is built until initView is called.
     */
    public CarContentView(ShoppingCarActivity context, List<Goods> goodses, int orderType) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.goodses = goodses;
        this.activity = context;
        this.orderType = orderType;
    }

    /**
     * With an empty or null list it only refreshes the activity's bottom bar and returns orderView
     * as it stands, which is null unless something assigned it earlier.
     */
    public OrderView initView() {
        //设置布局
        if (goodses != null && !goodses.isEmpty()) {
            //设置文字布局
            this.setOrientation(VERTICAL);
            //设置布局比例
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A 20 px bottom margin separates stacked order sections.
            params.setMargins(0, 0, 0, 20);
            this.setLayoutParams(params);
            // Reuses an OrderView that was already assigned, since the field is public.
            if (this.orderView == null) {
                this.orderView = new OrderView();
            }
            // Inflated without a parent and attached at the end by addView.
            View v = inflater.inflate(R.layout.car_contentview, null);
            this.orderView.setV_line(v.findViewById(R.id.v_line));
            this.orderView.setIv_orderType((ImageView) v.findViewById(R.id.iv_orderType));
            this.orderView.setTv_platform((TextView) v.findViewById(R.id.tv_platform));
            this.orderView.setTv_phone((TextView) v.findViewById(R.id.tv_phone));
            this.orderView.setTv_minMoney((TextView) v.findViewById(R.id.tv_minMoney));
            this.orderView.setTv_toShopping((TextView) v.findViewById(R.id.tv_toShopping));
            this.orderView.setRl_fullGift((RelativeLayout) v.findViewById(R.id.rl_fullGift));
            this.orderView.setTv_fullGiftHint((TextView) v.findViewById(R.id.tv_fullGiftHint));
            this.orderView.setTv_searchFullGift((TextView) v.findViewById(R.id.tv_searchFullGift));
            this.orderView.setLv_carGoods((ListView) v.findViewById(R.id.lv_carGoods));
            this.orderView.setCb_selectAll((CheckBox) v.findViewById(R.id.cb_selectAll));
            this.orderView.setTv_goodsTypeCount((TextView) v.findViewById(R.id.tv_goodsTypeCount));
            this.orderView.setTv_goodsCount((TextView) v.findViewById(R.id.tv_goodsCount));
            this.orderView.setTv_orderPrice((TextView) v.findViewById(R.id.tv_orderPrice));
            this.orderView.setTv_toPay((TextView) v.findViewById(R.id.tv_toPay));

            //设置订单类型
            if (orderType == 0) {
                this.orderView.getV_line().setBackgroundColor(activity.getResources().getColor(R.color.cff6600));
                this.orderView.getIv_orderType().setBackgroundResource(R.drawable.normal);
                this.orderView.getTv_platform().setText(Constant.getYhBranch().getBranchName());
                // The "¥" prefix is stripped again in setOrderData to parse the minimum, so this
                // text must remain "¥" followed by a number.
                this.orderView.getTv_minMoney().setText("¥" + Constant.getSystemSeting().getNormal());
            } else if (orderType == 1) {
                this.orderView.getV_line().setBackgroundColor(activity.getResources().getColor(R.color.blue_text));
                this.orderView.getIv_orderType().setBackgroundResource(R.drawable.refrigeration);
                this.orderView.getTv_platform().setText(Constant.getYhBranch().getBranchName());
                this.orderView.getTv_minMoney().setText("¥" + Constant.getSystemSeting().getRefrigeration());
            } else if (orderType == 2) {
                this.orderView.getV_line().setBackgroundColor(activity.getResources().getColor(R.color.c3CC472));
                this.orderView.getIv_orderType().setBackgroundResource(R.drawable.rection);
                // Only the first item is read for the platform name and minimum.
                this.orderView.getTv_platform().setText(goodses.get(0).getPlatform());
                this.orderView.getTv_minMoney().setText("¥" + goodses.get(0).getMinmonery());
            }

            // The phone view is hidden when no number is found, including for order types other
            // than 0, 1 and 2.
            String tel = "";
            if (orderType == 1 || orderType == 0) {
                tel = Constant.getYhBranch().getBranchTel();
            } else if (orderType == 2) {
                tel = goodses.get(0).getPhone();
            }
            if (TextUtils.isEmpty(tel)) {
                this.orderView.getTv_phone().setVisibility(GONE);
            } else {
                this.orderView.getTv_phone().setText(tel);
            }

            //设置上下滑动时停止加载
            this.orderView.getLv_carGoods().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            //为订单中商品列表设置adapter
            adapter = new CarGoodsAdapter(activity, goodses, this.orderView, this);
            this.orderView.getLv_carGoods().setAdapter(adapter);
            //列表设置高度
            Tools.setListViewHeight(this.orderView.getLv_carGoods());

            //设置订单价格和数量
            setOrderData();
            //设置点击监听
            this.orderView.getTv_phone().setOnClickListener(mOnClickListener);
            this.orderView.getTv_toShopping().setOnClickListener(mOnClickListener);
            this.orderView.getCb_selectAll().setOnClickListener(mOnClickListener);
            this.orderView.getTv_toPay().setOnClickListener(mOnClickListener);
            this.orderView.getTv_searchFullGift().setOnClickListener(mOnClickListener);
            // Added last, after every field and listener is in place.
            addView(v);
            return this.orderView;
        } else {
            activity.setBottomView();
            return this.orderView;
        }

    }

    // 填充数据或者刷新的方法
    public void setOrderData() {
        //初始化
        int goodsTypeCount = 0;
        int goodsCount = 0;
        boolean isCheckedAll = true;
        //判断是否是全选
        for (int i = 0; i < goodses.size(); i++) {
            if (goodses.get(i).getIscheck() == 0) {
                goodsCount = goodsCount + goodses.get(i).buyCount;
                goodsTypeCount++;
            } else {
                //有未选中的商品则不是全选状态
                isCheckedAll = false;
            }
        }

        orderView.getTv_goodsTypeCount().setText("共" + goodsTypeCount + "种商品");
        orderView.getTv_goodsCount().setText("共计" + goodsCount + "个");
        //订单总价
        double orderPrice = ShoppingCarTools.countGoodsesPrice(goodses);
        orderView.getTv_orderPrice().setText("共¥" + orderPrice);
        orderView.getCb_selectAll().setChecked(isCheckedAll);
        //判断是否可以下单
        double minMoney = Double.valueOf(orderView.getTv_minMoney().getText().toString().trim().replace("¥", ""));
        if (orderPrice >= minMoney) {
            orderView.getTv_toPay().setEnabled(true);
            orderView.getTv_toPay().setBackgroundColor(activity.getResources().getColor(R.color.blue));
        } else {
            orderView.getTv_toPay().setEnabled(false);
            orderView.getTv_toPay().setBackgroundColor(activity.getResources().getColor(R.color.gray));
        }

        // The automatic discount hint is updated only for types 0 and 1.
        if (orderType != 2) {
            //设置自动满减信息
            orderView.getTv_fullGiftHint().setText(ShoppingCarFullGift.getFullGiftHint(orderPrice));
        }
        //设置底部布局
        activity.setBottomView();
    }


    /**
     * One listener serves all five clickable views and dispatches on the view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //拨打供应商电话
                case R.id.tv_phone://供应商电话
                    CallDialog callDialog = new CallDialog(activity, orderView.getTv_platform().getText().toString(), null, orderView.getTv_phone().getText().toString());
                    callDialog.showDialog();
                    break;
                //去购物
                case R.id.tv_toShopping:
                    // Types 0 and 1 return to MainActivity with the "forward" extra. Type 2
                    // searches Constant.buySup for the supplier whose name matches the shown
                    // platform text, opens SupplyActivity with it and finishes the cart. If no
                    // supplier matches, nothing happens, and the inner break leaves only the loop.
                    if (orderType == 0 || orderType == 1) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("forward", "forward");
                        activity.startActivity(intent);
                    } else if (orderType == 2) {
                        for (int i = 0; i < Constant.buySup.size(); i++) {
                            Supcust supcust = Constant.buySup.get(i);
                            if (orderView.getTv_platform().getText().toString().equals(Constant.buySup.get(i).getSupcustName())) {
                                Intent intentSupply = new Intent(activity, SupplyActivity.class);
                                intentSupply.putExtra("sup", supcust);
                                activity.startActivity(intentSupply);
                                activity.finish();
                                break;
                            }
                        }
                    }
                    break;
                //自动满减
                case R.id.tv_searchFullGift:
                    // Opens the dialog for the first discount sheet only; when the list is empty
                    // the click does nothing.
                    if (!ShoppingCarFullGift.fullGifts.isEmpty()) {
                        FullGiftDialog fullGiftDialog = new FullGiftDialog(activity, ShoppingCarFullGift.fullGifts.get(0).getSheetNo());
                        fullGiftDialog.showDialog();
                    }
                    break;
                //全选按钮的点击事件
                case R.id.cb_selectAll:
                    // By the time onClick runs, the checkbox has already toggled, so its new state
                    // is the target: checked sets every item to 0, and unchecked sets every item
                    // to 1.
                    boolean ischecked = orderView.getCb_selectAll().isChecked();
                    for (int i = 0; i < goodses.size(); i++) {
                        if (ischecked) {
                            goodses.get(i).setIscheck(0);
                        } else {
                            goodses.get(i).setIscheck(1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Recomputes the totals after the flags change; it also refreshes the bottom
                    // bar before the explicit call that follows.
                    setOrderData();
                    activity.setBottomView();
                    break;
                case R.id.tv_toPay://立即支付
                    // Passes this view so the activity can refer back to the section being paid.
                    activity.verifyGoodses(orderType, goodses,CarContentView.this);
                    break;
            }
        }
    };

}
