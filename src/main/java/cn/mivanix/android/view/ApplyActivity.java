/*
 * Lets the user pick students from the local database and apply them to a lesson whose id arrives
 * in the launching intent. onCreate binds the views and loads the student rows into
 * ApplyStuInfoAdapter, whose checkboxes write each selection back into mDataArrays. The apply
 * button then runs SendApplyAsynTask, which posts the lesson id, the selected student ids and a
 * channel id along with the stored session cookie. A missing cookie or a "0" reply sends message 0
 * to _handler, which runs ReloginAsynTask to log in again and store a fresh cookie; the
 * application itself is not resent. Successful entries go to the database and a shared lesson
 * list, and the activity then returns result code 100 and finishes; otherwise a toast explains the
 * result type.
 */
package cn.mivanix.android.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.ApplyLessonItem;
import cn.mivanix.android.tool.LoginInfo;
import cn.mivanix.android.tool.StuListItem;
import cn.mivanix.android.tool.Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivity extends BaseActivity implements IBaseActivity,View.OnClickListener,RatingBar.OnRatingBarChangeListener{
	private String mStrAttenName="王小明";
	private String mStrAttenTel="13000000000";
	/**
	 * The relogin task last started by _handler; each message 0 replaces it with a new one.
	 */
	private ReloginAsynTask mReloginAsynTask;
	
	/**
	 * Shared flag, true only between onResume and onPause of an instance of this activity.
	 */
	public static boolean oncreat =false;
	/**
	 * One loader instance shared by all rows; onCreate initialises it with a default
	 * configuration.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private DataBaseHelper mDataBaseHelper;
	/**
	 * Endpoint the relogin task posts credentials to; the cookies of a 200 reply become the stored
	 * session.
	 */
	private final String DATA_URL=Constants.HTTP+ "app/test/regist";
	/**
	 * Endpoint the apply task posts the "applyCourse" form field to.
	 */
	private final String TEST_SEND_URL=Constants.HTTP+ "app/test/applyCourse";
	private ApplyStuInfoAdapter mAdapter;
	private Button mBtnApply;
	private Button mBtnBack;
	
	private TextView mTextViewAttenName;
	private TextView mTextViewAttenTel;
	private ListView mStuListView;
	private LoginInfo mLoginInfo;
	/**
	 * Row models for the student list; the adapter and the apply code read this same list, so
	 * onClickApply and the send task see checkbox changes.
	 */
	private List<ApplyStuInfoItem> mDataArrays = new ArrayList<ApplyStuInfoItem>();
	/**
	 * Successful applications parsed from the last reply; if the list is non-empty after the send
	 * task, the attempt succeeded.
	 */
	private List<ApplyLessonItem> mcurrentArrays = new ArrayList<ApplyLessonItem>();
	private SendApplyAsynTask mSendApplyAsynTask;
	/**
	 * Lesson id from the intent extra "lessonId", sent to the server as "lessonid".
	 */
	private int lessonId;
	/**
	 * Type of the last element in the server's reply array; -1 means no element was parsed, which
	 * leads to the generic failure message.
	 */
	private int resultType=-1;
	
	public ApplyActivity() {
		super();
	}
	
	/**
	 * requestWindowFeature has to come before setContentView, because Android rejects window
	 * features once content is set. The setup calls must run in this order: findViewById creates
	 * mDataBaseHelper and binds the list view that initListView uses, and initListView sets
	 * mLoginInfo, which initData reads. The image loader is set up after the adapter is attached,
	 * but rows are only built in the layout pass that follows onCreate, so setup still comes
	 * before any displayImage call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the analytics library's error reporting.
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lesson_apply_layout);
		init();
		findViewById();
		setListener();
		initListView();
		initData();
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        imageLoader.init(config);
		
	}
	
	/**
	 * The intent needs an extras bundle; a bundle without "lessonId" gives 0.
	 */
	@Override
	public void init() {
		lessonId = this.getIntent().getExtras().getInt("lessonId");
	}
	
	/**
	 * Builds one selectable row per stored student for the current user, or for id -1 when nobody
	 * is logged in. A null result leaves the list empty; a tap on apply then only shows the
	 * select-first toast.
	 */
	public void initListView() {
		ApplyStuInfoItem entity = null;
		List<StuListItem> mStuListItemList =null;
		if(BaseApplication.getLoginInfo() != null){
			mStuListItemList = mDataBaseHelper.getStuInfoListByStuId(0, BaseApplication.getLoginInfo().getUserId());
		}
		else
		{
			mStuListItemList = mDataBaseHelper.getStuInfoListByStuId(0, -1);
		}
		if (mStuListItemList != null) {
			for (int i = 0; i < mStuListItemList.size(); i ++) {
				entity = new ApplyStuInfoItem();
				entity.setName(mStuListItemList.get(i).getName());
				entity.setTel(mStuListItemList.get(i).getTel());
				entity.setId(mStuListItemList.get(i).getId());
				entity.setHead(mStuListItemList.get(i).getHead());
				// the first student is preselected
				if (i == 0) {
					entity.setIsSel(true);
				}
				mDataArrays.add(entity);
			}
		}
			
		// Set here rather than in initData, which depends on it already being set.
		mLoginInfo = BaseApplication.getLoginInfo();
		mAdapter = new ApplyStuInfoAdapter(this, mDataArrays);
		mStuListView.setAdapter(mAdapter); 

	}
	
	public void initData() {
		// no user logged in: no contact to show
		if (this.mLoginInfo == null) {
			return;
		}
		this.mTextViewAttenName.setText("联系人信息："+this.mLoginInfo.getName());
		this.mTextViewAttenTel.setText("联系电话："+this.mLoginInfo.getTel());
	}
	
	protected void findViewById() {
		this.mTextViewAttenName = (TextView) this.findViewById(R.id.lesson_apply_layout_text_atten_name);
		this.mTextViewAttenTel = (TextView) this.findViewById(R.id.lesson_apply_layout_text_atten_tel);
		this.mStuListView = (ListView) this.findViewById(R.id.lesson_apply_layout_listview_stu);
		this.mBtnBack = (Button) this.findViewById(R.id.lesson_apply_layout_btn_back);
		this.mBtnApply= (Button) this.findViewById(R.id.lesson_apply_layout_btn_apply);
		mDataBaseHelper = new DataBaseHelper(this);
	}

	
	protected void setListener() {
		this.mBtnApply.setOnClickListener(this);
		this.mBtnBack.setOnClickListener(this);
	}
	
	/**
	 * Sends only when at least one row is checked. The button stays disabled and the progress
	 * dialog open until the send task's onPostExecute re-enables the button or finishes the
	 * activity, so a second tap cannot start a parallel send.
	 */
	private void onClickApply() {
		boolean isSelect = false;
		for(int i = 0; i < mDataArrays.size(); i ++){
			if(mDataArrays.get(i).getIsSel() == true){
				isSelect = true;
				break;
			}
		}
		if(isSelect)
		{
			mBtnApply.setEnabled(false);
			// an earlier attempt's result is not this one's
			resultType = -1;
			Utility.showProgressDialog(this, "请稍等");
			mSendApplyAsynTask = new SendApplyAsynTask();
			mSendApplyAsynTask.execute();
		}	
		else
		{
			Toast.makeText(this, "请您先选择需要报名的学生信息", Toast.LENGTH_SHORT).show();
			
		}
	}
	
	// Returns 1 if a session cookie is stored; otherwise starts a relogin and returns 0
	public int isCookieNull(){
		int result = 0;
		String cookie = Util.getPreference("cookie");
    	// Runs on the send task's background thread; posting message 0 to _handler makes the
    	// relogin task start from the handler's thread rather than from here.
    	if (null == cookie) {
    		Message msg=new Message();
    		msg.what = 0;
    		Bundle b = new Bundle();  
    		b.putString("typeid","111111");
    		msg.setData(b);
    		_handler.sendMessage(msg);
		} else {
			result = 1;
		}
    	return result;
	}
	
	/**
	 * Joins every cookie that has a non-empty name and value as name=value; pairs, so cookies a=1
	 * and b=2 give "a=1;b=2;". The string replaces the stored "cookie" preference and later goes
	 * out unchanged as the Cookie header of the apply request.
	 */
	private void getCookie(DefaultHttpClient httpClient) {
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String name = cookie.getName();
			String value = cookie.getValue();
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
				buf.append(name + "=");
				buf.append(value + ";");
			}
		}
		String cookie = buf.toString();
		Util.savePreference("cookie", cookie);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	   
	}

	/**
	 * Marks the page start for analytics and sets the shared flag; onPause undoes both.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ApplyActivity");
		MobclickAgent.onResume(this);	
		oncreat = true;

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ApplyActivity");
		MobclickAgent.onPause(this);
		oncreat = false;
	}

	

	
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		
	}
	
	
	/**
	 * Binds each ApplyStuInfoItem to a row showing name, phone, a round-cornered head image and a
	 * checkbox, and mirrors checkbox changes into that item.
	 */
	public class ApplyStuInfoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context ctx;
		private List<ApplyStuInfoItem> coll;
		
		public ApplyStuInfoAdapter(Context context, List<ApplyStuInfoItem> coll) {
			this.ctx = context;
			this.coll = coll;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps the list the adapter reads and asks the ListView to redraw.
		 */
		public void refreshData(List<ApplyStuInfoItem> coll) {
			this.coll = coll;
			this.notifyDataSetChanged();
		}
		
		public int getCount() {
			return coll.size();
		}

		public Object getItem(int position) {
			return coll.get(position);
		}

		/**
		 * The position doubles as the row id; the student id stays inside the item.
		 */
		public long getItemId(int position) {
			return position;
		}
	
		public int getViewTypeCount() {
			return 2;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Final so that the checkbox listener below can capture this position's item.
			final ApplyStuInfoItem item = coll.get(position);
			ViewHolder viewHolder;
		
			// Inflates and caches the child views once per new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.lesson_apply_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.lesson_apply_item_text_stu_name);
				viewHolder.tvTel = (TextView) convertView.findViewById(R.id.lesson_apply_item_text_stu_tel);
				viewHolder.cbSelect = (CheckBox) convertView.findViewById(R.id.lesson_apply_item_check_box);
				viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.lesson_apply_item_layout_img_head);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvName.setText(item.getName());
			viewHolder.tvTel.setText(item.getTel());
			// detach the listener before setting the state of a recycled view
			viewHolder.cbSelect.setOnCheckedChangeListener(null);
			viewHolder.cbSelect.setChecked(item.getIsSel());
			

			// Shows a stub while loading and fixed drawables for an empty address or a failure.
			// Images are cached in memory and on disc, drawn with corners rounded at radius 5, and
			// decoded as RGB_565.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(5))
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The head field is appended to the upload path, so an item with head "x.png" loads
			// Constants.HTTP + "upload/head/x.png".
			String picUrl= Constants.HTTP+"upload/head/"+item.getHead();
			imageLoader.displayImage(picUrl, 
					viewHolder.ivHead, options, null);
			// Each bind attaches a fresh listener that writes to this position's item, so a
			// recycled view never updates the row it showed before.
			viewHolder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked == true)
						item.setIsSel(true);
					else
						item.setIsSel(false);
				}
			});
			
			return convertView;
		}
		
		
		/**
		 * Caches a row's child views so getView skips findViewById on recycled rows.
		 */
		class ViewHolder {
			public TextView tvName;
			public TextView tvTel;
			public CheckBox cbSelect;
			public ImageView ivHead;
		}


	}
			
	
	/**
	 * Row model: id is the student id sent in "studentids", and isSel is the checkbox state.
	 */
	public class ApplyStuInfoItem {
		private String head = null;
		private String name = null;
		private String tel = null;
		private int id = 0;
	    private boolean isSel = false;
	    
	    public void setId(int id) {
	    	this.id = id;
	    }
	    public int getId() {
	    	return id;
	    }
	    public void setHead(String head) {
	    	this.head = head;
	    }
	    public String getHead() {
	    	return head;
	    }
	    public void setName(String name) {
	    	this.name = name;
	    }
	    public String getName() {
	    	return name;
	    }
	    public void setTel(String tel) {
	    	this.tel = tel;
	    }
	    public String getTel() {
	    	return tel;
	    }

	    public void setIsSel(boolean isSel) {
	    	this.isSel = isSel;
	    }
	    public boolean getIsSel() {
	    	return isSel;
	    }
	}
	
	
	/**
	 * Back finishes without setting a result; apply goes through the selection check first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lesson_apply_layout_btn_back:
			this.finish();
			break;
		case R.id.lesson_apply_layout_btn_apply:
			this.onClickApply();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void refresh(Object... param) {

	}
	
	  // type: 0 = activity, 1 = application (int value), 2 = service, 3 = receiver
	  public String getMetadata(Context ctx, int type, String key, Class<?> service) throws PackageManager.NameNotFoundException {
		  
		  String msg = null ;
		  Bundle metadata = null;
		  switch (type) {
			case 0:
				// Type 0 reads this activity's own component and ignores the service argument.
				final ActivityInfo ai = ctx.getPackageManager().getActivityInfo(
						this.getComponentName(), PackageManager.GET_META_DATA);
				metadata = ai.metaData;
				msg = metadata.getString(key);
				break;
			case 1:
				ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),  PackageManager.GET_META_DATA);
				metadata = appInfo.metaData;
				// The value is read as an int and turned into text; Bundle.getInt gives 0 for a
				// missing key, so that case yields "0".
				msg = String.valueOf(metadata.getInt(key));	
				break;
			case 2:
				// Types 2 and 3 need the service class to build the component name.
				ComponentName componentName = new ComponentName(ctx, service);
				final ServiceInfo si = getPackageManager().getServiceInfo(
						componentName, PackageManager.GET_META_DATA);
				metadata = si.metaData;
				msg = metadata.getString(key);
				break;
			case 3:
				ComponentName componentRec = new ComponentName(ctx, service);
				final ActivityInfo aiRec =ctx.getPackageManager().getReceiverInfo(componentRec, PackageManager.GET_META_DATA);
				metadata = aiRec.metaData;
				msg = metadata.getString(key);
				break;
			// Any other type returns null.
			default:
				break;
		}
		return msg;
	  }
	
	/**
	 * Logs in again with the username and password kept in preferences and, on a 200 reply, stores
	 * the new session cookies. The apply request is not repeated; the next tap on apply uses the
	 * new cookie.
	 */
	class ReloginAsynTask  extends AsyncTask<Void, Void, Void>{
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				HttpParams parms = new BasicHttpParams();
		    	parms.setParameter("charset", "UTF-8");
		    	// Connecting and waiting for data each time out after 8000 ms; a timeout lands in
		    	// the catch and stores nothing.
		    	HttpConnectionParams.setConnectionTimeout(parms,8000);
		    	HttpConnectionParams.setSoTimeout(parms, 8000);
		    	
		    	DefaultHttpClient httpclient = new DefaultHttpClient(parms);
				HttpPost httppost = new HttpPost(DATA_URL);
				
				JSONObject obj = new JSONObject();  
				
				obj.put("username", Util.getPreference("username"));  
				obj.put("password", Util.getPreference("password")); 
				JSONArray arr = new JSONArray();  
				// The tags array holds the current year and month as six digits, taken from a
				// calendar in the China locale.
				arr.put(DateFormat.format("yyyyMM", Calendar.getInstance(Locale.CHINA)));
				obj.put("tags", arr);  
				List<NameValuePair> params1 = new ArrayList();
				
				// The JSON goes out as the single form field "registerinfo", URL-encoded in UTF-8.
				params1.add(new BasicNameValuePair("registerinfo",obj.toString())); 
	
				httppost.setEntity(new UrlEncodedFormEntity(params1,"UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == 200) {
					getCookie(httpclient);
		    		// Sends what 1, for which the handler has no case.
		    		Message msg=new Message();
		    		msg.what = 1;
		    		Bundle b = new Bundle();
		    		b.putString("typeid","111111");
		    		msg.setData(b);
		    		_handler.sendMessage(msg);

				} 
			
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {

		}
	}
					
	/**
	 * Runs the apply request off the main thread and reports the result on the main thread in
	 * onPostExecute. doInBackground fills mcurrentArrays and resultType, the only results
	 * onPostExecute reads.
	 */
	class SendApplyAsynTask  extends AsyncTask<Void, Void, Void>{
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected Void doInBackground(Void... voids) {
			// Without a stored cookie no request is made: resultType stays -1, so onPostExecute
			// shows the generic failure while a relogin starts.
			int sendRes=isCookieNull();
			if(sendRes ==1){
				try {
					HttpParams parms = new BasicHttpParams();
			    	parms.setParameter("charset", "UTF-8");
			    	HttpConnectionParams.setConnectionTimeout(parms,8000);
			    	HttpConnectionParams.setSoTimeout(parms, 8000);
			    	
					HttpClient httpclient = new DefaultHttpClient(parms);
					HttpPost httppost = new HttpPost(TEST_SEND_URL);
					
		    		String cookie = Util.getPreference("cookie");
		    		httppost.setHeader("Cookie",cookie);
						
		    		// The channel id comes from the application meta-data, read as an int and
		    		// turned into text.
		    		String channelid =getMetadata(ApplyActivity.this, 1, "channelid",null);
					JSONArray jsonArray=new JSONArray();
					// Only checked rows go out; for example, rows with ids 4, 7 and 9 where 7 is
					// unchecked send [4,9].
					for(int i=0;i<mDataArrays.size();i++){
						if(mDataArrays.get(i).getIsSel()){
							jsonArray.put(mDataArrays.get(i).getId());	
						}
					}
					JSONObject obj = new JSONObject();  
					obj.put("lessonid", lessonId);  
					obj.put("channelid", channelid);  
					obj.put("studentids", jsonArray);  
					

					List<NameValuePair> params1 = new ArrayList();
					// As in the relogin, the whole JSON travels as one form field, here
					// "applyCourse".
					params1.add(new BasicNameValuePair("applyCourse",obj.toString())); 
					Debug.println("ApplyActivity  applyCourse = "+obj.toString());

					httppost.setEntity(new UrlEncodedFormEntity(params1,"UTF-8"));
					HttpResponse response = httpclient.execute(httppost);
					// Any other status code skips parsing, which leaves resultType at -1 and shows
					// the generic failure.
					if (response.getStatusLine().getStatusCode() == 200){
						String strResult = EntityUtils.toString(response.getEntity());
						String backstr = strResult.trim(); 
						Debug.println("sendstrResult = "+backstr);
						
						// "0" means the session has expired: log in again
						if("0".equals(backstr)){
							Message msg=new Message();
							msg.what = 0;
							Bundle b = new Bundle();  
							b.putString("typeid","111111");
							msg.setData(b);
							_handler.sendMessage(msg);
							return null;
						}

						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(backstr);
							// The reply carries the user's new point total, which is stored in the
							// database and in the in-memory login info before the per-student
							// results are read.
							int point = jsonObj.getInt("point");
							mDataBaseHelper.updateUserPoint(BaseApplication.getLoginInfo().getUserId(),point);
							BaseApplication.getLoginInfo().setPoint(point);

							JSONArray jsonRetArray = jsonObj.getJSONArray("applyCourse");
							if (jsonRetArray.length()>0) {
								int type;
				    			int stuid;
				    			int lessonid;
								String lessonname;
								String orgname;
								String stuname;
								String contactname;
								String applytime;
								String endtime;
								String address;
								String teachername;
								String tel;
								String free;
								String headname;
								String money;
								String price;
								// Cleared only when the reply has entries, so the list then holds
								// just this reply's successes.
								mcurrentArrays.clear();
								for (int i = 0; i < jsonRetArray.length(); ++i) {
									JSONObject Obj = jsonRetArray.getJSONObject(i);      

									type = Obj.getInt("type");
									stuid = Obj.getInt("studentid");
									lessonid = Obj.getInt("lessonid");

									// Overwritten for each element, so the last element's type
									// decides the failure message; for example, types [3, 2] with
									// no 0 show the message for 2. An element of type 0 anywhere
									// still gives success.
									resultType = type;
									// type 0 is a successful application
									if(resultType == 0)
									{
										lessonname = Obj.getString("lessonname");
										orgname = Obj.getString("orgname");
										stuname = Obj.getString("stuname");
										contactname = Obj.getString("contactname");
										applytime = Obj.getString("applytime");
										endtime = Obj.getString("endtime");
										address = Obj.getString("address");
										teachername = Obj.getString("teachername");
									    tel = Obj.getString("tel");
									    free = Obj.getString("free");
									    headname = Obj.getString("lessonhead");
									    money = Obj.getString("money");
									    price = Obj.getString("price");
										ApplyLessonItem item = new ApplyLessonItem();
										item.setType(type);
										item.setStudentid(stuid);
										item.setLessonid(lessonid);
										item.setLessonname(lessonname);
										item.setOrgname(orgname);
										item.setStuname(stuname);
										item.setContactname(contactname);
										item.setApplytime(applytime);
										item.setEndtime(endtime);
										item.setAddress(address);
										item.setTeachername(teachername);
										item.setTel(tel);
										item.setFree(free);
										item.setHeadname(headname);
										item.setMoney(money);
										item.setPrice(price);
										// New applications start unpaid (pay 0), both in this item
										// and in the database row below.
										item.setPay(0);
										
										mcurrentArrays.add(item);
										mDataBaseHelper.addApplyLesson(type, stuid, lessonid, lessonname, orgname,stuname,contactname,
				    				    		applytime, endtime,address, teachername, tel, free, headname, money, BaseApplication.getLoginInfo().getUserId(),price,0);
									}
								}
							}
						} catch (JSONException e) {
							// A malformed reply keeps whatever resultType and items were parsed
							// before the error.
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Copies each success into a new item of type 0 and appends it to the static list
			// LessonFargment.mItemArraysApply.
			if(mcurrentArrays.size()>0){
				for (int i = 0; i < mcurrentArrays.size(); i++) {
					ApplyLessonItem item = new ApplyLessonItem();
					item.setType(0);
					item.setStudentid(mcurrentArrays.get(i).getStudentid());
					item.setLessonid(mcurrentArrays.get(i).getLessonid());
					item.setLessonname(mcurrentArrays.get(i).getLessonname());
					item.setOrgname(mcurrentArrays.get(i).getOrgname());
					item.setStuname(mcurrentArrays.get(i).getStuname());
					item.setContactname(mcurrentArrays.get(i).getContactname());
					item.setApplytime(mcurrentArrays.get(i).getApplytime());
					item.setEndtime(mcurrentArrays.get(i).getEndtime());
					item.setAddress(mcurrentArrays.get(i).getAddress());
					item.setTeachername(mcurrentArrays.get(i).getTeachername());
					item.setTel(mcurrentArrays.get(i).getTel());
					item.setFree(mcurrentArrays.get(i).getFree());
					item.setHeadname(mcurrentArrays.get(i).getHeadname());
					item.setMoney(mcurrentArrays.get(i).getMoney());
					item.setPrice(mcurrentArrays.get(i).getPrice());
					item.setPay(mcurrentArrays.get(i).getPay());

					LessonFargment.mItemArraysApply.add(item);
				}
				
				Toast.makeText(ApplyActivity.this, "报名成功",
						Toast.LENGTH_SHORT).show();
				Utility.closeProgressDialog();
				mBtnApply.setEnabled(true);
				Toast.makeText(ApplyActivity.this, "通过预约您已经获得50积分", Toast.LENGTH_SHORT).show();
				
				// The launching activity receives result code 100 only on this path.
				ApplyActivity.this.setResult(100);
				ApplyActivity.this.finish();

			}else{
				// Types 1, 2 and 3 each map to a message: student not found, course missing or
				// closed, student already applied. Any other value, including -1 when nothing was
				// parsed, closes the dialog with a failure message.
				switch (resultType) {
				case 1:
					Toast.makeText(ApplyActivity.this, "学生不存在,请您确认学生信息",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(ApplyActivity.this, "报名课程不存在或已截止报名",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(ApplyActivity.this,"您选择的学生已经报名该课程",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(ApplyActivity.this,"报名失败,请稍后重试",
							Toast.LENGTH_SHORT).show();
					break;
				}	
				// Both paths close the dialog and re-enable the button; on this path the activity
				// stays open for another try.
				Utility.closeProgressDialog();
				mBtnApply.setEnabled(true);
			}

		}
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Only what 0 acts,
	 * by starting a relogin; other values are ignored.
	 */
	public Handler _handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mReloginAsynTask = new ReloginAsynTask();
				mReloginAsynTask.execute();
				break;

				
			default:
				break;
			}
		}
	};
	
}
