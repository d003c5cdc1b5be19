/*
 * Last step of the region picker: reads the province and city codes passed in, lists that city's
 * sections, and on a tap returns the section's code and label with result code 103 and closes.
 * That result starts the chain in which the city and province screens each put their own label in
 * front.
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

public class RegionsSectionListActivity extends BaseActivity implements IBaseActivity, View.OnClickListener {

	// 返回按钮
	private Button mBtnBack;
		
	//列表显示
    private ListView lvSectionList;

    //列表适配器
    private RegionsListAdapter mRegionsListAdapter;

    RegionsUtil regionsUtil = RegionsUtil.getInstance();

    /**
     * Both codes come from the launching intent in init and are needed by initData.
     */
    private  String provinceCode;
    private  String cityCode;

	/**
	 * Static flag shared by all instances: true from onResume until onStop.
	 */
	public static boolean oncreat = false; // 界面是否处于可见状态
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置为了收集错误日志才用的（不可删除）
		MobclickAgent.onError(this) ;
		
	   	//隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Follows requestWindowFeature, which Android accepts only before content is set.
		this.setContentView(R.layout.regions_section_list_layout);
		
		//隐藏软键盘
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// init must come before initData so both codes are set before the section query.
		init();
		initView();
	    initData();
	}

	/************************** 接口方法 ********************/
	@Override
	public void init(){
		// The city screen always sends both provinceCode and cityCode; any other launcher must
		// too, since missing extras make getExtras return null.
		Bundle bundle = getIntent().getExtras();
		provinceCode = bundle.getString("provinceCode");
		cityCode = bundle.getString("cityCode");
	}
	
	@Override
	public void refresh(Object... param) {
		
	}
	
	public void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

        lvSectionList = (ListView)findViewById(R.id.regions_section_list_view);
        lvSectionList.setOnItemClickListener(mListViewOnItemLsn);
	}

	public void initData() {
		List<SelectItem> listSection = regionsUtil.getSectionItems(provinceCode, cityCode);
        mRegionsListAdapter = new RegionsListAdapter(this, listSection);
		
        lvSectionList.setAdapter(mRegionsListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Finishing without setResult reports RESULT_CANCELED, so the city screen ignores it.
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
	protected void onStop(){
		super.onStop();
		oncreat=false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegionsSectionListActivity");
		MobclickAgent.onResume(this);
		oncreat = true ;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegionsSectionListActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 点击list项目
	 */
	private AdapterView.OnItemClickListener mListViewOnItemLsn = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Result 103 is the code both parent screens test for; the label here is only the
			// section part, which they extend.
			bundle.putString("regionsCode", mRegionsListAdapter.getValue(position));
			bundle.putString("regionsLabel", mRegionsListAdapter.getLabel(position));
			intent.putExtras(bundle);
			setResult(103, intent);
			finish();
		}
    };
}
