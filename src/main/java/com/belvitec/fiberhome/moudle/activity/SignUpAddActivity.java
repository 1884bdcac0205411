/*
 * Add-or-edit form for one entry of the sign-up list, opened with the list, the field definitions,
 * the activity info and an optional poistion index. It builds one input per field the same way
 * SignUpActivity does, filling them in from list entry poistion when that is not -1. On confirm,
 * check() checks the input and rejects duplicates. The entry is then appended or replaced, and the
 * updated list is returned with RESULT_OK before the screen closes.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.response.ResultMap;
import com.belvitec.fiberhome.model.ActivityInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignUpAddActivity extends BaseActivity implements View.OnClickListener{
    /**
     * 大标题
     **/
    private TitleView titleView;
    private Button btnOk;

    private ViewGroup layoutEdit;
    private List<Map<String,String>> list;

    private List<View> childViews;

    private List<ResultMap.MyField> fieldList;
    private ActivityInfo activityInfo;

    private TextView tvAttention;

    /**
     * -1 adds a new entry; any other value is the index in list being edited and must be valid,
     * since addView reads list.get(poistion).
     */
    private int poistion = -1;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected void initView() {
        list = new ArrayList<>();

        titleView = (TitleView) findViewById(R.id.titleView);

        titleView.addLeftDrawableMenu(this,R.drawable.ic_back,20,20,onBackClickListener);

        btnOk = (Button)findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnOk.setText("确定");
        // The title shows the mode read from this extra.
        poistion = getIntent().getIntExtra("poistion", -1);
        if (poistion == -1) {
            titleView.setTitle("添加成员");
        } else {
            titleView.setTitle("修改信息");
        }

        fieldList = (List<ResultMap.MyField>) getIntent().getExtras().getSerializable("fieldList");

        activityInfo = (ActivityInfo) getIntent().getExtras().getSerializable("activityInfo");
        // Without an "info" extra the screen starts from an empty list, so only adding can work.
        list = (List<Map<String,String>>)getIntent().getSerializableExtra("info");
        if (list == null) {
            list = new ArrayList<>();
        }

        layoutEdit = (ViewGroup)findViewById(R.id.layout_edit);


        tvAttention = (TextView) findViewById(R.id.tv_attention);

        tvAttention.setText(activityInfo.attention);

        addView();

    }

    @Override
    protected void initData() {

    }

    /**
     * 根据字段列表生成输入控件，修改时填入已有信息
     */
    private void addView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        childViews = new ArrayList<>();
        // fieldList is iterated without a null check here. Views get no tags because stored values
        // are filled in directly instead of being looked up later.
        for (ResultMap.MyField field: fieldList) {

            if (field.type.equals("选项")) {
                MyGridView myGridView = new MyGridView(this);
                myGridView.setData(field.name,field.options);
                childViews.add(myGridView);
                layoutEdit.addView(myGridView);
                if (poistion != -1) {
                    // Fills in the entry being edited; a field missing from that entry passes null
                    // to setValue.
                    myGridView.setValue(list.get(poistion).get(field.name));
                }
            } else {
                View view = inflater.inflate(R.layout.layout_edit,null);



                if (field.name.length() == 2) {
                    View layoutName = view.findViewById(R.id.layout_name);
                    layoutName.setVisibility(View.VISIBLE);


                    TextView tvWord1 = (TextView) layoutName.findViewById(R.id.tv_word_1);
                    tvWord1.setText(field.name.substring(0, 1));

                    TextView tvWord2 = (TextView) layoutName.findViewById(R.id.tv_word_2);
                    tvWord2.setText(field.name.substring(1, 2) + "：");
                } else {
                    TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                    tvName.setText(field.name + "：");
                }
                View line = view.findViewById(R.id.line_name);
                MyFocusChangeListener focusChangeListener = new MyFocusChangeListener(line);
                EditText editText = (EditText) view.findViewById(R.id.edit_name);
                if (poistion == -1) {
                    editText.setHint("请输入" + field.name);
                } else {
                    // In edit mode the stored text is set instead of the hint, so a field cleared
                    // by the user shows no hint until check() sets one.
                    editText.setText(list.get(poistion).get(field.name));
                }

                editText.setOnFocusChangeListener(focusChangeListener);
                childViews.add(view);
                layoutEdit.addView(view);
            }
        }
    }

    /**
     * 输入检验
     */
    private Map<String,String> check() {
        // Same checks as SignUpActivity: returns null after a toast at the first invalid field,
        // otherwise a field-name-to-text map with optional blanks stored as entered.
        Map<String,String> map = new HashMap<>();
        for (int i = 0; i < fieldList.size(); i++) {
            View view = childViews.get(i);
            if (fieldList.get(i).type.equals("选项")) {
                String str = ((MyGridView) view).getSelectValue();
                if (fieldList.get(i).isrequired && TextUtils.isEmpty(str)) {
                    Toast.makeText(SignUpAddActivity.this,"请选择" + fieldList.get(i).name,Toast.LENGTH_SHORT).show();
                    return null;
                } else {
                    map.put(fieldList.get(i).name,str);
                }
            } else {
                EditText editText = (EditText)view.findViewById(R.id.edit_name);
                Editable str = editText.getText();

                // Required text fields reject empty or whitespace-only input and clear the
                // whitespace so the hint shows.
                if (fieldList.get(i).isrequired && (TextUtils.isEmpty(str) || (!TextUtils.isEmpty(str)) && str.toString().trim().length() == 0)) {
                    editText.setText("");
                    editText.setHint("请输入" + fieldList.get(i).name);
                    Toast.makeText(SignUpAddActivity.this,"请输入" + fieldList.get(i).name,Toast.LENGTH_SHORT).show();
                    return null;
                }else if(!TextUtils.isEmpty(str) && str.toString().trim().length() > 0) {
                    // 检查数字
                    if (fieldList.get(i).type.equals("数字")) {
                        try {
                            // Only parseability is tested; the raw untrimmed text is what gets
                            // stored.
                            Double.parseDouble(str.toString().trim());
                        } catch (NumberFormatException e) {
                            Toast.makeText(SignUpAddActivity.this,fieldList.get(i).name + "请输入数字",Toast.LENGTH_SHORT).show();
                            return null;
                        }
                    }
                    // 检查长度
                    if (str.length() > fieldList.get(i).length) {
                        // The limit is compared with the untrimmed length, so surrounding spaces
                        // count toward it.
                        Toast.makeText(SignUpAddActivity.this,fieldList.get(i).name + "长度不能超过" +fieldList.get(i).length +"个字符",Toast.LENGTH_SHORT).show();
                        return null;
                    }
                }
                map.put(fieldList.get(i).name,str.toString());
            }
        }
        // 判断是否重复
        for (int i = 0; i < list.size(); i++) {
            // An existing entry is a duplicate when all of its keys have equal values in the new
            // map (j keys seen, k matches).
            Map<String,String> map1 = list.get(i);
            Set<String> keys = map1.keySet();
            int j = 0;
            int k = 0;
            for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                j++;
                String key = it.next();
                if (map1.get(key).equals(map.get(key))) {
                    k++;
                }
            }

            if (j == k) {
                // Matching the entry being edited is allowed, so unchanged edits pass.
                if (i != poistion) {
                    Toast.makeText(SignUpAddActivity.this,"该用户已报名",Toast.LENGTH_SHORT).show();
                    map = null;
                    break;
                }
            }

        }
        return map;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                Map<String,String> map = check();
                if (map != null) {
                    Intent intent = new Intent(SignUpAddActivity.this,SignUpListActivity.class);
                    if (poistion == -1) {
                        list.add(map);
                    } else {
                        list.set(poistion,map);
                    }
                    // Only the list and the activity info go back; the caller keeps its own field
                    // definitions.
                    intent.putExtra("info", (Serializable) list);
                    intent.putExtra("activityInfo",activityInfo);
                    setResult(RESULT_OK,intent);
                    // setResult must come before finish so the caller's onActivityResult receives
                    // RESULT_OK and this intent.
                    finish();
                }

                break;
        }
    }


    /**
     * 焦点点击变色
     */
    class MyFocusChangeListener implements View.OnFocusChangeListener {
        /**
         * The underline view to recolour; onFocusChange ignores its own view parameter and uses
         * this one.
         */
        private View view;

        public MyFocusChangeListener(View line) {
            view = line;
        }
        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            if (hasFocus) {
                this.view.setBackgroundColor(Color.parseColor("#1BB5EF"));
            } else {
                this.view.setBackgroundColor(Color.parseColor("#CACACA"));
            }
        }
    }
}
