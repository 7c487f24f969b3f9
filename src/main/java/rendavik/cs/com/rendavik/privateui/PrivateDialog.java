/*
 * Shows the privacy agreement in a dialog that Back and outside taps cannot close, so the user
 * must press one of its buttons. Agree only dismisses it, disagree finishes the host activity, and
 * the three protocol links open URLs stored in shared preferences under fixed keys in an external
 * viewer.
 */
package rendavik.cs.com.rendavik.privateui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;

/**
 * 隐私协议弹框：同意即关闭弹框（关闭即视为同意），不同意则退出应用
 */
public class PrivateDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;

    public PrivateDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.private_dialog);
        setCancelable(false);
        findViewById(R.id.tv_ysxy).setOnClickListener(this);
        findViewById(R.id.tv_yhxy).setOnClickListener(this);
        findViewById(R.id.tv_etxy).setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_disagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Agreeing only closes the dialog; nothing is recorded here, so whether it shows again is
        // decided by the caller.
        if (id == R.id.btn_agree) {
            dismiss();
        } else if (id == R.id.btn_disagree) {
            mActivity.finish();
        } else if (id == R.id.tv_ysxy) {
            openProtocol("yd_ysxy");
        } else if (id == R.id.tv_yhxy) {
            openProtocol("yd_yhxy");
        } else if (id == R.id.tv_etxy) {
            openProtocol("yd_etxy");
        }
    }

    private void openProtocol(String key) {
        // An unset key yields an empty string and the link tap does nothing; the cast assumes the
        // stored value is a String.
        String url = (String) SharedPreferenceUtil.getPreference(mActivity, key, "");
        if (!TextUtils.isEmpty(url)) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
