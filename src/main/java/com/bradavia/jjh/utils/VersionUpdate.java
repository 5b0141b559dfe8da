/*
 * Shows an update prompt and, once the user confirms and storage permission is granted, downloads
 * an APK from the stored address on a worker thread and then opens the system installer for it.
 * upDataApp must run first, because it stores the address that the download thread later reads.
 * The worker writes to the file that getFile resolves and moves a horizontal progress dialog as
 * bytes arrive. It reports its outcome by posting an integer code to the handler, which dismisses
 * the progress dialog and either shows a toast or starts installation and shows a follow-up
 * dialog. getFile is called both when writing and when installing, so both resolve the same path
 * as long as the storage state does not change in between.
 */
package com.bradavia.jjh.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.view.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 版本更新
 */
public class VersionUpdate {
    /**
     * Activity used to build dialogs, read the window size and resources, and start the installer
     * activity.
     */
    private Activity context;

    /**
     * Created in downLoadApk; the worker thread sets its maximum and progress, and the handler
     * dismisses it.
     */
    private ProgressDialog pd;
    /**
     * Read by the download thread, so it must be set by upDataApp before downLoadApk runs.
     */
    private String url;

    public VersionUpdate(Activity context) {
        this.context = context;
    }


    public void upDataApp(String url, String upDateMessage) {
        this.url = url;
        AlertDialogVersionUpdate(upDateMessage);
    }

    private void AlertDialogVersionUpdate(String upDateMessage) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // Because the dialog is not cancelable, the back key cannot close it; only the two buttons
        // do.
        dialog.setCancelable(false);
        View v = LayoutInflater.from(context).inflate(R.layout.mydialog, null);
        dialog.show();
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog takes 80% of the screen width: on a 1080 px wide display that is 864 px.
        lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setContentView(v);//必须在  dialog的show（） 下面设置
        TextView tv_messageUp = (TextView) v.findViewById(R.id.tv_messageUp);
        TextView tv_messageDown = (TextView) v.findViewById(R.id.tv_messageDown);
        TextView tv_right = (TextView) v.findViewById(R.id.tv_right);
        TextView tv_left = (TextView) v.findViewById(R.id.tv_left);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_line);

        tv_left.setVisibility(View.VISIBLE);
        tv_left.setText("取消");
        iv.setVisibility(View.VISIBLE);
        // Cancel only closes the prompt; nothing is downloaded.
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 单击确定
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("确定");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download starts and the prompt closes only when storage() returns true;
                // otherwise the prompt stays open so the user can press again.
                if (new PermissionsUtils(context).storage()) {
                    downLoadApk();
                    dialog.dismiss();
                }
            }
        });

        tv_messageUp.setVisibility(View.VISIBLE);
        tv_messageUp.setText("发现新版本，是否更新？");
        // The message must not be null, since isEmpty is called on it; the second line is only
        // made visible and filled when the message has text.
        if (!upDateMessage.isEmpty()) {
            tv_messageDown.setVisibility(View.VISIBLE);
            tv_messageDown.setTextSize(12);
            tv_messageDown.setTextColor(context.getResources().getColor(R.color.gray));
            tv_messageDown.setText(upDateMessage);
        }
    }

    /*
    * 多线程下载apk
    * */
    protected void downLoadApk() {
        // 进度条弹出的地方，view
        pd = new ProgressDialog(context);
        // Non-cancelable so the progress dialog stays up until the handler dismisses it.
        pd.setCancelable(false);// 不允返回键
        // 进度条以进度条的方式展示
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载...");
        pd.show();

        /*开启一个线程*/
        new Thread() {
            @Override
            public void run() {
                try {
                    // The download runs off the main thread; its results reach the UI only through
                    // handler messages.
                    downFile(url, pd, handler);
                } catch (Exception e) {
                    handler.sendEmptyMessage(2);
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so the
     * UI work here runs on that thread. Codes: 1 means a non-200 response, 3 means an exception
     * inside downFile, 2 means an exception that escaped to the thread, and 4 means the download
     * is complete.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 下载完成，安装
                    installApk(getFile());
                    break;
                case 1:
                    // 进度条消失
                    pd.dismiss();
                    Tools.showNewToast(context, "获取服务器信息失败");
                    break;
                case 2:
                    pd.dismiss();
                    Tools.showNewToast(context, "下载失败");
                    break;
                case 3:
                    //链接失败
                    pd.dismiss();
                    Tools.showNewToast(context, "链接失败");
                    break;
                //下载完成，安装
                case 4:
                    // 进度条消失
                    pd.dismiss();
                    installApk(getFile());
                    // After the installer is launched, a CustomDialog prompting installation is
                    // shown and given this handler and the code 9000.
                    CustomDialog dialog = new CustomDialog(context, "为了不影响您的正常使用，请安装最新版本", null, null, "安装", handler, 9000);
                    dialog.showDialog();

                    break;
                default:
                    break;
            }
        }

    };

    /*
    * 下载程序方法
    * */
    public void downFile(String apkUrl, ProgressDialog pd, Handler handler) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(apkUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            /*设置五秒连接超时*/
            conn.setConnectTimeout(5000);

            int code = conn.getResponseCode();
            if (code == 200) {
                // 获取到文件的大小
                pd.setMax(conn.getContentLength());
                is = conn.getInputStream();
                fos = new FileOutputStream(getFile());
                byte[] buffer = new byte[1024];
                int len;
                // 当前进度
                int total = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    // 获取当前下载量
                    pd.setProgress(total);
                }
                pd.dismiss();// 结束掉进度条对话框
                handler.sendEmptyMessage(4);
            } else {
                // Any other status, such as 404, is reported as code 1 and nothing is written.
                handler.sendEmptyMessage(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the URL, connecting, reading or writing is reported as code
            // 3.
            handler.sendEmptyMessage(3);
        } finally {
            // Both streams are closed whatever the outcome; an error while closing is only logged.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * 获取文件
    * */
    public File getFile() {
        // Uses an "update" folder on external storage when it is mounted, and the app's internal
        // files directory otherwise. The file name is fixed, so each download overwrites the
        // previous one.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取sd卡的跟目录
            sdDir = new File(sdDir + "/update");
            if (!sdDir.exists()) {
                // mkdir creates only the last folder level.
                sdDir.mkdir();
            }
        } else {
            //获取内存路径
            sdDir = context.getFilesDir();
        }
        File f = new File(sdDir, "zksrdgj.apk");
        return f;
    }

    /*
    * 安装apk
    * */
    public void installApk(File file) {
        // ACTION_VIEW with the APK MIME type hands the file to the package installer; NEW_TASK is
        // added to the intent's flags.
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 指定apk文件及其安装类型
        installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }

}
