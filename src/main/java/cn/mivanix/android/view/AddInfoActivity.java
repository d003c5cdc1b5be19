/*
 * Shows a lesson's contact and order details and its videos in two panes, switched by two bottom
 * tabs. The first pane is a scroll view filled from Intent extras. The second is a list of the
 * lesson's entries taken from LessonFargment's static video list. onCreate calls init,
 * findViewById, setListener and initData in that order, because each step uses fields set by the
 * one before. Top buttons open the lesson page, class page, evaluation page or a phone call, with
 * class and evaluation gated on WelcomeActivity.isLogin. A list tap passes the chosen video to
 * LessonVideoActivity.
 */
package cn.mivanix.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.chat.ClassInfoActivity;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.interfaces.IBaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AddInfoActivity extends BaseActivity implements IBaseActivity,
        View.OnClickListener {

    /**
     * Static flag shared by every instance. onResume sets it true and onPause sets it false, so it
     * is true only while an instance is in the foreground.
     */
    public static boolean oncreat = false;

    /**
     * Values for switchView. Any value other than SHOW_VIEW_LIST_VIEW shows the scroll view.
     */
    public final static int SHOW_VIEW_SCROLL_VIEW = 0;
    public final static int SHOW_VIEW_LIST_VIEW = 1;

    // 界面控件
    private ImageButton mBtnDetails; // 详情
    private ImageButton mBtnClass; // 班规
    private ImageButton mBtnEva; // 评价
    private Button mBtnBack; // 返回
    private TextView mOrderInfoTV; // 订购信息
    private TextView mVideoListTV; // 视频列表
    // 联系人控件
    private Button lesson_details_has_add_contant_btn_teachertel; // “老师”按钮
    private Button lesson_details_has_add_contant_btn_managertel; // “管理”按钮
    private TextView lesson_details_has_add_contant_textview_classname; // 套餐名称
    private TextView lesson_details_has_add_contant_textview_contactname; // 联系人
    private TextView lesson_details_has_add_contant_textview_lessonname; // 课程名称
    private TextView lesson_details_has_add_contant_textview_orgname; // 机构名称
    private TextView lesson_details_has_add_contant_textview_stuname; // 学生名称
    private TextView lesson_details_has_add_contant_textview_starttime; // 开始日期
    private TextView lesson_details_has_add_contant_textview_endtime; // 结束日期
    private TextView lesson_details_has_add_contant_textview_teachername; // 老师
    private TextView lesson_details_has_add_contant_textview_managername; // 管理
    private ScrollView mScrollView;// 订购信息区

    private ListView mListView;// 课程列表区
    // 传值
    private String teachertel; // 老师电话
    private String managertel; // 管理电话
    private int lessonId; // 课程ID
    private String lessonname; // 课程名
    private String endtime; // 结束时间
    private int classId;

    private String orgname; // 机构名称
    private String classname; // 教案名称
    private String starttime; // 开始时间
    private String stuname; // 学生姓名
    private String contactname; // 联系人
    private String teachername; // 老师名
    private String managername; // 管理名
    // 课程列表
    public List<VideoInfoItem> mItemArraysVideo = new ArrayList<VideoInfoItem>();
    public VideoInfoAdapter mVideoInfoAdapter;
    // 图片加载器
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the analytics agent's error reporting for this activity.
        MobclickAgent.onError(this);
        // Must come before setContentView, because the platform rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lesson_details_has_add_contant);
        // init only reads extras into fields. findViewById must run before setListener and
        // initData, since both use the view fields it assigns.
        init();

        findViewById(); // 取得界面控件
        setListener(); // 监听设配
        initData(); // 初始化
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

    }

    /**
     * 接收Intent传入的参数
     */
    @Override
    public void init() {

        // getExtras gives null when the Intent carries no extras, so this activity has to be
        // started with a bundle. A missing int key reads as 0 and a missing string key as null.
        Bundle bundle = getIntent().getExtras();

        lessonId = bundle.getInt("lessonId"); // 课程ID
        lessonname = bundle.getString("lessonname"); // 课程名
        orgname = bundle.getString("orgname"); // 机构名
        stuname = bundle.getString("stuname"); // 报名人
        contactname = bundle.getString("contactname"); // 联系人
        starttime = bundle.getString("starttime"); // 开始时间
        endtime = bundle.getString("endtime"); // 结束时间
        classname = bundle.getString("classname"); // 教案名称
        teachertel = bundle.getString("teachertel"); // 老师电话
        teachername = bundle.getString("teachername"); // 老师名
        managername = bundle.getString("managername"); // 管理名称
        managertel = bundle.getString("managertel"); // 管理电话
        // classId is only passed on, to ClassInfoActivity through onClickClass.
        classId = bundle.getInt("classId");
        Debug.println("classId: " + classId);
    }

    public void initData() {
        lesson_details_has_add_contant_textview_contactname.setText(contactname);
        lesson_details_has_add_contant_textview_lessonname.setText(lessonname);
        lesson_details_has_add_contant_textview_orgname.setText(orgname);
        lesson_details_has_add_contant_textview_stuname.setText(stuname);
        lesson_details_has_add_contant_textview_classname.setText(classname);
        lesson_details_has_add_contant_textview_starttime.setText(starttime);
        lesson_details_has_add_contant_textview_endtime.setText(endtime);

        lesson_details_has_add_contant_textview_teachername.setText(teachername);
        lesson_details_has_add_contant_btn_teachertel.setText(teachertel);

        lesson_details_has_add_contant_textview_managername.setText(managername);
        lesson_details_has_add_contant_btn_managertel.setText(managertel);
        // Filters the shared list by lesson id, keeping the original order. If it holds three
        // entries and two have lessonId, mItemArraysVideo receives those two. The list is appended
        // to and never cleared.
        for (int i = 0; i < LessonFargment.mItemArraysVideo.size(); i++) {
            if (LessonFargment.mItemArraysVideo.get(i).getLessonid() == lessonId) {
                mItemArraysVideo.add(LessonFargment.mItemArraysVideo.get(i));
            }
        }
        // The adapter holds mItemArraysVideo itself, not a copy, so changes to that list show
        // after notifyDataSetChanged.
        mVideoInfoAdapter = new VideoInfoAdapter(this, mItemArraysVideo);
        mListView.setAdapter(mVideoInfoAdapter);

        // The order-info pane is shown first. Tab colours are not set here; only the tab listeners
        // set them.
        switchView(SHOW_VIEW_SCROLL_VIEW);
    }

    /**
     * 取得界面控件
     */
    protected void findViewById() {
        lesson_details_has_add_contant_textview_contactname = (TextView) findViewById(R.id.lesson_details_has_add_contant_textview_contactname);
        lesson_details_has_add_contant_textview_lessonname = (TextView) findViewById(R.id.lesson_details_has_add_contant_textview_lessonname);
        lesson_details_has_add_contant_textview_orgname = (TextView) findViewById(R.id.lesson_details_has_add_contant_textview_orgname);
        lesson_details_has_add_contant_textview_stuname = (TextView) findViewById(R.id.lesson_details_has_add_contant_textview_stuname);
        lesson_details_has_add_contant_textview_classname = (TextView) findViewById(R.id.lesson_details_has_add_contant_textview_classname);
        lesson_details_has_add_contant_textview_starttime = (TextView) findViewById(R.id.lesson_details_has_add_contant_textview_starttime);
        lesson_details_has_add_contant_textview_endtime = (TextView) findViewById(R.id.lesson_details_has_add_contant_textview_endtime);

        lesson_details_has_add_contant_textview_teachername = (TextView) findViewById(R.id.lesson_details_has_add_contant_textview_teachername);
        lesson_details_has_add_contant_textview_managername = (TextView) findViewById(R.id.lesson_details_has_add_contant_textview_managername);
        lesson_details_has_add_contant_btn_teachertel = (Button) findViewById(R.id.lesson_details_has_add_contant_btn_teachertel);
        lesson_details_has_add_contant_btn_managertel = (Button) findViewById(R.id.lesson_details_has_add_contant_btn_managertel);
        // 顶部栏按钮
        mBtnBack = (Button) findViewById(R.id.lesson_details_has_add_contant_btn_back);
        mBtnClass = (ImageButton) findViewById(R.id.lesson_details_has_add_contant_btn_classcri);
        mBtnDetails = (ImageButton) findViewById(R.id.lesson_details_has_add_contant_btn_detail);
        mBtnEva = (ImageButton) findViewById(R.id.lesson_details_has_add_contant_btn_eva);
        // scrollView, listview
        mScrollView = (ScrollView) findViewById(R.id.lesson_details_has_add_contant_scroll_view);
        mListView = (ListView) findViewById(R.id.lesson_details_has_add_contant_listview);
        // 底部标签按钮
        mOrderInfoTV = (TextView) findViewById(R.id.lesson_details_has_add_contant_order_info_btn);
        mVideoListTV = (TextView) findViewById(R.id.lesson_details_has_add_contant_video_list_btn);
    }

    /**
     * 切换视图
     * 
     * @param type
     */
    private void switchView(int type) {
        // Exactly one pane is visible at a time. GONE also removes the hidden pane from layout, so
        // the visible one gets the space.
        if (type == SHOW_VIEW_LIST_VIEW) {
            mScrollView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mScrollView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 按钮监听器
     */
    protected void setListener() {
        // 界面按钮
        mBtnDetails.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnClass.setOnClickListener(this);
        mBtnEva.setOnClickListener(this);
        lesson_details_has_add_contant_btn_teachertel.setOnClickListener(this);
        lesson_details_has_add_contant_btn_managertel.setOnClickListener(this);
        // The two tabs and the list each get their own listener. The six buttons above share this
        // activity's onClick, which tells them apart by view id.
        mOrderInfoTV.setOnClickListener(orderInfoLsn);
        mVideoListTV.setOnClickListener(videoListLsn);
        mListView.setOnItemClickListener(mListViewOnItemLsn);
    }

    /**
     * 订购信息监听事件
     */
    private View.OnClickListener orderInfoLsn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchView(SHOW_VIEW_SCROLL_VIEW);
            // The selected tab gets #1abb9a and the other gets #c0c4cd. videoListLsn sets the same
            // pair the other way round.
            mOrderInfoTV.setBackgroundColor(Color.parseColor("#1abb9a"));
            mVideoListTV.setBackgroundColor(Color.parseColor("#c0c4cd"));
        }
    };
    /**
     * 视频列表监听事件
     */
    private View.OnClickListener videoListLsn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the video list and swaps the tab colours set by orderInfoLsn.
            switchView(SHOW_VIEW_LIST_VIEW);
            mOrderInfoTV.setBackgroundColor(Color.parseColor("#c0c4cd"));
            mVideoListTV.setBackgroundColor(Color.parseColor("#1abb9a"));
        }
    };
    /**
     * 视频列表listview的监听事件
     */
    private AdapterView.OnItemClickListener mListViewOnItemLsn = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                long arg3) {
            // position indexes mItemArraysVideo, the same list the adapter draws. The entry's url
            // goes under key uri and its title under key lessonname, next to lessonId, desc and
            // img.
            Bundle bundle = new Bundle();
            bundle.putInt("lessonId", mItemArraysVideo.get(
                    position).getLessonid());
            bundle.putString("uri", mItemArraysVideo
                    .get(position).getUrl());
            bundle.putString("lessonname", mItemArraysVideo
                    .get(position).getTitle());
            bundle.putString("desc", mItemArraysVideo
                    .get(position).getDesc());
            bundle.putString("img", mItemArraysVideo
                    .get(position).getImg());
            startActivity(LessonVideoActivity.class, bundle);
        }
    };

    /**
     * 点击课程详情事件
     */
    private void onClickDetail() {
        // The lesson counts as collected when any entry of LessonFargment.mItemArraysCollect has
        // the same lesson id. The loop stops at the first match.
        boolean isCollect = false;
        for (int i = 0; i < LessonFargment.mItemArraysCollect.size(); i++) {
            if (LessonFargment.mItemArraysCollect.get(i).getLessonId() == lessonId) {
                isCollect = true;
                break;
            }
        }
        Bundle bundle = new Bundle();
        // orgId carries a mode string rather than an id: "add&collect" when collected, otherwise
        // "add". orgType is always 1 on this path.
        if (isCollect == true) {
            bundle.putString("orgId", "add&collect");
        } else {
            bundle.putString("orgId", "add");
        }
        bundle.putInt("lessonId", lessonId);
        bundle.putInt("orgType", 1);
        startActivity(LessonWebActivity.class, bundle);
    }

    /**
     * 点击班级事件
     */
    private void onClickClass() {
        // A logged-out user goes to LoginActivity with type 1 instead of the class page.
        if (WelcomeActivity.isLogin == true) {
            Bundle bundle = new Bundle();
            bundle.putInt("classId", classId);
            startActivity(ClassInfoActivity.class, bundle);
        } else {
            Intent i = new Intent(this, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    /**
     * 点击评价事件
     */
    private void onClickEva() {
        // Same login gate as onClickClass, but a logged-out user reaches LoginActivity with no
        // extras.
        if (WelcomeActivity.isLogin == true) {
            Bundle b = new Bundle();
            b.putInt("lessonId", lessonId);
            startActivity(EvaluateActivity.class, b);
        } else {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        }
    }

    /**
     * 点击“老师”事件
     */
    private void onClickTeacherTel() {
        // ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + teachertel));
        startActivity(intent);
    }

    /**
     * 点击“管理”事件
     */
    private void onClickManagerTel() {
        // Same as onClickTeacherTel, using the manager number shown on the other contact button.
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + managertel));
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page timer under this activity's name; onPause ends it under the
        // same name.
        MobclickAgent.onPageStart("AddInfoActivity");
        MobclickAgent.onResume(this);
        oncreat = true;
    }

    @Override
    protected void onPause() {
        // Ends the analytics page and session begun in onResume, and clears the foreground flag.
        super.onPause();
        MobclickAgent.onPageEnd("AddInfoActivity");
        MobclickAgent.onPause(this);
        oncreat = false;
    }

    /**
     * 统一管理触发事件
     */
    @Override
    public void onClick(View v) {
        // Handles only the six buttons registered with this activity in setListener. Back just
        // finishes the activity, and any other id does nothing.
        switch (v.getId()) {
        case R.id.lesson_details_has_add_contant_btn_back:
            finish();
            break;
        case R.id.lesson_details_has_add_contant_btn_classcri:
            onClickClass();
            break;
        case R.id.lesson_details_has_add_contant_btn_detail:
            onClickDetail();
            break;
        case R.id.lesson_details_has_add_contant_btn_eva:
            onClickEva();
            break;
        case R.id.lesson_details_has_add_contant_btn_teachertel:
            onClickTeacherTel();
            break;
        case R.id.lesson_details_has_add_contant_btn_managertel:
            onClickManagerTel();
            break;

        }
    }

    /**
     * Required by IBaseActivity; it does nothing here.
     */
    @Override
    public void refresh(Object... param) {
    }

    // 课程listview的列表项的实体
    public static class VideoInfoItem {
        private int id;
        private int lessonid;
        private String img;
        private String url;
        private String title;
        private String desc;
        private String icon;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public void setLessonid(int id) {
            this.lessonid = id;
        }

        public int getLessonid() {
            return this.lessonid;
        }

        public void setImg(String str) {
            this.img = str;
        }

        public String getImg() {
            return this.img;
        }

        public void setUrl(String str) {
            this.url = str;
        }

        public String getUrl() {
            return this.url;
        }

        public void setTitle(String str) {
            this.title = str;
        }

        public String getTitle() {
            return this.title;
        }

        public void setDesc(String str) {
            this.desc = str;
        }

        public String getDesc() {
            return this.desc;
        }

        public void setIcon(String str) {
            this.icon = str;
        }

        public String getIcon() {
            return this.icon;
        }
    }

    /*
     * 课程听课列表adapter
     */
    public class VideoInfoAdapter extends BaseAdapter {

        /**
         * coll is the list handed in, not a copy. refreshData replaces it and redraws the list.
         */
        private List<VideoInfoItem> coll;
        private Context ctx;
        private LayoutInflater mInflater;

        public VideoInfoAdapter(Context context, List<VideoInfoItem> coll) {
            ctx = context;
            this.coll = coll;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Swaps in a new list, then calls notifyDataSetChanged so the ListView asks getCount and
         * getView again.
         */
        public void refreshData(List<VideoInfoItem> coll) {
            this.coll = coll;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return coll.size();
        }

        @Override
        public Object getItem(int position) {
            return coll.get(position);
        }

        /**
         * A row's id is simply its position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A row is inflated only when convertView is null, and its title
            // and image views are cached in a ViewHolder tag so reused rows skip the lookups.
            ViewHolder viewHolder;
            final VideoInfoItem item = coll.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.lesson_video_list_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) convertView
                        .findViewById(R.id.lesson_video_list_item_title_tv);
                viewHolder.ivImg = (ImageView) convertView
                        .findViewById(R.id.lesson_video_list_item_img_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvTitle.setText(item.getTitle());
            // While loading, rows show ic_stub; an empty URI shows ic_empty and a failed load
            // shows ic_error. Images are cached in memory and on disk, drawn with a corner radius
            // of 5, and decoded as RGB_565.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ic_stub)
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .displayer(new RoundedBitmapDisplayer(5))
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            // The image URL is Constants.HTTP, then upload/head/, then the item's icon name. The
            // img field is not drawn here; it is only passed on by onItemClick.
            imageLoader.displayImage(Constants.HTTP + "upload/head/"
                    + item.getIcon(), viewHolder.ivImg, options);
            return convertView;
        }

        /**
         * Cached row views, stored in each row's tag by getView.
         */
        class ViewHolder {
            public TextView tvTitle;
            public ImageView ivImg;
        }

    }

}
