/*
 * Shows the home page: a carousel of server-supplied images above four buttons that open the buy,
 * send and carry order screens or the courier application. When the view is built, it reads the
 * user and base URL from GlobalVarApp, fetches a JSON list of RoundBean and spreads it into
 * parallel arrays of image URLs, link URLs and statuses. It also builds one page view per image
 * and starts a handler that flips pages every Span milliseconds. The page listener, touch
 * listener, adapter and handler all share currentItem, urls, dots and roundBeens, so those must be
 * filled before the pager is used.
 */
package com.example.xueqiao.Fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.xueqiao.Activity.ApplyActivity;
import com.example.xueqiao.Activity.BringOrderActivity;
import com.example.xueqiao.Activity.BuyOrderActivity;
import com.example.xueqiao.Activity.LoginActivity;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Activity.SendOrderActivity;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Bean.RoundBean;
import com.example.xueqiao.Bean.UserBean;
import com.example.xueqiao.R;
import com.example.xueqiao.Util.AsynImageLoader;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.Login;
import com.example.xueqiao.Util.StringTool;
import com.example.xueqiao.Util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/***
 * 
 * <p>Title:HomeFragment.java</p >
 * <p>Description:主页</p >
 */
public class HomeFragment extends Fragment{
	private GlobalVarApp global;
	private Button BtnBuy;//导购请求
	private Button BtnSend;//送件请求
	private Button BtnBring;//带物请求
	private Button BtnApply;//申请成为快递员
	/**
	 * Decided once per onCreateView. A later change to the user's identity is not seen until the
	 * view is rebuilt.
	 */
	private boolean isCourier;//是否激活成为快递员
	private UserBean bean;
	
	private LayoutInflater inflater;
	private ViewPager viewPager;  //android-support-v4中的滑动组件

    /**
     * Index of the page the timer shows next, not the page on screen. It wraps to 0 once it
     * reaches urls.length.
     */
    private int currentItem   = 0;//当前页面索引
    private MyAdapter adapter;
    /**
     * Delay between automatic flips, and also the delay before the first flip and after a touch is
     * released.
     */
    private final int Span = 4000;//自动翻页间隔(毫秒)


    
    private ImageView image;
    
    private ToastUtil toastUtil;//显示短时间的toast
    
    /**
     * These are not created here but taken from the first children of the llIndicate layout, one
     * per image.
     */
    private ImageView[] dots; //保存小点

    private ImageView imageView;
    private LinearLayout ll;
	

    private String result;
    
    /**
     * Parallel arrays indexed by page position: urls[i] is the image, urlWeb[i] the link and
     * urlStatus[i] the status of the i-th RoundBean.
     */
    private String[] urls;
    private String[] urlWeb;
    private String[] urlStatus;
    
    private String strUrl;
    private View item;

