/*
 * Reads every phone contact that has a number, sends the numbers to the server and lists the
 * returned entries grouped by the first pinyin letter of each name. Each row has a button that
 * opens a friend request for a registered user or an SMS invitation for an unregistered one. The
 * contact query runs on a worker thread, which fills bookData and posts message 1000 to the
 * main-thread handler. The handler then shows the empty state or calls send, whose response
 * becomes data and is sorted by setAdapter before MyAdapter displays it. Nothing loads unless the
 * logged-in account's isbook flag is 1; otherwise the empty state is shown and the sidebar is
 * hidden.
 */
package com.branezo.geek.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.Book;
import com.branezo.geek.model.BookModel;
import com.branezo.geek.util.CharacterParser;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.PinyinComparator;
import com.branezo.geek.view.Sidebar;
import com.branezo.multi_state_library.MultiStateView;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_book)
public class BookActivity extends BaseActivity {
    @ViewInject(R.id.book_listView)
    private ListView book_listView;
    private MyAdapter adapter;
    @ViewInject(R.id.book_sidebar)
    private Sidebar sidebar;
    @ViewInject(R.id.show)
    private TextView show;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Holds the most recent Book built in the cursor loop.
     */
    private Book book;
    /**
     * Name and number pairs read from the device in cursor order; send uses the same indexes to
     * match names to server entries.
     */
    private List<Book> bookData = new ArrayList<>();
    private List<BookModel> data = new ArrayList<>();
    @ViewInject(R.id.book_stateView)
    private MultiStateView stateView;
    private ProgressDialog dialog;
    @ViewInject(R.id.empty_textView)
    private TextView empty_textView;
    /**
     * The order of this projection sets the index constants below: display name in column 0,
     * number in column 1.
     */
    private static final String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME,
            Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID};

    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can update views after the worker thread finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only getBook sends code 1000, after it has read the whole cursor.
            if (msg.what == 1000) {
                if (bookData.size() == 0) {
                    empty_textView.setText("未查询到通讯录好友");
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    send();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constant.loginModel.getIsbook() == 1) {
            // init must run before getBook because setAdapter needs the parser and comparator that
            // init creates.
            init();
            getBook();
        } else {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            sidebar.setVisibility(View.INVISIBLE);
        }
    }


    private void init() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sidebar.setOnTouchingLetterChangedListener(new Sidebar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter != null) {
                    // For example, touching "C" scrolls to the first row whose first letter is C;
                    // -1 means no row starts with that letter, and the list does not move.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        book_listView.setSelection(position);
                    }
                }

            }
        });
        sidebar.setTextView(show);
    }

    @Event({R.id.book_back, R.id.refresh_state_error, R.id.refresh_state_empty})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.book_back:
                exit();
                break;
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                // The loading state stays until the handler or the server callback sets another
                // one.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                if (Constant.loginModel.getIsbook() == 1) {
                    getBook();
                } else {
                    toast("未开启通讯录隐私权限");
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    sidebar.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    private void getBook() {
        // bookData is cleared so that a retry does not add contacts to an earlier read.
        bookData.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = getContentResolver();
                // With no selection, every row of Phone.CONTENT_URI is returned; a contact with
                // several numbers produces one row for each number.
                Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
                if (phoneCursor != null) {
                    while (phoneCursor.moveToNext()) {
                        String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
//                    手机号码为空的不显示
                        if (TextUtils.isEmpty(phoneNumber))
                            continue;
                        String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                        book = new Book();
                        book.setPhone(phoneNumber);
                        book.setName(contactName);
                        bookData.add(book);
                    }
                    // When the cursor is null, bookData stays empty and the handler shows the
                    // empty state.
                    phoneCursor.close();
                }
                // The result goes back as a message because views may only be changed on the main
                // thread.
                Message msg = new Message();
                msg.what = 1000;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void send() {
        // Numbers are normalised before upload; for example "+86 123 4567" loses its spaces, then
        // "+86", and becomes "1234567".
        for (int i = 0; i < bookData.size(); i++) {
            bookData.get(i).setPhone(bookData.get(i).getPhone().replace(" ", ""));
            if (bookData.get(i).getPhone().contains("+86")) {
                bookData.get(i).setPhone(bookData.get(i).getPhone().replace("+86", ""));
            }
        }
        Http.sendPhone(bookData, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取通讯录成功 ==  " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    String json = DataUtil.getData(result);
                    data = JSON.parseArray(json, BookModel.class);
                    // Names are copied by index, so the response must list entries in the same
                    // order as bookData and contain no more of them.
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setName(bookData.get(i).getName());
                        LogUtil.i(" 状态 == " + data.get(i).getName() + "    " + data.get(i).getPhone() + "     " + data.get(i).getIsrege() + "    " + data.get(i).getIsfriend());
                    }
                    setAdapter(data);
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                } else {
                    String error = DataUtil.getErrorMsg(result);
                    toast(error);
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("获取通讯录失败 ==  " + ex);
                toast("获取通讯录好友失败");
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void setAdapter(List<BookModel> data) {
        // Every entry gets a first letter before sorting, and the adapter later reads that letter
        // for section lookups.
        toPinYin(data);
        Collections.sort(data, pinyinComparator);
        // The first call creates the adapter on the given list; later calls only notify it.
        if (adapter == null) {
            adapter = new MyAdapter(this, data);
            book_listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void toPinYin(List<BookModel> data) {
        for (int i = 0; i < data.size(); i++) {
//        获取拼音
            String pinyin = characterParser.getSelling(data.get(i).getName());
            // substring(0, 1) needs getSelling to return a non-empty string.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母  
            if (sortString.matches("[A-Z]")) {
                data.get(i).setFirstletter(sortString.toUpperCase());
            } else {
                data.get(i).setFirstletter("#");
            }
        }
    }

    /**
     * Serves the sorted entries as rows and uses each entry's first-letter character as its
     * section number; getSections returns none.
     */
    private class MyAdapter extends BaseAdapter implements SectionIndexer {
        private Context context;
        private List<BookModel> data;

        public MyAdapter(Context context, List<BookModel> data) {
            this.context = context;
            this.data = data;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getSectionForPosition(int i) {
            // The section number is the letter's char code, so 'A' gives 65 and '#' gives 35.
            return data.get(i).getFirstletter().toUpperCase().charAt(0);
        }

        @Override
        public int getPositionForSection(int i) {
            // A linear scan returns the first index with that letter, which after sorting is the
            // start of its group; -1 when no entry has it.
            for (int index = 0; index < data.size(); index++) {
                char firstChar = data.get(index).getFirstletter().charAt(0);
                if (firstChar == i) {
                    return index;
                }
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // New rows are inflated and their holder is injected once; recycled rows reuse the
                // holder stored in the tag.
                view = LayoutInflater.from(context).inflate(R.layout.book_item_layout, null);
                holder = new ViewHolder();
                x.view().inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            x.image().bind(holder.head, data.get(i).getLogo(), MyApplication.head);
            holder.name.setText("" + data.get(i).getName());
//                    状态判断
            int isfriend = data.get(i).getIsfriend();
            int isrege = data.get(i).getIsrege();
            if (isrege == 1) {
                if (isfriend == 0) {
                    holder.state.setText("加为好友");
                    holder.state.setTag(1);
                    holder.state.setBackgroundResource(R.drawable.button_change_bg);
                    holder.state.setTextColor(context.getResources().getColor(R.color.white));
                } else if (isfriend == 1) {
                    holder.state.setBackgroundColor(context.getResources().getColor(R.color.white));
                    holder.state.setTextColor(context.getResources().getColor(R.color.darkgrey));
                    holder.state.setText("已添加");
                    holder.state.setTag(0);
                }
            } else {
                holder.state.setText("邀请注册");
                holder.state.setBackgroundResource(R.drawable.button_change_bg);
                holder.state.setTextColor(context.getResources().getColor(R.color.white));
                holder.state.setTag(2);
            }

//        拼音首字母显示
            int section = getSectionForPosition(i);
            if (i == getPositionForSection(section)) {
                holder.letter.setVisibility(View.VISIBLE);
                holder.letter.setText(data.get(i).getFirstletter().toUpperCase());
            } else {
                holder.letter.setVisibility(View.GONE);
            }
            final ViewHolder holder1 = holder;
            holder.state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tag 1 opens SendApplyActivity with the entry's fid under "friend". Tag 2
                    // opens an SMS composer addressed to the entry's phone, with an invitation
                    // text that includes the user's nick. Tag 0 does nothing.
                    if ((Integer) holder1.state.getTag() == 1) {
                        Intent intent = new Intent(BookActivity.this, SendApplyActivity.class);
                        intent.putExtra("friend", data.get(i).getFid());
                        LogUtil.i("friend", "fid == " + data.get(i).getFid());
                        goToOtherClass(intent);
                    } else if ((Integer) holder1.state.getTag() == 2) {
                        Uri uri = Uri.parse("smsto://" + data.get(i).getPhone());
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra("sms_body", "爱好自驾游的你，快来和我一起玩吧！“极客”里搜” " + Constant.loginModel.getNick() + "“就能找到我。");
                        goToOtherClass(intent);
                    }
                }
            });

            return view;
        }

        /**
         * The xUtils injection in getView fills these fields from the row layout.
         */
        class ViewHolder {
            @ViewInject(R.id.friends_item_letter)
            private TextView letter;
            @ViewInject(R.id.friends_search_item_head)
            private CircularImageView head;
            @ViewInject(R.id.friends_search_item_name)
            private TextView name;
            @ViewInject(R.id.friends_search_item_add)
            private Button state;
        }
    }
}
