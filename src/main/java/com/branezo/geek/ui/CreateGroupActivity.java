/*
 * Builds a vehicle group. Each entry in list is one vehicle: an ArrayList<GroupModel> whose first
 * entry is a placeholder with ID -1 and the add-button image, followed by member models. Tapping
 * the footer appends a vehicle, and the first vehicle appended also gets the logged-in user.
 * Members chosen on another screen come back through onActivityResult and are added to the vehicle
 * at the static selectedCarIndex. Every change goes through setAdapter, which refreshes MyAdapter
 * and rebuilds idList from all real member ids. createCarGroup flattens those ids into one JSON
 * array of driverid objects and posts it with the group name.
 */
package com.branezo.geek.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.GroupModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.ViewUtil;
import com.branezo.geek.view.EditDialog;
import com.branezo.geek.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_create_group)
public class CreateGroupActivity extends BaseActivity {

	@ViewInject(R.id.create_listView)
	private ListView listView;
	@ViewInject(R.id.create_name)
	private TextView create_name;
	/**
	 * One list per vehicle, with index 0 always holding the ID -1 placeholder added when the
	 * vehicle is created.
	 */
	private List<ArrayList<GroupModel>> list = new ArrayList<ArrayList<GroupModel>>();
	/**
	 * Image path used as the placeholder's url and passed to pictureRoude.
	 */
	private String defult = "drawable//" + R.mipmap.btn_add;
	/**
	 * Shared scratch list that initGridView clears and refills for each row, so it holds only the
	 * row drawn last.
	 */
	private ArrayList<HashMap<String, String>> allListPic = new ArrayList<>();
	/**
	 * Holds the value pictureRoude returned for the row drawn last.
	 */
	private int count;
	/**
	 * Ids of every non-placeholder member across all vehicles, rebuilt by setAdapter and handed to
	 * pictureRoude.
	 */
	private ArrayList<Integer> idList = new ArrayList<Integer>();
	/**
	 * onActivityResult uses this as an index into list, so by then it must name an existing
	 * vehicle; at -1, list.get would throw.
	 */
	public static int selectedCarIndex = -1;
	/**
	 * Cleared on the first footer tap, so only the first vehicle created gets the logged-in user.
	 */
	private boolean isFirst = true;
	private MyAdapter adapter;

