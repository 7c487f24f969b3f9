/*
 * Offers to save the image under a long press in a GameWebView to the public Pictures folder.
 * onLongClick checks the hit type and shows a one-item menu; saveImage then works on a plain
 * background thread, decoding a data: URL from Base64 or downloading a network URL, picking an
 * extension, writing the file, asking the media scanner to index it, and reporting the outcome
 * with a toast on the UI thread.
 */
package rendavik.cs.com.rendavik.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;
import rendavik.cs.com.rendavik.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 长按网页中的图片，保存到系统相册（公共Pictures目录）
 */
public class ImageDowload implements View.OnLongClickListener {

    private static final String TAG = "ImageDowload";

    private Activity activity;
    private GameWebView webView;

    public ImageDowload(Activity activity, GameWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false here and below leaves the press unconsumed, so the default long-press
        // handling still runs.
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return false;
        }
        int type = result.getType();
        if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        // For both accepted hit types getExtra holds the image source URL.
        final String imgUrl = result.getExtra();
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"保存图片到相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveImage(imgUrl);
                    }
                })
                .show();
        return true;
    }

    private void saveImage(final String imgUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                try {
                    // For a data: URL everything after the first comma is the payload, e.g. in
                    // data:image/png;base64,<payload> only <payload> is decoded.
                    byte[] bytes = imgUrl.startsWith("data:")
                            ? Base64.decode(imgUrl.substring(imgUrl.indexOf(',') + 1), Base64.DEFAULT)
                            : download(imgUrl);
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir.mkdirs();
                    // data:URL看头部的类型，网络图片看地址
                    String head = imgUrl.startsWith("data:") ? imgUrl.substring(0, imgUrl.indexOf(',')) : imgUrl;
                    // The extension is a substring guess: a header like data:image/png;base64 or a
                    // URL containing png gives .png, gif gives .gif, anything else .jpg; png is
                    // tested first, so a URL containing both gets .png.
                    String ext = head.contains("png") ? ".png" : head.contains("gif") ? ".gif" : ".jpg";
                    // The millisecond timestamp keeps successive saves apart.
                    File file = new File(dir, "IMG_" + System.currentTimeMillis() + ext);
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                    // 通知相册刷新
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    msg = "图片已保存至" + file.getAbsolutePath();
                } catch (Exception e) {
                    L.e(TAG, "保存图片失败：" + e);
                    msg = "保存图片失败";
                }
                final String text = msg;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    private static byte[] download(String imgUrl) throws Exception {
        // Plain GET with 10-second connect and read timeouts; readBytes closes the stream and
        // disconnect runs even when reading throws.
        HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            return CSHttpRequestAsyTask.readBytes(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
