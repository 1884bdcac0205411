/*
 * Provides the news search screen. It requests hot keywords from the server (msgId APP012) and
 * shows them in a colored grid. It restores the search history from local serialized storage under
 * the key "searchzixun". Every accepted search goes through saveCacheDdata and then goToResult,
 * whether the word was typed, picked from the hot grid or tapped in the history. saveCacheDdata
 * puts the word at the front of cacheList, refreshes the history list and writes the list back to
 * storage. getCacheData must run before any save, because it guarantees that cacheList is
 * non-null.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.adapter.SearchAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request012;
import com.belvitec.fiberhome.http.response.Response011;
import com.belvitec.fiberhome.http.response.Response012;
import com.belvitec.fiberhome.moudle.mainpage.InfoActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.SerializableUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ZiXunSearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView zixun_search,go_back;
    /**
     * History words, most recent first. The same list object is held by HistoryWordAdapter and is
     * what gets serialized under "searchzixun".
     */
    private List<String> cacheList;
    private ListView lv_history_search;
    private TextView clear_words;
    private GridView hot_serach_content;
    private EditText et_search;
    private RelativeLayout rl_hot_search, rl_history_search;
    private List<Response011.SearchInfo> newsList;
    /**
     * Hot keywords from the APP012 response. This stays null until that response arrives, and
     * MyAdapter reads this field directly rather than a copy.
     */
    private List<Response012.HotWord> lists;
    private HistoryWordAdapter historyWordAdapter;
    private SearchAdapter adapter;
    private Response011 response011;
    private String index = "0";
    /**
     * Text colors for hot words, chosen by grid position modulo the array length, so the pattern
     * repeats every six words.
     */
    private int[] colors = new int[]{R.color.word_1, R.color.word_2, R.color.word_3, R.color.word_3, R.color.word_1, R.color.word_2};
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_zixun_search;
    }

    @Override
    protected void initView() {
        rl_hot_search = (RelativeLayout) findViewById(R.id.rl_hot_search);
        hot_serach_content = (GridView) findViewById(R.id.hot_serach_content);
        rl_history_search = (RelativeLayout) findViewById(R.id.rl_history_search);
        lv_history_search = (ListView) findViewById(R.id.lv_history_search);
        clear_words = (TextView) findViewById(R.id.clear_words);
        et_search = (EditText) findViewById(R.id.et_search);
        zixun_search = (ImageView) findViewById(R.id.zixun_search);
        go_back = (ImageView) findViewById(R.id.go_back);
        // The request is asynchronous, so the hot section is shown or hidden later in its
        // callback, not here.
        request012();
        // The history section starts hidden and is only revealed when the restored list has at
        // least one word.
        rl_history_search.setVisibility(View.GONE);
        getCacheData();
        if (cacheList != null && cacheList.size() > 0) {
            rl_history_search.setVisibility(View.VISIBLE);
            historyWordAdapter = new HistoryWordAdapter(cacheList);
            lv_history_search.setAdapter(historyWordAdapter);
            lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tapped history word is recorded again, which moves it to the front, before
                    // the results screen opens.
                    String word = cacheList.get(position);
                    saveCacheDdata(word);
                    goToResult(word);
                }
            });
        }
        clear_words.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the in-memory list, serializes null under the history key and
                // blanks the "searchWords" preference.
                cacheList.clear();
                SerializableUtil.SerializableToLocal("searchzixun",context,null);
                rl_history_search.setVisibility(View.GONE);
                PreferenceUtils.setPrefString(getApplicationContext(), "searchWords", "");
            }
        });
        hot_serach_content.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                // The position indexes lists directly because the grid's adapter is built over
                // that same list.
                Response012.HotWord hotWord =lists.get(position);
                saveCacheDdata(hotWord.name);
                goToResult(hotWord.name);
            }
        });
        zixun_search.setOnClickListener(this);
        go_back.setOnClickListener(this);
        et_search.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }


    /**
     * Posts a request carrying only msgId APP012. On code 0 it fills the hot-word grid, or hides
     * the grid when no keyword list is returned; any other code just shows the server message.
     */
    private void request012()
    {
        Request012 request012 = new Request012();
        request012.msgId = "APP012";
        String requestString = gson.toJson(request012);
        MyHttpUtils.post(true,true, this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                LogUtil.i(result);
                if (result != null) {
                    Response012 response012 = GsonUtils.fromJson(result, Response012.class);
                    if (response012 != null) {
                        //更新所有数据
                        if (response012.code == 0) {
                            Response012.ResultMap1 resultMap = response012.resultMap;
                            if(resultMap.keywordList==null){
                                rl_hot_search.setVisibility(View.GONE);
                            }else{
                                rl_hot_search.setVisibility(View.VISIBLE);
                                // lists is assigned before the adapter is created, so getCount
                                // sees the new data as soon as the grid binds.
                                lists = resultMap.keywordList;
                                MyAdapter adapter=new MyAdapter();
                                hot_serach_content.setAdapter(adapter);
                            }

                        } else {
                            ToastUtil.showShort(getApplicationContext(), response012.message);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.et_search:
			int length = et_search.getText().toString().trim().length();
			break;
		case R.id.zixun_search:
			String word = et_search.getText().toString().trim();
			LogUtil.i(word);
			// The checks run in order: network first, then non-empty, then length, and each
			// failure shows its own toast.
			if (NetUtils.hasNetwork(getApplicationContext())) {
			    if (!TextUtils.isEmpty(word)) {
			        // A seven-character word such as "abcdefg" is rejected, and the break skips
			        // clearing the field, so the text remains for editing.
			        if (word.length() > 6) {
			            ToastUtil.showShort(getApplicationContext(), "您输入的搜索内容过长,必须在六个字符以内");
			            break;
			        }
				    // The input is cleared only for an accepted search, just before it is recorded
				    // and opened.
				    et_search.getText().clear();
				    saveCacheDdata(word);
				    goToResult(word);
			    } else {
				    ToastUtil.showShort(getApplicationContext(), "搜索内容不能为空");
			    }
			} else {
			    ToastUtil.showShort(getApplicationContext(), "当前没有网络,请检查网络状态");
                }
			break;
		case R.id.go_back:
            // The soft keyboard is closed from the search field before the activity finishes.
            KeyBoardUtils.closeKeybordByEditText(et_search, this);
			this.finish();
			break;

		}

	}

	/**
	 * All search paths open results through InfoActivity's search-result entry point with the
	 * chosen word.
	 */
	private void goToResult(String name) {
        InfoActivity.toSearchResultActivity(this, name);
	}

    /**
     * Grid adapter over the hot keywords. Each cell shows the keyword name in a cycling color.
     */
    private class MyAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return lists.size();
        }

        @Override
        public Object getItem(int position)
        {

            return lists.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            if(convertView==null){
                convertView = View.inflate(getApplicationContext(), R.layout.activity_zixun_search_hotword, null);
            }
            TextView tv_hot_word = (TextView) ViewHolder.get(convertView, R.id.tv_hot_word);
            String hotword = lists.get(position).name;
            tv_hot_word.setText(hotword);
            // Position 7 gives 7 % 6 = 1, so the cell uses colors[1], which is word_2.
            tv_hot_word.setTextColor(getResources().getColor(colors[position % colors.length]));
            return convertView;
        }

    }

	/**
	 * 获取搜索记录
	 */
	private void getCacheData() {
		// Reads the saved history. A null result becomes an empty list, so later code can use
		// cacheList without null checks.
		cacheList = SerializableUtil.SerializableFromLocal("searchzixun", context, List.class);
		if (cacheList == null) {
			cacheList = new ArrayList<String>();
		}

	}

	/**
	 * Empty words are ignored. An existing word is inserted at index 0 and its later copies are
	 * removed, which moves it to the front; a new word is simply inserted at index 0.
	 */
	private void saveCacheDdata(String str) {
		if (MyTextUtils.isEmpty(str))
			return;
		if (cacheList.contains(str)) {
			cacheList.add(0, str);
			for (int i = 1; i < cacheList.size(); i++) {
				if (cacheList.get(i).equals(str)) {
					cacheList.remove(i);
				}
			}
		} else {
			cacheList.add(0, str);
		}
		for (int i = 0; i < cacheList.size(); i++) {
			if (i > 2) {
				cacheList.remove(i);
			}
		}
        // At least one word now exists, so the history section is made visible if it was hidden.
        if(rl_history_search.getVisibility()==View.GONE){
            rl_history_search.setVisibility(View.VISIBLE);
        }
        // The adapter is created lazily when the screen started with no history, and it gets the
        // same item-click behavior that initView sets up.
        if (historyWordAdapter == null) {
            historyWordAdapter = new HistoryWordAdapter(cacheList);
            lv_history_search.setAdapter(historyWordAdapter);
            lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String word = cacheList.get(position);
                    saveCacheDdata(word);
                    goToResult(word);
                }
            });
        }
        // The adapter is refreshed first, then the list is written under the same key that
        // getCacheData reads.
        historyWordAdapter.updateData(cacheList);
		SerializableUtil.SerializableToLocal("searchzixun", context, cacheList);

	}

    /**
     * List adapter for history words. It keeps a reference to the caller's list, and updateData
     * swaps that reference and redraws.
     */
    private class HistoryWordAdapter extends BaseAdapter {
        private List<String> cacheList;
        public HistoryWordAdapter(List<String> cacheList) {
            this.cacheList = cacheList;
        }

        @Override
        public int getCount() {
            return cacheList.size();
        }

        @Override
        public Object getItem(int position) {
            return cacheList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.activity_zixun_search_history_item, null);
            }
            TextView item_words = (TextView) ViewHolder.get(convertView, R.id.item_words);
            String historyWord = cacheList.get(position);
            item_words.setText(historyWord);
            return convertView;
        }

        public void updateData (List<String> cacheList) {
            this.cacheList = cacheList;
            notifyDataSetChanged();
        }
    }
}
