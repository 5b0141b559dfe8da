// Stand-in for the barcode scanner screen (cn.hugo.android.scanner.CaptureActivity): there is no camera
// decoding here; the code is typed into a text field and returned as the scan result (result code 200,
// extra "result"). Nothing external.
package cn.hugo.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText et_code = new EditText(this);
        et_code.setHint("条形码");
        Button bt_ok = new Button(this);
        bt_ok.setText("确定");
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(200, new Intent().putExtra("result", et_code.getText().toString().trim()));
                finish();
            }
        });
        layout.addView(et_code);
        layout.addView(bt_ok);
        setContentView(layout);
    }
}
