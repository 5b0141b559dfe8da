/*
 * Shows the goods the user saved as favourites, rebuilt in onStart each time the screen becomes
 * visible. findGoodses reads the CollectGoods rows from the local LitePal store and looks up the
 * matching Goods row for each item number. It passes the list through Tools.filteGoods, overlays
 * promotion data from Constant.firstSpecialGoodses and stock from Constant.gss, and drops spec
 * type "1" items. setGoodss then copies cart quantities from Constant.buyGoodss and reorders the
 * list for Goods_Adapter, which calls back startAnim to fly a copy of a product image toward the
 * cart count.
 */
package com.bradavia.jjh.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.Goods_Adapter;
import com.bradavia.jjh.entity.CollectGoods;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 收藏的商品页面
 */

public class CollectGoodsActivity extends BaseActivity implements Goods_Adapter.AnimListener {

    private ListView lv_goods;

    private RelativeLayout rl_layout;

    // 存放收藏的商品集合
    private List<Goods> goodses = new ArrayList<Goods>();

    private TextView total_num, total_moneny;

    private LinearLayout ll_noGoods, ll_toCar;

    /**
     * Reused on every animation frame as the x and y output of PathMeasure.getPosTan.
     */
    private float[] mCurrentPosition = new float[2];

    @Override
    protected void setView() {
        setContentView(R.layout.activity_collectgoods);
        setTitleText("我的收藏");
        setOnback(CollectGoodsActivity.this);
    }

