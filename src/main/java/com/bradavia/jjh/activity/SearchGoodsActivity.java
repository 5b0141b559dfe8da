/*
 * Searches goods stored in the local LitePal database by name, item number or sub-number. A search
 * can start from typed text, a scanned code, a search-history row or a hot word. formatContent
 * posts a settings request, and both network callbacks send message 4 to the handler, which turns
 * the saved hot words into hotWords and binds them to two grids. searchGoods filters, dedups and
 * enriches the matches, setGoodss orders them and merges counts from the global cart, and handler
 * messages 1 and 2 switch between the result list and the history and hot-word panels. initData
 * relies on the views that initView assigns, and startAnim flies a copy of a product icon toward
 * the cart total.
 */
package com.bradavia.jjh.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.Goods_Adapter;
import com.bradavia.jjh.adapter.HotWordAdapter;
import com.bradavia.jjh.adapter.RecordAdpter;
import com.bradavia.jjh.adapter.SearchWordAdapter;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Record;
import com.bradavia.jjh.entity.SystemSeting;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.PermissionsUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 商品查找界面
 */
public class SearchGoodsActivity extends BaseActivity implements
		View.OnClickListener, Asynce_NetWork.AsynceHttpInterface,
		Goods_Adapter.AnimListener
{
	private String TAG = "SearchGoodsActivity";
	private ListView lv_shuju;// 展示商品信息
	private AutoCompleteTextView et_name;
	private Goods_Adapter goods_adapter;
	/**
	 * Current search results, read by the row click handler, by onStart and by the popup
	 * condition; searchGoods replaces the whole reference, so the initial list type does not carry
	 * over.
	 */
	private List<Goods> goodss = new CopyOnWriteArrayList<Goods>();// 查询之后展现的商品
	private TextView total_moneny;// 总金额
	private TextView total_num;// 总数量
	private ListView lv_history;
	private RecordAdpter adapter;
	private LinearLayout ll_searchHistory;
	private LinearLayout ll_hotWord;
	private GridView gv;
	private GridView gv_hotWord;
	private LinearLayout ll_search;
	private PopupWindow pw;
	private RelativeLayout rl_layout;
	/**
	 * Holds the Record rows loaded by setSearchWord; history clicks index it by row position, so
	 * it must be the same list given to RecordAdpter.
	 */
	private List<Record> records = new ArrayList<Record>();
	/**
	 * Empty until handler message 4 fills it; its length decides whether the hot-word popup and
	 * hot-word panel can appear.
	 */
	private String[] hotWords = new String[] {};

	@Override
	protected void setView()
	{
		setContentView(R.layout.activity_searchgoods);
		setTitleText("商品查找");
		setOnback(this);
	}

	@Override
	protected void initView()
	{
		rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		ImageView iv_scan = (ImageView) findViewById(R.id.iv_scan);
		iv_scan.setOnClickListener(this);
		Button tv_search = (Button) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		TextView clear = (TextView) findViewById(R.id.qingkong);
		clear.setOnClickListener(this);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		et_name = (AutoCompleteTextView) findViewById(R.id.et_name);
		et_name.setOnClickListener(this);
		SearchWordAdapter searchWordAdapter = new SearchWordAdapter(this);
		et_name.setAdapter(searchWordAdapter);
		lv_shuju = (ListView) findViewById(R.id.lv_shuju);
		lv_shuju.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		ll_hotWord = (LinearLayout) findViewById(R.id.ll_hotWord);
		gv_hotWord = (GridView) findViewById(R.id.gv_hotWord);
		ll_searchHistory = (LinearLayout) findViewById(R.id.ll_searchHistory);
		lv_history = (ListView) findViewById(R.id.lv_history);
		LinearLayout click_ok = (LinearLayout) findViewById(R.id.click_agent_order);
		click_ok.setOnClickListener(this);
		total_moneny = (TextView) findViewById(R.id.total_moneny);
		total_num = (TextView) findViewById(R.id.total_num);

		View popuView = LayoutInflater.from(this).inflate(
				R.layout.pw_hotsearch, null);
		pw = new PopupWindow(popuView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		// A non-null background is what lets setOutsideTouchable dismiss the popup when the user
		// touches outside it on older platform versions.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		// This grid lives inside the popup and is a different view from gv_hotWord on the page,
		// even though both use the same id name.
		gv = (GridView) popuView.findViewById(R.id.gv_hotWord);
	}

	@Override
	protected void initData()
	{
		setSearchWord();
		et_name.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Clearing the field re-shows the popup only when hot words exist and results are
				// already listed; any non-blank text hides it.
				if (s.toString().trim().length() <= 0)
				{
					if (hotWords.length > 0 && goodss.size() > 0)
					{
						pw.showAsDropDown(ll_search);
					}
					et_name.setFocusable(true);
				}
				else
				{
					pw.dismiss();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		et_name.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// AutoCompleteTextView writes the chosen suggestion into the field before calling
				// this listener, so the field text is the selected word.
				searchGoods(et_name.getText().toString().trim());
				pw.dismiss();
				offKeyboard();
			}
		});
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// searchGoods runs before the field is cleared, so any history saving inside it
				// sees the field's previous text, not the clicked record.
				searchGoods(records.get(position).getItemname());
				et_name.setText("");
				pw.dismiss();
				offKeyboard();
			}
		});
		lv_shuju.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				TextView textView = (TextView) view
						.findViewById(R.id.tv_goodsName);
				String name = textView.getText().toString();
				et_name.setText(name);
				// Continues only when the adapter's item id for the row equals its position.
				if (position == lv_shuju.getItemIdAtPosition(position))
				{
					// Copies the cart's buy count onto the clicked result so the detail screen
					// starts from what is already in the cart.
					for (Goods buyGoods : Constant.buyGoodss)
					{
						if (goodss.get(position).getItemNo()
								.equals(buyGoods.getItemNo()))
						{
							goodss.get(position).setBuyCount(
									buyGoods.getBuyCount());
						}
					}
					Goods goods = goodss.get(position);
					// Promotion sheet numbers starting with "BD" mark bundle goods; those open the
					// bundle screen with the whole Goods object, and all others pass only the item
					// number.
					if (goods.getPromotionSheetNo() != null
							&& goods.getPromotionSheetNo().startsWith("BD"))
					{
						Intent intent = new Intent(
								SearchGoodsActivity.this,
								BundleGoodsDetailActivity.class);
						intent.putExtra("goods", goods);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(
								SearchGoodsActivity.this,
								GoodsDetailActivity.class);
						intent.putExtra("itemNo", goods.getItemNo());
						startActivity(intent);
					}
				}
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Both hot-word grids are backed by the same hotWords array, so the grid position
				// indexes it directly.
				searchGoods(hotWords[position]);
				et_name.setText("");
				pw.dismiss();
				offKeyboard();
			}
		});
		gv_hotWord.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				searchGoods(hotWords[position]);
				et_name.setText("");
				pw.dismiss();
				offKeyboard();
			}
		});
	}

	@Override
	protected void formatContent()
	{
		// Asks for the common settings of the user's default branch; request code 100 is not
		// inspected by getNetData.
		RequestParams params = new RequestParams();
		params.add("branchNo", Constant.getBranch()
				.getDefaultYHBranchInfo());
		Asynce_NetWork
				.asyncHttpPost(Constant.getCommonSetting, params, this, 100,this);
	}

	/**
	 * 设置搜索记录
	 */
	private void setSearchWord()
	{
		// Reloads the full history from the database each time, replacing the records reference
		// that history clicks read.
		records = DataSupport.findAll(Record.class);
		if (records.isEmpty())
		{
			ll_searchHistory.setVisibility(View.GONE);
		}
		else
		{
			ll_searchHistory.setVisibility(View.VISIBLE);
			adapter = new RecordAdpter(records, this);
			lv_history.setAdapter(adapter);
			lv_history.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 存储搜索记录
	 */
	private void saveRecord()
	{
		Record record = new Record();
		record.setItemname(et_name.getText().toString().trim());
		// Saves a name only if no record with exactly that name exists, so repeated searches add
		// no duplicate history rows.
		List<Record> records = DataSupport.where("itemname = ?",
				record.getItemname()).find(Record.class);
		if (records.isEmpty())
		{
			record.save();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 根据结果码判断
		if (resultCode == 200)
		{
			// 获取扫描内容
			String result = data.getExtras().getString("result");
			et_name.setText(result);
			searchGoods(result);
		}
	}

	/**
	 * 刷新购物车价格等
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// Totals are recomputed on every return to the screen, and the adapter is rebuilt so each
		// row shows the cart's current buy count.
		Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, 1);
		if (goodss.size() > 0)
		{
			goods_adapter = new Goods_Adapter(setGoodss(goodss), this,
					total_moneny, total_num, 1, null);
			goods_adapter.setAnimListener(this);
			lv_shuju.setAdapter(goods_adapter);
		}

	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.click_agent_order:
				// An empty cart shows a dialog and stays here instead of opening the cart screen.
				if (Constant.buyGoodss.isEmpty())
				{
					new CustomDialog(this, "您还没有选择任何商品", null, null, "我知道了", null,
							0).showDialog();
					return;
				}
				openActivity(ShoppingCarActivity.class, null);
				break;
			case R.id.et_name:
				if (hotWords.length > 0 && goodss.size() > 0)
				{
					pw.showAsDropDown(ll_search);
				}
				et_name.setFocusable(true);
				break;
			case R.id.iv_scan:
				// The scanner opens only when the camera permission check returns true.
				if (new PermissionsUtils(this).camera())
				{
					// 打开扫描界面扫描条形码或二维码
					Intent openCameraIntent = new Intent(this,
							CaptureActivity.class);
					startActivityForResult(openCameraIntent, 0);
				}
				break;
			case R.id.tv_search:
				offKeyboard();
				searchGoods(et_name.getText().toString().trim());
				pw.dismiss();
				break;
			case R.id.qingkong:
				new CustomDialog(this, "确定清空历史搜索吗", null, "取消", "确定", handler,
						1000).showDialog(); 
				break;
			default:
				break;
		}
	}

	// 搜索商品
	private void searchGoods(String str)
	{
		// A null or empty query skips everything and only shows the prompt toast.
		if (!TextUtils.isEmpty(str))
		{
			goodss.clear();
			// Three queries are concatenated: name substring, exact item number and exact
			// sub-number, so one item can appear several times before the dedup pass.
			List<Goods> goodses1 = DataSupport.where("itemname like ?",
					"%" + str + "%").find(Goods.class);
			goodses1.addAll(DataSupport.where("itemno = ?", str).find(
					Goods.class));
			goodses1.addAll(DataSupport.where("itemSubno = ?", str).find(
					Goods.class));
			for (int i = 0; i < goodses1.size(); i++)
			{
				// Drops null rows, rows without an item number and rows with a price of zero or
				// less; i-- makes the element shifted into slot i get checked too.
				if (goodses1.get(i) == null
						|| TextUtils.isEmpty(goodses1.get(i).getItemNo())
						|| goodses1.get(i).getPrice() <= 0)
				{
					goodses1.remove(i);
					i--;
				}
			}
			// 去重复商品
			for (int i = 0; i < goodses1.size(); i++)
			{
				// Scanning j downward from the end keeps removals from shifting unvisited indexes
				// and keeps the first occurrence, e.g. [A,B,A,A] with i=0 removes index 3 then 2,
				// leaving [A,B].
				for (int j = goodses1.size() - 1; j > i; j--)
				{
					if (!TextUtils.isEmpty(goodses1.get(i).getItemNo())
							&& goodses1.get(i).getItemNo()
									.equals(goodses1.get(j).getItemNo()))
					{
						goodses1.remove(j);
					}
				}
			}
			// 去过期捆绑商品
			for (int i = 0; i < goodses1.size(); i++)
			{
				Goods goods = goodses1.get(i);
				// Bundle goods outside their start–end window are removed; both bounds are
				// inclusive, so a timestamp equal to endDate is kept.
				long timestamp = System.currentTimeMillis();
				long startDate = Tools.getTimestamp(goods.getStartDate());
				long endDate = Tools.getTimestamp(goods.getEndDate());
				if (goods.getPromotionSheetNo() != null
						&& goods.getPromotionSheetNo().startsWith("BD"))
				{
					if (timestamp < startDate || timestamp > endDate)
					{
						goodses1.remove(i);
						i--;
					}
				}
			}
			// From here on, goodss refers to the list returned by Tools.filteGoods, and later
			// steps mutate that list in place.
			goodss = Tools.filteGoods(goodses1);

			// Applies the first matching entry in Constant.firstSpecialGoodses to each result;
			// break stops after that first match.
			for (int i = 0; i < goodss.size(); i++)
			{
				for (int j = 0; j < Constant.firstSpecialGoodses.size(); j++)
				{
					Goods specialGoods = Constant.firstSpecialGoodses.get(j);
					if (goodss.get(i).getItemNo()
							.equals(specialGoods.getItemNo()))
					{
						goodss.get(i).setFsPromotionSheetNo(
								specialGoods.getFsPromotionSheetNo());
						goodss.get(i).setBuyflag(specialGoods.getBuyflag());
						goodss.get(i).setPromotionPrice(
								Tools.getDouble2(specialGoods
										.getPromotionPrice()));
						break;
					}
				}
			}
			for (int i = 0; i < goodss.size(); i++)
			{
				Goods goods = goodss.get(i);
				// Stock comes from Constant.gss by item number; a missing, empty or negative value
				// becomes 0, e.g. "-3" gives 0 and "12.5" gives 12.5.
				String qty = Constant.gss.get(goods.getItemNo());
				if (!TextUtils.isEmpty(qty))
				{
					if (Double.parseDouble(qty) >= 0)
					{
						goods.setStockQty(Double.parseDouble(qty));
					}
					else
					{
						goods.setStockQty(0);
					}
				}
				else
				{
					goods.setStockQty(0);
				}
				// Goods with spec type "1" are removed only after their stock is set, with i-- to
				// recheck the shifted slot.
				if ("1".equals(goods.getSpecType()))
				{
					goodss.remove(i);
					i--;
				}
			}
			// No results sends message 2 to show history and hot words; otherwise the list is
			// bound and message 1 hides those panels.
			if (goodss.size() <= 0)
			{
				Tools.showNewToast(getApplication(), "没找到您需要的商品");
				handler.sendEmptyMessage(2);
			}
			else
			{
				goods_adapter = new Goods_Adapter(setGoodss(goodss), this,
						total_moneny, total_num, 1, null);
				goods_adapter.setAnimListener(this);
				lv_shuju.setAdapter(goods_adapter);
				// History is saved only when the field has text, and it saves the field text
				// rather than the query argument.
				if (et_name.getText().toString().trim().length() > 0)
				{
					saveRecord();
				}
				handler.sendEmptyMessage(1);
			}
			try
			{
				// The same properties are tracked under two event names; SearchContent is the
				// comma-joined item numbers with a trailing comma, e.g. "A1,B2,", or the fallback
				// text when there are none.
				JSONObject properties = new JSONObject();
				properties.put("username", Constant.getAdmin().getUsername());
				properties.put("SearchKeyword", str);
				properties.put("SearchTime", Tools.getDate(System
						.currentTimeMillis()));
				StringBuffer sb = new StringBuffer("");
				for (Goods goods : goodss)
				{
					sb.append(goods.getItemNo() + ",");
				}
				properties.put("SearchContent",
						TextUtils.isEmpty(sb.toString()) ? "无搜索内容" : sb
								.toString());
				SensorsDataAPI.sharedInstance(this).track("SearchGoods",
						properties);
				SensorsDataAPI.sharedInstance(this).track("SearchGoods13",
						properties);
			}
			catch (InvalidDataException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Tools.showNewToast(getApplication(), "输入商品名称/条码/编号");
		}
	}

	/**
	 * 获取当前查询商品的购买数
	 */
	private List<Goods> setGoodss(List<Goods> goodss)
	{

		// With items in the cart, each result takes the count of its first cart match; with an
		// empty cart, every count is reset to 0.
		if (!Constant.buyGoodss.isEmpty())
		{
			for (int i = 0; i < goodss.size(); i++)
			{
				for (int j = 0; j < Constant.buyGoodss.size(); j++)
				{
					if (goodss.get(i).getItemNo()
							.equals(Constant.buyGoodss.get(j).getItemNo()))
					{
						goodss.get(i).setBuyCount(
								Constant.buyGoodss.get(j).getBuyCount());
						break;
					}
				}
			}
		}
		else
		{
			for (Goods goods : goodss)
			{
				goods.setBuyCount(0);
			}
		}

		for (int i = 0; i < goodss.size(); i++)
		{
			// Moves each promoted item to the front; for [A,P,B], i=1 gives [P,A,P,B] and then
			// removing index 2 gives [P,A,B]. Moved items end up in reverse order of discovery,
			// and slot i then holds an already-checked element.
			if (goodss.get(i) != null
					&& (!TextUtils.isEmpty(goodss.get(i).getPromotionSheetNo()) || !TextUtils
							.isEmpty(goodss.get(i).getFsPromotionSheetNo())))
			{
				goodss.add(0, goodss.get(i));
				goodss.remove(i + 1);
			}
		}

		List<Goods> goodses = new ArrayList<Goods>();
		for (int i = 0; i < goodss.size(); i++)
		{
			Goods goods = goodss.get(i);
			// Rows that are out of stock, below minimum supply or have fill state "1" move to the
			// end, but only if their delivery type is "2" and their spec type is not "2"; their
			// relative order is kept.
			if ((goods.getStockQty() <= 0 || goods.getStockQty() < goods
					.getMinSupplyQty())
					|| ("1").equals(goods.getFillState()))
			{
				if ("2".equals(goods.getDeliveryType())
						&& !"2".equals(goods.getSpecType()))
				{
					goodses.add(goods);
					goodss.remove(i);
					i--;
				}
			}
		}
		goodss.addAll(goodses);
		// Returns the same list it was given, after mutating it in place.
		return goodss;
	}

	@Override
	public void getNetData(int requestCode, String data)
	{
		// Parses the "data" object into the global setting, replaces the stored SystemSeting row
		// and resets the base URL; parse failures are swallowed, and message 4 is sent either way.
		Gson gson = new Gson();
		try
		{
			JSONObject jsonObject = new JSONObject(data);
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			Constant.setSystemSeting((SystemSeting) gson.fromJson(
					jsonObject2.toString(), SystemSeting.class));
			DataSupport.deleteAll(SystemSeting.class);
			Constant.getSystemSeting().save();
			Constant.setUrl(Constant.getAppBaseUrl());
		}
		catch (Exception e)
		{
		}
		handler.sendEmptyMessage(4);
	}

	@Override
	public void requestDefeated(int requestCode, String data)
	{
		// A failed request still sends message 4, so hot words are built from whatever setting
		// Constant already holds.
		handler.sendEmptyMessage(4);
	}

	/**
	 * Created on the main thread during construction, so messages run on the UI thread; codes are
	 * 1 show results, 2 show history and hot words, 3 reload history and 4 rebuild hot words.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				lv_shuju.setVisibility(View.VISIBLE);
				ll_searchHistory.setVisibility(View.GONE);
				ll_hotWord.setVisibility(View.GONE);
			}
			else if (msg.what == 2)
			{
				setSearchWord();
				if (hotWords.length > 0)
				{
					ll_hotWord.setVisibility(View.VISIBLE);
				}
				else
				{
					ll_hotWord.setVisibility(View.GONE);
				}
				lv_shuju.setVisibility(View.GONE);
			}
			else if (msg.what == 3)
			{
				setSearchWord();
			}
			else if (msg.what == 4)
			{
				SystemSeting systemSeting = Constant.getSystemSeting();
				if (systemSeting != null)
				{
					StringBuffer sb = new StringBuffer();
					// Each non-empty hot word of the six is appended with a trailing comma; the
					// last comma is then cut and the text split, e.g. "tea,milk," gives
					// ["tea","milk"]. If all six are empty, hotWords keeps its previous value.
					if (!TextUtils.isEmpty(systemSeting.getHotWord1()))
					{
						sb.append(systemSeting.getHotWord1() + ",");
					}
					if (!TextUtils.isEmpty(systemSeting.getHotWord2()))
					{
						sb.append(systemSeting.getHotWord2() + ",");
					}
					if (!TextUtils.isEmpty(systemSeting.getHotWord3()))
					{
						sb.append(systemSeting.getHotWord3() + ",");
					}
					if (!TextUtils.isEmpty(systemSeting.getHotWord4()))
					{
						sb.append(systemSeting.getHotWord4() + ",");
					}
					if (!TextUtils.isEmpty(systemSeting.getHotWord5()))
					{
						sb.append(systemSeting.getHotWord5() + ",");
					}
					if (!TextUtils.isEmpty(systemSeting.getHotWord6()))
					{
						sb.append(systemSeting.getHotWord6() + ",");
					}
					if (sb.toString().length() > 0
							&& sb.toString().contains(","))
					{
						String str = sb.toString().substring(0,
								sb.toString().length() - 1);
						hotWords = str.split(",");
					}
					else if (sb.toString().length() > 0
							&& !sb.toString().contains(","))
					{
						hotWords = new String[] { sb.toString() };
					}
				}
				// One adapter instance is bound to both the popup grid and the page grid.
				HotWordAdapter hotWordAdapter = new HotWordAdapter(hotWords,
						SearchGoodsActivity.this);
				gv.setAdapter(hotWordAdapter);
				gv_hotWord.setAdapter(hotWordAdapter);
				if (hotWords.length > 0)
				{
					ll_hotWord.setVisibility(View.VISIBLE);
				}
				else
				{
					ll_hotWord.setVisibility(View.GONE);
				}

			}
		}
	};

	// 商品购买动画
	private float[] mCurrentPosition = new float[2];

	/**
	 * Called by Goods_Adapter through AnimListener when an item is added, with the row's product
	 * icon.
	 */
	@Override
	public void startAnim(final ImageView iv)
	{
		// 拷贝一个图标，动画运行后删除
		final ImageView copyIv = new ImageView(this);
		copyIv.setImageDrawable(iv.getDrawable());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				iv.getWidth(), iv.getHeight());
		// The copy is placed at the layout's origin and moved only through translation, which is
		// why the positions are made relative to rl_layout.
		rl_layout.addView(copyIv, layoutParams);

		// 获取父布局位置
		int parentLocation[] = new int[2];
		rl_layout.getLocationInWindow(parentLocation);
		// 获取开始位置
		int startLoc[] = new int[2];
		iv.getLocationInWindow(startLoc);
		// 获取结束位置
		int endLoc[] = new int[2];
		total_num.getLocationInWindow(endLoc);

		// Both points are made relative to rl_layout; the end is moved back by a quarter of the
		// icon size.
		float startX = startLoc[0] - parentLocation[0];
		float startY = startLoc[1] - parentLocation[1];
		float toX = endLoc[0] - parentLocation[0] - iv.getWidth() / 4;
		float toY = endLoc[1] - parentLocation[1] - iv.getHeight() / 4;

		Path path = new Path();
		path.moveTo(startX, startY);// 移动到最高点
		// The control point sits at the horizontal midpoint and at the start height, so the icon
		// leaves level and curves down into the cart count.
		path.quadTo((startX + toX) / 2, startY, toX, toY);// 往下滑落
		final PathMeasure mPathMeasure = new PathMeasure(path, false);// 测量路径
		final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());// 创建属性动画，值为路径上的长度
		valueAnimator.setDuration(1000);// 设置时常1000毫秒
		valueAnimator.setInterpolator(new LinearInterpolator());// 设置动画变化器为匀速
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// 获取当前路径长度、当前位置
				float value = (Float) animation.getAnimatedValue();
				// Writes the x,y point at the current distance along the path into the shared
				// mCurrentPosition buffer.
				mPathMeasure.getPosTan(value, mCurrentPosition, null);
				copyIv.setTranslationX(mCurrentPosition[0]);
				copyIv.setTranslationY(mCurrentPosition[1]);
				// Scale falls linearly from 1 to 0 along the path; halfway through, the icon is
				// drawn at 0.5 size.
				float scale = 1 - value / mPathMeasure.getLength();
				copyIv.setScaleX(scale);
				copyIv.setScaleY(scale);
			}
		});
		valueAnimator.start();
		// The listener is added after start(), but it still receives the end callback, which
		// removes the temporary copy from the layout.
		valueAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				rl_layout.removeView(copyIv);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
	}
}
