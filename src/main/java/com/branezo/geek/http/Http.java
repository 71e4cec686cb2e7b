/*
 * Builds and sends every request the app makes to its backend through the xUtils HTTP client, with
 * one static method per server operation. Each method first calls initParams to reset the shared
 * RequestParams with the URL and the common TimeStamp, AppId and AppKey fields. It then adds an
 * interfaceId plus operation-specific fields and hands the request to x.http(), so the reply
 * reaches the caller's CacheCallback asynchronously. Most methods read the current user's id from
 * Constant.loginModel, and report is the only one that handles the reply itself.
 */
package com.branezo.geek.http;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.model.Book;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.SharedPreferencesUtil;
import com.branezo.geek.util.Utils;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Http {

    /**
     * Single request builder shared by all methods and replaced on every call. A request's fields
     * exist only between its initParams call and its x.http() call in the same method.
     */
    private static RequestParams params;

    /**
     * Must run first in every request method. It creates a fresh RequestParams, so fields from the
     * previous request never carry over. It also stamps each request with the current timestamp
     * and the app credentials from Constant.
     */
    private static void initParams(String url){
        params = new RequestParams(url);
        params.addBodyParameter("TimeStamp", Utils.getTimestamp());
        params.addBodyParameter("AppId", Constant.AppId);
        params.addBodyParameter("AppKey",Constant.AppKey);
    }

    /**
     * 获取短信验证码
     * @param phone
     */
    public static void getSms(String type,String phone, Callback.CacheCallback<String> callback){
        // Sends the phone and a caller-chosen type for the verification SMS. This is the only
        // request sent with GET; all the others use POST.
        initParams(Constant.GET_SMS);
        params.addParameter("interfaceId", 60);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("type", type);
        LogUtil.i("请求参数 == " + params.getStringParameter("TimeStamp"));
        x.http().get(params, callback);
    }

    /**
     * 验证短信验证码
     * @param phone
     * @param code
     * @param callback
     */
    public static void judgeCode(String phone,String code,Callback.CacheCallback<String> callback){
        // Posts the phone number and the code the user typed, so the server can check it against
        // the SMS sent by getSms.
        initParams(Constant.REGISTER);
        params.addParameter("interfaceId", 100);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("code", code);
        x.http().post(params, callback);
    }

    /**
     * 提交注册的密码
     * @param phone
     * @param newpwd
     * @param callback
     */
    public static void submitPwd(String phone, String newpwd, Callback.CacheCallback<String> callback) {
        // Only the MD5 digest of the new password is posted, never the plain text. The same
        // hashing is used in Login and changePwd.
        initParams(Constant.PASSWORD);
        params.addParameter("interfaceId", 61);
        params.addBodyParameter("phone", phone);
        //密码摘要算法
        params.addBodyParameter("pwd", MD5.md5(newpwd));
        x.http().post(params, callback);
    }

    /**
     * 重置密码（验证手机号和验证码）
     * @param phone
     * @param code
     * @param callback
     */
    public static void resetPwd(String phone, String code, Callback.CacheCallback<String> callback) {
        // Shares the PASSWORD URL with submitPwd and is told apart from it only by interfaceId. It
        // checks the phone and code pair and sends no password.
        initParams(Constant.PASSWORD);
        params.addParameter("interfaceId",94);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("code",code);
        x.http().post(params, callback);
    }


    /**
     * 登录
     */
    public static void Login(String phone,String pwd,Callback.CacheCallback<String> callback){
        // Uses the same URL and interfaceId as autoLogin; the two differ only in where the
        // credentials come from.
        initParams(Constant.LOGIN);
        params.addParameter("interfaceId", 72);
        params.addBodyParameter("phone", phone);
        // The password is hashed here before sending, so callers pass the plain text.
        params.addBodyParameter("pwd", MD5.md5(pwd));
        LogUtil.i("登录请求参数 == " + phone);
        x.http().post(params, callback);
    }

    /**
     * 自动登录
     * @param callback
     */
    public static void autoLogin(Callback.CacheCallback<String> callback){
        // Takes no arguments and relies on credentials saved earlier under the UserName and
        // UserPassWord preference keys.
        initParams(Constant.LOGIN);
        params.addParameter("interfaceId", 72);
        String phone = SharedPreferencesUtil.getStringData("UserName");
        String pwd = SharedPreferencesUtil.getStringData("UserPassWord");
        params.addBodyParameter("phone", phone);
        // The stored value is sent exactly as read, with no MD5 applied in this method, unlike
        // Login.
        params.addBodyParameter("pwd", pwd);
        LogUtil.i("自动登录请求参数 == " + phone);
        x.http().post(params, callback);
    }


    /**
     * 获取首页的数据
     * @param page
     * @param rows
     * @param callback
     */
    public static void getMainData(int rows,int page, Callback.CacheCallback<String> callback){
        // Pages through the home feed. rows and page are converted to strings before being added
        // as body parameters.
        initParams(Constant.GET_MAIN_DATA);
        params.addParameter("interfaceId", 87);
        // When no user is logged in, mid is sent as -1 instead of throwing. The same fallback
        // appears in Three, getMineCount, getMineFoot and getNearbyFootList.
        params.addParameter("mid", Constant.loginModel != null ? Constant.loginModel.getId() : -1);
        params.addBodyParameter("rows", "" + rows);
        params.addBodyParameter("page", "" + page);
        x.http().post(params, callback);
    }

    /**
     * 点赞评论收藏
     */
    public static void Three(int type,long footId,String content, Callback.CacheCallback<String> callback){
        // Maps the numeric action to the type string the server expects: 0 becomes zan, 1 becomes
        // col and 2 becomes val. For example, type 2 with content "nice" posts type=val and
        // cont=nice. Any other number sends an empty type.
        initParams(Constant.SEND_THREE);
        String typeName = "";
        if(type == 0){
            typeName = "zan";
        }else if(type == 1){
            typeName = "col";
        }else if(type == 2){
            typeName = "val";
            // Only the val action carries text, so cont is added just in this branch.
            params.addParameter("cont",content);
        }
        params.addParameter("interfaceId",91);
        params.addParameter("mid",Constant.loginModel != null ? Constant.loginModel.getId() : -1);
        params.addParameter("id",footId);
        params.addParameter("type",typeName);
        x.http().post(params, callback);
    }


    /**
     * 获取我的统计数据
     * @param callback
     */
    public static void getMineCount(Callback.CacheCallback<String> callback){
        // Needs only the current user's mid, with -1 used when nobody is logged in.
        initParams(Constant.GET_MINE_COUONT);
        params.addParameter("interfaceId", 92);
        params.addParameter("mid", Constant.loginModel != null ? Constant.loginModel.getId() : -1);
        x.http().post(params, callback);
    }

    /**
     * 获取我的足迹
     *
     * @param rows     每页返回多少条记录
     * @param page     请求第几页的数据
     */
    public static void getMineFoot(int rows, int page, Callback.CacheCallback<String> callback) {
        // Uses the same URL and interfaceId as getUserListData, but always for the logged-in user
        // or -1.
        initParams(Constant.GET_MINE_FOOT);
        params.addParameter("interfaceId", 93);
        params.addParameter("mid", Constant.loginModel != null ? Constant.loginModel.getId() : -1);
        params.addBodyParameter("rows", "" + rows);
        params.addBodyParameter("page", "" + page);
        x.http().post(params, callback);
    }

    /**
     * 获取附近足迹列表
     * @param city
     * @param rows
     * @param page
     * @param callback
     */
    public static void getNearbyFootList(String city,int rows,int page,Callback.CacheCallback<String> callback){
        // Filters by the city string. All four fields are plain parameters, and rows and page are
        // sent as strings.
        initParams(Constant.GET_NEARBY);
        params.addParameter("interfaceId",101);
        params.addParameter("city",city);
        params.addParameter("rows",""+rows);
        params.addParameter("page",""+page);
        params.addParameter("mid",Constant.loginModel != null ? Constant.loginModel.getId() : -1);
        x.http().post(params, callback);
    }

    /**
     * 删除一个足迹
     * @param id
     * @param callback
     */
    public static void deleteFoot(long id,Callback.CacheCallback<String> callback){
        // Precondition: a user must be logged in, because loginModel is dereferenced with no null
        // check here and in every method below that reads it.
        initParams(Constant.DETELE_FOOT);
        params.addParameter("interfaceId",86);
        params.addParameter("id",id);
        params.addParameter("mid",Constant.loginModel.getId());
        LogUtil.i("删除足迹请求参数 == " + params.toString());
        x.http().post(params, callback);
    }

    /**
     * 取消点赞或者收藏
     * @param id
     * @param type
     * @param callback
     */
    public static void cancel(long id,int type,Callback.CacheCallback<String> callback){
        // Uses the same type mapping as Three, but only for 0 (zan) and 1 (col). Any other number
        // sends an empty type.
        initParams(Constant.CANCEL_ZAN_COL);
        String typeName = "";
        if(type == 0){
            typeName = "zan";
        }else if(type == 1){
            typeName = "col";
        }
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("type",typeName);
        params.addParameter("interfaceId", 103);
        params.addParameter("id",id);
        x.http().post(params, callback);
    }

    /**
     * 上传图片
     * @param path
     * @param callback
     */
    public static void upPicture(String path,Callback.CacheCallback<String> callback){
        // Sends the local file at path as a multipart upload under the field name Filedata. The
        // file is not checked for existence before the request is sent.
        initParams(Constant.CANCEL_ZAN_COL);
        params.addParameter("interfaceId",102);
        // Multipart mode is required so the File body parameter is sent as file content rather
        // than as a plain form value.
        params.setMultipart(true);
        params.addBodyParameter("Filedata",new File(path),null);
        x.http().post(params, callback);
    }

    /**
     * 修改个人资料
     * @param sex
     * @param logo
     * @param desc
     * @param nick
     * @param callback
     */
    public static void upUserData(int sex,String logo,String desc,String nick,Callback.CacheCallback<String> callback){
        // The user's id is sent as id, not mid. sex, desc, nick and logo are forwarded unchanged,
        // so logo is expected to be a value already known to the server.
        initParams(Constant.UP_MY_DATA);
        params.addParameter("id",Constant.loginModel.getId());
        params.addParameter("sex",sex);
        params.addParameter("interfaceId",63);
        params.addParameter("desc",desc);
        params.addParameter("nick",nick);
        params.addParameter("logo",logo);
        x.http().post(params, callback);
    }


    /**
     * Pages through the logged-in user's collection. rows and page are added as ints, not strings.
     */
    public static void getCollectionData(int rows,int page,Callback.CacheCallback<String> callback){
        initParams(Constant.DEV_URL);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("interfaceId",110);
        params.addParameter("rows",rows);
        params.addParameter("page",page);
        x.http().post(params,callback);
    }




    /**
     * 修改密码
     * @param oldpwd
     * @param newpwd
     */
    public static void changePwd(String oldpwd, String newpwd,int id, boolean isFlag, Callback.CacheCallback<String> callback) {
        // Hashes both the old and the new password before sending. The user id comes from the
        // caller rather than from loginModel.
        initParams(Constant.CHANGE_PWD);
        params.addParameter("id",id);
        params.addParameter("interfaceId", 64);
        params.addParameter("oldpwd", MD5.md5(oldpwd));
        params.addParameter("newpwd", MD5.md5(newpwd));
        // The isnew=change field is present only when isFlag is true; when it is false the field
        // is omitted entirely, not sent as false.
        if (isFlag) {
            params.addParameter("isnew", "change");
        }
        x.http().post(params, callback);
    }

    /**
     * 保存隐私设置
     *
     * @param ispos
     * @param callback
     */
    public static void savePrivacy(int ispos, Callback.CacheCallback<String> callback) {
        // Only the ispos value varies; every save sends isval as 0.
        initParams(Constant.PRIVACY_SET);
        params.addParameter("mid", Constant.loginModel.getId());
        params.addParameter("interfaceId", 95);
        params.addParameter("isval", 0);
        params.addParameter("ispos", ispos);
        x.http().post(params, callback);
    }

    /**
     * 获取当前最新的隐私设置
     *
     * @param callback
     */
    public static void getPrivacy(Callback.CacheCallback<String> callback) {
        // Reads back the settings that savePrivacy writes, keyed by the logged-in user's mid.
        initParams(Constant.DEV_URL);
        params.addParameter("mid", Constant.loginModel.getId());
        params.addParameter("interfaceId", 96);
        x.http().post(params, callback);
    }

    /**
     * 获取某个用户的个人信息
     *
     * @param id
     * @param callback
     */
    public static void getUserDetails(int id, Callback.CacheCallback<String> callback) {
        // The target user's id is sent under the mid key, so this works for any user and does not
        // read loginModel.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId", 107);
        params.addParameter("mid", id);
        x.http().post(params, callback);
    }

    /**
     * 获取用户足迹列表
     *
     * @param rows     每页返回多少条记录
     * @param page     请求第几页的数据
     * @param mid      用户 mid
     * @param callback
     */
    public static void getUserListData(int rows, int page, int mid, Callback.CacheCallback<String> callback) {
        // Same endpoint and interfaceId as getMineFoot, but mid comes from the caller so another
        // user's list can be fetched.
        initParams(Constant.GET_MINE_FOOT);
        params.addParameter("interfaceId", 93);
        params.addParameter("mid", mid);
        params.addBodyParameter("rows", "" + rows);
        params.addBodyParameter("page", "" + page);
        x.http().post(params, callback);
    }

    /**
     * 获取用户足迹列表(按年份分组)
     *
     * @param rows     每页返回多少条记录
     * @param page     请求第几页的数据
     * @param mid      用户 mid
     * @param callback
     */
    public static void getFootListDataYear(int rows, int page, int mid, Callback.CacheCallback<String> callback) {
        // Same URL as getUserListData with a different interfaceId. rows and page are added as
        // ints here.
        initParams(Constant.GET_MINE_FOOT);
        params.addParameter("interfaceId", 106);
        params.addParameter("mid", mid);
        params.addParameter("rows", rows);
        params.addParameter("page", page);
        x.http().post(params, callback);
    }

    /**
     * 获取足迹详情
     * @param mid
     * @param footid
     * @param callback
     */
    public static void getFootDetails(int mid,int footid,Callback.CacheCallback<String> callback) {
        // Both ids come from the caller, so nothing here depends on login state.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId", 108);
        params.addParameter("mid", mid);
        params.addParameter("id",footid);
        x.http().post(params, callback);
    }


    /**
     * 获取某条足迹的评论列表
     * @param rows
     * @param page
     * @param id
     * @param callback
     */
    public static void getCommentData(int rows,int page,int id,Callback.CacheCallback<String> callback){
        // Pages through comments for the item with the given id. No user id is sent.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId", 109);
        params.addParameter("id", id);
        params.addParameter("rows",rows);
        params.addParameter("page",page);
        x.http().post(params, callback);
    }

    /**
     * 获取系统通知列表
     * @param rows
     * @param page
     * @param callback
     */
    public static void getNoticeMsg(int rows,int page,Callback.CacheCallback<String> callback){
        // Pages through notices for the logged-in user.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",75);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("rows",rows);
        params.addParameter("page",page);
        x.http().post(params, callback);
    }

    /**
     * 处理系统接收的邀请消息
     * @param id
     * @param state
     * @param callback
     */
    public static void doNoticeMsg(int id,int state,Callback.CacheCallback<String> callback){
        // Sends the caller's state value for the notice id unchanged, along with the current
        // user's mid.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",76);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("id",id);
        params.addParameter("state",state);
        x.http().post(params, callback);
    }


    /**
     * 分页获取当前用户的好友（可按 param 过滤）
     * @param rows
     * @param page
     * @param param
     * @param callback
     */
    public static void getFriends(int rows,int page,String param,Callback.CacheCallback<String> callback){
        // Adds param as given, including null or empty, and leaves any filtering to the server.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",77);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("rows",rows);
        params.addParameter("page",page);
        params.addParameter("param",param);
        x.http().post(params, callback);
    }

    /**
     * 搜索用户
     * @param rows
     * @param page
     * @param param
     * @param callback
     */
    public static void searchUser(int rows,int page,String param,Callback.CacheCallback<String> callback){
        // Same field layout as getFriends, told apart only by interfaceId.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",116);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("rows",rows);
        params.addParameter("page",page);
        params.addParameter("param",param);
        x.http().post(params, callback);
    }


    /**
     * 删除当前用户设置的好友
     * @param fid
     * @param callback
     */
    public static void deleteFriends(int fid,Callback.CacheCallback<String> callback){
        // Removes the friend fid from the logged-in user's list.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",78);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("fid",fid);
        x.http().post(params, callback);
    }


    /**
     * 新增好友
     * @param friend
     * @param message
     * @param callback
     */
    public static void addFriend(int friend,String message,Callback.CacheCallback<String> callback){
        // The sender is sent as me and the target as friend, unlike most methods, which use mid.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",74);
        params.addParameter("me",Constant.loginModel.getId());
        params.addParameter("friend",friend);
        params.addParameter("message",message);
        x.http().post(params,callback);
    }

    /**
     * 上传前端匹配好友的号码列表
     * @param list
     * @param callback
     */
    public static void sendPhone(List<Book> list, Callback.CacheCallback<String> callback){
        // Joins every contact phone into one comma-separated field. For example, phones 111 and
        // 222 become "111,222,", and the trailing comma is then removed to give "111,222". An
        // empty list leaves the builder empty, and the removal step is skipped.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",113);
        params.addParameter("mid",Constant.loginModel.getId());
        StringBuilder builder = new StringBuilder();
        // Throws if list is null, and each Book's getPhone value is appended as is, even when it
        // is null.
        for(int i = 0;i < list.size();i++){
            builder.append(list.get(i).getPhone()).append(",");
        }
        // 去掉末尾多余的逗号
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() -1);
        }
        params.addParameter("phones",builder);
        LogUtil.i("请求 === " + params.toJSONString());
        x.http().post(params,callback);
    }


    /**
     * 设置是否上传通讯录
     * @param isbook
     * @param callback
     */
    public static void setBook(int isbook,Callback.CacheCallback<String> callback){
        // Sends the caller's isbook flag unchanged.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",112);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("isbook",isbook);
        x.http().post(params,callback);
    }

    /**
     * 获取某个月的所有足迹
     * @param rows
     * @param page
     * @param id
     * @param callback
     */
    public static void getFootListMonth(int rows,int page,int id,Callback.CacheCallback<String> callback){
        // No user id is sent; the month is chosen by the id argument.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",105);
        params.addParameter("rows",rows);
        params.addParameter("page",page);
        params.addParameter("id",id);
        x.http().post(params,callback);
    }

    /**
     * 回复评论
     * @param fid
     * @param id
     * @param msg
     * @param callback
     */
    public static void replay(int fid,int id,String msg,Callback.CacheCallback<String> callback){
        // fid, id and the reply text are sent as given, with the text posted under desc.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",111);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("fid",fid);
        params.addParameter("id",id);
        params.addParameter("desc",msg);
        x.http().post(params,callback);
    }

    public static void releaseFoot(JSONObject foots,Callback.CacheCallback<String> callback){
        // The foots object is passed whole as a single parameter and is logged as JSON before
        // sending. A null foots would throw at the log line.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",88);
        params.addParameter("mid",Constant.loginModel.getId());

        params.addParameter("foots",foots);
        LogUtil.i("发布足迹 == " + foots.toJSONString());
        x.http().post(params,callback);
    }


    /**
     * Creates a tag with the given name for the logged-in user.
     */
    public static void createTag(String name,Callback.CacheCallback<String> callback) {
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId", 89);
        params.addParameter("mid", Constant.loginModel.getId());
        params.addParameter("name",name);
        x.http().post(params,callback);
    }

    /**
     * 获取标签
     * @param rows
     * @param page
     * @param callback
     */
    public static void getTag(int rows,int page,String sea, Callback.CacheCallback<String> callback) {
        // sea is forwarded unchanged, including null.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId", 90);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("rows",rows);
        params.addParameter("page",page);
        params.addParameter("sea",sea);
        x.http().post(params,callback);
    }

    /**
     * 创建车队
     * @param name  车队名称
     * @param json  车牌号
     * @param callback
     */
    public static void createGroup(String name,String json,Callback.CacheCallback<String> callback) {
        // json is sent as the cars field as an already-built string. This method does not validate
        // or parse it.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId", 79);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("name",name);
        params.addParameter("cars",json);
        LogUtil.i("请求参数  == " + params.toJSONString());
        x.http().post(params,callback);
    }


    /**
     * 获取车辆列表
     * @param rows
     * @param page
     * @param callback
     */
    public static void getCarList(int rows,int page,Callback.CacheCallback<String> callback){
        // Pages through the logged-in user's cars.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",80);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("rows",rows);
        params.addParameter("page",page);
        x.http().post(params,callback);
    }

    /**
     * 获取车队成员
     * @param rows
     * @param page
     * @param id 车队ID
     * @param callback
     */
    public static void getGroupMember(int rows,int page,int id,Callback.CacheCallback<String> callback){
        // Needs only the group id and paging values, not a user id.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId", 83);
        params.addParameter("id",id);
        params.addParameter("rows",rows);
        params.addParameter("page",page);
        x.http().post(params,callback);
    }

    /**
     * 删除车队成员
     * @param carid
     * @param callback
     */
    public static void deleteGroupMember(int carid,Callback.CacheCallback<String> callback){
        // Sends carid together with the logged-in user's mid.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",84);
        params.addParameter("mid",Constant.loginModel.getId());
        params.addParameter("carid",carid);
        x.http().post(params,callback);
    }

    /**
     * 删除车辆成员
     * @param id
     * @param callback
     */
    public static void deleteCarMember(int id,Callback.CacheCallback<String> callback){
        // Uses the same interfaceId as deleteGroupMember and swapCar. Only the field names posted
        // (id here, carid there, fromid and toid in swapCar) distinguish the requests.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",84);
        params.addParameter("id",id);
        x.http().post(params,callback);
    }

    /**
     * 交换车牌号
     * @param callback
     */
    public static void swapCar(int fromid,int toid,Callback.CacheCallback<String> callback){
        // Sends the two car ids as fromid and toid under interfaceId 84.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",84);
        params.addParameter("fromid",fromid);
        params.addParameter("toid",toid);
        x.http().post(params,callback);
    }

    /**
     * 获取车辆详情
     * @param id
     * @param callback
     */
    public static void getCarData(int id,Callback.CacheCallback<String> callback){
        // Looks up one car by id, with no user id.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId", 117);
        params.addParameter("id",id);
        x.http().post(params,callback);
    }

    /**
     * 调整车牌号顺序
     * @param fromid
     * @param toid
     * @param callback
     */
    public static void sortCar(int fromid,int toid,Callback.CacheCallback<String> callback){
        // Sends the same fromid and toid fields as swapCar, but under its own interfaceId.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",85);
        params.addParameter("fromid",fromid);
        params.addParameter("toid",toid);
        x.http().post(params,callback);
    }

    /**
     * 删除车牌号
     * @param id
     * @param callback
     */
    public static void deleteCar(int id,Callback.CacheCallback<String> callback){
        // Deletes the car with the given id for the logged-in user.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",81);
        params.addParameter("id",id);
        params.addParameter("mid", Constant.loginModel.getId());
        x.http().post(params,callback);
    }

    /**
     * 举报
     * @param context
     * @param id
     */
    public static void report(final Context context,final int id){
        // Unlike the other methods, this one handles its own reply, so it takes a Context for the
        // dialog and toasts instead of a callback.
        initParams(Constant.DEV_URL);
        params.addParameter("interfaceId",104);
        params.addParameter("mid", Constant.loginModel.getId());
        params.addParameter("id",id);
        // The dialog is shown before the request and dismissed only in onFinished, which covers
        // success, error and cancellation alike.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setHint("正在举报");
        dialog.show();
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false declines any cached reply, so the outcome always comes from the
                // network callbacks below.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("举报== " + result);
                // A reply that arrives but reports failure still lands in onSuccess. The server's
                // own error text is then shown instead of the success message.
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    Toast.makeText(context,"举报成功",Toast.LENGTH_SHORT).show();
                }else {
                    String error = DataUtil.getErrorMsg(result);
                    Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse failures show a fixed failure message, with the exception
                // written only to the log.
                LogUtil.i("举报异常 == " + ex);
                Toast.makeText(context,"举报失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after every outcome, so the dialog cannot be left on screen.
                dialog.dismiss();
            }
        });
    }

}
