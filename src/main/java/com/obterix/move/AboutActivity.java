/*
 * Runs the About screen. It shows the client version from ApplicationInit.clientVer, and it has a
 * back button, a row that opens VersionGuideActivity and a row that starts an update check. The
 * update row creates one UpdateObserver the first time it is tapped, keeps it in a field and
 * reuses it on later taps, and onDestroy releases it. Tapping the title label five times opens a
 * confirmation dialog that starts RobotActivity. The back key is swallowed while isWaiting()
 * reports true.
 */
package com.obterix.move;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.home.VersionGuideActivity;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.update.UpdateObserver;
import com.obterix.move.util.Utils;

public class AboutActivity extends BaseActivity {
    /**
     * Number of taps on the title label so far. It goes back to 0 only when it reaches 5, so the
     * taps need not come close together in time.
     */
    private int onClickCount = 0;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        SystemBarHelper.setSystemBarTransparent(this);
        SystemBarHelper.adjustTopHeight(findViewById(R.id.top));
        TextView name_label = (TextView) findViewById(R.id.name_label);
        name_label.setText("关于");
        // Attaches the five-tap listener to the same label whose text was just set.
        setDeleteAccountOnclick(name_label);
        findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.ver_text)).setText("v" + ApplicationInit.clientVer);
        findViewById(R.id.panel_welcome).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when Utils.isActionEnable allows it for this view's hash code with the
                // value 1000.
                if (Utils.isActionEnable(v.hashCode(), 1000)) {
                    Intent guideIntent = new Intent(AboutActivity.this, VersionGuideActivity.class);
                    guideIntent.putExtra("can_finish", true);
                    startActivity(guideIntent);
                }
            }
        });
        View checkUpdate = findViewById(R.id.panel_new_version);
        TextView version = (TextView) findViewById(R.id.version);
        version.setText("v" + ApplicationInit.clientVer);
        checkUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same gate as the guide row, but with the value 1500.
                if (Utils.isActionEnable(v.hashCode(), 1500)) {
                    // The observer is built on the first tap and reused afterwards, so repeated
                    // taps share one instance. The second null check covers newInstance returning
                    // null; in that case the tap does nothing and the next tap tries again.
                    if (observer == null) {
                        observer = UpdateObserver.newInstance(AboutActivity.this, true, true);
                    }
                    if (observer != null) {
                        observer.fetchOnThread(true);
                    }
                }
            }
        });
    }

    /**
     * Owned by this activity. It is null until the update row is tapped, and it is released in
     * onDestroy.
     */
    private UpdateObserver observer;

    protected void onDestroy() {
        // Skipped when the update row was never tapped, because no observer exists then.
        if (observer != null) {
            observer.destory();
        }
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static final int REQUESTHELP = 2311;
    public static final int DONE = 2341;

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While isWaiting() is true, returning true consumes the back key so the screen stays
        // open. Every other key, or back when not waiting, goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && isWaiting()) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void setDeleteAccountOnclick(TextView nameLabel) {
        nameLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickCount++;
                // Example: taps one to four only raise the count. The fifth tap makes it 5, resets
                // it to 0 and shows the dialog, and the sixth tap starts over at 1.
                if (onClickCount >= 5) {
                    onClickCount = 0;
                    AlertDialog dialog = new AlertDialog.Builder(AboutActivity.this).setMessage("确定进入隐藏模式？")
                            .setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    // The dialog is dismissed before RobotActivity starts. This
                                    // activity is not finished, so going back returns here.
                                    startActivity(new Intent(AboutActivity.this, RobotActivity.class));
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }).create();
                    // Touching outside the dialog closes it the same way cancel does, without
                    // starting anything.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });
    }
}
