/*
 * Shows the signed-in user's profile page: the name, head image, a money total and an order count
 * fetched from the server, plus rows that open order lists, settings, feedback, help and sharing
 * screens. onCreateView binds the views, loads the figures through init and gives each row a
 * listener that starts its activity. Profile edits come back through onActivityResult, which
 * reruns init to refresh the figures. Logging out goes through a full-screen popup whose confirm
 * button calls Exit, which wipes the stored credentials, resets the shared user bean and tells the
 * host MainActivity to update its login state.
 */
package com.example.xueqiao.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xueqiao.Activity.AboutMeActivity;
import com.example.xueqiao.Activity.ChangeInfoActivity;
import com.example.xueqiao.Activity.ChangePwdActivity;
import com.example.xueqiao.Activity.FeedBackActivity;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Activity.MyBringHisListActivity;
import com.example.xueqiao.Activity.MyBringListActivity;
import com.example.xueqiao.Activity.MyBuyHisListActivity;
import com.example.xueqiao.Activity.MyBuyListActivity;
import com.example.xueqiao.Activity.MySendHisListActivity;
import com.example.xueqiao.Activity.MySendListActivity;
import com.example.xueqiao.Activity.QuestionActivity;
import com.example.xueqiao.Activity.SubmitMoneyActivity;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.UserBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.PictureLoadTool;
import com.example.xueqiao.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;

public class MeFragment extends Fragment {


    /**
     * Block meant only for couriers; its visibility is set from the user's identity at the end of
     * onCreateView.
     */
    private LinearLayout lvCourierLayout;
/**
 * Application object holding the server base URL and the current user bean; onCreateView assigns
 * it before init reads it.
 */
private GlobalVarApp global;
    private SharedPreferences sp;


    /**
     * Editor for the userInfo preferences, created in onCreateView, so Exit relies on the view
     * having been created first.
     */
    private SharedPreferences.Editor editor;

    private TextView tvUserName,tvSumMoney,tvCountOrderNum;// 用户名,总金额,订单数
    private CircleImageView ivHead;// 头像
    private Button BtnSubMon;// 已收集代取费
    private Button BtnExit,BtnCancel;// 退出,取消

    /**
     * Result code that onActivityResult matches in order to reload the profile figures.
     */
    public static final int GoBack_ChangeInfo = 1000;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        global = (GlobalVarApp)getActivity().getApplicationContext();

        // Same preference file that Exit clears; MODE_PRIVATE keeps it private to this app.
        sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvSumMoney = (TextView) view.findViewById(R.id.tvSumMoney);
        tvCountOrderNum = (TextView) view.findViewById(R.id.tvCountOrderNum);
        ivHead = (CircleImageView) view.findViewById(R.id.ivHead);
        BtnSubMon = (Button) view.findViewById(R.id.btnSubMon);
        BtnSubMon.setOnClickListener(new BtnSubMonOnClick());
        // init writes into the text views and head image bound above, so it must stay after these
        // lookups.
        init();
        LinearLayout trSend=(LinearLayout) view.findViewById(R.id.trSend);
        LinearLayout trRec=(LinearLayout) view.findViewById(R.id.trRec);
        LinearLayout trSug=(LinearLayout) view.findViewById(R.id.trSug);
        LinearLayout trInfo=(LinearLayout) view.findViewById(R.id.trInfo);
        LinearLayout trPwd=(LinearLayout) view.findViewById(R.id.trPwd);
        LinearLayout trHome=(LinearLayout) view.findViewById(R.id.trHome);
        LinearLayout trShare=(LinearLayout) view.findViewById(R.id.trShare);
        LinearLayout trQue=(LinearLayout) view.findViewById(R.id.trQue);
        LinearLayout trBri=(LinearLayout) view.findViewById(R.id.trBri);
        LinearLayout trBrihis=(LinearLayout) view.findViewById(R.id.trBrihis);
        LinearLayout trBuy=(LinearLayout) view.findViewById(R.id.trBuy);
        LinearLayout trBuyhis=(LinearLayout) view.findViewById(R.id.trBuyhis);
        Button quit=(Button) view.findViewById(R.id.logout);
        trSend.setOnClickListener(SendOnClickListener);
        trRec.setOnClickListener(RecOnClickListener);
        trSug.setOnClickListener(SugOnClickListener);
        trInfo.setOnClickListener(InfoOnClickListener);
        trPwd.setOnClickListener(PwdOnClickListener);
        trHome.setOnClickListener(HomeOnClickListener);
        trShare.setOnClickListener(ShareOnClickListener);
        trQue.setOnClickListener(QueOnClickListener);
        trBri.setOnClickListener(BriOnClickListener);
        trBrihis.setOnClickListener(BrihisOnClickListener);
        trBuy.setOnClickListener(BuyOnClickListener);
        trBuyhis.setOnClickListener(BuyhisOnClickListener);