    @Override
    protected void initView() {
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        lv_goods = (ListView) findViewById(R.id.lv_goods);
        // Universal Image Loader pauses image loading while the list scrolls and while it flings.
        lv_goods.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        ll_noGoods =(LinearLayout) findViewById(R.id.ll_noGoods);
        total_moneny = (TextView) findViewById(R.id.total_moneny);
        total_num = (TextView) findViewById(R.id.total_num);
        ll_toCar = (LinearLayout) findViewById(R.id.ll_toCar);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void formatContent() {
        // 设置购物车信息
        Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, 1);

        // 设置去购物车的点击事件
        ll_toCar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 进入到购物车
                if (Constant.buyGoodss.isEmpty()) {
                    new CustomDialog(CollectGoodsActivity.this, "您还没有选择任何商品", null, null, "我知道了", null, 0).showDialog();
                } else {
                    openActivity(ShoppingCarActivity.class, null);
                }
            }
        });

        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {

                // A tap is ignored when its position differs from the adapter's item id, before
                // goodses is indexed by that position.
                if (position != lv_goods.getItemIdAtPosition(position)) {
                    return;
                }
                // Copies the cart quantity onto the tapped item, so a bundle item passed whole
                // below carries the current buy count.
                for (Goods goods2 : Constant.buyGoodss) {
                    if (goodses.get(position).getItemNo().equals(goods2.getItemNo())) {
                        goodses.get(position).setBuyCount(goods2.getBuyCount());
                    }
                }
                Goods goods = goodses.get(position);
                // 判断是否是捆绑商品
                Intent intent;
                // A promotion sheet number beginning with "BD" opens the bundle detail screen with
                // the whole Goods object; any other item opens the ordinary detail screen with
                // only its item number.
                if (goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("BD")) {
                    intent = new Intent(CollectGoodsActivity.this, BundleGoodsDetailActivity.class);
                    intent.putExtra("goods", goods);
                } else {
                    intent = new Intent(CollectGoodsActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("itemNo", goods.getItemNo());
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        // Rebuilding here means cart counts changed on another screen show up when the user
        // returns.
        super.onStart();
        // 根据收藏的商品编号查询对应的商品
        findGoodses();
        if (goodses.isEmpty()) {
            ll_noGoods.setVisibility(View.VISIBLE);
            lv_goods.setVisibility(View.GONE);
        } else {
            ll_noGoods.setVisibility(View.GONE);
            lv_goods.setVisibility(View.VISIBLE);
            Goods_Adapter adapter = new Goods_Adapter(setGoodss(goodses), this, total_moneny, total_num, 1, null);
            adapter.setAnimListener(this);
            lv_goods.setAdapter(adapter);
        }
    }

    /**
     * 根据收藏的商品编号查询对应商品集合
     */
    private void findGoodses() {
        // Cleared first because onStart runs repeatedly and this method appends to the same list.
        goodses.clear();
        // 查询收藏表中的全部数据
        List<CollectGoods> collectGoodses = DataSupport.findAll(CollectGoods.class);
        // 判断收藏中是否有数据
        if (collectGoodses.isEmpty()) {
            // Returns with goodses empty, so onStart then shows the empty layout and hides the
            // list.
            ll_noGoods.setVisibility(View.VISIBLE);
            return;
        }
        // 去除商品中为空的商品
        for (int i = 0; i < goodses.size(); i++) {
            Goods good = goodses.get(i);
            if (good == null || TextUtils.isEmpty(good.getItemNo()) || good.getPrice() <= 0) {
                goodses.remove(i--);
            }
        }

        // 去除商品中重复的商品
        for (int i = 0; i < goodses.size(); i++) {
            for (int j = goodses.size() - 1; j > i; j--) {
                if (!TextUtils.isEmpty(goodses.get(i).getItemNo())) {
                    if (goodses.get(i).getItemNo().equals(goodses.get(j).getItemNo())) {
                        goodses.remove(j);
                    }
                }
            }
        }

        // 对集合进行遍历 查出对应的商品集合
        for (int i = 0; i < collectGoodses.size(); i++) {
            // 根据商品编号查询商品信息
            Goods good = DataSupport.where("itemno = ?", collectGoodses.get(i).getItemno()).findFirst(Goods.class);
            // Favourites whose item number has no stored Goods row are skipped.
            if (good != null) {
                goodses.add(good);
            }
        }

        // 过滤商品
        goodses = Tools.filteGoods(goodses);
        if (goodses.isEmpty()) {
            ll_noGoods.setVisibility(View.VISIBLE);
            lv_goods.setVisibility(View.GONE);
            return;
        }

        // 用首页特价商品的活动信息覆盖对应商品
        for (int i = 0; i < goodses.size(); i++) {
            for (int one = 0; one < Constant.firstSpecialGoodses.size(); one++) {
                Goods specialGoods = Constant.firstSpecialGoodses.get(one);
                // The break means only the first special item with the same number is used; its
                // promotion price goes through Tools.getDouble2 before being stored.
                if(goodses.get(i).getItemNo().equals(specialGoods.getItemNo())){
                    goodses.get(i).setFsPromotionSheetNo(specialGoods.getFsPromotionSheetNo());
                    goodses.get(i).setBuyflag(specialGoods.getBuyflag());
                    goodses.get(i).setPromotionPrice(Tools.getDouble2(specialGoods.getPromotionPrice()));
                    break;
                }
            }
        }

        // 给库存信息赋值
        for (int i = 0; i < goodses.size(); i++) {
            Goods goods = goodses.get(i);
            String stockQty = Constant.gss.get(goods.getItemNo());
            // A missing, empty or negative stock string gives a stock of 0, which setGoodss counts
            // as sold out; for example "5" gives 5.0 and "-2" gives 0.
            if (!TextUtils.isEmpty(stockQty) && Double.parseDouble(stockQty) >= 0) {
                goods.setStockQty(Double.parseDouble(stockQty));
            } else {
                goods.setStockQty(0);
            }

            // 去除规格类型为1的商品
            if("1".equals(goods.getSpecType())){
                // Decrementing i keeps the element that slides into this index from being skipped.
                goodses.remove(i--);
            }

        }
    }

    /**
     * @param goodss
     * @return 排序后的商品集合
     */
    private List<Goods> setGoodss(List<Goods> goodss) {
        // 查询购物车中的是否有数据 有数据判断收藏中是否存在 存在复制购物车的购买数量
        if (!Constant.buyGoodss.isEmpty()) {
            // With a non-empty cart, each favourite takes the quantity of the first cart entry
            // with the same item number, and favourites not in the cart keep their loaded count.
            for (int i = 0; i < goodss.size(); i++) {
                for (int j = 0; j < Constant.buyGoodss.size(); j++) {
                    if (goodss.get(i).getItemNo().equals(Constant.buyGoodss.get(j).getItemNo())) {
                        goodss.get(i).setBuyCount(Constant.buyGoodss.get(j).getBuyCount());
                        break;
                    }
                }
            }
            // 购物车中没有数据 给每个实体商品的购买数量全部设置初始值
        } else {
            // With an empty cart every count is reset to 0.
            for (Goods goods : goodss) {
                goods.setBuyCount(0);
            }
        }
        // 将有活动的商品放入集合的最前面位置
        for (int i = 0; i < goodss.size(); i++) {
            if (null == goodss.get(i) || (TextUtils.isEmpty(goodss.get(i).getPromotionSheetNo()) &&
                    TextUtils.isEmpty(goodss.get(i).getFsPromotionSheetNo()))) {
                continue;
            }
            // Inserting at 0 shifts the item from i to i + 1, so removing i + 1 drops the old
            // copy. For example [A, B, P] with P at 2 becomes [P, A, B, P] and then [P, A, B].
            // Promoted items end up at the front, with the last one found placed first.
            goodss.add(0, goodss.get(i));
            goodss.remove(i + 1);
        }

        // 将售完商品放入到集合最后面位置
        List<Goods> goodses = new ArrayList<Goods>();
        for (int i = 0; i < goodss.size(); i++) {
            Goods goods = goodss.get(i);
            // An item counts as sold out when its stock is 0 or less, below its minimum supply
            // quantity, or its fill state is "1". It is moved only when its delivery type is "2"
            // and its spec type is not "2".
            if (goods.getStockQty() <= 0 || goods.getStockQty() < goods.getMinSupplyQty() || "1".equals(goods.getFillState())) {
                if ("2".equals(goods.getDeliveryType()) && !"2".equals(goods.getSpecType())) {
                    goodses.add(goods);
                    // i-- keeps the next item from being skipped, and the moved items keep their
                    // relative order when they are appended below.
                    goodss.remove(i--);
                }
            }
        }
        goodss.addAll(goodses);
        return goodss;
    }

    @Override
    public void startAnim(ImageView iv) {
        // 获得要移动的图片
        final ImageView copyIv = new ImageView(this); // 选购图片
        copyIv.setImageDrawable(iv.getDrawable());
        // 计算移动前的位置偏移
        RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(iv.getWidth(), iv.getHeight());
        // The copy is added with default layout params, so it starts at the layout's top-left and
        // the translations below act as offsets within rl_layout.
        rl_layout.addView(copyIv, ps); // 将选购图添加入动画区域
        // 计算移动前父view的偏移位置
        int[] parentLocation = new int[2]; // 动画区域的X,Y
        rl_layout.getLocationInWindow(parentLocation);
        // 计算移动的起始位置
        int[] startLoc = new int[2]; // 选购图的X,Y
        iv.getLocationInWindow(startLoc);
        // 计算移动的结束位置
        int[] endLoc = new int[2]; // 购物车图片的X,Y
        total_num.getLocationInWindow(endLoc);
        // Window coordinates minus the parent's window position give positions inside rl_layout;
        // for example, an image at x 300 in a layout starting at x 20 starts at 280.
        final float startX = startLoc[0] - parentLocation[0];
        final float startY = startLoc[1] - parentLocation[1];
        // The end point is moved up and left by a quarter of the image's size.
        final float toX = endLoc[0] - parentLocation[0] - iv.getWidth() / 4;
        final float toY = endLoc[1] - parentLocation[1] - iv.getHeight() / 4;
        // 创建移动的轨迹
        Path path = new Path();
        // 移动的起始位置
        path.moveTo(startX, startY);
        // 用二阶贝塞尔曲线移动到结束位置
        path.quadTo((startX + toX) / 2, startY, toX, toY);

        // 获得有关路径的测量数据
        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        // 添加动画效果
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        // The path curves through a control point at the horizontal midpoint and the start height,
        // so the copy moves sideways first and then drops; the animator walks the path's length
        // linearly over 1000 ms.
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // 根据长度获取对应一点坐标
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                copyIv.setTranslationX(mCurrentPosition[0]);
                copyIv.setTranslationY(mCurrentPosition[1]);
                // Scale falls linearly from 1 to 0 with the distance travelled: halfway along the
                // path value/length is 0.5, so the copy is drawn at half size.
                copyIv.setScaleX(1f - (value / mPathMeasure.getLength()));
                copyIv.setScaleY(1f - (value / mPathMeasure.getLength()));
            }
        });
        valueAnimator.start();
        // 监听动画
        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The temporary copy is removed when the animation ends, so copies do not build up
                // in the layout.
                rl_layout.removeView(copyIv);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
}
