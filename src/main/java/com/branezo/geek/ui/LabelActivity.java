/*
 * Shows a paged, searchable list of tags where one row can be checked and its name, id, lat and
 * lng returned to the caller as the activity result. onCreate shows a progress dialog and loads
 * page one with an empty keyword through getData, which appends each server page to the shared
 * data list and redraws through setAdapter. The keyboard search action and the clear-text watcher
 * both reset page, data and checkedPosition before calling getData, while onMore increments page
 * and reloads with the last keyword. isSelected maps row index to checked state and is rebuilt by
 * setAdapter on every redraw, and the confirm button shows only while a row is checked.
 */
package com.branezo.geek.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSON;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.TagModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.view.AlwaysMarqueeTextView;
import com.branezo.geek.view.EditDialog;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 标签列表
 */
@ContentView(R.layout.activity_label)
public class LabelActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.include_title_tv_left)
	private Button btnLeft;//取消按钮

	@ViewInject(R.id.include_title_tv_right)
	private Button btnRight;//确定按钮

	@ViewInject(R.id.include_title_va_left)
	private ViewAnimator vaLeft;

	@ViewInject(R.id.include_title_va_right)
	private ViewAnimator vaRight;

	@ViewInject(R.id.include_title_tv_title)
	private AlwaysMarqueeTextView tvTitle;//标题

	@ViewInject(R.id.et_add_label)
	private TextView tvAddLabel;//创建标签

	@ViewInject(R.id.lv_label)
	private PullDownView pullDownView;

	private ScrollOverListView refreshListView;

	private MyAdapter adapter;

	/**
	 * Keyword of the most recent getData call; onMore reuses it for further pages and the success
	 * callback compares against it to drop replies to older calls.
	 */
	private String search = "";

	@ViewInject(R.id.include_search_et)
	private EditText etSearch;

	@ViewInject(R.id.include_search_va)
	private ViewAnimator vaSearch;

	private boolean isShowEdit = false;

	private boolean isMore = false;

	/**
	 * Page size sent with every request; setAdapter also uses it to compute the footer argument.
	 */
	private int rows = 20;

	/**
	 * One-based page number; reset to 1 whenever the list is cleared and incremented by onMore.
	 */
	private int page = 1;

	private List<TagModel> data = new ArrayList<>();

	/**
	 * Row index to checked flag for the rows in data; getView reads it for each CheckBox, so it
	 * needs an entry for every row, which setAdapter fills in on each redraw.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	/**
	 * Index into data of the last clicked row, or -1 when nothing has been chosen since the list
	 * was last cleared.
	 */
	private int checkedPosition = -1;

	private ProgressDialog dialog;

	/**
	 * False while a keyboard-triggered search is in flight, set back to true in getData's
	 * onFinished; until then a repeat search for the same keyword is ignored.
	 */
	private boolean isSearch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		search();
		getData("");
	}

	private void initView() {
		vaLeft.setDisplayedChild(1);
		vaRight.setDisplayedChild(1);
		btnLeft.setText("取消");
		btnRight.setText("确定");
		tvTitle.setText("线路标签");
		// Stays hidden until onItemClick checks a row, so the confirm handler has a
		// checkedPosition to read.
		btnRight.setVisibility(View.INVISIBLE);
		refreshListView = (ScrollOverListView) pullDownView.getListView();
		refreshListView.setOnItemClickListener(this);
		pullDownView.setOnPullDownListener(this);
		pullDownView.setHideHeader();
		dialog = new ProgressDialog(this);
		dialog.setHint("正在获取");
		dialog.show();
	}

	/**
	 * 直接点击键盘上的搜索键搜索
	 */
	private void search() {
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Enter with no IME action (IME_NULL) and the Go and Next actions are handled the
				// same as Search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String content = etSearch.getText().toString();
					// An empty query is consumed without a request; clearing the box is handled by
					// the text watcher instead.
					if (content.length() == 0) {
						return true;
					}
					page = 1;
					data.clear();
					checkedPosition = -1;
					btnRight.setVisibility(View.INVISIBLE);
					setAdapter(data);
					LogUtil.i("开始搜索");
					// Example: searching "a" sets isSearch false, so pressing search again for "a"
					// before the reply arrives skips the request, while searching "b" goes ahead
					// and the later "a" reply is dropped because search is now "b".
					if (isSearch || !content.equals(search)) {
						isSearch = false;
						dialog.setHint("正在查找");
						dialog.show();
						getData(content);
					}
					return true;
				}
				return false;
			}
		});

		// 监听EditText若无内容恢复原来页面，重新获取数据
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a fully emptied box restores the unfiltered list; other edits wait for the
				// search key.
				if (s.length() == 0) {
					page = 1;
					data.clear();
					checkedPosition = -1;
					btnRight.setVisibility(View.INVISIBLE);
					setAdapter(data);
					getData("");
				}
			}
		});

	}

	@Event({R.id.include_title_tv_left, R.id.include_title_tv_right, R.id.include_search_va, R.id.ll_label_add})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_tv_left://取消
			exit();
			break;
		case R.id.include_title_tv_right://确定，返回选中的标签
			Intent intent = new Intent();
			// checkedPosition was set by the row click that made this button visible.
			intent.putExtra("tag", data.get(checkedPosition).getName());
			intent.putExtra("tagId", data.get(checkedPosition).getId());
			intent.putExtra("lat", data.get(checkedPosition).getLat());
			intent.putExtra("lng", data.get(checkedPosition).getLng());
			// The result code is REQUEST_CODE_LABEL rather than RESULT_OK, so the caller must
			// check for that code.
			setResult(ActivityRestCode.REQUEST_CODE_LABEL, intent);
			exit();
			break;
		case R.id.include_search_va://搜索
			// Each tap toggles vaSearch between child 1, the search box, and child 0.
			isShowEdit = !isShowEdit;
			vaSearch.setDisplayedChild(isShowEdit ? 1 : 0);
			if (isShowEdit) {
				etSearch.setFocusable(true);
			}
			break;
		case R.id.ll_label_add://创建标签
			EditDialog editDialog = new EditDialog(this, "创建标签", tvAddLabel
					.getText().toString(), "输入标签名", 20,
					new EditDialog.EditDialogCallBack() {

						@Override
						public void success(String content) {
							createTag(content);
						}
					});
			editDialog.show();
			break;
		}
	}

	//下啦刷新
	@Override
	public void onRefresh() {
	}

	//上拉加载更多
	@Override
	public void onMore() {
		// Pull-up loads the next page for the current keyword and getData appends it to data, so
		// earlier rows stay.
		isMore = true;
		page++;
		getData(search);
	}

	//item 选中状态的点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is one greater than the row's index in data, so every lookup here
		// subtracts one.
		checkedPosition = position - 1;
		boolean wasSelected = isSelected.get(position - 1);
		Iterator<Integer> keys = isSelected.keySet().iterator();
		while (keys.hasNext()) {
			// Clearing every key first keeps at most one row checked.
			isSelected.put(keys.next(), false);
		}
		// Toggling the clicked row means a second tap on it unchecks it and hides confirm again.
		isSelected.put(position - 1, !wasSelected);
		if (wasSelected) {
			btnRight.setVisibility(View.INVISIBLE);
		} else {
			btnRight.setVisibility(View.VISIBLE);
		}
		setAdapter(data);
	}

	/**
	 * 创建标签
	 *
	 * @param tag 用户输入的标签
     */
	private void createTag(final String tag) {
		dialog.setHint("正在创建");
		dialog.show();
		Http.createTag(tag, new CacheCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// On success the reply's data field holds the new tag's id as text; it is trimmed,
				// parsed to an int and the tag is appended to the end of the current list.
				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {
					TagModel model = new TagModel();
					String id = DataUtil.getData(result);
					model.setId(Integer.valueOf(id.trim()));
					model.setName(tag);
					data.add(model);
					setAdapter(data);
				} else {
					String error = DataUtil.getErrorMsg(result);
					toast(error);
				}
			}

			@Override
			public void onFinished() {
				// Runs after success or error, so the progress dialog is closed either way.
				dialog.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				toast("创建失败");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public boolean onCache(String result) {
				return false;
			}
		});
	}

	/**
	 * 获取标签列表
	 *
	 * @param keyword 搜索关键字
	 */
	private void getData(final String keyword) {
		// Stored before the request so replies to any earlier call no longer match and are
		// discarded.
		search = keyword;
		Http.getTag(rows, page, keyword, new CacheCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i("获取标签列表 " + result);
				// A reply for an earlier keyword is dropped, so it can't fill the new list.
				if (!keyword.equals(search)) {
					return;
				}
				boolean isSuccess = DataUtil.checkIsSuccess(result);
				if (isSuccess) {
					String json = DataUtil.getData(result, "root");
					List<TagModel> models = JSON.parseArray(json,
							TagModel.class);
					// An empty page means there are no more rows, so the load-more footer is
					// hidden.
					if (models.size() > 0) {
						data.addAll(models);
					} else {
						pullDownView.setHideFooter();
					}
					LogUtil.i("data == " + data.size());
					// An empty result leaves the list as the caller's reset already drew it.
					if (data.size() > 0) {
						setAdapter(data);
					}
				} else {
					String error = DataUtil.getErrorMsg(result);
					toast(error);
				}
			}

			@Override
			public void onFinished() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Re-allows a keyboard search for the same keyword once this request ends.
				isSearch = true;
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.i("获取失败 == " + ex);
				toast("获取数据失败");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public boolean onCache(String result) {
				return false;
			}
		});
	}

	private void setAdapter(List<TagModel> data) {
		// Keeps the checked flag only at checkedPosition and sets every other index to false; with
		// checkedPosition 2 and five rows, keys 0, 1, 3 and 4 become false and key 2 keeps its
		// value.
		if (checkedPosition != -1) {
			for (int i = 0; i < data.size(); i++) {
				if (checkedPosition == i) {
					isSelected.put(i, isSelected.get(i));
				} else {
					isSelected.put(i, false);
				}
			}
		} else {
			for (int i = 0; i < data.size(); i++) {
				isSelected.put(i, false);
			}
		}
		// The first call creates the adapter and attaches it; later calls hand the list to upData
		// and refresh.
		if (adapter == null) {
			adapter = new MyAdapter(this, data);
			refreshListView.setAdapter(adapter);
		} else {
			adapter.upData(data);
		}
		// With rows at 20, integer division passes 6.
		pullDownView.setFooter(rows / 3);
	}

	/**
	 * Renders each tag row as a name and a CheckBox whose state comes from isSelected.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;
		private List<TagModel> models;

		public void upData(List<TagModel> models) {
			this.models = models;
			notifyDataSetChanged();
		}

		public MyAdapter(Context context, List<TagModel> models){
			this.context = context;
			this.models = models;
		}

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				// New rows are inflated once and their holder injected by xUtils; recycled views
				// reuse the holder stored in their tag.
				view = LayoutInflater.from(context).inflate(R.layout.label_item_layout, null);
				x.view().inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Rows read the activity's data list by position, the same list setAdapter always
			// passes in.
			holder.name.setText(data.get(position).getName() + "");
			holder.img.setChecked(isSelected.get(position));
			return view;
		}

		class ViewHolder {

			@ViewInject(R.id.label_item_img)
			private CheckBox img;

			@ViewInject(R.id.label_item_name)
			private TextView name;
		}
	}
}
