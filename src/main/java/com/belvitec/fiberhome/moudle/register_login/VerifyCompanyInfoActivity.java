/*
 * Lists the companies tied to the user's phone account, lets the user pick one, and then either
 * confirms it during login (type 1) or switches to it from an existing session (type 0). Both
 * confirmation paths end in loginAction, which logs in again and reopens MainActivity. In login
 * mode the list arrives as JSON in the intent. In change mode it is fetched from the server,
 * merged from three sublists plus a visitor entry, and the title's right button toggles an unbind
 * mode. The adapter and CompanyHolder share the activity's selectedCompany, isEditable and company
 * lists, so changing any of these must be followed by notifyDataSetChanged.
 */
package com.belvitec.fiberhome.moudle.register_login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request117;
import com.belvitec.fiberhome.http.request.Request136;
import com.belvitec.fiberhome.http.request.Request137;
import com.belvitec.fiberhome.http.request.RequestReleaseCompany;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response123;
import com.belvitec.fiberhome.http.response.Response136;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.register_login.control.CallBack;
import com.belvitec.fiberhome.moudle.register_login.control.LoginControl;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 企业账号检测
 */
public class VerifyCompanyInfoActivity extends BaseActivity {
    private ListView listView;
    /**
     * The row whose check button shows as selected; both verify and change requests send its id.
     * Every place that assigns it also enables verifyBTN.
     */
    private Response123.Company selectedCompany;
    /**
     * companies is the full list the adapter shows. familyCompanies and phoneCompanies keep the
     * server's sublists only so getCount can subtract them in unbind mode; in login mode they stay
     * null.
     */
    private List<Response123.Company> companies,familyCompanies,phoneCompanies;
    private Button verifyBTN;
    /**
     * Credentials reused by loginAction: taken from the intent in login mode, overwritten from the
     * current session user in change mode.
     */
    private String phone,password;
    private View addCompanyV;

    //type =0表示企业信息修改, type=1表示登陆验证企业信息
    private int type;
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_verify_companyinfo;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        listView = (ListView)findViewById(R.id.list);
        verifyBTN = (Button)findViewById(R.id.btn_next);
        // The adapter is attached before any data exists; getCount returns 0 while companies is
        // null.
        listView.setAdapter(adapter);
        addCompanyV = findViewById(R.id.email_login);

