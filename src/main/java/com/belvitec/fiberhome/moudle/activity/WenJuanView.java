/*
 * Builds and holds the view for one questionnaire topic. Type 1 (single choice) and type 2
 * (multiple choice) are shown as a tappable option list; type 3 is free text in an EditText.
 * Selections are kept as isSelect flags on the topic's own Option objects and mirrored in result
 * as option ids, which getResult turns into Answer objects for saving and submitting. Saved
 * answers passed to the constructor are shown again by setting those flags and rebuilding result.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.model.Topic;
import com.belvitec.fiberhome.model.Topic.Answer;
import com.belvitec.fiberhome.model.Topic.Option;
import com.belvitec.fiberhome.util.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

public class WenJuanView {

    private Context context;

    private MyAdapter myAdapter;

    private Topic topic;

    /**
     * The topic's own option list, not a copy, so selection flags set here stay on the Topic.
     */
    private List<Option> temp;

    private ListView mListView;

    private View view;

    private TextView title;
    private int type;
    private List<Answer> resultList;
    private EditText question;
    /**
     * Selected option ids: one id for single choice, or comma-terminated ids such as "3,5," for
     * multiple choice.
     */
    private String result = "";// 已选中的项结果

    private LinearLayout rootView;

    public WenJuanView(Context context, int type, Topic topic, List<Answer> list) {
        super();
        this.context = context;
        this.type = type;
        this.topic = topic;
        this.temp = topic.optionList;
        view = View.inflate(context, R.layout.layout_wenjuan, null);
        resultList = list;
        initView();
    }

    public View getContentView() {
        return view;
    }

    /**
     * Returns null when nothing is answered. Type 3 gives one answer holding the text; other types
     * give one answer per id in result, so "3,5," yields answers for 3 and 5, because split drops
     * the trailing empty entry.
     */
    public List<Answer> getResult() {
        List<Answer> list = null;
        if (type == 3) {
            String content = question.getText().toString();
            if (!MyTextUtils.isEmpty(content)) {
                list = new ArrayList<Answer>();
                Answer answer = new Answer();
                answer.topicType = 3;
                answer.topicId = topic.id + "";
                answer.content = content;
                list.add(answer);
            }
        } else {
            if (!MyTextUtils.isEmpty(result)) {
                list = new ArrayList<Answer>();
                String[] aResult = result.split(",");
                for (int i = 0; i < aResult.length; i++) {
                    Answer answer = new Answer();
                    // Parsing and printing again makes optionId a plain decimal string; a
                    // non-numeric id throws NumberFormatException.
                    answer.optionId = Integer.parseInt(aResult[i]) + "";
                    answer.topicType = type;
                    answer.topicId = topic.id + "";
                    list.add(answer);
                }
            }
        }
        return list;
    }

    private void initView() {
        rootView = (LinearLayout) view.findViewById(R.id.wenjuan_view);
        mListView = (ListView) view.findViewById(R.id.activity_wenjuan_mlistView);
        question = (EditText) view.findViewById(R.id.activity_wenjuan_question);
        title = (TextView) view.findViewById(R.id.wenjuan_title);
        if (type == 1) {// 单选
            title.setText(Html.fromHtml(topic.title + "<font color = #0079FE>(单选)</font>"));
        } else if (type == 2) {
            title.setText(Html.fromHtml(topic.title + "<font color = #0079FE>(多选)</font>"));
        } else if (type == 3) {
            title.setText(topic.title + "(最多200字)");
        }
        if (type == 3) {
            question.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            // Only the first saved answer's content is shown.
            if (resultList != null) {
                if (resultList.size() > 0) {
                    String content = resultList.get(0).content;
                    question.setText(content);
                }
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            question.setVisibility(View.GONE);
            // 回显数据
            if (resultList != null) {
                // Marks each option whose id matches a saved optionId and rebuilds result the way
                // clicks build it; for single choice the last match wins.
                for (Option option : temp) {
                    if (resultList != null && resultList.size() > 0) {
                        for (Answer answer : resultList) {
                            if (answer.optionId.equals(option.id + "")) {
                                option.isSelect = true;
                                if (type == 1) {
                                    result = answer.optionId + "";
                                } else {
                                    result += answer.optionId + ",";
                                }
                            }
                        }
                    }
                }
            }
            myAdapter = new MyAdapter(context, temp);
            mListView.setAdapter(myAdapter);
            mListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Single choice: clear all flags, then toggle the tapped option, so tapping
                    // the selected option leaves none selected and result null.
                    if (type == 1) {
                        boolean flag = myAdapter.getList().get(position).isSelect;
                        List<Option> list = myAdapter.getList();
                        for (Option o : list) {
                            o.isSelect = false;
                        }
                        myAdapter.getList().get(position).isSelect = flag ? false : true;
                        myAdapter.notifyDataSetChanged();
                        if (!flag) {
                            result = myAdapter.getList().get(position).id + "";
                        } else {
                            result = null;
                        }
                    } else {
                        // Multiple choice: toggle the tapped option, then rebuild result from
                        // every selected option in list order.
                        boolean flag = myAdapter.getList().get(position).isSelect;
                        myAdapter.getList().get(position).isSelect = flag ? false : true;
                        myAdapter.notifyDataSetChanged();
                        List<Option> list = myAdapter.getList();
                        // 遍历集合 获取已选择的
                        result = "";
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isSelect) {
                                result += myAdapter.getList().get(i).id + ",";
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Draws each option's text and a selected or unselected icon from its isSelect flag;
     * notifyDataSetChanged after a tap redraws them.
     */
    class MyAdapter extends MyBaseAdapter<Option> {

        public MyAdapter(Context context, List<Option> list) {
            super(context, list, R.layout.activity_activity_toupiao_wenzi_item);
        }

        @Override
        public void onInitView(View convertView, int position) {
            ImageView icon = (ImageView) get(convertView, R.id.toupiao_wenzi_item_icon);
            TextView name = (TextView) get(convertView, R.id.toupiao_wenzi_item_name);
            name.setText(getItem(position).content);
            if (getItem(position).isSelect) {
                icon.setImageResource(R.drawable.icon_data_select);
            } else {
                icon.setImageResource(R.drawable.icon_data_select2);
            }
        }
    }

}
