package com.rensaza.csdb.sjtg.sjnanan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaza.csdb.sjtg.sjnanan.R;

public class CustomerWaitDialog extends Dialog {


    /**
     * waitingDialog is static and holds only the most recently created dialog; each dialog keeps
     * its own tip text view.
     */
    private static CustomerWaitDialog waitingDialog;
    private TextView tipTextView;

    /**
     * 自定义Dialog的风格
     *
     * @param context 上下文对像
     * @param theme   Dialog的主题
     */
    public CustomerWaitDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomerWaitDialog(Context context) {
        super(context);
    }

    // 设置提示文字
    public void setMessage(String msg) {
        // createLoadingDialog must have made this dialog, because tipTextView is set only there.
        tipTextView.setText(msg);
    }

    /**
     * 得到自定义的progressDialog
     * 应用程序加载等待框的时候调用这个方法来初始化等待框，注意，在关闭等待框后不要再引用这个对象，如果想再次使用，可调用这个方法再次创建一个。
     * @param context 上下文对象
     * @param titleStr 标题
     * @param msg     将显示的提示内容
     * @return 等待框
     */
    public static CustomerWaitDialog createLoadingDialog(Context context, String titleStr, String msg) {
        // 首先得到整个View
        View v = LayoutInflater.from(context).inflate(R.layout.waiting_dialog, null);

        // 对话框布局
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

        // 标题
        TextView titleTextView = (TextView)v.findViewById(R.id.waite_dialog_title);
        // 使用ImageView显示动画
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        //提示文字
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        titleTextView.setText(titleStr);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.waiting_dialog_animation);

        // The animation is started here, before the caller shows the dialog.
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        // 显示提示文字。
        tipTextView.setText(msg);
        // 创建R.style.loading_dialog样式的Dialog
        waitingDialog = new CustomerWaitDialog(context, R.style.loading_dialog);
        waitingDialog.tipTextView = tipTextView;
        // The back key will not close it, so the caller must dismiss it itself.
        waitingDialog.setCancelable(false);// 不可以用“返回键”取消
        waitingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return waitingDialog;

    }
}
