/*
 * Shows the locally stored bundle goods (promotion sheet starting with "BD") that are inside their
 * promotion dates, and refreshes them from the server on a pull-to-refresh. A refresh runs as a
 * chain. A stock request (code 100) fills Constant.gss, then paged item searches (code 200)
 * replace local Goods rows and re-sync the cart in Constant.buyGoodss, and a final handler message
 * 0 reloads the list. Reply parsing runs on a ThreadPoolManager worker, and the next request or UI
 * step is queued back through the handler. modifyDate and pageIndex are the state carried between
 * the requests of one refresh.
 */
package com.bradavia.jjh.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.BundleGoodsAdapter;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.ThreadPoolManager;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;
import com.bradavia.jjh.view.LxhGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 描述：套餐商品
 */
public class BundleGoodsActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {
    //数据
    private List<Goods> goodses;
    private Gson gson;    //json转对象
    /**
     * Newest local modifyDate, sent as the modifyDate parameter of each item search; it stays ""
     * until a refresh finds a stored Goods row.
     */
    private String modifyDate = ""; //以变更的时间标签
    /**
     * Page of the item search; reset to 0 on each pull and advanced by updataGoods while pages
     * come back full.
     */
    private int pageIndex = 0;       //当前页
    //视图
    private LxhGridView gv_bundleGoodses;   //商品列表
    private RelativeLayout rl_jindu;     //进度条
    private SwipeRefreshLayout srl_refresh;        //刷新

    @Override
    protected void setView() {
        setContentView(R.layout.activity_bundlegoods);
        setTitleText("超值套餐");
        setOnback(this);
    }

