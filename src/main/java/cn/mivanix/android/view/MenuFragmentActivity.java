/*
 * Main screen with three tabs (lesson, recommend, more), each backed by a fragment that is swapped
 * into R.id.content. The TabHost's own tab content is an empty placeholder. Tab changes can come
 * from the TabHost, the custom tab buttons, the sliding menu list, intent extras or the login and
 * recommend callbacks. Each of them calls setCurrentTab, which reaches showFragment through the
 * tab-change listener. The back and menu keys are handed to the current tab's fragment. The
 * SlidingActivityBase methods delegate to one SlidingMenu, which wraps the main layout as its
 * content.
 */
package cn.mivanix.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.base.BaseFragment;
import cn.mivanix.android.fragment.SlidingActivityBase;
import cn.mivanix.android.fragment.SlidingMenu;
import cn.mivanix.android.service.MainService;

/**
 * 主界面: 课程、推荐、更多三个标签页, 以及列出这三页的侧滑菜单
 */
public class MenuFragmentActivity extends FragmentActivity implements SlidingActivityBase,
		LoginActivity.OnShowMoreFragmentListener, RecommendWebActivity.OnShowLessonFragmentListener {

	/**
	 * Static field holding the TabHost of the most recently created instance.
	 */
	public static TabHost mTabHost;
	/**
	 * Both region values are loaded from the "sysconfig" preferences in onCreate and are null when
	 * never saved.
	 */
	public static String regionsCode;
	public static String regionsLabel;

	/**
	 * TAGS, TAB_BUTTONS and fragments share the same indexes, and so do the labels from
	 * R.array.menu_group_list, which must have at least three entries. The tab index is used
	 * directly as an array index.
	 */
	private static final String[] TAGS = { "lesson", "recommend", "more" };
	private static final int[] TAB_BUTTONS = { R.id.tab_1, R.id.tab_2, R.id.tab_3 };
	private final BaseFragment[] fragments = new BaseFragment[3];
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This activity registers itself with LoginActivity and RecommendWebActivity as their
		// listener, which is the route for onShowMoreFragment and onShowLessonFragment.
		LoginActivity.setActivity(this);
		RecommendWebActivity.setActivity(this);
		SharedPreferences prefs = getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
		regionsCode = prefs.getString("regionsCode", null);
		regionsLabel = prefs.getString("regionsLabel", null);
		if (getIntent().getBooleanExtra("isCrash", false)) {
			// 崩溃后重启时没有经过欢迎页, 在这里启动后台服务
			startService(new Intent(this, MainService.class));
		}

		mSlidingMenu = new SlidingMenu(this);
		// The layout is inflated with mSlidingMenu as its parent so its layout params resolve, but
		// it is attached through setContent instead.
		mSlidingMenu.setContent(getLayoutInflater().inflate(R.layout.main_activity, mSlidingMenu, false));
		setContentView(mSlidingMenu);
		setBehindContentView(R.layout.slidingmenu_menu);

		BaseApplication app = (BaseApplication) getApplication();
		fragments[0] = new LessonFargment(app, this, this);
		fragments[1] = new RecommendFragment(app, this, this);
		fragments[2] = new MoreFragment(app, this, this);
		String[] labels = getResources().getStringArray(R.array.menu_group_list);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		for (int i = 0; i < TAGS.length; i++) {
			// Each tab gets an empty View as content. The visible page is the fragment that
			// showFragment puts in R.id.content.
			mTabHost.addTab(mTabHost.newTabSpec(TAGS[i]).setIndicator(labels[i]).setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(MenuFragmentActivity.this);
				}
			}));
		}
		// This listener is set after the tabs are added, so selecting the first tab during addTab
		// does not reach it. That is why tab 0's fragment is shown explicitly below.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tag) {
				showFragment(mTabHost.getCurrentTab());
			}
		});
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			final int index = i;
			TextView button = (TextView) findViewById(TAB_BUTTONS[i]);
			button.setText(labels[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking a button only changes the current tab. The highlight and fragment
					// swap follow through the tab-change listener.
					mTabHost.setCurrentTab(index);
				}
			});
		}
		showFragment(0);

		ListView menuList = (ListView) findViewById(R.id.menu_group_list);
		menuList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTabHost.setCurrentTab(position);
				// Choosing a menu row switches the tab and then slides the menu closed.
				showContent();
			}
		});
		// This runs after the tabs exist, so an intent that started the activity can pick the
		// first tab.
		selectTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectTab(intent);
	}

	/**
	 * selectTab 给出标签页序号; 推送的 SystemMessage 打开课程页
	 */
	private void selectTab(Intent intent) {
		String tab = intent.getStringExtra("selectTab");
		if (tab != null) {
			// The extra must be a decimal string: "2" opens the more tab, and a value that is not
			// a number throws NumberFormatException. TabHost ignores indexes outside 0..2.
			mTabHost.setCurrentTab(Integer.parseInt(tab));
		} else if (intent.getStringExtra("SystemMessage") != null) {
			mTabHost.setCurrentTab(0);
		}
	}

	/**
	 * Highlights the selected button in white on blue and resets the others. It then adds or
	 * re-attaches the selected fragment and detaches every other one that is showing, all in one
	 * transaction. Detaching keeps each fragment instance in this array, so switching back reuses
	 * it.
	 */
	private void showFragment(int index) {
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			TextView button = (TextView) findViewById(TAB_BUTTONS[i]);
			button.setTextColor(i == index ? Color.WHITE : 0xFF455A64);
			button.setBackgroundColor(i == index ? 0xFF1976D2 : Color.TRANSPARENT);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			Fragment f = fragments[i];
			if (i == index) {
				// The first showing adds the fragment under its tag. Later showings re-attach it
				// after an earlier detach.
				if (f.isDetached()) {
					ft.attach(f);
				} else if (!f.isAdded()) {
					ft.add(R.id.content, f, TAGS[i]);
				}
			} else if (f.isAdded() && !f.isDetached()) {
				ft.detach(f);
			}
		}
		ft.commit();
	}

	/**
	 * 返回键、菜单键交给当前标签页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and handed to the fragment, so this activity never
		// finishes through the default back handling. Whether to leave is up to each fragment's
		// onBackClick.
		BaseFragment current = fragments[mTabHost.getCurrentTab()];
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			current.onBackClick();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			current.onMenuClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onShowMoreFragment() {
		mTabHost.setCurrentTab(2);
	}

	@Override
	public void onShowLessonFragment() {
		mTabHost.setCurrentTab(0);
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		// The secondary menu is the same menu as the primary one.
		mSlidingMenu.showMenu();
	}

	@Override
	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		mSlidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		// The layout is inflated with mSlidingMenu as its parent for layout params, then set as
		// the menu.
		setBehindContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
