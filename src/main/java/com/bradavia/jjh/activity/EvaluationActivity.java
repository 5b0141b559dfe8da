/*
 * Shows a twelve-month list with a selectable row, plus a year label with plus and minus buttons.
 * Tapping a row stores its position in the adapter and redraws the list. Each button parses the
 * label, steps the year by one and posts the new value to the Handler field, whose handleMessage
 * writes it back to the label. The label must therefore always hold an integer.
 */
package com.bradavia.jjh.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.EvaluationAdapter;

/*顾客评价*/
public class EvaluationActivity extends BaseActivity {

    private ListView lv_evaluation;
    /**
     * Month names given to EvaluationAdapter; row positions 0 to 11 map to these entries.
     */
    private String[] iv_month1 = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
    private ImageView iv_haopingjia;
    private ImageView iv_haopingjian;
    private TextView tv_haopingyear;
    private EvaluationAdapter monthAdapter;
    /**
     * The label text read by the last button click; each click reads it again.
     */
    private String year;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_evaluation);
        setTitleText("顾客评价");
        setOnback(this);
    }

    @Override
    protected void initView() {
        lv_evaluation = (ListView) findViewById(R.id.lv_evaluation);
        iv_haopingjia = (ImageView) findViewById(R.id.iv_pingjiajia);
        iv_haopingjian = (ImageView) findViewById(R.id.iv_pingjiajian);
        tv_haopingyear = (TextView) findViewById(R.id.tv_haoping_year);

        monthAdapter = new EvaluationAdapter(this, iv_month1);
        lv_evaluation.setAdapter(monthAdapter);
    }

    @Override
    protected void initData() {

        lv_evaluation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the selected position, and notifyDataSetChanged makes the rows
                // redraw with it.
                monthAdapter.setSelectIndex(position);
                monthAdapter.notifyDataSetChanged();
            }
        });

        iv_haopingjian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year = tv_haopingyear.getText().toString();
                // For example, label 2015 posts 2014; this button has no lower limit.
                int i = Integer.parseInt(year);
                i--;
                Message msg = new Message();
                msg.obj = i;
                Handler.sendMessage(msg);
            }
        });

        iv_haopingjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year = tv_haopingyear.getText().toString();
                int i = Integer.parseInt(year);
                i++;
                // From 2016 the plus button posts nothing, so 2016 is the highest year it can
                // reach.
                if (i <= 2016) {
                    Message msg = new Message();
                    msg.obj = i;
                    Handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void formatContent() {

    }

    /**
     * Named Handler, so Handler.sendMessage above calls this instance rather than a static method.
     * handleMessage writes msg.obj, the boxed year, into the label.
     */
    Handler Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_haopingyear.setText(msg.obj.toString());
        }
    };
}
