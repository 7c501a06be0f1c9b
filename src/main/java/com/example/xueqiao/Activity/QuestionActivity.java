/*
 * Shows a numbered list of common questions and answers, fetched once from the server when the
 * activity is created. GetData supplies the rows, adding a Number entry to each, and the adapter
 * binds the Number, title and content keys to the matching views. The pull-to-refresh and
 * load-more callbacks only close their indicators, since nothing more is fetched.
 */
package com.example.xueqiao.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.example.xueqiao.Adapter.ListViewShare;
import com.example.xueqiao.Adapter.QuestionAdapter;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.QuestionBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionActivity extends Activity implements ListViewShare.IXListViewListener {
    private QuestionAdapter mAdapter;
    private ListViewShare mListView=null;
    private String[] arrStrKey;
    private int[] arrIntControl;
    private List<Map<String,Object>> mHashMaps;

    private GlobalVarApp global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        mListView = (ListViewShare) findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);

        // Keys and view ids are paired by position, so both arrays must keep the same length and
        // order.
        arrStrKey=new String[]{"Number","title","content"};
        arrIntControl=new int[]{R.id.Number,R.id.tvAsk,R.id.tvAnswer};
        mAdapter=new QuestionAdapter(this,GetData(),R.layout.question_item,arrStrKey,arrIntControl);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        mListView.stopRefresh();

    }

    @Override
    public void onLoadMore() {
        mListView.stopLoadMore();
        // Load more always ends with this bottom-of-list notice, as the whole list arrives in the
        // one fetch.
        Toast.makeText(this,"已拉至最底部",Toast.LENGTH_SHORT).show();
    }

    public void BackOnClick(View v){
        finish();
    }

    public List<Map<String,Object>> GetData(){
        global=(GlobalVarApp) getApplicationContext();
        String server=global.getUrl();
        String url=server+"/AndroidSend_AndroidCommonQuestion.action";
        Gson gson=new Gson();
        QuestionBean questionBean=new QuestionBean();
        questionBean.setType("0");
        String str = "REG=" + gson.toJson(questionBean);
        String listJson = "";
        try {
            // On failure the activity is told to finish, but the method still runs on with an
            // empty response and returns an empty list, so onCreate still builds the adapter
            // before the activity closes.
            listJson = Connect.GetServerData(url, str);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        Type type = new TypeToken<List<Map<String, Object>>>() {
        }.getType();
        mHashMaps = new ArrayList<Map<String, Object>>();
        mHashMaps = gson.fromJson(listJson, type);
        // an empty or failed response parses to null
        if (mHashMaps == null) {
            mHashMaps = new ArrayList<Map<String, Object>>();
        }

        // Numbers rows from one in list order, storing text such as 1. for the first row and 3.
        // for the third in the map the adapter reads.
        for (int i=0;i<mHashMaps.size();i++){
            Map<String,Object> temp=mHashMaps.get(i);
            int num=i+1;
            temp.put("Number",num+".");
        }

        return mHashMaps;
    }
}