	private TextView add_View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setAdapter(list);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Appends the returned members to the vehicle at selectedCarIndex. Members already present
		// are not filtered out.
		if (resultCode == ActivityRestCode.REQUEST_CODE_TEAM) {
			// Expects a non-null data Intent whose "model" extra is an ArrayList<GroupModel>.
			@SuppressWarnings("unchecked")
			ArrayList<GroupModel> models = (ArrayList<GroupModel>) data.getSerializableExtra("model");
			list.get(selectedCarIndex).addAll(models);
			setAdapter(list);
		}
	}

	@Event(value = { R.id.create_back, R.id.create_right,R.id.create_name_layout })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.create_back:
			exit();
			break;
		case R.id.create_right:
			createCarGroup();
			break;
			case R.id.create_name_layout:
				// Opens with the current name and a limit of 20; the success callback replaces the
				// shown name.
				EditDialog dialog = new EditDialog(this, "请输入群名",create_name.getText().toString(), "群名不能超过20个字符", 20, new EditDialog.EditDialogCallBack() {
					@Override
					public void success(String string) {
						create_name.setText(string);
					}
				});
				dialog.show();
				break;
		}
	}

	private void init() {
		LayoutInflater inflate = LayoutInflater.from(this);
		// The footer is inflated and attached in init, before onCreate first calls setAdapter.
		View view = inflate.inflate(R.layout.create_head_foot_layout, null);
		add_View = (TextView) view.findViewById(R.id.create_foot);
		listView.addFooterView(view);
		add_View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<GroupModel> data = new ArrayList<GroupModel>();

				GroupModel model = new GroupModel();
				// ID -1 marks the placeholder, which createCarGroup and setAdapter both skip.
				model.setID(-1);
				model.setUrl(defult);
				data.add(model);
				// Example: the first tap yields [placeholder, user]; each later tap yields
				// [placeholder] only.
				if (isFirst) {
					isFirst = false;
					GroupModel temp = new GroupModel();
					temp.setID(Constant.loginModel.getId());
					temp.setUrl(Constant.loginModel.getLogo());
					data.add(temp);
				}
				list.add(data);
				setAdapter(list);
			}
		});
	}

	private void createCarGroup() {
		String name = create_name.getText().toString();
		if (name.length() == 0) {
			toast("请输入车队名字");
		} else {
			// 组拼请求参数
			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONArray jsonArray = new JSONArray();
				ArrayList<GroupModel> models = list.get(i);
				// A size of 1 means only the placeholder, so one vehicle with no member stops the
				// whole request; with no vehicles at all, the loop is skipped and "[]" is sent.
				if (models.size() == 1) {
					toast("请添加车辆");
					return;
				}
				for (int j = 0; j < models.size(); j++) {
					if (models.get(j).getID() != -1) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("driverid", models.get(j).getID());
						jsonArray.add(jsonObject);
					}
				}
				// Ids from all vehicles go into one flat array. Example: [ph,5,7] and [ph,9] give
				// [{"driverid":5},{"driverid":7},{"driverid":9}].
				array.addAll(jsonArray);
			}

			// 发请求
			LogUtil.i("请求参数 == " + array.toJSONString());
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setHint("正在创建");
			dialog.show();
			Http.createGroup(name, array.toJSONString(), new Callback.CacheCallback<String>() {
				@Override
				public boolean onCache(String result) {
					return false;
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtil.i("创建失败 == " + ex);
					toast("创建失败");
				}

				@Override
				public void onFinished() {
					// Dismisses only while the dialog is still showing.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onSuccess(String result) {
					LogUtil.i("创建成功 == " + result);
					boolean isSuccess = DataUtil.checkIsSuccess(result);
					if (isSuccess) {
						toast("创建成功");
						// REQUEST_CODE_CREATE is passed as the result code for the calling screen
						// to match.
						setResult(ActivityRestCode.REQUEST_CODE_CREATE);
						exit();
					} else {
						String error = DataUtil.getErrorMsg(result);
						toast(error);
					}
				}

			});
		}
	}

	private class MyAdapter extends BaseAdapter {

		/**
		 * setAdapter passes the activity's own list, so this field and the outer list refer to the
		 * same object.
		 */
		private List<ArrayList<GroupModel>> list;
		private Context context;

		public MyAdapter(Context context, List<ArrayList<GroupModel>> list) {
			this.context = context;
			this.list = list;
		}

		public void upData(List<ArrayList<GroupModel>> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.create_group_item, null);
				holder = new ViewHolder();
				x.view().inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Row 0 gets the orange badge and icon_car1, while later rows get green and icon_car2;
			// the number shown is position plus one.
			if (position == 0) {
				holder.num.setBackgroundResource(R.drawable.orange);
				holder.car.setImageResource(R.mipmap.icon_car1);
				holder.num.setText((position + 1)+"");
			}
			else {
				holder.num.setBackgroundResource(R.drawable.green);
				holder.car.setImageResource(R.mipmap.icon_car2);
				holder.num.setText((position + 1)+"");
			}
			// The grid carries its row position as its tag.
			holder.gridView.setTag(position);
			holder.title.setText("车辆"+(position+1)+"添加队友");
			initGridView(context, holder.gridView, list.get(position), position);
			return view;
		}

		class ViewHolder {
			@ViewInject(R.id.create_item_title)
			private TextView title;
			@ViewInject(R.id.create_item_num)
			private TextView num;
			@ViewInject(R.id.create_item_gridView)
			private MyGridView gridView;
			@ViewInject(R.id.create_item_car)
			private ImageView car;
			@ViewInject(R.id.create_item_layout)
			private View layout;
		}

		private void initGridView(Context context, MyGridView gridView, ArrayList<GroupModel> imgList, int position) {
			allListPic.clear();

			if (position == list.size()) {
				HashMap<String, String> btnPic = new HashMap<String, String>();
				btnPic.put("itemImage", imgList.get(0).getUrl());
				allListPic.add(btnPic);
			} else {
				// Walks the models backwards, so the placeholder at index 0 is drawn last:
				// [ph,5,7] gives images for 7, 5, then ph.
				for (int i = imgList.size() - 1; i > -1; i--) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("itemImage", imgList.get(i).getUrl());
					allListPic.add(map);
				}
			}

			// Passes this row's images along with defult, the current idList and selectedCarIndex.
			count = ViewUtil.getInstance().pictureRoude(context, gridView, allListPic, defult, idList, selectedCarIndex);
		}
	}

	private void setAdapter(List<ArrayList<GroupModel>> list) {
		if (adapter == null) {
			adapter = new MyAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			adapter.upData(list);
		}

		// Rebuilt from scratch on each refresh; a member present in two vehicles is added twice.
		idList.clear();
		for (int i = 0; i < list.size(); i++) {
			ArrayList<GroupModel> model = list.get(i);
			for (int j = 0; j < model.size(); j++) {
				if (model.get(j).getID() != -1) {
					idList.add(model.get(j).getID());
				}
			}
		}
	}
}
