/*
 * Keeps the app's shared state and its server endpoint strings in static members. The login
 * records (Admin, Branch, YhBranch, SystemSeting) and the two base URLs are read lazily from the
 * first row of their LitePal table and cached in static fields, and setters can replace them. The
 * endpoint strings are built when the class initializes, from getAppBaseUrl and getB2cUrl; setUrl
 * later rebuilds them all from a service URL the caller passes in. getB2cUrl reads
 * getSystemSeting, so the B2C prefix depends on whether a SystemSeting is cached or stored at the
 * moment the strings are built. Cart-style lists and maps are also kept here for sharing between
 * screens.
 */
package com.bradavia.jjh.utils;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.bradavia.jjh.entity.Admin;
import com.bradavia.jjh.entity.Branch;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.MyUrl;
import com.bradavia.jjh.entity.Supcust;
import com.bradavia.jjh.entity.SystemSeting;
import com.bradavia.jjh.entity.YhBranch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * All state is static, so the single object from getInstance carries no data of its own; the
 * private constructor and holder class exist only to supply that object.
 */
public class Constant {
    /** 客户端编号，决定 getServiceUrl 返回的服务器地址 */
    public final static String client = "13";
    public final static boolean official_test = false; //true是官网，false不是
    public final static String TLPay = "H5"; //官网不用改1.NET,2.H5

    /**
     * 根据客户端编号返回服务器地址
     */
    public static String getServiceUrl(){
        // An empty string is returned when client matches no branch, for example a value of "18".
        String url = "";
        // client is a compile-time constant, so only the "13" branch can run; putting the literal
        // first in each equals call means the check cannot throw even if client were null.
        if ("1".equals(client)) {
            url = "client1.example/demo";
        } else if ("2".equals(client)) {
            url = "client2.example";
        } else if ("3".equals(client)) {
            url = "client3.example:8888";
        } else if ("4".equals(client)) {
            url = "203.0.113.4";
        } else if ("5".equals(client)) {
            url = "client5.example";
        } else if ("6".equals(client)) {
            url = "203.0.113.6";
        } else if ("7".equals(client)) {
            url = "client7.example";
        } else if ("8".equals(client)) {
            url = "client8.example";
        } else if ("9".equals(client)) {
            url = "client9.example";
        } else if ("10".equals(client)) {
            url = "client10.example:89";
        } else if ("11".equals(client)) {
            url = "client11.example";
        } else if ("12".equals(client)) {
            url = "203.0.113.12";
        } else if ("13".equals(client)) {
            url = "client13.example";
        }else if ("14".equals(client)) {
            url = "203.0.113.14:7086";
        }else if ("15".equals(client)) {
            url = "client15.example";
        }else if ("16".equals(client)) {
            url = "client16.example";
        }else if ("17".equals(client)) {
            url = "203.0.113.17";
        }
        return url;
    }
    private Constant(){
    }
    /**
     * 添加内部类，实现单例模式 安全，高效，兼容，不管加载多少次都都只产生一个对象
     */
    private static class ConstantHolder {
        /**
         * The JVM initializes ConstantHolder only when getInstance first reads INSTANCE, so the
         * object is created lazily, once, with no explicit locking.
         */
        private final static Constant INSTANCE = new Constant();
    }
    /**
     * 返回Constant的单例对象
     */
    public static final Constant getInstance(){
        return ConstantHolder.INSTANCE;
    }

    public static int toActivity = 0; //0否 1：营售员去商品选择界面 2：分支机构去供应商选择供应商
    public static String orderMes;