        addCompanyV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login mode passes the credentials on so the email flow can still complete a
                // login; change mode relies on the existing session.
                if(type==1){
                    CompanyEmailActivity.toActivity(VerifyCompanyInfoActivity.this,phone,password);
                }else {
                    CompanyEmailActivity.toActivity(VerifyCompanyInfoActivity.this);
                }
            }
        });
        verifyBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyAction();
            }
        });
    }

    /**
     * Any type other than 0 or 1 makes the button do nothing.
     */
    private void verifyAction(){
        if(type==0){
            sendCompanyChange();
        }else if(type==1){
            sendCompanyVerify();
        }
    }

    /**
     * 验证当前邮箱可用
     */
    private void sendCompanyVerify(){
        // Request117 carries the chosen company's id (converted to a string by concatenation), its
        // email and the phone; only a successful reply goes on to loginAction.
        Request117 request117 = new Request117();
        request117.companyId = selectedCompany.id+"";
        request117.email = selectedCompany.email;
        request117.mobile = phone;
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_company,false);
        yqNetWork.postRequest(false,request117, new YQNetCallBack(){
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                loginAction();
            }
        });
    }

    /**
     * 切换企业
     */
    private void sendCompanyChange(){
        // userType is the value requestCompanyList wrote onto each entry: 1 for own and phone
        // companies, 2 for family, 3 for the visitor entry.
        Request137 request137 = new Request137();
        request137.userId = MyApplication.getApplication().getUserId_2();
        request137.companyId = selectedCompany.id;

        request137.userType = selectedCompany.usertype;
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_company,false);
        yqNetWork.postRequest(false,true, request137,new YQNetCallBack(){
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                loginAction();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Error code 1 closes the screen without a message; any other code shows the
                // server's message and leaves the user on the list.
                if(code==1){
                    finish();
                }else {
                    ToastUtil.showShort(context,message);
                }
            }
        });
    }

    /**
     * Logs in again with the stored phone. If password is empty, the saved MD5 hash under
     * "md5password" is used instead; the push id from "regId" may be null. On failure only the
     * loading dialog closes and the user stays here.
     */
    private void loginAction(){
        String cid = PreferenceUtils.getPrefString(context,"regId",null);
        showLoadingDialog();
        if(TextUtils.isEmpty(password)){
            LoginControl.performLoginMD5(this, phone, PreferenceUtils.getPrefString(context,"md5password",""), cid, new CallBack() {
                @Override
                public void success() {
                    dismissLoadingDialog();
                    // Finishing any running MainActivity before starting a fresh one means the new
                    // instance loads with the state produced by the verification or switch.
                    ActivityCollector.finishActivity(MainActivity.class);
                    IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                    finish();
                }

                @Override
                public void fail(String message) {
                    dismissLoadingDialog();
                }
            });
        }else{
            LoginControl.performLogin(this, phone, password, cid, new CallBack() {
                @Override
                public void success() {
                    dismissLoadingDialog();
                    ActivityCollector.finishActivity(MainActivity.class);
                    IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                    finish();
                }

                @Override
                public void fail(String message) {
                    dismissLoadingDialog();
                }
            });
        }
    }
    @Override
    protected void initData() {
       // A missing extra yields 0, so change mode is the default; the second toActivity overload
       // also writes 0.
       type =  getIntent().getIntExtra("type",0);
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        if(type==1){
            Type typeOfSrc = new TypeToken<List<Response123.Company>>(){}.getType();
             // The list arrives as the JSON written by toActivity. No row is preselected in this
             // mode, so the verify button only becomes enabled once the user taps a row.
             companies = GsonUtils.fromJson(getIntent().getStringExtra("companies"), typeOfSrc);
            adapter.notifyDataSetChanged();
            // The right title button is "跳过" here and opens a confirm dialog that logs in without
            // verifying a company.
            titleView.addRightText(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSkipVerifyDialog();
                }
            },"跳过");
            titleView.setTitle("企业登录");
        }else {
            titleView.addRightText(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entering unbind mode hides the add and verify views so only removal is
                    // possible. The adapter refresh swaps each row's check button for a remove
                    // button and shortens the list to the user's own companies.
                    isEditable = !isEditable;
                    if(isEditable){
                        titleView.updateRightText("取消");
                        addCompanyV.setVisibility(View.GONE);
                        verifyBTN.setVisibility(View.GONE);
                    }else {
                        addCompanyV.setVisibility(View.VISIBLE);
                        verifyBTN.setVisibility(View.VISIBLE);
                        titleView.updateRightText("解绑");
                    }
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }
            },"解绑");
            // In change mode the intent's phone and password are ignored in favour of the session
            // user's account.
            phone = UserSession.session().getCurrentUser().account;
            password = UserSession.session().getCurrentUser().password;
            requestCompanyList();
        }
    }
    /**
     * Placeholder entry appended last to the fetched list: id -1 and usertype 3. setCompany adds
     * no suffix for type 3, so the row shows only its name.
     */
    private Response123.Company getVisitorCompany(){
        Response123.Company visitorCompany = new Response123.Company();
        visitorCompany.id = -1;
        visitorCompany.name = "游客登录";
        visitorCompany.email = "";
        visitorCompany.usertype = 3;
        return visitorCompany;
    }
    /**
     * 获取当前用户所有的企业信息
     */
    private void requestCompanyList(){
        Request136 request136 = new Request136();
        request136.userId = MyApplication.getApplication().getUserId_2();
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_company,false);
        yqNetWork.postRequest(request136, new YQNetCallBack<Response136>(){

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
            @Override
            public Response136 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr,Response136.class);
            }

            @Override
            public void onSuccess(Response136 responseCommon) {
                super.onSuccess(responseCommon);
                // Rows are ordered own companies, then family, then phone companies, then the
                // visitor entry. For example, 2 own, 1 family and 1 phone company give 5 rows,
                // with the visitor at index 4.
                List<Response123.Company> all = new ArrayList<>();
                if(responseCommon.resultMap.myCompanyList!=null){
                    for (Response123.Company c : responseCommon.resultMap.myCompanyList){
                        // usertype is overwritten on the parsed objects; the server value is not
                        // used.
                        c.usertype =1;//员工
                        all.add(c);
                    }
                }
                if(responseCommon.resultMap.familyCompanyList!=null){
                    familyCompanies = responseCommon.resultMap.familyCompanyList;
                    for (Response123.Company c : responseCommon.resultMap.familyCompanyList){
                        c.usertype =2;//家眷
                        all.add(c);
                    }
                }
                if(responseCommon.resultMap.phoneCompanyList!=null){
                    phoneCompanies = responseCommon.resultMap.phoneCompanyList;
                    for (Response123.Company c : responseCommon.resultMap.phoneCompanyList){
                        c.usertype =1;//员工
                        all.add(c);
                    }
                }
                all.add(getVisitorCompany());
                companies = all;
                // With a session company, the row with the same id is selected. If none matches,
                // selectedCompany keeps its old value and the button is not enabled here. Without
                // a session company the first row is chosen, which is the visitor entry when all
                // three sublists are empty.
                if(UserSession.session().getCompanyInfo()!=null){
                    for (Response123.Company c : companies){
                        if(c.id==UserSession.session().getCompanyInfo().id){
                            selectedCompany = c;
                            verifyBTN.setEnabled(true);
                            break;
                        }
                    }
                }else {
                    selectedCompany = companies.get(0);
                    verifyBTN.setEnabled(true);
                }
                // The list is sized to 40dp per row, capped at 4 rows. For example, 6 rows give 4
                // × 40dp = 160dp, and the rest scroll. The cast means the list must sit inside a
                // LinearLayout.
                int h = all.size();
                h= h>=4?4:h;
                ViewGroup.LayoutParams lp = listView.getLayoutParams();
                ((LinearLayout.LayoutParams)lp).height = BaseUtils.dipToPx(40)*h;
                listView.setLayoutParams(lp);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Unbind-mode flag read by getCount, setCompany and the row click listener.
     */
    private boolean isEditable = false;
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
           // Subtracts the visitor entry and the phone and family sublists. Because those all come
           // after the own companies, the first N positions are exactly the user's own companies.
           // With 2 own, 1 family and 1 phone company: 5 − 1 − 1 − 1 = 2 rows.
           if(isEditable){
               return companies!=null?companies.size()-1
                       - (phoneCompanies==null?0:phoneCompanies.size())
                       - (familyCompanies == null?0:familyCompanies.size())
                       :0;
           }else {
               return companies!=null?companies.size():0;
           }
        }

        @Override
        public Response123.Company getItem(int position) {
            return companies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a holder is built and its listeners wired once per inflated row,
            // then stored as the view's tag. Recycled rows only rebind through setCompany.
            CompanyHolder holder;
            if(convertView==null){
                convertView = LayoutInflater.from(VerifyCompanyInfoActivity.this).inflate(R.layout.list_company_item, parent, false);
                holder = new CompanyHolder();
                holder.reduceCMYBTN = (Button)convertView.findViewById(R.id.reduce);
                holder.check = (Button)convertView.findViewById(R.id.check);
                holder.descripTV = (TextView)convertView.findViewById(R.id.description);
                holder.setClick();
                convertView.setTag(holder);
            }else {
                holder = (CompanyHolder)convertView.getTag();
            }
            holder.setCompany(getItem(position));
            return convertView;
        }
    };



    /**
     *  跳过
     */
    private void showSkipVerifyDialog(){
        // This local dialog hides the field of the same name; the button listeners below capture
        // this local one.
        @SuppressLint("InflateParams") Dialog dialog = DialogUtil.getMenuDialog(this, LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
        TextView titleTV = (TextView)dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView)dialog.findViewById(R.id.tx_msg);
        Button pass = (Button)dialog.findViewById(R.id.btn_confirm);
        pass.setText("跳过");
        Button  cancelBtn= (Button)dialog.findViewById(R.id.btn_cancel);
        msgView.setText("跳过企业信息验证，将无法查看您所在企业的资讯。是否跳过？");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Skipping goes straight to login without sending any company request.
                loginAction();
            }
        });
        dialog.show();
    }
    /**
     * Keeps the unbind confirm dialog so its own button listeners can dismiss it.
     */
    private Dialog dialog;
    private void reduceCompany(final Response123.Company company){
        // Asks for confirmation, then sends the user id, the company id and the user's isfiberhome
        // flag to release the binding. Nothing changes locally unless the server reports success.
        dialog = DialogUtil.DialogBuidler.init().create(this,false)
                .setTitleVisible(View.GONE).setConfirmTeet("确定解绑").setContent("解绑企业信息将无法查看该企业信息,确定解绑？")
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }

                        showLoadingDialog();
                        RequestReleaseCompany requestReleaseCompany = new RequestReleaseCompany();
                        requestReleaseCompany.userId = MyApplication.getApplication().getUserId_2();
                        requestReleaseCompany.companyId = company.id;
                        requestReleaseCompany.isFiberhome = MyApplication.getApplication().getUserInfo().isfiberhome;
                        YQNetWork yqNetWork = new YQNetWork(VerifyCompanyInfoActivity.this, CommonServer.server_network_company,false);
                        yqNetWork.postRequest(requestReleaseCompany, new YQNetCallBack(){

                            @Override
                            public void onFinish() {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onSuccess(BaseResponse result) {
                                super.onSuccess(result);
                                // Removes by equals on the same object the row was bound to. Since
                                // only own companies are shown in unbind mode, the phone and
                                // family counts used by getCount remain valid.
                                companies.remove(company);
                                adapter.notifyDataSetChanged();

                                // Logging in again only when the removed company is the session's
                                // current one lets the session drop it; other removals just
                                // refresh the list.
                                if(UserSession.session().getCompanyInfo()!=null
                                        && company.id==UserSession.session().getCompanyInfo().id){
                                    loginAction();
                                }
                            }
                        });
                    }
                })
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                })
               .show();
    }
     /**
      * Holds a row's views and the company currently bound to it. The listeners read the company
      * field at click time, so rebinding a recycled row retargets them without creating new
      * listeners.
      */
     class CompanyHolder{
        Button check,reduceCMYBTN;
        TextView descripTV;
        Response123.Company company;
        View.OnClickListener clickListener;
        public void setClick(){

            // One listener is shared by the check button and the name text, so tapping either
            // selects the row.
            if(clickListener==null){
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are ignored in unbind mode. The refresh clears the check on the
                        // previously selected row.
                        if(!isEditable){
                            if(company==null){
                                return;
                            }
                            selectedCompany = company;
                            verifyBTN.setEnabled(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
            }
            if(check!=null){
                check.setOnClickListener(clickListener);
            }
            if(descripTV!=null){
                descripTV.setOnClickListener(clickListener);
            }

            // The remove button is visible only in unbind mode (see setCompany) and acts on
            // whichever company the row holds when tapped.
            reduceCMYBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(company!=null){
                        reduceCompany(company);
                    }
                }
            });
        }
         public void setCompany(Response123.Company company){
             if(isEditable){
                 check.setVisibility(View.GONE);
                 reduceCMYBTN.setVisibility(View.VISIBLE);
             }else {
                 check.setVisibility(View.VISIBLE);
                 reduceCMYBTN.setVisibility(View.GONE);
             }
             this.company = company;
             // Selection is decided by equals against selectedCompany, so every row is
             // re-evaluated on each refresh.
             check.setSelected(company.equals(selectedCompany));
             descripTV.setText(company.name);
             // In login mode usertype comes from the intent JSON as-is, so the suffix depends on
             // what the caller supplied.
             if(company.usertype ==1){
                 descripTV.append("（员工）");
             }else   if(company.usertype ==2){
                 descripTV.append("（家人）");
             }
         }
     }

    /**
     * Starts login mode. The company list travels as Gson JSON in the "companies" extra; a null
     * activity starts nothing.
     */
    public static void toActivity(Activity activity,String phone,String password,List<Response123.Company> companies){
        if(activity !=null){
            Intent intent = new Intent(activity,VerifyCompanyInfoActivity.class);
            intent.putExtra("type",1);
            intent.putExtra("phone",phone);
            intent.putExtra("password",password);
            intent.putExtra("companies",GsonUtils.toJson(companies));
            activity.startActivity(intent);
        }
    }
    /**
     * Starts change mode. The companies argument is not put into the intent; the screen fetches
     * its own list in requestCompanyList.
     */
    public static void toActivity(Activity activity,List<Response123.Company> companies){
        if(activity !=null){
            Intent intent = new Intent(activity,VerifyCompanyInfoActivity.class);
            intent.putExtra("type",0);
            activity.startActivity(intent);
        }
    }
}
