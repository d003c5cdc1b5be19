/*
 * Second step of the region picker: takes a province code from the launching intent, lists that
 * province's cities, and opens the section list for a tapped city. When the section screen returns
 * result code 103, it puts the saved city label in front of the returned label, sends the code and
 * combined label back with 103, and closes.
 */
package cn.mivanix.android.regions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.interfaces.IBaseActivity;
import cn.mivanix.android.tool.RegionsUtil;
import cn.mivanix.android.tool.SelectItem;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RegionsCityListActivity extends BaseActivity implements
		IBaseActivity, View.OnClickListener {

	// 返回按钮
	private Button mBtnBack;
	
	//列表显示
	private ListView lvCityList;
	
	//列表适配器
	private RegionsListAdapter mRegionsListAdapter;

	RegionsUtil regionsUtil = RegionsUtil.getInstance();
	
	/**
	 * Set in init from the launching intent and passed on to the section screen; it must be
	 * present before initData runs.
	 */
	private String provinceCode;
	private String cityLabel;

	/**
	 * Static, so one flag covers every instance of this screen: true from onResume until onStop.
	 */
	public static boolean oncreat = false; // 界面是否处于可见状态

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为了收集错误日志才用的（不可删除）
		MobclickAgent.onError(this);

		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above must come before setContentView; Android rejects window
		// features once content is set.
		this.setContentView(R.layout.regions_city_list_layout);

		// 隐藏软键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Order matters: init supplies provinceCode and initView finds the list before initData
		// fills it.
		init();
		initView();
		initData();
	}

	/************************ 接口方法 ************************/
	@Override
	public void init() {
		// The caller must supply extras containing provinceCode; with no extras at all, getExtras
		// returns null.
		Bundle bundle = getIntent().getExtras();
		provinceCode = bundle.getString("provinceCode");
	}

	@Override
	public void refresh(Object... param) {

	}

	public void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		lvCityList = (ListView) findViewById(R.id.regions_city_list_view);
		lvCityList.setOnItemClickListener(mListViewOnItemLsn);
	}

	public void initData() {
		List<SelectItem> listCity = regionsUtil.getCityItems(provinceCode);
		mRegionsListAdapter = new RegionsListAdapter(this, listCity);

		lvCityList.setAdapter(mRegionsListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			//返回上一页面
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		oncreat = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegionsCityListActivity");
		MobclickAgent.onResume(this);
		oncreat = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegionsCityListActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 点击list项目
	 */
	private AdapterView.OnItemClickListener mListViewOnItemLsn = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Saved for onActivityResult, which builds the combined label once the section screen
			// finishes.
			cityLabel = mRegionsListAdapter.getLabel(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("provinceCode", provinceCode);
			bundle.putString("cityCode", mRegionsListAdapter.getValue(position));
			intent.putExtras(bundle);
			intent.setClass(RegionsCityListActivity.this,
					RegionsSectionListActivity.class);
			// Request code 103; onActivityResult below tests only the result code.
			startActivityForResultBase(intent, 103);
		}
	};

	/**
	 * 处理区县页面返回的地区结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a selection ends with 103; the back button finishes the child without setResult, so
		// Android reports RESULT_CANCELED and this screen stays open.
		if (resultCode == 103) {

			Bundle bundle = intent.getExtras();
			String regionsCode = bundle.getString("regionsCode");
			String regionsLabel = bundle.getString("regionsLabel");
			Intent iRegions = new Intent();
			Bundle bRegions = new Bundle();
			bRegions.putString("regionsCode", regionsCode);
			// For example, city label "B" and section label "C" give "BC"; the province screen
			// then puts its own label in front.
			bRegions.putString("regionsLabel", cityLabel + regionsLabel);
			iRegions.putExtras(bRegions);
			setResult(103, iRegions);
			//返回上一页面
			finish();
		}
	}

}
