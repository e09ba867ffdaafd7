/*
 * Takes the text from the search box and opens ShowSearchResultActivity with it as the "tag"
 * extra. The keyboard's search action and the search button both call search(), so both follow the
 * same empty-input rule.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.utils.ToastUtils;

/**
 * Search box of the explore page: what is typed is searched as a tag in ShowSearchResultActivity.
 */
public class ShowSearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText metSearch;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_show_search);
	}

	@Override
	protected void initView() {
		findViewById(R.id.iv_activity_back).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		metSearch = (EditText) findViewById(R.id.et_search);
		metSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the search action; other editor actions return false and
				// get the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void initData() {
	}

	private void search() {
		// The text is trimmed, so input made only of whitespace counts as empty and only shows the
		// prompt.
		String tag = metSearch.getText().toString().trim();
		if (TextUtils.isEmpty(tag)) {
			ToastUtils.show(this, "请输入搜索内容");
			return;
		}
		Intent intent = new Intent(this, ShowSearchResultActivity.class);
		intent.putExtra("tag", tag);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_back:
			finish();
			break;
		case R.id.tv_search:
			search();
			break;
		default:
			break;
		}
	}
}
