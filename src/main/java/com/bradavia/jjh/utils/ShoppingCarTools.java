/*
 * Totals the cart value of a goods list and turns the list into a JSON array string; the two
 * methods share no state.
 */
package com.bradavia.jjh.utils;

import com.bradavia.jjh.entity.Goods;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车使用工具类
 *
 */
public class ShoppingCarTools {
    /**
     * 计算商品
     *
     * @return
     */
    public static double countGoodsesPrice(List<Goods> goodses) {
        double price = 0;

        if (goodses == null || goodses.isEmpty()) {
            return price;
        }

        for (int i = 0; i < goodses.size(); i++) {
            Goods goods = goodses.get(i);

            // Only goods with ischeck equal to 0 count toward the total.
            if (goods.getIscheck() != 0) {
                continue;
            }

            long timestamp = System.currentTimeMillis();

            long startDate = Tools.getTimestamp(goods.getStartDate());
            long endDate = Tools.getTimestamp(goods.getEndDate());

            // First match wins: fsPromotionSheetNo with buyflag "0" uses promotionPrice, then an
            // SD promotionSheetNo uses it only while now lies inclusively between startDate and
            // endDate, else price. E.g. price 3.0, promotionPrice 2.5 and buyCount 4 add 10.0
            // under a promotion and 12.0 without one.
            if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {
                price = price + goods.getPromotionPrice() * goods.getBuyCount();
            } else if (goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("SD") && timestamp >= startDate && timestamp <= endDate) {
                price = price + goods.getPromotionPrice() * goods.getBuyCount();
            } else {
                price = price + goods.getPrice() * goods.getBuyCount();
            }
        }

        price = Tools.getDouble2(price);

        return price;
    }


    public static String getData(List<Goods> goodses) {

        StringBuffer sb = new StringBuffer();

        JSONObject json;
        for (Goods goods : goodses) {
            json = new JSONObject();
            try {
                json.put("itemNo", goods.getItemNo());
                json.put("price", goods.getPrice());
                json.put("limitedQty", goods.getLimitedQty() + "");
                json.put("qty", goods.getBuyCount() + "");
                // SD sheets are left out; a null sheet number leaves no key, since JSONObject.put
                // with null removes the mapping.
                if(goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("SD")){

                }else {
                    json.put("promotionSheetNo", goods.getPromotionSheetNo());
                }
                sb.append(json + ",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 去掉末尾多余的逗号
        if (sb.length() > 0) {
            // Drops the comma after the last object; an empty list yields "[]".
            sb.setLength(sb.length() - 1);
        }
        String data = "[" + sb.toString() + "]";
        return data;
    }
}
