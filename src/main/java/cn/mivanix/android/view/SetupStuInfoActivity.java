/*
 * Edits one student's name, age, sex, relation and phone. Each field is changed by starting
 * SetupStuInfoEditActivity with the field's button id and current text. The reply comes back with
 * result code 100 and the same id, which decides which TextView to update. Saving reads the
 * TextViews into mItem and posts them to the server. On reply code 0 it stores the server's
 * studentid and head, writes the student to the local database and, on the UI thread, updates the
 * shared list SetupStuActivity.mDataArrays. The page then finishes with result code 100.
 */
package cn.mivanix.android.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.custom.Utility;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.StuListItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 学员详情: type 0 添加, 1 修改 SetupStuActivity.mDataArrays 中 position 处的学员.
 * 保存到服务器、本地数据库和共享列表后以 resultCode 100 返回.
 */
public class SetupStuInfoActivity extends BaseActivity implements View.OnClickListener {

	private final String ADD_STUDENT_URL = Constants.HTTP + "app/test/addStudent";
	private StuListItem mItem;
	private int type;
	private TextView mName, mAge, mSex, mRel, mTel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_stu_info_detail_layout);
		Bundle extras = getIntent().getExtras();
		// type 0 adds a new student. type 1 edits the entry at the "position" extra, which must be
		// a valid index in SetupStuActivity.mDataArrays.
		type = extras.getInt("type");
		mItem = new StuListItem();
		// The fields are copied into a fresh item, so the list entry stays unchanged until a
		// successful save replaces it.
		if (type == 1) {
			StuListItem old = SetupStuActivity.mDataArrays.get(extras.getInt("position"));
			mItem.setId(old.getId());
			mItem.setName(old.getName());
			mItem.setHead(old.getHead());
			mItem.setSex(old.getSex());
			mItem.setAge(old.getAge());
			mItem.setRel(old.getRel());
			mItem.setTel(old.getTel());
		}
		((TextView) findViewById(R.id.set_stu_info_detail_layout_textview_title)).setText(type == 0 ? "添加学员" : "修改学员");
		mName = (TextView) findViewById(R.id.set_stu_info_detail_layout_stu_name_text);
		mAge = (TextView) findViewById(R.id.set_stu_info_detail_layout_stu_age_text);
		mSex = (TextView) findViewById(R.id.set_stu_info_detail_layout_set_sex_btn);
		mRel = (TextView) findViewById(R.id.set_stu_info_detail_layout_stu_rel_text);
		mTel = (TextView) findViewById(R.id.set_stu_info_detail_layout_stu_tel_text);
		((TextView) findViewById(R.id.set_stu_info_detail_layout_set_id_text)).setText(type == 0 ? "" : "ID:" + mItem.getId());
		mName.setText(mItem.getName());
		// A new student's age field starts blank and is not prefilled.
		mAge.setText(type == 0 ? "" : String.valueOf(mItem.getAge()));
		// Sex is stored as 0 or 1. The text 女 maps back to 1 when saving, and any other text maps
		// to 0.
		mSex.setText(mItem.getSex() == 0 ? "男" : "女");
		mRel.setText(mItem.getRel());
		mTel.setText(mItem.getTel());
		int[] buttons = { R.id.set_stu_info_detail_layout_btn_back, R.id.set_stu_info_detail_layout_btn_apply,
				R.id.set_stu_info_detail_layout_set_name_btn, R.id.set_stu_info_detail_layout_set_age_btn,
				R.id.set_stu_info_detail_layout_set_sex_btn, R.id.set_stu_info_detail_layout_set_rel_btn,
				R.id.set_stu_info_detail_layout_set_tel_btn };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_stu_info_detail_layout_btn_back:
			finish();
			break;
		case R.id.set_stu_info_detail_layout_btn_apply:
			// A name made only of spaces counts as empty and blocks the save.
			if (mName.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请填写学员姓名", Toast.LENGTH_SHORT).show();
			} else {
				// The progress dialog opened here is closed in onPostExecute on both success and
				// failure.
				Utility.showProgressDialog(this, "请稍等");
				new SaveStudentAsynTask().execute();
			}
			break;
		case R.id.set_stu_info_detail_layout_set_name_btn:
			edit(v.getId(), mName);
			break;
		case R.id.set_stu_info_detail_layout_set_age_btn:
			edit(v.getId(), mAge);
			break;
		case R.id.set_stu_info_detail_layout_set_sex_btn:
			edit(v.getId(), mSex);
			break;
		case R.id.set_stu_info_detail_layout_set_rel_btn:
			edit(v.getId(), mRel);
			break;
		case R.id.set_stu_info_detail_layout_set_tel_btn:
			edit(v.getId(), mTel);
			break;
		}
	}

	/**
	 * The button id travels to the edit page and back, so onActivityResult knows which field the
	 * result belongs to.
	 */
	private void edit(int id, TextView text) {
		Intent intent = new Intent(this, SetupStuInfoEditActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("text", text.getText().toString());
		startActivityForResultBase(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The edit page returns a null result when a checkbox group has nothing checked. Both that
		// case and any result code other than 100 leave the fields unchanged.
		if (resultCode != 100 || intent.getStringExtra("result") == null) {
			return;
		}
		String result = intent.getStringExtra("result");
		switch (intent.getIntExtra("id", 0)) {
		case R.id.set_stu_info_detail_layout_set_name_btn:
			mName.setText(result);
			break;
		case R.id.set_stu_info_detail_layout_set_age_btn:
			mAge.setText(result);
			break;
		case R.id.set_stu_info_detail_layout_set_sex_btn:
			mSex.setText(result);
			break;
		case R.id.set_stu_info_detail_layout_set_rel_btn:
			mRel.setText(result);
			break;
		case R.id.set_stu_info_detail_layout_set_tel_btn:
			mTel.setText(result);
			break;
		}
	}

	/**
	 * 服务器应答 code 0 及学员的 studentid、head; 其他 code 为失败
	 */
	class SaveStudentAsynTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... arg0) {
			try {
				mItem.setName(mName.getText().toString().trim());
				// An empty age saves as 0. Text that is not a whole number throws, the exception
				// is caught, and the save is reported as failed.
				mItem.setAge(mAge.getText().length() == 0 ? 0 : Integer.parseInt(mAge.getText().toString()));
				mItem.setSex("女".equals(mSex.getText().toString()) ? 1 : 0);
				mItem.setRel(mRel.getText().toString());
				mItem.setTel(mTel.getText().toString());
				JSONObject obj = new JSONObject();
				obj.put("studentid", mItem.getId());
				obj.put("name", mItem.getName());
				obj.put("sex", mItem.getSex());
				obj.put("age", mItem.getAge());
				obj.put("relation", mItem.getRel());
				obj.put("phone", mItem.getTel());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("addStudent", obj.toString()));
				String reply = Utility.getJSONData(ADD_STUDENT_URL, params);
				JSONObject jo = new JSONObject(reply);
				// Success here is code 0, while other endpoints such as collectCourse use 1. A
				// missing studentid or head throws, and the save fails.
				if (jo.getInt("code") != 0) {
					return false;
				}
				// The id from the server replaces the one sent, so a newly added student gets its
				// assigned id.
				mItem.setId(jo.getInt("studentid"));
				mItem.setHead(jo.getString("head"));
				int userId = BaseApplication.getLoginInfo().getUserId();
				mItem.setUserId(userId);
				new DataBaseHelper(SetupStuInfoActivity.this).addStuInfo(mItem.getId(), mItem.getName(), mItem.getHead(),
						mItem.getSex(), mItem.getAge(), mItem.getRel(), mItem.getTel(), userId);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		protected void onPostExecute(Boolean ok) {
			Utility.closeProgressDialog();
			if (!ok) {
				Toast.makeText(SetupStuInfoActivity.this, "保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			if (type == 1) {
				// An edit replaces the entry at its original position. An add appends the item to
				// the end of the list.
				SetupStuActivity.mDataArrays.set(getIntent().getExtras().getInt("position"), mItem);
			} else {
				SetupStuActivity.mDataArrays.add(mItem);
			}
			setResult(100);
			finish();
		}
	}
}
