/*
 * Drives the address screens under Robolectric against the local Backend, with the user logged in
 * as a buyer. The list screen starts the form for a result. The form reads three text fields and a
 * region that is confirmed in a picker dialog. A successful save finishes the form with result
 * code 1, and handing that code back to the list makes it reload. Saving only passes once every
 * field check succeeds, so each test fills the fields and confirms the picker before it saves. The
 * last test passes a saved address id from AddressSelectActivity back into StoreActivity's web
 * page.
 */
package com.valdetra.hunanmobile;

import static com.valdetra.hunanmobile.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.valdetra.hunanmobile.activity.mycenter.AddressFormActivity;
import com.valdetra.hunanmobile.activity.mycenter.AddressManageActivity;
import com.valdetra.hunanmobile.activity.mycenter.AddressSelectActivity;
import com.valdetra.hunanmobile.activity.shopping.StoreActivity;
import com.valdetra.hunanmobile.bean.AddressBean;
import com.valdetra.hunanmobile.constans.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.Backend;

/** Addresses: the list screen (add, edit, delete), the form with its region picker, picking one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Logs in before setup() so the list activity is created with a session already stored. The
     * password and role string are the same in every test; only the mobile number differs.
     */
    private static AddressManageActivity openList(String mobile) {
        TestSupport.logIn(RuntimeEnvironment.getApplication(), mobile, "pw123456", "买家");
        return Robolectric.buildActivity(AddressManageActivity.class).setup().get();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.lv_address);
    }

    /**
     * Rows come from the list's adapter cast to AddressBean, so i must be below the adapter's
     * count.
     */
    private static AddressBean row(Activity a, int i) {
        return (AddressBean) list(a).getAdapter().getItem(i);
    }

    private static AddressFormActivity openForm(Intent intent) {
        return Robolectric.buildActivity(AddressFormActivity.class, intent).setup().get();
    }

    /**
     * A fresh AddressBean opens an empty form for adding, while a bean read from the list opens
     * the form filled for editing. The "title" extra only has to be present.
     */
    private static AddressFormActivity openForm(AddressBean bean) {
        return openForm(new Intent(RuntimeEnvironment.getApplication(), AddressFormActivity.class)
                .putExtra("addressBean", bean).putExtra("title", "t"));
    }

    private static void fill(Activity form, String name, String phone, String detail) {
        ((EditText) form.findViewById(R.id.true_name)).setText(name);
        ((EditText) form.findViewById(R.id.mob_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.address)).setText(detail);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** Opens the region picker by tapping the area field; returns its three columns. */
    private static List<NumberPicker> openPicker(Activity form) {
        // The click opens the picker as an AlertDialog, so the latest-dialog lookup below must
        // follow it directly.
        form.findViewById(R.id.area_info).performClick();
        List<NumberPicker> columns = new ArrayList<>();
        // The depth-first walk adds columns in child order, which the tests rely on as province,
        // city, district at indexes 0, 1, 2.
        collect(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), columns);
        return columns;
    }

    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Turns a wheel as a finger does (the value change is reported to the picker's listener). */
    private static void turn(NumberPicker column, int value) {
        // A plain setValue does not report the change to the picker's OnValueChangeListener, so
        // the hidden setValueInternal is called through reflection with notify set to true.
        // Without the notification the dependent columns would not refill.
        ReflectionHelpers.callInstanceMethod(column, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private static void confirmDialog() {
        // Idling the main looper afterwards runs the work the button posted, so assertions see its
        // effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(AddressFormActivity form) {
        form.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void manageListAddsEditsAndDeletes() {
        AddressManageActivity manage = openList("13900000701");
        manage.findViewById(R.id.btn_add_address).performClick();
        // The same intent is used to build the form and later to hand the result back to the list.
        Intent add = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(AddressFormActivity.class.getName(), add.getComponent().getClassName());

        AddressFormActivity form = openForm(add);
        fill(form, "张三", "13900000701", "麓山南路1号");
        // Confirming without turning any wheel keeps each column at its first entry, which gives
        // the region checked further down.
        openPicker(form);
        confirmDialog();
        save(form);
        waitFor(form::isFinishing);
        // Result code 1 is the value the list is handed below to trigger its reload.
        assertEquals(1, shadowOf(form).getResultCode());

        shadowOf(manage).receiveResult(add, 1, null);
        // The reload is asynchronous, so the test polls until the adapter holds the one saved row.
        waitFor(() -> list(manage).getAdapter().getCount() == 1);
        assertEquals("张三", row(manage, 0).getTrueName());
        assertEquals("湖北省 武汉市 江岸区", row(manage, 0).getAreaInfo());

        shadowOf(list(manage)).performItemClick(0);
        Intent edit = shadowOf(manage).getNextStartedActivityForResult().intent;
        // Tapping a row starts the form for editing, with that row's bean passed as the
        // "addressBean" extra.
        assertEquals(row(manage, 0).getAddressId(), ((AddressBean) edit.getSerializableExtra("addressBean")).getAddressId());

        // The long-click listener is called directly with a null view. Its confirm dialog's
        // positive button deletes the row.
        list(manage).getOnItemLongClickListener().onItemLongClick(list(manage), null, 0, 0);
        confirmDialog();
        waitFor(() -> list(manage).getAdapter().getCount() == 0);

        // a row without the optional landline keeps its default mark and is saved as an edit
        Backend.replyOnce("address_list", "{\"datas\":{\"address_list\":[{\"address_id\":\"7\",\"true_name\":\"张三\","
                + "\"area_id\":\"430102\",\"city_id\":\"430100\",\"address\":\"路1号\",\"area_info\":\"湖南省 长沙市 芙蓉区\","
                + "\"mob_phone\":\"13900000701\",\"is_default\":\"1\"}]}}");
        // The canned reply answers only the next address_list request, with a row that lacks
        // tel_phone and is marked default. loadList then fetches it.
        manage.loadList();
        waitFor(() -> list(manage).getAdapter().getCount() == 1);
        assertEquals("1", row(manage, 0).getIsDefault());
        // The row carries an address_id, so its bean builds the edit operation's URL rather than
        // the add one.
        assertTrue(row(manage, 0).getUrl().endsWith("op=address_edit"));
    }

    @Test
    public void formSavesPickedRegionAndPreselectsItWhenEdited() {
        AddressManageActivity manage = openList("13900000702");
        AddressFormActivity form = openForm(new AddressBean());
        fill(form, "李四", "13900000702", "建设路8号");
        List<NumberPicker> columns = openPicker(form);
        turn(columns.get(0), 1); // 湖南省: the city and district columns follow
        assertArrayEquals(new String[] {"长沙市", "株洲市", "湘潭市"}, columns.get(1).getDisplayedValues());
        turn(columns.get(1), 1); // 株洲市
        assertArrayEquals(new String[] {"荷塘区", "芦淞区", "石峰区"}, columns.get(2).getDisplayedValues());
        turn(columns.get(2), 1); // 芦淞区
        confirmDialog();
        assertEquals("湖南省 株洲市 芦淞区", text(form, R.id.area_info));
        save(form);
        waitFor(form::isFinishing);

        manage.loadList();
        waitFor(() -> list(manage).getAdapter().getCount() == 1);
        AddressBean saved = row(manage, 0);
        // Picker positions (1, 1, 1) are saved as these city and district codes, not only as the
        // area text.
        assertEquals("430200", saved.getCityId());
        assertEquals("430203", saved.getAreaId());

        // editing: the form shows the saved fields and the picker starts at the saved district
        AddressFormActivity edit = openForm(saved);
        assertEquals("李四", text(edit, R.id.true_name));
        columns = openPicker(edit);
        // The picker opens at the position of the saved area id, so all three columns start at
        // index 1 rather than 0.
        assertEquals(1, columns.get(0).getValue());
        assertEquals(1, columns.get(1).getValue());
        assertEquals(1, columns.get(2).getValue());
        ((EditText) edit.findViewById(R.id.true_name)).setText("李四四");
        save(edit);
        waitFor(edit::isFinishing);
        manage.loadList();
        // The reload is asynchronous and the row can still hold the old name, so the test waits
        // for the new one.
        waitFor(() -> "李四四".equals(row(manage, 0).getTrueName()));
        // The picker was not touched while editing, so the saved district code stays the same.
        assertEquals("430203", row(manage, 0).getAreaId());
    }

    @Test
    public void formChecksEachFieldAndShowsTheBackendError() throws Exception {
        TestSupport.logIn(RuntimeEnvironment.getApplication(), "13900000703", "pw123456", "买家");
        AddressFormActivity form = openForm(new AddressBean());
        // This phone has ten digits. Each later step fixes the field the previous one failed on
        // and breaks one other field, so every toast comes from a single rule.
        fill(form, "王五", "1390000070", "路1号");
        save(form);
        assertEquals(Constants.T0034, ShadowToast.getTextOfLatestToast());
        fill(form, "", "13900000703", "路1号");
        save(form);
        assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());
        fill(form, "王五", "13900000703", "路1号");
        save(form);
        // The region error comes before the empty detail field is ever checked, because no region
        // has been confirmed yet.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        openPicker(form);
        confirmDialog();
        fill(form, "王五", "13900000703", "");
        save(form);
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
        // None of the rejected saves finishes the form.
        assertFalse(form.isFinishing());

        // an address the backend doesn't have: its error is shown and the form stays
        AddressBean gone = new AddressBean(new JSONObject("{\"address_id\":\"999999\",\"true_name\":\"王五\",\"area_id\":\"430102\","
                + "\"city_id\":\"430100\",\"address\":\"路1号\",\"area_info\":\"湖南省 长沙市 芙蓉区\",\"mob_phone\":\"13900000703\","
                + "\"tel_phone\":\"\",\"is_default\":\"0\"}"));
        // Id 999999 does not exist on the backend, so the edit is refused. The backend's own
        // message is toasted and the form stays open.
        AddressFormActivity edit = openForm(gone);
        save(edit);
        waitFor(() -> "地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void mallPicksAnAddressForTheOrder() {
        TestSupport.logIn(RuntimeEnvironment.getApplication(), "13900000704", "pw123456", "买家");
        AddressFormActivity form = openForm(new AddressBean());
        fill(form, "赵六", "13900000704", "五一大道2号");
        openPicker(form);
        confirmDialog();
        save(form);
        waitFor(form::isFinishing);

        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent().putExtra("url", "http://mall.example:30080/app/index.html")).setup().get();
        WebView web = store.findViewById(R.id.wb1);
        // The #act=addressSelect fragment is caught by the page's WebViewClient, which starts
        // AddressSelectActivity for a result instead of loading the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://mall.example:30080/app/index.html#act=addressSelect");
        Intent pick = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(AddressSelectActivity.class.getName(), pick.getComponent().getClassName());

        AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class, pick).setup().get();
        waitFor(() -> list(select).getAdapter().getCount() == 1);
        shadowOf(list(select)).performItemClick(0);
        String id = row(select, 0).getAddressId();
        // The chosen id is kept in a static field of AddressSelectActivity, and choosing a row
        // finishes that screen with code 1.
        assertEquals(id, AddressSelectActivity.selectedAddressId);
        assertTrue(select.isFinishing());
        assertEquals(1, shadowOf(select).getResultCode());

        shadowOf(store).receiveResult(pick, 1, null);
        // Handing result 1 back makes the store call the page's _init function with the chosen id
        // as a JavaScript URL.
        assertEquals("javascript:_init(" + id + ")", shadowOf(web).getLastLoadedUrl());
    }
}
