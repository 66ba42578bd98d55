/*
 * Shows a two-button prompt built from dialog_update, with the title, body and button labels
 * passed to the constructor and applied in onCreate. Both buttons route their clicks to the
 * ClickListenerInterface set with setClicklistener. It must be set before either button is tapped,
 * since the handler calls it without a null check.
 */
package com.valdetra.hunanmobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdetra.hunanmobile.R;

public class UpdateDialog extends Dialog {

    private Button btnConfirm;
    private Button btnCancel;
    private ClickListenerInterface clickListenerInterface;
    private TextView tv_title;
    private TextView tv_content;
    Context context=getContext();
    String title;
    String content;
    String cancelText;
    String confirmText;

    /**
     * confirmMsg labels the confirm button and cancelMsg labels the cancel button.
     */
    public  UpdateDialog(Context context,int themeResId,String title,String content,String confirmMsg,String cancelMsg) {
        super(context,themeResId);
        this.context=context;
        this.title=title;
        this.content=content;
        this.cancelText=cancelMsg;
        this.confirmText=confirmMsg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view=LayoutInflater.from(context).inflate(R.layout.dialog_update,null);
        setContentView(view);
        tv_title=(TextView)view.findViewById(R.id.tv_title);
        tv_content=(TextView)view.findViewById(R.id.tv_content);
        btnConfirm=(Button)view.findViewById(R.id.btn_true);
        btnCancel=(Button)view.findViewById(R.id.btn_false);
        // A null argument leaves the text the layout already defines in place instead of clearing
        // it.
        if(title!=null){
            tv_title.setText(title);
        }
        if(content!=null){
            tv_content.setText(content);
        }
        if(cancelText!=null){
            btnCancel.setText(cancelText);
        }
        if(confirmText!=null){
            btnConfirm.setText(confirmText);
        }
        // Each button gets its own handler instance, but the handler routes by view id, so one
        // class serves both buttons.
        btnConfirm.setOnClickListener(new clickListener());
        btnCancel.setOnClickListener(new clickListener());
    }

    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();
    }

    /**
     * Only the latest listener is kept; a later call replaces the earlier one.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface){
        this.clickListenerInterface=clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any other view id falls through without a call.
            switch (v.getId()){
                case R.id.btn_true:
                    clickListenerInterface.doConfirm();
                    break;
                case R.id.btn_false:
                    clickListenerInterface.doCancel();
                    break;
            }
        }
    }
}
