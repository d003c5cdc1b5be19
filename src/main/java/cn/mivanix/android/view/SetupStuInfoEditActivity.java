/*
 * Single-field editor. The button id passed in decides the input: the sex buttons show a two-box
 * group, the relation button shows a four-box group plus a free-text field for "other", and any
 * other id shows a text box. The original text preselects the box whose label matches it. Saving
 * returns result code 100 with the same id and the chosen text.
 */
package cn.mivanix.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;

/**
 * 修改一项信息: 性别、关系用勾选, 其余用输入框. 传入 id(所在行的控件 id) 和 text(原值),
 * 保存时以 resultCode 100 带回 id 和 result.
 */
public class SetupStuInfoEditActivity extends BaseActivity implements View.OnClickListener {

	private int id;
	private EditText mEditText;
	private CheckBox[] mSexBoxes;
	private CheckBox[] mRelBoxes;
	private EditText mRelOther;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_stu_info_detail_edit_layout);
		Bundle extras = getIntent().getExtras();
		id = extras.getInt("id");
		String text = extras.getString("text");

		mEditText = (EditText) findViewById(R.id.set_stu_info_detail_edit_layout_edit_edittext);
		mRelOther = (EditText) findViewById(R.id.set_stu_info_detail_edit_layout_rel_other_edittext);
		mSexBoxes = new CheckBox[] { (CheckBox) findViewById(R.id.set_stu_info_detail_edit_layout_check_box_nan),
				(CheckBox) findViewById(R.id.set_stu_info_detail_edit_layout_check_box_nv) };
		mRelBoxes = new CheckBox[] { (CheckBox) findViewById(R.id.set_stu_info_detail_edit_layout_check_box_father),
				(CheckBox) findViewById(R.id.set_stu_info_detail_edit_layout_check_box_mother),
				(CheckBox) findViewById(R.id.set_stu_info_detail_edit_layout_check_box_my),
				(CheckBox) findViewById(R.id.set_stu_info_detail_edit_layout_check_box_other) };
		View textLayout = findViewById(R.id.set_stu_info_detail_edit_layout_edit_text_linearlayout);
		View sexLayout = findViewById(R.id.set_stu_info_detail_edit_layout_edit_checkbox_sex_linearlayout);
		View relLayout = findViewById(R.id.set_stu_info_detail_edit_layout_edit_checkbox_linearlayout);
		// Sex rows come from two screens: the parent sex button in more_fargment and the student
		// sex button.
		boolean isSex = id == R.id.more_fargment_layout_parents_sex_btn || id == R.id.set_stu_info_detail_layout_set_sex_btn;
		boolean isRel = id == R.id.set_stu_info_detail_layout_set_rel_btn;
		textLayout.setVisibility(isSex || isRel ? View.GONE : View.VISIBLE);
		sexLayout.setVisibility(isSex ? View.VISIBLE : View.GONE);
		relLayout.setVisibility(isRel ? View.VISIBLE : View.GONE);
		mEditText.setText(text);
		// For text fields the relation boxes are checked against the text as well, but that group
		// stays hidden.
		check(isSex ? mSexBoxes : mRelBoxes, text);
		// A relation that matches no box label is treated as "other". For example, a text that is
		// not a box label checks the fourth box and is copied into the other field.
		if (isRel && text != null && !text.isEmpty() && !anyChecked(mRelBoxes)) {
			mRelBoxes[3].setChecked(true);
			mRelOther.setText(text);
		}
		for (CheckBox box : mSexBoxes) {
			box.setOnClickListener(this);
		}
		for (CheckBox box : mRelBoxes) {
			box.setOnClickListener(this);
		}
		((TextView) findViewById(R.id.set_stu_info_detail_edit_layout_text_name)).setOnClickListener(this);
		((Button) findViewById(R.id.set_stu_info_detail_edit_layout_btn_back)).setOnClickListener(this);
	}

	private static void check(CheckBox[] boxes, String text) {
		for (CheckBox box : boxes) {
			// A null text matches no label, so every box ends unchecked.
			box.setChecked(box.getText().toString().equals(text));
		}
	}

	private static boolean anyChecked(CheckBox[] boxes) {
		for (CheckBox box : boxes) {
			if (box.isChecked()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.set_stu_info_detail_edit_layout_btn_back) {
			finish();
		} else if (v.getId() == R.id.set_stu_info_detail_edit_layout_text_name) {
			save();
		} else {
			// 单选: 只留下刚点的一项
			CheckBox[] group = v == mSexBoxes[0] || v == mSexBoxes[1] ? mSexBoxes : mRelBoxes;
			for (CheckBox box : group) {
				box.setChecked(box == v);
			}
		}
	}

	private void save() {
		String result;
		// The visible group decides where the result comes from, following the visibilities set in
		// onCreate.
		if (findViewById(R.id.set_stu_info_detail_edit_layout_edit_checkbox_sex_linearlayout).getVisibility() == View.VISIBLE) {
			result = checkedText(mSexBoxes);
		} else if (findViewById(R.id.set_stu_info_detail_edit_layout_edit_checkbox_linearlayout).getVisibility() == View.VISIBLE) {
			// If "other" is checked, the free text is returned untrimmed. Otherwise the label of
			// the checked box is returned.
			result = mRelBoxes[3].isChecked() ? mRelOther.getText().toString() : checkedText(mRelBoxes);
		} else {
			result = mEditText.getText().toString().trim();
		}
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("result", result);
		setResult(100, intent);
		finish();
	}

	private static String checkedText(CheckBox[] boxes) {
		for (CheckBox box : boxes) {
			if (box.isChecked()) {
				return box.getText().toString();
			}
		}
		// null when no box is checked, which SetupStuInfoActivity ignores.
		return null;
	}
}