    @Override
    protected void initView() {
        gv_bundleGoodses = (LxhGridView) findViewById(R.id.gv_bundleGoodses);
        rl_jindu=(RelativeLayout)findViewById(R.id.rl_jindu);
        //刷新
        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        // Each pull restarts the whole chain from the stock request at page 0.
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                rl_jindu.setVisibility(View.VISIBLE);
		        //获取联网参数   根据更新日期
                Goods goods = DataSupport.order("modifyDate desc").limit(1).findFirst(Goods.class);
                if (goods != null) {
                    modifyDate = goods.getModifyDate();
                }
                //数据置为0
                pageIndex = 0;
                getAvailableStock();   //联网获取库存
            }
        });
        srl_refresh.setColorSchemeColors(Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE);
        srl_refresh.setRefreshing(false);

        //json
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Leaves any field whose name contains "itemDetails" out of Gson mapping; updataGoods
        // copies that array into the entity as a raw JSON string instead.
        gsonBuilder.setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().contains("itemDetails");
            }
            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        });
        gson = gsonBuilder.create();
    }

    @Override
    protected void initData() {
        // Only rows whose promotionSheetNo starts with "BD" are bundle goods.
        goodses=DataSupport.where("promotionSheetNo like ?","BD%").find(Goods.class);
        if(goodses!=null){
            for (int a = 0; a < goodses.size(); a++) {
                Goods goods=goodses.get(a);
                //超值套餐促销日期的保质期
                long currentTime=System.currentTimeMillis(); //获取当前系统时间戳
                long startDate=Tools.getTimestamp(goods.getStartDate());
                long endDate=Tools.getTimestamp(goods.getEndDate());
                // Drops bundles outside their promotion window; a-- makes the loop look again at
                // the index that the next element moved into after remove.
                if(currentTime< startDate||currentTime>endDate){
                    goodses.remove(a);
                    a--;
                }
            }
            goodses=Tools.filteGoods(goodses);

        }else{
            new CustomDialog(this, "没有找到商品", null,null, "返回", null, 4000).showDialog();
        }
    }

    @Override
    protected void formatContent() {
        if(goodses==null||goodses.isEmpty()){
            new CustomDialog(this, "没有找到商品", null,null, "返回", null, 4000).showDialog();
        }else{
            BundleGoodsAdapter adapter=new BundleGoodsAdapter(this,goodses);
            gv_bundleGoodses.setAdapter(adapter);
        }
    }

    //联网获取库存
    private void getAvailableStock() {
        RequestParams params = new RequestParams();
        params.add("token", Constant.getAdmin().getToken());   //口令
        params.add("username", Constant.getAdmin().getUsername());// 账号
        params.add("platform", "1");// 默认，1
        params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());// 分公司
        // The reply arrives in getNetData or requestDefeated with code 100.
        Asynce_NetWork.asyncHttpPost(Constant.getAvailableStock, params,this, 100,this);
    }

    //获取预商品信息
    private void itemSearch(int pageIndex) {
        RequestParams params = new RequestParams();
        params.add("username", Constant.getAdmin().getUsername());
        params.add("token", Constant.getAdmin().getToken());
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        params.add("platform", "1");
        params.add("condition", null);
        params.add("pageIndex", pageIndex + "");  //当前页
        // Page size 999 must match updataGoods, which asks for another page only when exactly 999
        // items come back.
        params.add("pageSize", 999 + "");         //每页数量
        params.add("modifyDate", modifyDate); //商品上次更新时间
        Asynce_NetWork.asyncHttpPost(Constant.itemSearch, params,this, 200,this);
    }

    @Override
    public void getNetData(int requestCode, String data) {
      switch (requestCode){
          case 100:  //获取库存返回
              getAvailableStock_callback(data);
              break;
          case 200:  //获取商品
              itemSearch_callback(data);
              break;
      }
    }

	//联网失败
    @Override
    public void requestDefeated(int requestCode, String message) {
        switch (requestCode) {
            case 100: //获取库存失败
                // When the stock request fails, local bundle goods are deleted and the item search
                // still goes ahead through message 100, so the list is rebuilt only from what the
                // search saves.
                DataSupport.deleteAll(Goods.class, "promotionSheetNo like ?","BD%");
                handler.sendEmptyMessage(100);
                break;
            case 200: //获取商品失败
                handler.sendEmptyMessage(0);
                break;
        }
    }

    //获取库存回调
    private void getAvailableStock_callback(final String data) {
        // Parsing runs off the UI thread; finally always queues message 100, so the item search
        // starts even on a malformed reply, keeping any entries already put into Constant.gss.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray gs = jsonObject.getJSONArray("data");    //解析外层
                    for (int i = 0; i < gs.length(); i++) {
                        JSONObject jso = gs.getJSONObject(i);
                        String itemNo = jso.getString("itemNo");
                        String stockQty = jso.getString("stockQty");
                        Constant.gss.put(itemNo, stockQty);
                    }
                } catch (Exception e) {
                    //解析失败时仍继续获取商品
                } finally {
                    handler.sendEmptyMessage(100);
                }
            }
        });
    }
    //获取商品回调
    private void itemSearch_callback(final String data) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                updataGoods(data);
            }
        });
    }
    //对商品进行增量更新
    private void updataGoods(String result) {
        List<Goods> saveGoodses = new ArrayList<Goods>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray array = jsonObject.getJSONArray("data");
            LogUtils.i("MainActivity", "商品数量"+array.length());
            //用于删除本条商品"";
            String[] conditions = new String[array.length()+1];

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length(); i++) {
                sb.append("?" + ",");
            }
            // Guarded because an empty reply has no placeholders; for example, 3 items give
            // "?,?,?," trimmed to "itemno in (?,?,?)".
            if (sb.length() > 0) {
                String wenhao = sb.toString().substring(0, sb.toString().length() - 1);
                String conditionString = "itemno in (" + wenhao + ")";
                conditions[0]=conditionString;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject j = array.getJSONObject(i);
                String itemNo = j.getString("itemNo");
                conditions[i+1]=itemNo;
                //产看是否需要保存这个商品
                Goods goods = gson.fromJson(j.toString(), Goods.class);
                // The raw array is copied only when the JSON text holds "itemDetails":[ because
                // Gson skipped that field.
                if(j.toString().contains("\"itemDetails\":[")){
                    goods.setItemDetails(j.getJSONArray("itemDetails").toString());
                }
                // Published items (pubStatus "0") whose delivery type is not "1" are saved again.
                // A cart entry with the same itemNo is replaced by the fresh object, which keeps
                // the old buyCount, so the cart carries the newly received fields.
                if ("0".equals(goods.getPubStatus()) && !"1".equals(goods.getDeliveryType())) {
                    saveGoodses.add(goods);
                    for (int y = 0; y < Constant.buyGoodss.size(); y++) {
                        if (itemNo.equals
                                (Constant.buyGoodss.get(y).getItemNo())) {
                            int buycount = Constant.buyGoodss.get(y).getBuyCount();
                            Constant.buyGoodss.remove(y);
                            goods.setBuyCount(buycount);
                            Constant.buyGoodss.add(goods);
                            break;
                        }
                    }
                } else if ("1".equals(goods.getPubStatus()) || "1".equals(goods.getDeliveryType())) {
                    if (Constant.buyGoodss.isEmpty()) {
                        continue;
                    }
                    for (int y = 0; y < Constant.buyGoodss.size(); y++) {
                        if (itemNo.equals(Constant.buyGoodss.get(y).getItemNo())) {
                            Constant.buyGoodss.remove(y);
                            DataSupport.deleteAll(BuyGoods.class, "itemno = ?", itemNo);
                            break;
                        }
                    }
                }
            }
            //根据条件删除本地数据
            int delete = array.length() > 0 ? DataSupport.deleteAll(Goods.class, conditions) : 0;
            LogUtils.i("MainActivity", "数据库删除成功：数量" + delete);
            //保存获取的商品
            DataSupport.saveAll(saveGoodses);
            // A full page means more may follow: message 100 runs itemSearch again with the
            // incremented pageIndex and the same modifyDate.
            if (array.length() == 999) { //如果等于999就再发一条请求
                pageIndex++;
                handler.sendEmptyMessage(100);
            } else {  //重新赋值
                // After the last page, cart entries get fsPromotionSheetNo, buyflag and the price
                // rounded by Tools.getDouble2 from the Constant.firstSpecialGoodses entry with the
                // same itemNo.
                for (int i = 0;i < Constant.buyGoodss.size(); i++) {
                    for (int j = 0;j < Constant.firstSpecialGoodses.size(); j++) {
                        Goods goods = Constant.firstSpecialGoodses.get(j);
                        if(Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())){
                            Constant.buyGoodss.get(i).setFsPromotionSheetNo(goods.getFsPromotionSheetNo());
                            Constant.buyGoodss.get(i).setBuyflag(goods.getBuyflag());
                            Constant.buyGoodss.get(i).setPromotionPrice(Tools.getDouble2(goods.getPromotionPrice()));
                            break;
                        }
                    }
                }
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // On any parse or database error, the same promotion copy runs and the list is
            // reloaded anyway.
            LogUtils.i("haha", "增量更新同步商品解析错误");
           //重新赋值
            for (int i = 0;i < Constant.buyGoodss.size(); i++) {
                for (int j = 0;j < Constant.firstSpecialGoodses.size(); j++) {
                    Goods goods = Constant.firstSpecialGoodses.get(j);
                    if(Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())){
                        Constant.buyGoodss.get(i).setFsPromotionSheetNo(goods.getFsPromotionSheetNo());
                        Constant.buyGoodss.get(i).setBuyflag(goods.getBuyflag());
                        Constant.buyGoodss.get(i).setPromotionPrice(Tools.getDouble2(goods.getPromotionPrice()));
                        break;
                    }
                }
            }
            handler.sendEmptyMessage(0);
        }
    }
    //消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:   //获取库存成功、失败
                    itemSearch(pageIndex);
                    break;
                case 0: //获取商品成功、失败
                    srl_refresh.setRefreshing(false);
                    // initData re-reads the database, so the list shows the goods just saved.
                    initData();
                    formatContent();
                    rl_jindu.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
