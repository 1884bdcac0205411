/*
 * Shows the longer list of family relations from the R.array.family resource as a grid. Tapping a
 * cell opens AddFamilyDetailActvity with that name under the "relation" key.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.moudle.quanzi.boxAndFamily.AddFamilyDetailActvity;
import com.belvitec.fiberhome.util.IntentUtil;

import java.util.Arrays;
import java.util.List;

public class MoreActivity extends BaseActivity {
    private GridView mGridView;
    private List<String> nameList;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_more;
    }

    @Override
    protected void initView() {
        mGridView = (GridView) findViewById(R.id.mGridView);
        addLeftReturnMenu();

        String[] itemNames = getResources().getStringArray(R.array.family);
        // Arrays.asList gives a fixed-size list backed by the array, so nameList cannot be added
        // to or removed from.
        nameList = Arrays.asList(itemNames);
        TypeAdapter adapter = new TypeAdapter(this, nameList);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("relation", nameList.get(position));
                IntentUtil.goToActivity(context, AddFamilyDetailActvity.class, bundle);
            }
        });
    }

    @Override
    protected void initData() {
    }


    class TypeAdapter extends MyBaseAdapter<String> {

        public TypeAdapter(Context context, List<String> list) {
            super(context, list, R.layout.my_myfamily_more);
        }

        @Override
        public void onInitView(View view, int position) {
            TextView name = (TextView) get(view, R.id.more_name);
            String s = getItem(position);
            name.setText(s);
            // Cells alternate colour in groups of four positions: 0–3 are white, 4–7 grey, 8–11
            // white, and so on.
            if (position/4%2 == 0) {
                name.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                name.setBackgroundColor(Color.parseColor("#e6e6e6"));
            }
        }
    }

}
