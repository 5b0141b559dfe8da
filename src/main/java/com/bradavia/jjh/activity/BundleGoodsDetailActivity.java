/*
 * Shows one bundle item passed in the intent extra "goods": its picture, price, purchase limit and
 * end date, and the member goods listed in its itemDetails JSON. It also shows their combined
 * single price, and either add/minus buttons or a restocking label. The add and minus buttons
 * change the count through JiaJian and then copy it into the shared cart Constant.buyGoodss.
 * setJianVi redraws the counter from that cart whenever the screen starts or a button is pressed.
 * The collect button toggles a stored CollectGoods row for the item. initView, initData,
 * formatContent and setJianVi skip their work when goods is null.
 */
package com.bradavia.jjh.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.BundleGoodsDetailsAdapter;
import com.bradavia.jjh.entity.CollectGoods;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ImageLoad;
import com.bradavia.jjh.utils.JiaJian;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 描述：套餐商品详情
 */

public class BundleGoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    //数据
    private Goods goods;        //套餐商品详情
    /**
     * Member goods found in the local Goods table, each carrying its quantity in the bundle;
     * filled by initData.
     */
    private List<Goods> details = new ArrayList<>();   //套餐商品
    //views
    private TextView tv_oldPrice;      //原价
    private TextView tv_retrenchMoney;      //为您节约的金额
    private ListView lv_bundleGoods;    //套餐商品列表
    private TextView tv_collectGoods;  //收藏商品
    private TextView tv_replenishing;  //补货中
    private LinearLayout ll_changeGoodsNo; //商品不足时显示补货中

    private TextView tv_jian;          //减
    private TextView tv_count;         //商品数量

    @Override
    protected void setView() {
        setContentView(R.layout.activity_bundlegoodsdetail);
        setTitleText("套餐详情");
        setOnback(this);
        // Null when the starting intent has no "goods" extra.
        goods = (Goods) getIntent().getSerializableExtra("goods");
    }

    @Override
    protected void initView() {
        if (goods == null) {
            new CustomDialog(this, "没有找到商品", null, null, "返回", null, 4000).showDialog();
        } else {
            //查找OBJ的view
            ImageView iv_goodsPicture = (ImageView) findViewById(R.id.iv_goodsPicture);  //商品图片
            ImageView iv_stockType = (ImageView) findViewById(R.id.iv_stockType);        //常温冷藏
            TextView tv_goodsName = (TextView) findViewById(R.id.tv_goodsName);          //商品名字
            TextView tv_price = (TextView) findViewById(R.id.tv_price);                  //套餐商品价格
            tv_oldPrice = (TextView) findViewById(R.id.tv_oldPrice);                     //套餐商品原价
            tv_retrenchMoney = (TextView) findViewById(R.id.tv_retrenchMoney);           //为您节约的金额
            TextView tv_maxCount = (TextView) findViewById(R.id.tv_maxCount);            //最大能购买的数量
            TextView tv_endDate = (TextView) findViewById(R.id.tv_endDate);              //套餐商品促销日期的保质期
            lv_bundleGoods = (ListView) findViewById(R.id.lv_bundleGoods);               //套餐商品列表
            TextView tv_toShoppingCart = (TextView) findViewById(R.id.click_agent_order);//去购物车结算单
            tv_collectGoods = (TextView) findViewById(R.id.tv_collectGoods);             //收藏商品
            tv_jian = (TextView) findViewById(R.id.tv_jian);                             //显示购物车减”按钮
            TextView tv_jia = (TextView) findViewById(R.id.tv_jia);                      //显示购物车加”按钮
            tv_count = (TextView) findViewById(R.id.tv_count);                           //购物车里的商品数量
            ll_changeGoodsNo = (LinearLayout) findViewById(R.id.ll_changeGoodsNo);       //商品不足时显示补货中
            tv_replenishing = (TextView) findViewById(R.id.tv_replenishing);             //商品不足显示补货中

            //初始化数据所需要的点击事件监听
            tv_toShoppingCart.setOnClickListener(this);
            tv_collectGoods.setOnClickListener(this);
            tv_jian.setOnClickListener(this);
            tv_jia.setOnClickListener(this);

            //初始化数据所需要的焦点
            iv_goodsPicture.setFocusable(true);
            iv_goodsPicture.setFocusableInTouchMode(true);
            iv_goodsPicture.requestFocus();
            // Client type "2" gets no collect button.
            if ("2".equals(Constant.client)) {
                tv_collectGoods.setVisibility(View.GONE); //隐藏收藏
            }
            String path = "";
            CollectGoods goodscollect = DataSupport.where("itemno = ?", goods.getItemNo()).
                    findFirst(CollectGoods.class);
            // An existing CollectGoods row for this itemNo marks the item as collected; onClick
            // later decides between collecting and uncollecting from this button's label.
            if (goodscollect != null) {
                tv_collectGoods.setBackgroundColor(Color.parseColor("#999999"));
                tv_collectGoods.setText("已收藏");
            }

            if (!TextUtils.isEmpty(goods.getImageUrl())) {
                // Every "-0" in the name becomes "-1".
                path = goods.getImageUrl().replaceAll("-0", "-1");
            } else if (!TextUtils.isEmpty(goods.getPicUrl()) && goods.getPicUrl().length() >= 7) {
                String str;
                // Only the first of several comma-separated names is used. For example,
                // "a-0.jpg,b-0.jpg" becomes "a-1.jpg" under the base URL,
                // "/upload/images/spBindItemMaster/" and the itemNo. path stays "" when picUrl is
                // shorter than 7 characters.
                if (goods.getPicUrl().contains(",")) {//从服务器获取图片,有多个的时候只取第一个
                    str = goods.getPicUrl().split(",")[0];
                } else {
                    str = goods.getPicUrl();
                }
                str = str.replaceAll("-0", "-1");
                path = Constant.getBaseUrl() + "/upload/images/spBindItemMaster/" + goods.getItemNo() + "/" + str;
            }
            LogUtils.i("haha", path);
            ImageLoad.getImageCache(path, iv_goodsPicture);
            //商品是常温还是冷藏
            if ("0".equals(goods.getStockType())) {
                iv_stockType.setBackgroundResource(R.drawable.normal);
            } else {
                iv_stockType.setBackgroundResource(R.drawable.refrigeration);
            }
            //商品名字
            tv_goodsName.setText(goods.getItemName());
            //套餐商品价格
            tv_price.setText("¥" + goods.getPrice());
            //最大能购买的数量
            String maxBuy = goods.getMaxSupplyQty() + goods.getUnit();
            // A limit of 0 or less means unlimited: the goods object, which is later passed to
            // JiaJian, gets Integer.MAX_VALUE and the label shows "无限购".
            if (goods.getMaxSupplyQty() <= 0) {
                goods.setMaxSupplyQty(Integer.MAX_VALUE);
                maxBuy = "无限购";
            } else {
                maxBuy = goods.getMaxSupplyQty() + "";
            }
            tv_maxCount.setText(maxBuy);
            //套餐商品促销日期的保质期
            long currentTime = System.currentTimeMillis(); //获取当前系统时间戳
            long endDate = Tools.getTimestamp(goods.getEndDate());
            // A past end date is shown in red.
            if (endDate < currentTime) {
                tv_endDate.setTextColor(getResources().getColor(R.color.red));
            }
            tv_endDate.setText(goods.getEndDate());
        }
    }

    @Override
    protected void initData() {
        if (goods != null) {
            //通过包含的商品数量和itemno来获取套餐
            String itemDetails = goods.getItemDetails();
            try {
                // Each entry supplies an itemNo, looked up in the local Goods table, and an
                // itemQty kept as the bundle quantity. Entries whose goods are not stored locally
                // are skipped.
                JSONArray items = new JSONArray(itemDetails);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject j = items.getJSONObject(i);
                    Goods item = DataSupport.where("itemNo = ?", j.getString("itemNo")).
                            findFirst(Goods.class);
                    //套餐中的商品可能不能购买
                    if (item != null) {
                        item.setBundleQty(Integer.valueOf(j.getString("itemQty")));
                        details.add(item);
                    }
                }
            } catch (Exception e) {
                //解析失败时只显示已解析的商品
            }
            //计算套餐中商品价格总和
            double oldPrice = 0;
            // Sum of price times bundle quantity. For example, 2 at 3.5 and 1 at 4.0 give 11.0,
            // and with a bundle price of 9.0 the saving shown is 11.0 − 9.0 = 2.0 after
            // Tools.getDouble2.
            for (int i = 0; i < details.size(); i++) {
                double retail = details.get(i).getPrice();
                oldPrice += details.get(i).getBundleQty() * retail;
            }
            //套餐商品原价
            tv_oldPrice.setText("¥" + Tools.getDouble2(oldPrice));
            // setFlags replaces all paint flags with strike-through alone.
            tv_oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            //为您节约的金额
            tv_retrenchMoney.setText("优惠" + Tools.getDouble2(oldPrice - goods.getPrice()) + "元");
            //如果此商品库存不足  显示补货中，否则显示加减
            //给商品设置库存
            String stockQty = Constant.gss.get(goods.getItemNo());
            // Stock comes from Constant.gss, filled by the stock request on the list screen; a
            // missing entry counts as 0.
            if (!TextUtils.isEmpty(stockQty)) {
                goods.setStockQty(Double.parseDouble(stockQty));
            } else {
                goods.setStockQty(0.0);
            }
            // Spec type "2", or any delivery type other than "2", shows the add/minus buttons
            // whatever the stock. Only delivery type "2" items are checked against fill state,
            // stock and minimum supply. For example, stock 3 with minSupplyQty 5 shows restocking.
            if ("2".equals(goods.getSpecType()) || !"2".equals(goods.getDeliveryType())) {
                tv_replenishing.setVisibility(View.GONE);
                ll_changeGoodsNo.setVisibility(View.VISIBLE);
            } else if (!"1".equals(goods.getFillState())   //1表示为补货中的状态
                    && !(goods.getStockQty() <= 0) && !(goods.getStockQty() < goods.getMinSupplyQty())) {
                tv_replenishing.setVisibility(View.GONE);
                ll_changeGoodsNo.setVisibility(View.VISIBLE);
            } else {
                tv_replenishing.setVisibility(View.VISIBLE);
                ll_changeGoodsNo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void formatContent() {
        // Nothing is listed when no member goods were found.
        if (goods != null && !details.isEmpty()) {
            //显示套餐的子商品
            BundleGoodsDetailsAdapter adapter = new BundleGoodsDetailsAdapter(this, details);
            lv_bundleGoods.setAdapter(adapter);
            Tools.setListViewHeight(lv_bundleGoods);
        }
    }

    @Override
    protected void onStart() {
        // Running in onStart refreshes the counter when returning from another screen, such as the
        // cart, that may have changed Constant.buyGoodss.
        super.onStart();
        //显示加减vi
        setJianVi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_agent_order: //去购物车结算
                // An empty cart shows a toast instead of opening the cart.
                if (Constant.buyGoodss.isEmpty()) {
                    Tools.showNewToast(getApplicationContext(), "请选择商品");
                } else {
                    openActivity(ShoppingCarActivity.class, null);
                }
                break;
            case R.id.tv_jian: //购物车里的商品数量-1
                // JiaJian changes the buyCount on goods; the new count is then written into the
                // cart and redrawn.
                JiaJian.jian(goods, this);
                getbuyGoodses(goods.getBuyCount(), goods);
                setJianVi();
                break;
            case R.id.tv_jia: //购物车里的商品数量+1
                JiaJian.jia(goods, this);
                getbuyGoodses(goods.getBuyCount(), goods);
                setJianVi();
                break;
            case R.id.tv_collectGoods: //收藏商品
                // The current state is read from the button label, which initView set from
                // CollectGoods.
                if ("收藏".equals(tv_collectGoods.getText().toString())) {
                   //保存商品收藏
                    tv_collectGoods.setBackgroundColor(Color.parseColor("#999999"));
                    tv_collectGoods.setText("已收藏");
                    CollectGoods c = new CollectGoods(goods.getItemNo());
                    c.save();
                } else {
                    //取消收藏
                    tv_collectGoods.setBackgroundColor(Color.parseColor("#ff9900"));
                    tv_collectGoods.setText("收藏");
                    DataSupport.deleteAll(CollectGoods.class, "itemno = ?", goods.getItemNo());
                }
                break;
        }
    }

    //设置加减viwe
    private void setJianVi() {
        if (goods == null) {
            return;
        }
        //判断购物车是否含有当前商品
        boolean isContains = false;
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            if (goods.getItemNo() == null) {
                break;
            }
            if (goods.getItemNo().equals(Constant.buyGoodss.get(i).getItemNo())) {
                isContains = true;
                break;
            }
        }
        //如果购物车没有直接清空购买数量
        if (!isContains) {
            goods.setBuyCount(0);
        }
        //如果购买的数量为0就让减按钮和购买数量消失
        if (goods.getBuyCount() <= 0) {
            tv_count.setVisibility(View.GONE);
            tv_jian.setVisibility(View.GONE);
        } else {
            tv_count.setVisibility(View.VISIBLE);
            tv_jian.setVisibility(View.VISIBLE);
        }
        //判断初始化的数量
        int buyCount;
        // For spec type "2", the count shown is the sum of cart entries whose parentItemNo is this
        // itemNo; for example, two children with counts 2 and 3 show 5.
        if ("2".equals(goods.getSpecType())) {  //判断是否为主商品
            int count = 0;
            for (int j = 0; j < Constant.buyGoodss.size(); j++) {  //看是否为子商品
                Goods cuses = Constant.buyGoodss.get(j);           //购物车的商品
                if (goods.getItemNo().equals(cuses.getParentItemNo())) {  //是当前商品的子商品
                    count += cuses.getBuyCount();
                }
            }
            goods.setBuyCount(count);
        } else {
            buyCount = goods.getBuyCount();
            goods.setBuyCount(buyCount);
        }
        tv_count.setText(goods.getBuyCount() + "");
    }

    //加减事，用户选购商品的集合
    private void getbuyGoodses(int buyCount, Goods g) {
        // An empty cart takes g directly when the count is positive; a count of 0 on an empty cart
        // changes nothing.
        if (buyCount > 0 && Constant.buyGoodss.size() == 0) {
            Constant.buyGoodss.add(g); //添加之后当前item的buyCount就>0
            return;
        }
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            // A count of 0 removes the entry, any other count overwrites it.
            if (Constant.buyGoodss.get(i).getItemNo().equals(g.getItemNo())) { //购物车有这条商品了
                if (buyCount == 0) {
                    //数量为0则从购物车中删除商品
                    Constant.buyGoodss.remove(Constant.buyGoodss.get(i));
                    return;
                } else {
                    Constant.buyGoodss.get(i).setBuyCount(buyCount);
                    return;
                }
            }
        }//购物车没有这条商品且添加商品不为空
        // Reached only when no entry has the itemNo of g; a positive count adds g itself, so later
        // changes to its fields show in the cart.
        if (!Constant.buyGoodss.contains(g) && buyCount > 0) {
            Constant.buyGoodss.add(g);
        }
    }

}
