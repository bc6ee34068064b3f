/*
 * A message dialog with a confirm button, a cancel button and a close icon. Callers set the
 * message, button labels and listeners before the dialog is first shown. onCreate applies them
 * when the views are created. Any button left without a listener simply dismisses the dialog.
 */
package com.talsanex.user.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talsanex.user.R;

public class OkCancelDialog extends AlertDialog {
    private TextView tvMsg;
    private Button btnOk;
    private Button btnCancel;
    private String message="";
    /**
     * Empty labels keep the button text from the layout; TextUtils.isEmpty treats null the same
     * way.
     */
    private String lefttext="";
    private String righttext="";
    /**
     * A supplied listener replaces the default dismiss, so it must close the dialog itself if that
     * is wanted.
     */
    private View.OnClickListener onConfirmClickListener;
    private View.OnClickListener onCancelClickListener;
    private Context mContext;
    private ImageButton bv_remove;
    private boolean cancelvisible=false;
    public OkCancelDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ok_cancel);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        bv_remove=(ImageButton) findViewById(R.id.bv_remove);
       
        // The close icon always dismisses, whatever listeners are set.
        bv_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OkCancelDialog.this.dismiss();
			}
		});
        
        // Listeners are chosen once here. Dialog.onCreate runs only on the first show, so setting
        // them afterwards has no effect.
        if (onConfirmClickListener != null) {
            btnOk.setOnClickListener(onConfirmClickListener);
        } else {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OkCancelDialog.this.dismiss();
                }
            });
        }
        if (onCancelClickListener != null) {
            btnCancel.setOnClickListener(onCancelClickListener);
        } else {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OkCancelDialog.this.dismiss();
                }
            });
        }
        // A message set after the first show is not displayed, for the same reason.
        tvMsg.setText(message);
        if(!TextUtils.isEmpty(lefttext)){
            btnOk.setText(lefttext);
        }
        if(!TextUtils.isEmpty(righttext)){
            btnCancel.setText(righttext);
        }
    }
    public void setCancelVisible(boolean visible){
        this.cancelvisible=visible;
    }
    /**
     * Call before show(); the value is only copied into the view in onCreate.
     */
    public void setMessage(String mRes){
        this.message =mRes;
    }
    
    public void setLefttxt(String txt){
        this.lefttext=txt;
    }
    
    public void setRighttxt(String txt){
        this.righttext=txt;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.onConfirmClickListener = listener;
    }
    public void setOnCancelClickListener(View.OnClickListener listener) {
        this.onCancelClickListener = listener;
    }


}
