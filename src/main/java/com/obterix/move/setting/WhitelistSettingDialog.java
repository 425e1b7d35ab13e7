package com.obterix.move.setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;

/**
 * 首次开始骑行前弹出的提示页（对话框样式）：提醒把应用加入手机后台白名单，"去设置"打开WhitelistSetting。
 * 视图在代码中创建。
 */
public class WhitelistSettingDialog extends BaseActivity implements View.OnClickListener {

    private View btnSetting;
    private View btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        disableFlingExit();
        setFinishOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(createContentView(), new ViewGroup.LayoutParams((int) (Shape.getShape().width * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View createContentView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Utils.dipDimensionFloat(6));
        layout.setBackgroundDrawable(bg);
        int padding = Utils.dipDimensionInteger(20);

        TextView title = new TextView(this);
        title.setText("后台白名单设置");
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(padding, padding, padding, 0);
        layout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView message = new TextView(this);
        message.setText("为保证锁屏或切到后台时骑行记录不中断，请把本应用加入手机的后台白名单（自启动、后台保护、省电优化）。");
        message.setTextColor(0xFF666666);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        message.setPadding(padding, Utils.dipDimensionInteger(12), padding, padding);
        layout.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dipDimensionInteger(50));
        params.bottomMargin = Utils.dipDimensionInteger(1);
        btnSetting = AlertDialog.createDialogBtn(this, layout, params, "去设置", this, true);
        btnClose = AlertDialog.createDialogBtn(this, layout, params, "暂不设置", this);
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v == btnSetting) {
            startActivity(new Intent(this, WhitelistSetting.class));
            finish();
        } else if (v == btnClose) {
            finish();
        }
    }
}