    public static Admin admin;
    public static Branch branch;
    public static YhBranch yhBranch;
    public static SystemSeting systemSeting;
    public static BluetoothDevice device;
    /**
     * These collections are plain ArrayList and HashMap instances with no synchronization, and
     * every caller shares the same object, so a change made on one screen is seen by all of them.
     */
    public static List<Goods> buyGoodss = new ArrayList<>();
    public static List<Goods> firstSpecialGoodses = new ArrayList<>(); //首单特价商品列表
    public static List<Supcust> buySup = new ArrayList<>();
    public static int MEIQIASTATE = 0; //是否成功初始化美洽（0失败 1成功）
    public static String APP_ID = ""; //微信appid
    public static Map<String, String> gss = new HashMap<>();
    public static Map<String, Double> supllyMinDeliveryMomey = new HashMap<>(); //最低配送金额


    /**
     * Lazily loads the first stored Admin row and caches it; synchronized on the Constant class so
     * two threads cannot both query at once.
     */
    public static synchronized Admin getAdmin(){
        if(admin == null){
            List<Admin> admins = DataSupport.findAll(Admin.class);
            // With an empty table admin stays null and the next call queries again. Once a row is
            // found it stays cached, and later database changes are not seen until setAdmin or
            // setLoginMes replaces it.
            if (!admins.isEmpty()) admin = admins.get(0);
        }
        return admin;
    }

    /**
     * Not synchronized. Passing null makes the next getAdmin reload from the database.
     */
    public static void setAdmin(Admin admin) {
        Constant.admin = admin;
    }

    /**
     * Same lazy, cache-once pattern as getAdmin, applied to the Branch table.
     */
    public static synchronized Branch getBranch(){
        if(branch == null){
            List<Branch> branchs = DataSupport.findAll(Branch.class);
            if(!branchs.isEmpty()) branch = branchs.get(0);
        }
        return branch;
    }

    public static void setBranch(Branch branch) {
        Constant.branch = branch;
    }

    /**
     * Same lazy, cache-once pattern as getAdmin, applied to the YhBranch table.
     */
    public static synchronized YhBranch getYhBranch(){
        if(yhBranch == null){
            List<YhBranch> yhBranchs = DataSupport.findAll(YhBranch.class);
            if(!yhBranchs.isEmpty()) yhBranch = yhBranchs.get(0);
        }
        return yhBranch;
    }

    public static void setYhBranch(YhBranch yhBranch) {
        Constant.yhBranch = yhBranch;
    }

    /**
     * Same lazy, cache-once pattern as getAdmin; getB2cUrl depends on this value.
     */
    public static synchronized SystemSeting getSystemSeting(){
        if(systemSeting == null){
            List<SystemSeting> systemSetings = DataSupport.findAll(SystemSeting.class);
            if(!systemSetings.isEmpty()) systemSeting = systemSetings.get(0);
        }
        return systemSeting;
    }

    public static void setSystemSeting(SystemSeting systemSeting) {
        Constant.systemSeting = systemSeting;
    }

    /**
     * Cache for getAppBaseUrl. It has no initializer, so the static endpoint fields below see it
     * as null on first use.
     */
    public static String appBaseUrl;

    public static String baseUrl;

    public synchronized static String getAppBaseUrl(){
        // TextUtils.isEmpty treats null and "" alike, so an empty stored value causes a new query
        // on every call.
        if(TextUtils.isEmpty(appBaseUrl)){
            List<MyUrl> urls = DataSupport.findAll(MyUrl.class);
            if(!urls.isEmpty()) appBaseUrl = urls.get(0).getAppBaseUrl();
        }
        return appBaseUrl;
    }

    /**
     * Reads the same first MyUrl row but a different column, with its own cache. appBaseUrl and
     * baseUrl are therefore loaded independently and may come from different reads.
     */
    public synchronized static String getBaseUrl(){
        if(TextUtils.isEmpty(baseUrl)){
            List<MyUrl> urls = DataSupport.findAll(MyUrl.class);
            if(!urls.isEmpty()) baseUrl = urls.get(0).getBaseUrl();
        }
        return baseUrl;
    }

