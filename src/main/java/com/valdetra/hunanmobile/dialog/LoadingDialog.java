/*
 * Shows a loading dialog whose text is the message given to the constructor, set on tv_show1 once
 * onCreate inflates dialog_loading.
 */
package com.valdetra.hunanmobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdetra.hunanmobile.R;

public class LoadingDialog extends Dialog {


    Context context=getContext();
    String message;
    private TextView tv;

    public LoadingDialog(Context context,int themeResId,String message) {
        super(context,themeResId);
        this.context=context;
        this.message=message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view=LayoutInflater.from(context).inflate(R.layout.dialog_loading,null);
        setContentView(view);
        ((TextView)view.findViewById(R.id.tv_show1)).setText(message);
        // Touches outside the dialog do not dismiss it, so it stays until the caller dismisses it;
        // back-key cancelling is not changed here.
        setCanceledOnTouchOutside(false);
    }

}
