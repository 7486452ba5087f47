/*
 * Fills a screen from the launching intent's "title", "descript" and "content" extras. For type
 * "check" it hides the text field and builds one radio button per "checktype" entry instead. Every
 * choice is copied into the hidden field, so the OK click reads one place for both types.
 */
package com.sd.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sd.soundapp.R;

/**
 * Edits one value: type "edit" in a field, type "check" by picking one of "checktype".
 * Confirming returns RESULT_OK with the extra "content"; backing out returns no data.
 */
public class Common_Modify extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	EditText et_content;

	@Override
	protected void onCreate(Bundle bn) {
		super.onCreate(bn);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_modify);
		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		((TextView) findViewById(R.id.common_modify_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.common_modify_descript)).setText(intent.getStringExtra("descript"));
		et_content = (EditText) findViewById(R.id.common_modify_content);
		et_content.setText(content);
		// Any other or missing type keeps the plain edit field.
		if ("check".equals(intent.getStringExtra("type"))) {
			et_content.setVisibility(View.GONE);
			RadioGroup rg = (RadioGroup) findViewById(R.id.common_modify_check);
			rg.setVisibility(View.VISIBLE);
			for (String s : intent.getStringArrayExtra("checktype")) {
				RadioButton rb = new RadioButton(this);
				rb.setText(s);
				rg.addView(rb);
				// Checked after addView, so the group takes charge of the button and keeps a
				// single selection. Only an entry equal to the given content starts checked.
				rb.setChecked(s.equals(content));
			}
			// The listener is attached after the loop, so the initial pre-check does not fire
			// onCheckedChanged.
			rg.setOnCheckedChangeListener(this);
		}
		findViewById(R.id.common_modify_back).setOnClickListener(this);
		findViewById(R.id.common_modify_ok).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		et_content.setText(((RadioButton) findViewById(checkedId)).getText());
	}

	@Override
	public void onClick(View v) {
		// The back button falls through to finish with no result set, which the caller receives as
		// RESULT_CANCELED.
		if (v.getId() == R.id.common_modify_ok)
			setResult(RESULT_OK, new Intent().putExtra("content", et_content.getText().toString()));
		finish();
	}
}