    /**
     * Chooses the prefix for the B2C endpoints: the settings' WX visit URL plus "/app/app!" when
     * it is set, otherwise the app base URL.
     */
    public static String getB2cUrl(){
        String wxUrl;
        try {
            if (getSystemSeting() != null){
                if(TextUtils.isEmpty(getSystemSeting().getWxVisitUrl())){
                    wxUrl = getAppBaseUrl();
                }else{
                    // For example, a WX visit URL of "h" gives the prefix "h/app/app!", so
                    // customerOrder becomes "h/app/app!customerOrder.action".
                    wxUrl = getSystemSeting().getWxVisitUrl()+"/app/app!";
                }
            }else{
                wxUrl = getAppBaseUrl();
            }
        }catch (Exception e){
            wxUrl = getAppBaseUrl();
        }
        return wxUrl;
    }

    /**
     * Overwrites every endpoint field. Most take serviceUrl as their prefix, and the B2C group at
     * the end takes getB2cUrl. Call it after the settings and URLs are stored, because getB2cUrl
     * and getAppBaseUrl read them at this point.
     */
    public static void setUrl(String serviceUrl){
        // This one keeps the app base URL rather than serviceUrl, and its value matches the static
        // initializer below whenever appBaseUrl is already cached.
        getUserAgreementInfo = getAppBaseUrl() + "getUserAgreementInfo.action";
        userLogin = serviceUrl + "userLogin.action";//登录
        itemSearch = serviceUrl + "itemSearch.action";//搜索功能
        searchOrder = serviceUrl + "searchOrder.action";//搜索功能
        // orderDelivery and customerOrderDelivery both point to the same action.
        orderDelivery = serviceUrl + "customerOrderDelivery.action";//确认配送
        customerOrderDelivery = serviceUrl + "customerOrderDelivery.action";//配送功能
        searchItemCls = serviceUrl + "searchItemCls.action";//分类查询
        saveOrder = serviceUrl + "saveOrder.action";//保存订单
        submitReceiveOrder = serviceUrl + "submitReceiveOrder.action";//订单确认
        // suspendedOrder points to the same action as cancelOrder.
        suspendedOrder = serviceUrl + "cancelOrder.action"; //订单挂起
        searchCustomerPayFlow = serviceUrl + "searchCustomerPayFlow.action"; //查询客户支付流水
        orderStatus = serviceUrl + "searchOrderFlow.action"; //订单状态
        getAccountFlow = serviceUrl + "getAccountFlow.action"; //查询账户流水
        searchOrderNew = serviceUrl + "searchOrderNew.action"; //查询新版本订单列表
        getSheetByTransNo = serviceUrl + "getSheetByTransNo.action"; //订单明细弹窗
        searchSupplyCoupons = serviceUrl + "searchSupplyCoupons.action"; //查询领取区可领取的优惠券模板
        verifySupplyCoupons = serviceUrl + "verifySupplyCoupons.action"; //领取优惠券
        getCouponsByBatchNo = serviceUrl + "getCouponsByBatchNo.action"; //查询当前用户领取的优惠券
        getCouponsBatchNo = serviceUrl + "getCouponsBatchNo.action"; //获取可以使用的优惠券
        cancelOrder = serviceUrl + "cancelOrder.action"; //作废单据
        searchAccount = serviceUrl + "searchAccount.action"; //查询当前可用金额
        getAvailableStock = serviceUrl + "getAvailableStock.action"; //商品搜索后返回可卖量
        validateStock = serviceUrl + "validateStock.action"; //下单前的可卖检查
        yeepay= serviceUrl + "getYeePayParameters.action"; //易宝支付接口
        getVersion= serviceUrl + "getVersion.action"; //获取版本号
        modifyPassword= serviceUrl + "modifyPassword.action"; //修改密码
        getCommonSetting= serviceUrl + "getCommonSetting.action"; //获取设置参数
        orderPay= serviceUrl + "orderPay.action"; //订单支付
        getVipSize= serviceUrl + "getVipSize.action"; //首页会员状态
        searchPromotion= serviceUrl + "searchPromotion.action"; //查询促销信息
        shopConfirmNew = serviceUrl + "shopConfirmNew.action"; //新版本的线下"联营"方式"确认并付款"
        getWxPayShopParameters = serviceUrl + "getWxPayShopParameters.action"; //线下支付微信支付
        getTlSdkPayParameters = serviceUrl + "getTlSdkPayParameters.action"; //通联支付宝支付
        getUnPayShopParameters= serviceUrl +"getUnPayShopParameters.action"; //银联支付
        getTlH5PayParameters = serviceUrl + "getTlH5PayParameters.action"; //通联支付宝支付
        searchIntegralOrder = serviceUrl + "searchIntegralOrder.action"; //积分明细
        getZfbPayParameters = serviceUrl + "getZfbPayParameters.action"; //支付宝支付
        goSettlement = serviceUrl + "goSettlement.action"; //获取结算信息
        searchReceiveOrder = serviceUrl + "searchReceiveOrder.action"; //查询单据
        searchSupcust = serviceUrl + "searchSupcust.action"; //查询供应商
        register = serviceUrl + "register.action"; //注册
        searchPromotionBranchNo = serviceUrl + "searchPromotionBranchNo.action"; //查询满赠信息
        getBranchInfo = serviceUrl + "getBranchInfo.action"; //查询分支机构信息
        searchMasterOrder = serviceUrl + "searchMasterOrder.action"; //查询单据
        searchDetailOrder= serviceUrl + "searchDetailOrder.action"; //查询单据明细
        getOrderMeetingCoupons= serviceUrl + "getOrderMeetingCoupons.action"; //领取新单优惠券
        findSalesManInfo= serviceUrl + "findSalesManInfo.action"; //营销员状态查询
        getVerifyCode= serviceUrl + "getVerifyCode.action"; //短信验证码
        findNotice= serviceUrl + "findNotice.action"; //通知消息
        modifyNotice= serviceUrl + "modifyNotice.action"; //修改通知消息
        searchReturnOrder= serviceUrl + "searchReturnOrder.action"; //查询退货商品信息
        findIndexNotice = serviceUrl + "findIndexNotice.action"; //首页消息
        updateNoticeState = serviceUrl + "updateNoticeState.action"; //首页消息
        toCartGetInfo = serviceUrl + "toCartGetInfo.action"; //购物车信息
        // getB2cUrl is evaluated again for each line, so every B2C field uses whatever settings
        // are cached at the moment setUrl runs.
        customerOrder = getB2cUrl() + "customerOrder.action"; //订单信息
        customerOrderFinish= getB2cUrl() + "customerOrderFinish.action"; //确认收货
        customerOrderCancel= getB2cUrl() + "customerOrderCancel.action"; //取消
        wxItemOnsale = getB2cUrl() + "wxItemOnsale.action"; //上架商品
        wxItemOffsale = getB2cUrl() + "wxItemOffsale.action"; //下架的商品
        searchWxItemCls = getB2cUrl() + "searchWxItemCls.action"; //商品分类
        searchWxItemByCls = getB2cUrl() + "searchWxItemByCls.action"; //根据分类搜商品
        wxStateOn = getB2cUrl() + "wxStateOn.action"; //微信状态开启
        wxStateOff= getB2cUrl()+ "wxStateOff.action"; //微信状态关闭
    }