        lvCourierLayout = (LinearLayout) view.findViewById(R.id.lvCourierLayout);


        quit.setOnClickListener(QuitOnClickListener);
        //只有快递员可以看到这个
        if ("1".equals(global.getuBean().getIdentity())) {
            lvCourierLayout.setVisibility(View.VISIBLE);
        } else if ("0".equals(global.getuBean().getIdentity())) {
            lvCourierLayout.setVisibility(View.GONE);
        }
         return view;
    }




/**
 * Fetches the user's task totals and fills the header views. The request body is REG= followed by
 * a JSON object holding only uid. The reply is read as a string map, and when its code is OK its
 * desc is itself a JSON map string carrying sum and count. Any exception is printed and swallowed,
 * so the views keep whatever they showed before.
 */
private void init(){

        try {
       //获取url
       String strUrl = global.getUrl() + "/AndroidSend_AndroidGetMyTaskInfo.action";
        //解析json数据
        Gson gson = new Gson();
        HashMap<String, String> temp = new HashMap<String, String>();//这里放的是String类型
        temp.put("uid", global.getuBean().getId());

        //发送请求
        String result = Connect.GetServerData(strUrl, "REG=" + gson.toJson(temp));

        //解析数据
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        temp = gson.fromJson(result, type);
        // When code is not OK, temp stays the outer reply, so sum and count are read from that
        // map; if sum is missing there, formattingSum throws and every later step is skipped.
        if ("OK".equals(temp.get("code"))) {
        temp = gson.fromJson(temp.get("desc"), type);
        }
        //分别读入到这些参数里面
        String sum = temp.get("sum");

        // The name is set before the sum is formatted, so it still appears when the sum is null or
        // not numeric, while the sum, count and head image are then left unchanged.
        tvUserName.setText(global.getuBean().getUserName());
        tvSumMoney.setText(formattingSum(sum));
        tvCountOrderNum.setText(temp.get("count"));//订单数赋值

        BigDecimal bd = new BigDecimal(sum);

        PictureLoadTool p = new PictureLoadTool();//图片获取
        p.getPictureCircle(global.getuBean().getHeadImg(), ivHead);//头像

        }
        catch (Exception e) {e.printStackTrace();
        }

        }
      /**
       * Opens the profile editor with request code 0xf001; only the result code it returns decides
       * whether onActivityResult refreshes.
       */
      View.OnClickListener InfoOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity().getApplicationContext(),ChangeInfoActivity.class);
            startActivityForResult(intent, 0xf001);
        }
    };

    /**
     * Request code 0xf002 is not checked in onActivityResult; a refresh follows only if this
     * screen returns result code GoBack_ChangeInfo.
     */
    OnClickListener PwdOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity().getApplicationContext(),ChangePwdActivity.class);
            startActivityForResult(intent, 0xf002);
        }
    };

    OnClickListener SendOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity().getApplicationContext(),MySendListActivity.class);
            startActivity(intent);
        }
    };
    OnClickListener RecOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity().getApplicationContext(),MySendHisListActivity.class);
            startActivity(intent);
        }
    };



    OnClickListener SugOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity().getApplicationContext(),FeedBackActivity.class);
            startActivity(intent);
        }
    };



    OnClickListener SetOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Toast.makeText(getActivity(), "请选择一个目标：在气泡上点击一下！", Toast.LENGTH_LONG).show();
        }
    };


    OnClickListener QueOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity().getApplicationContext(),QuestionActivity.class);
            startActivity(intent);
        }
    };



    /**
     * The bring rows open the current and history lists; the buy rows below follow the same
     * pattern with their own activities.
     */
    OnClickListener BriOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity().getApplicationContext(),MyBringListActivity.class);
            startActivity(intent);
        }
    };

    OnClickListener BrihisOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity().getApplicationContext(),MyBringHisListActivity.class);
            startActivity(intent);
        }
    };

    OnClickListener BuyOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity().getApplicationContext(),MyBuyListActivity.class);
            startActivity(intent);
        }
    };

    OnClickListener BuyhisOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity().getApplicationContext(),MyBuyHisListActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Logout does not sign out at once; it shows the confirmation popup over the pressed button's
     * window.
     */
    OnClickListener QuitOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            showPopupWindowLogout(arg0);
        }
    };

    OnClickListener HomeOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity().getApplicationContext(),AboutMeActivity.class);
            startActivity(intent);
        }
    };

    OnClickListener ShareOnClickListener=new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            // Sharing is started by launching WXEntryActivity as an ordinary activity.
            Intent intent = new Intent(getActivity().getApplicationContext(),WXEntryActivity.class);
            startActivity(intent);
        }
    };

    private class DialogOKOnClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            if(arg1==DialogInterface.BUTTON_POSITIVE){
                Exit();
            }

        }
    }

    /**
     * Clears the saved auto-login flag and credentials, then replaces the global user, then calls
     * MainActivity to reset its login button and call setChioceItem(2). The cast throws
     * ClassCastException if the host activity is not MainActivity.
     */
    private void Exit() {
        editor.putBoolean("auto", false);
        editor.putString("userName", "");
        editor.putString("userPwd", "");
        // commit writes synchronously, so the cleared values are stored before the user bean and
        // the UI change.
        editor.commit();
        GlobalVarApp global = ((GlobalVarApp)getActivity().getApplicationContext());
        // A new UserBean discards the logged-in user's data held in the application object, which
        // init and the identity check read.
        global.setuBean(new UserBean());
        MainActivity m = (MainActivity)getActivity();
        m.SetBtnLogin();
        m.setChioceItem(2);

    }

    private void showPopupWindowLogout(View v) {
        //退出登录
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_exitapp,null);
        BtnExit = (Button) contentView.findViewById(R.id.btn_Exit);
        BtnCancel = (Button) contentView.findViewById(R.id.btn_Cancel);


        // MATCH_PARENT in both directions covers the whole window; the final true makes the popup
        // focusable so it receives key input such as back.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        BtnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exit runs before dismiss, while the fragment is still attached to MainActivity.
                Exit();
                popupWindow.dismiss();
            }
        });
        BtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        // Returning false leaves every touch to normal dispatch, so the Exit and Cancel buttons
        // keep receiving clicks.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow));
        // Centered on the window that holds v, with zero offsets.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }



    /**
     * Opens SubmitMoneyActivity from the collected-fee button bound in onCreateView.
     */
    private class BtnSubMonOnClick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            Intent i = new Intent(getActivity(), SubmitMoneyActivity.class);
            startActivity(i);
        }
    }

    /**
     * A null sum throws a NullPointerException and a non-numeric one throws a
     * NumberFormatException; init catches both. Rounds to one decimal: for "12.5", it returns
     * "12.5", and for "12.46" "12.5".
     */
    private String formattingSum(String sum) {
        // Multiplying by 10, rounding with Math.round and dividing by 10.0 keeps one decimal;
        // String.valueOf of a double prints at least one decimal, so "12" gives "12.0".
        Double dou_sum = Double.parseDouble(sum);//格式化金额
        return String.valueOf(Math.round(dou_sum * 10) / 10.0);
    }


    /**
     * Switches on resultCode, not requestCode, so any child started for a result that returns 1000
     * triggers init; every other result does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case GoBack_ChangeInfo:
                init();
                break;
        }
    }




}
