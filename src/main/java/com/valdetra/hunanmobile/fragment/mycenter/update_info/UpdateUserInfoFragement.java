/*
 * Shows an editable name field prefilled with the member name saved in the "sp" preferences. Like
 * the bind fragment, one shared instance is served by getInstance until delete clears it.
 */
package com.valdetra.hunanmobile.fragment.mycenter.update_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.utils.PromptManager;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;

public class UpdateUserInfoFragement extends Fragment{
    /**
     * Lazily created shared fragment; delete sets it back to null.
     */
    private static volatile UpdateUserInfoFragement updateUserInfoFragement;
    private Activity mActivity;
    public EditText et_name;

    private View view;

    public static UpdateUserInfoFragement getInstance(){
        if (updateUserInfoFragement==null) {
            synchronized (UpdateUserInfoFragement.class) {
                if (updateUserInfoFragement==null) {
                    updateUserInfoFragement = new UpdateUserInfoFragement();
                }
            }
        }
        return updateUserInfoFragement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        PromptManager.getInstance().dismissLoading();
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and reused. It is detached from any earlier parent before
        // being returned.
        if (view==null) {
            view = inflater.inflate(R.layout.fragment_update_user_info,container,false);
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        initTitle();
        initView(view);
        return view;
    }

    public void initTitle(){


    }
    public void initView(View view){
        et_name = (EditText) view.findViewById(R.id.et_name);
        String  member_name = SharePreferenceUtil.getInstance(mActivity,"sp").getMember_name();
        // Only a non-empty stored name is copied in. setSelection then puts the cursor after its
        // last character; for a 4-character name the cursor lands at index 4.
        if(!"".equals(member_name)){
        	et_name.setText(member_name);
        	et_name.setSelection(member_name.length());
        }
    }

    public static void delete(){
        updateUserInfoFragement = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result closes the loading dialog.
        PromptManager.getInstance().dismissLoading();
    }
}