    private List<RoundBean> roundBeens;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView because it needs an attached activity and is
		// used by the click listeners for the fragment's whole life.
		toastUtil = new ToastUtil(getActivity());
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.fragment_home, container, false);
		BtnApply = (Button) contentView.findViewById(R.id.btnApply);
		global = (GlobalVarApp)getActivity().getApplicationContext();
		// The courier flag turns true only for a stored user that passes Login.IFLogin and whose
		// identity is "1". Otherwise it keeps its previous value.
		if (global.getuBean()!=null&&Login.IFLogin(global.getuBean())) {
			if ("1".equals(global.getuBean().getIdentity())) {
				isCourier = true;
			}		
		}
		viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPagerOnCageChange());
		// The touch listener returns false, so the ViewPager still handles the swipe itself.
		viewPager.setOnTouchListener(new ViewPagerOnTouch()); //手动滑动时暂停自动翻页
		ll = (LinearLayout) contentView.findViewById(R.id.llIndicate);
		BtnBuy = (Button) contentView.findViewById(R.id.btnBuy);
		BtnSend = (Button) contentView.findViewById(R.id.btnSend);
		BtnBring = (Button) contentView.findViewById(R.id.btnBring);
		
		BtnBuy.setOnClickListener(new BtnOnClick());
		BtnSend.setOnClickListener(new BtnOnClick());
		BtnBring.setOnClickListener(new BtnOnClick());
		BtnApply.setOnClickListener(new BtnOnClick());
		
		// Must run after viewPager and ll are found above, because it fills the indicator dots and
		// sets the pager's adapter.
		initPageView();
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the auto-flip of these pages; the next onCreateView starts it again for its own.
		myHandler.removeCallbacksAndMessages(null);
	}


	
	
	/**
	 * <p>Title: initPageView</p >
	 */
	public void initPageView(){
        List<View> list = new ArrayList<View>();
        
        inflater = LayoutInflater.from(getActivity());
        //连接服务器获取数据
		try {
			// Blocks until the server replies. On failure result keeps its previous value, null
			// for the first view, and a toast is shown.
			strUrl =  global.getUrl()+"/AndroidSend_AndroidGetRoundImgage.action";
			result = Connect.GetServerData(strUrl,null);
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(), "连接服务器失败！",Toast.LENGTH_LONG).show();
		}
		
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic List<RoundBean> type for Gson, which
		// a plain List.class cannot express.
		Type type = new TypeToken<List<RoundBean>>() {}.getType();   

		//解析数据
		if(!StringTool.IfNull(result)){
			// Expects a JSON array of RoundBean. Three entries give three image URLs, three dots
			// and three pages. Any other reply counts as a failed fetch and shows no pages.
			try {
				roundBeens  = gson.fromJson(result, type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				Toast.makeText(getActivity().getApplicationContext(), "连接服务器失败！",Toast.LENGTH_LONG).show();
			}
			// A null or empty list leaves the arrays unset and starts no timer, so the later
			// pages, taps and flips have nothing to index.
			if(roundBeens != null && !roundBeens.isEmpty()){
				urls = new String[roundBeens.size()];
				urlWeb = new String[roundBeens.size()];
				urlStatus = new String[roundBeens.size()];
				dots  =new ImageView[roundBeens.size()];
				//获取数据
				for(int i = 0 ;i<roundBeens.size();i++){
					 RoundBean temp = roundBeens.get(i);
					 urls[i] = temp.getImg();
					 urlWeb[i] = temp.getUrl();
					 urlStatus[i] = temp.getStatus();
					 // Dot i is the i-th existing child of the indicator row, so the row must hold
					 // at least as many children as there are images.
					 dots[i] = (ImageView) ll.getChildAt(i);
				}
				//对于无用的点进行隐藏处理
				for(int i = roundBeens.size();i<12;i++){
					// The row is laid out with twelve dots. For example, three images leave
					// children 3 through 11 hidden.
					ll.getChildAt(i).setVisibility(View.GONE);
				}
				// Starts the flip cycle only when there are images, since MyHandler reads
				// urls.length.
				myHandler.sendEmptyMessageDelayed(0, Span);
			}
			if(urls != null){
		        
		    	// One home_item view per image URL. The adapter reuses these views rather than
		    	// inflating new ones.
		    	for(int i = 0 ;i <urls.length;i++){
		        	item = inflater.inflate(R.layout.home_item, null);
		            list.add(item);
		        }
		    	

			}
	        
	        
	        //每个页面的Item 数据的源
	        adapter = new MyAdapter(list);
	        // The adapter is set only when the reply was non-empty; otherwise the pager keeps no
	        // adapter.
	        viewPager.setAdapter(adapter);
		}	
    }
    
    
   
    
    /**创建View*/
    private void addPoint() {
        ImageView imageView = new ImageView(getActivity());
        imageView.setPadding(8, 8, 8, 8);
        imageView.setImageResource(R.drawable.dian_10);
        imageView.setClickable(true);
    }
    
    
    /**设置监听器*/
    private class ViewPagerOnCageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
           
        	//被选中的点处理
            for(int i = 0; i<roundBeens.size(); i++){
                if(arg0 == i){
                	dots[arg0].setImageResource(R.drawable.dian_15);
                }else{
                	dots[i].setImageResource(R.drawable.dian_10);
                }
            }
        }
    }
    


    /**每个界面的动态的ImageView*/
     private class MyAdapter extends PagerAdapter {
        /**
         * Holds the page views created in initPageView; getCount and every position lookup index
         * into this list.
         */
        private List<View> mList;
        private AsynImageLoader asyncImageLoader;

        public MyAdapter(List<View> list) {
            this.mList = list;
             asyncImageLoader = new AsynImageLoader();
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mList and is attached again when the page is
            // instantiated next.
            container.removeView(mList.get(position));
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            //联网获取数据
        	//图片的显示并且设置显示图片
        	Drawable cachedImage = asyncImageLoader.loadDrawable(urls[position],new AsynImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                	View view = mList.get(position);
                    image = (ImageView) view.findViewById(R.id.image);
                    image.setBackground(imageDrawable);
                    
                    // Detaching and reattaching the view makes the container lay it out again with
                    // the new background.
                    container.removeView(mList.get(position));
	                container.addView(mList.get(position));
                }
            });
        	

        	//加载默认图片
	         View view = mList.get(position);
	         image = (ImageView) view.findViewById(R.id.image);
	         image.setBackground(cachedImage);
	         //设置image的点击事件
	         image.setOnClickListener(new ImageBtnOnClick(position));
	        
            // The view may still be attached from an earlier call, and addView rejects a view that
            // already has a parent, so it is removed first.
            container.removeView(mList.get(position));
	        container.addView(mList.get(position));
            return mList.get(position);
        }
       
    }


    /**定时翻到下一页并安排下一次翻页*/
    private class MyHandler extends Handler{

    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Trace with three images: currentItem starts at 0, so the first flip shows page 0 and
    		// sets it to 1. The next flips show pages 1 and 2. The fourth finds 3 >= 3 and wraps
    		// back to page 0.
    		currentItem = currentItem >= urls.length ? 0 : currentItem;
    		viewPager.setCurrentItem(currentItem);
    		// Each message schedules the next one, which keeps the cycle running until the
    		// messages are removed.
    		myHandler.sendEmptyMessageDelayed(0, Span);
            currentItem++;
    		
    	}
    	
    }
 
    /**定时触发滑动事件*/
    private MyHandler myHandler = new MyHandler();
    
    


    /**处理手动拖动和松开后发生的事件**/
    private class ViewPagerOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	 switch (event.getAction()) {
             case MotionEvent.ACTION_DOWN:
            	
                 break;
             case MotionEvent.ACTION_MOVE:
                 // Dragging removes the pending flip so the timer cannot move the page while the
                 // finger is on it.
                 myHandler.removeMessages(0);
                 
                 
                 break;
             case MotionEvent.ACTION_UP:
                 // Restarts the timer so the next flip comes a full Span after release. A tap
                 // without a drag replaces the pending flip, and with no pages there is none.
                 myHandler.removeMessages(0);
                 if(urls != null)
                     myHandler.sendEmptyMessageDelayed(0, Span);
                 
                 break;
             }
        	 
        	 return false;
        }
    }
    
    /**为图片添加事件监听的内部类*/
    private class ImageBtnOnClick implements View.OnClickListener{
    	private int orderNum;//标识第几张图片
    	
    	public ImageBtnOnClick(int orderNum) {
			super();
			this.orderNum = orderNum;
		}

		@Override
    	public void onClick(View v) {
			// A status of "0" ignores the tap. Any other status opens urlWeb for that page, or
			// shows a toast when there is no link.
			if(!"0".equals(urlStatus[orderNum])){//活动结束话直接退出
				//跳转到对应的页面
				if(urlWeb[orderNum]!=null){
			        Intent intent = new Intent();        
			        intent.setAction(Intent.ACTION_VIEW);    
			        Uri content_url = Uri.parse(urlWeb[orderNum]);   
			        intent.setData(content_url);  
			        intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
			        // Without the stock browser, any app that views the link opens it.
			        if(getActivity().getPackageManager().resolveActivity(intent, 0) == null)
			        	intent.setComponent(null);
			        startActivity(intent);
				}else{
					toastUtil.toast_short("敬请期待!");
				}
			}
			
    	}
    }
    
    /**四个按键的事件处理*/
    private class BtnOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// A user that Login.IFLogin rejects is sent to LoginActivity, and the result comes
			// back under MainActivity.GoBack_Login. With no user object, the tap falls through to
			// the buttons.
			if(global.getuBean() != null&&!Login.IFLogin(global.getuBean())){
			    Intent winIntent = new Intent(
			    		getActivity(),
			    			LoginActivity.class);		
				startActivityForResult(winIntent, MainActivity.GoBack_Login);					
			}else{
				switch (v.getId()) {
				case R.id.btnBuy://导购请求
					Intent winIntent = new Intent(
							getActivity().getApplicationContext(),BuyOrderActivity.class);
				    startActivity(winIntent);
					break;
				case R.id.btnSend://送件请求
					winIntent = new Intent(
							getActivity().getApplicationContext(),SendOrderActivity.class);
				    startActivity(winIntent);
					break;
				case R.id.btnBring:
					winIntent = new Intent(
							getActivity().getApplicationContext(),BringOrderActivity.class);
				    startActivity(winIntent);
					break;
				case R.id.btnApply:
					// Uses the flag computed in onCreateView, so a user who became a courier after
					// the view was built can still reach ApplyActivity.
					if (isCourier) {
						toastUtil.toast_short("您已经是快递员了");
					}else{
						winIntent = new Intent(
								getActivity().getApplicationContext(),ApplyActivity.class);
					    startActivity(winIntent);
					}
						break;
				default:
					break;
				}
			}
		}
    	
    }
}
