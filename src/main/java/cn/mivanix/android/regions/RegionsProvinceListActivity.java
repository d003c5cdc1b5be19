/*
 * First step of the region picker: lists every province from the helper and, on a tap, opens the
 * city list for that province's code. When the city screen returns result code 103, it puts the
 * tapped province's label in front of the returned label, passes the code and combined label back
 * with 103, and closes.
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

public class RegionsProvinceListActivity extends BaseActivity implements
		IBaseActivity, View.OnClickListener {

	// 返回按钮
	private Button mBtnBack;

	// 列表显示
	private ListView lvProvinceList;

	// 列表适配器
	private RegionsListAdapter mRegionsListAdapter;

	RegionsUtil regionsUtil = RegionsUtil.getInstance();
	
	/**
	 * Label of the last tapped province, read in onActivityResult after the city screen returns.
	 */
	private String provinceLabel;

	/**
	 * Static flag shared by all instances: true from onResume until onStop.
	 */
	public static boolean oncreat = false; // 界面是否处于可见状态

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为了收集错误日志才用的（不可删除）
		MobclickAgent.onError(this);

		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must follow requestWindowFeature; Android refuses window features once content is set.
		this.setContentView(R.layout.regions_province_list_layout);

		// 隐藏软键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initView must run before initData, which sets the adapter on the list that initView
		// finds.
		init();
		initView();
		initData();
	}

	/************************ 接口方法 ************************/
	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {

	}

	public void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		lvProvinceList = (ListView) findViewById(R.id.regions_province_list_view);
		lvProvinceList.setOnItemClickListener(mListViewOnItemLsn);
	}

	public void initData() {
		// 加载省份信息不需要参数
		List<SelectItem> listProvince = regionsUtil.getProvinceItems();
		mRegionsListAdapter = new RegionsListAdapter(this, listProvince);

		lvProvinceList.setAdapter(mRegionsListAdapter);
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
		MobclickAgent.onPageStart("RegionsProvinceListActivity");
		MobclickAgent.onResume(this);
		oncreat = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegionsProvinceListActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 点击list项目
	 */
	private AdapterView.OnItemClickListener mListViewOnItemLsn = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Kept because the city screen's result carries only its own part of the label.
			provinceLabel = mRegionsListAdapter.getLabel(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("provinceCode",
					mRegionsListAdapter.getValue(position));
			intent.putExtras(bundle);
			intent.setClass(RegionsProvinceListActivity.this,
					RegionsCityListActivity.class);
			// Request 103 pairs with the result code 103 checked below.
			startActivityForResultBase(intent, 103);
		}
	};

	/**
	 * 处理城市页面返回的地区结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any other result, such as RESULT_CANCELED when the city screen is left with the back
		// button, leaves this screen open for another choice.
		if (resultCode == 103) {

			Bundle bundle = intent.getExtras();
			String regionsCode = bundle.getString("regionsCode");
			String regionsLabel = bundle.getString("regionsLabel");
			Intent iRegions = new Intent();
			Bundle bRegions = new Bundle();
			bRegions.putString("regionsCode", regionsCode);
			// For example, province "A", city "B" and section "C" give "ABC", while regionsCode
			// stays the section's own code.
			bRegions.putString("regionsLabel", provinceLabel + regionsLabel);
			iRegions.putExtras(bRegions);
			setResult(103, iRegions);
			//返回上一页面
			finish();
		}
	}

}