    /**
     * Reloads all four login records from the database, even those already cached, unlike the lazy
     * getters.
     */
    public static void setLoginMes() {
        // Each table is queried twice, once for the check and once for the value. An empty table
        // leaves the cached field as it was rather than clearing it.
        if (!DataSupport.findAll(Admin.class).isEmpty())
            admin = DataSupport.findAll(Admin.class).get(0);
        if (!DataSupport.findAll(Branch.class).isEmpty())
            branch = DataSupport.findAll(Branch.class).get(0);
        if (!DataSupport.findAll(YhBranch.class).isEmpty())
            yhBranch = DataSupport.findAll(YhBranch.class).get(0);
        if (!DataSupport.findAll(SystemSeting.class).isEmpty())
            systemSeting = DataSupport.findAll(SystemSeting.class).get(0);
    }

    /**
     * These initializers run in declaration order during class initialization, after the fields
     * above. Touching any member of Constant for the first time therefore triggers the MyUrl query
     * through getAppBaseUrl.
     */
    public static String getUserAgreementInfo = getAppBaseUrl() + "getUserAgreementInfo.action";
    public static String userLogin = getAppBaseUrl() + "userLogin.action";//登录
    public static String itemSearch = getAppBaseUrl() + "itemSearch.action";//搜索功能
    public static String searchOrder = getAppBaseUrl() + "searchOrder.action";//搜索功能
    public static String orderDelivery = getAppBaseUrl() + "customerOrderDelivery.action";//确认配送
    public static String customerOrderDelivery = getAppBaseUrl() + "customerOrderDelivery.action";//配送功能
    public static String searchItemCls = getAppBaseUrl() + "searchItemCls.action";//分类查询
    public static String saveOrder = getAppBaseUrl() + "saveOrder.action";//保存订单
    public static String submitReceiveOrder = getAppBaseUrl() + "submitReceiveOrder.action";//订单确认
    public static String suspendedOrder = getAppBaseUrl() + "cancelOrder.action"; //订单挂起
    public static String searchCustomerPayFlow = getAppBaseUrl() + "searchCustomerPayFlow.action"; //查询客户支付流水
    public static String orderStatus = getAppBaseUrl() + "searchOrderFlow.action"; //订单状态
    public static String getAccountFlow = getAppBaseUrl() + "getAccountFlow.action"; //查询账户流水
    public static String searchOrderNew = getAppBaseUrl() + "searchOrderNew.action"; //查询新版本订单列表
    public static String getSheetByTransNo = getAppBaseUrl() + "getSheetByTransNo.action"; //订单明细弹窗
    public static String searchSupplyCoupons = getAppBaseUrl() + "searchSupplyCoupons.action"; //查询领取区可领取的优惠券模板
    public static String verifySupplyCoupons = getAppBaseUrl() + "verifySupplyCoupons.action"; //领取优惠券
    public static String getCouponsByBatchNo = getAppBaseUrl() + "getCouponsByBatchNo.action"; //查询当前用户领取的优惠券
    public static String getCouponsBatchNo = getAppBaseUrl() + "getCouponsBatchNo.action"; //获取可以使用的优惠券
    public static String cancelOrder = getAppBaseUrl() + "cancelOrder.action"; //作废单据
    public static String searchAccount = getAppBaseUrl() + "searchAccount.action"; //查询当前可用金额
    public static String getAvailableStock = getAppBaseUrl() + "getAvailableStock.action"; //商品搜索后返回可卖量
    public static String validateStock = getAppBaseUrl() + "validateStock.action"; //下单前的可卖检查
    public static String yeepay= getAppBaseUrl() + "getYeePayParameters.action"; //易宝支付接口
    public static String getVersion= getAppBaseUrl() + "getVersion.action"; //获取版本号
    public static String modifyPassword= getAppBaseUrl() + "modifyPassword.action"; //修改密码
    public static String getCommonSetting= getAppBaseUrl() + "getCommonSetting.action"; //获取设置参数
    public static String orderPay= getAppBaseUrl() + "orderPay.action"; //订单支付
    public static String getVipSize= getAppBaseUrl() + "getVipSize.action"; //首页会员状态
    public static String searchPromotion= getAppBaseUrl() + "searchPromotion.action"; //查询促销信息
    public static String shopConfirmNew = getAppBaseUrl() + "shopConfirmNew.action"; //新版本的线下"联营"方式"确认并付款"
    public static String getWxPayShopParameters = getAppBaseUrl() + "getWxPayShopParameters.action"; //线下支付微信支付
    public static String getTlSdkPayParameters = getAppBaseUrl() + "getTlSdkPayParameters.action"; //通联支付宝支付
    public static String getUnPayShopParameters= getAppBaseUrl() +"getUnPayShopParameters.action"; //银联支付
    public static String getTlH5PayParameters = getAppBaseUrl() + "getTlH5PayParameters.action"; //通联支付宝支付
    public static String searchIntegralOrder = getAppBaseUrl() + "searchIntegralOrder.action"; //积分明细
    public static String getZfbPayParameters = getAppBaseUrl() + "getZfbPayParameters.action"; //支付宝支付
    public static String goSettlement = getAppBaseUrl() + "goSettlement.action"; //获取结算信息
    public static String searchReceiveOrder = getAppBaseUrl() + "searchReceiveOrder.action"; //查询单据
    public static String searchSupcust = getAppBaseUrl() + "searchSupcust.action"; //查询供应商
    public static String register = getAppBaseUrl() + "register.action"; //注册
    /**
     * This field's trailing note differs from the one on the matching assignment in setUrl; the
     * endpoint is the same.
     */
    public static String searchPromotionBranchNo = getAppBaseUrl() + "searchPromotionBranchNo.action"; //分支机构确认订单页的全部满减
    public static String getBranchInfo = getAppBaseUrl() + "getBranchInfo.action"; //查询分支机构信息
    public static String searchMasterOrder = getAppBaseUrl() + "searchMasterOrder.action"; //查询单据
    public static String searchDetailOrder= getAppBaseUrl() + "searchDetailOrder.action"; //查询单据明细
    public static String getOrderMeetingCoupons= getAppBaseUrl() + "getOrderMeetingCoupons.action"; //领取新单优惠券
    public static String findSalesManInfo= getAppBaseUrl() + "findSalesManInfo.action"; //营销员状态查询
    public static String getVerifyCode= getAppBaseUrl() + "getVerifyCode.action"; //短信验证码
    public static String findNotice= getAppBaseUrl() + "findNotice.action"; //通知消息
    public static String modifyNotice= getAppBaseUrl() + "modifyNotice.action"; //修改通知消息
    public static String searchReturnOrder= getAppBaseUrl() + "searchReturnOrder.action"; //查询退货商品信息
    public static String findIndexNotice = getAppBaseUrl() + "findIndexNotice.action"; //首页消息
    public static String updateNoticeState = getAppBaseUrl() + "updateNoticeState.action"; //首页消息
    public static String toCartGetInfo = getAppBaseUrl() + "toCartGetInfo.action"; //购物车信息

    /**
     * These run during class initialization too, so getB2cUrl may query SystemSeting and MyUrl at
     * that point and fixes the prefix until setUrl is called.
     */
    public static String customerOrder = getB2cUrl() + "customerOrder.action"; //订单信息
    public static String customerOrderFinish= getB2cUrl() + "customerOrderFinish.action"; //确认收货
    public static String customerOrderCancel= getB2cUrl() + "customerOrderCancel.action"; //取消
    public static String wxItemOnsale = getB2cUrl() + "wxItemOnsale.action"; //上架商品
    public static String wxItemOffsale = getB2cUrl() + "wxItemOffsale.action"; //下架的商品
    public static String searchWxItemCls = getB2cUrl() + "searchWxItemCls.action"; //商品分类
    public static String searchWxItemByCls = getB2cUrl() + "searchWxItemByCls.action"; //根据分类搜商品
    public static String wxStateOn = getB2cUrl() + "wxStateOn.action"; //微信状态开启
    public static String wxStateOff= getB2cUrl()+ "wxStateOff.action"; //微信状态关闭

}
