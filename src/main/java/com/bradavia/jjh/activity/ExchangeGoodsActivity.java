/*
 * Lists the goods the caller passes under the extra canExchangeGoodses, and on leaving returns
 * those whose getAlreadyExchange() is above zero. The back icon, the back text and the hardware
 * back key all call setResult(). It rebuilds alreadyExchangeGoodses from the same Goods objects
 * the adapter shows, puts that list in a result Intent with code 102 and finishes the activity.
 */
package com.bradavia.jjh.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.ExchangeGoodsAdapter;
import com.bradavia.jjh.entity.Goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用商品兑换券
 */
public class ExchangeGoodsActivity extends BaseActivity {

    private ListView lv_exchangegoods;
    // 可兑换的商品
    private List<Goods> canExchangeGoodses;
    // 已经兑换的商品
    private List<Goods> alreadyExchangeGoodses = new ArrayList<>();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_exchangegoods);
        setTitleText("兑换券使用");
    }

    @Override
    protected void initView() {
        // The caller must supply this extra, because getExtras() is used without a check.
        canExchangeGoodses = (List<Goods>) getIntent().getExtras().get("canExchangeGoodses");
        ExchangeGoodsAdapter adapter = new ExchangeGoodsAdapter(canExchangeGoodses, this);
        lv_exchangegoods = (ListView) findViewById(R.id.lv_exchangeGoods);
        lv_exchangegoods.setAdapter(adapter);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
            }
        });
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void formatContent() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // setResult() already calls finish(), so a back press is handled here and skips the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回已兑换的商品并关闭页面
     */
    private void setResult() {
        // Cleared first so that a second call does not add the same goods twice.
        alreadyExchangeGoodses.clear();
        for (Goods goods : canExchangeGoodses) {
            if (goods.getAlreadyExchange() > 0) {
                alreadyExchangeGoodses.add(goods);
            }
        }

        Intent intent = new Intent();
        // The cast selects the Serializable putExtra overload; the caller reads the list back
        // under the key alreadyExchangeGoodses.
        intent.putExtra("alreadyExchangeGoodses", (Serializable) alreadyExchangeGoodses);
        setResult(102, intent);
        finish();
    }
}
