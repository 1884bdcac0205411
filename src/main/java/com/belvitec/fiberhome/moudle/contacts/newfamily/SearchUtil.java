/*
 * Helpers for the family-contact screens. They read the family members' numbers from the local
 * database, save a registered contact as a family member, send add and invite requests to the
 * contacts server, and search the phone's address book. The address-book search runs through a
 * background task: querySpecifiedPhoneContacts reads rows through getContactList, which normalises
 * each number with processPhoneNumberFromContactDB, drops repeated numbers and inserts a header
 * item whenever the index letter changes. The foreground step then filters the list with
 * generateQueryResults unless the search text is empty. The network methods report back through
 * FamilyCallback, and save posts a family event after its write.
 */
package com.belvitec.fiberhome.moudle.contacts.newfamily;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.INVITE_FAMILY;
import com.belvitec.fiberhome.http.request.Request195;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.contacts.newfamily.AddPhoneContactActivity.ContactItem;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchUtil {
    /**
     * 国家区号
     */
    public static final String INTERNATIONAL_PHONE_NUMBER_CODE = "86";
    /**
     * 国际电话号码前缀
     */
    public static final String INTERNATIONAL_PHONE_NUMBER_PREFIX = "00";

    /**
     * Collects the mobile number of each stored QuanziUser with type 1 whose ownerId is the
     * current user. The result is an empty list when nothing matches.
     */
    public static ArrayList<String> getFamilyList() {
        ArrayList<String> data = new ArrayList<>();
        // Type 1 is the same type value that save writes for family records.
        List<QuanziUser> list = DataSupport.where("type = 1 and ownerId = " + MyApplication.getApplication().getUserId_2()).find(QuanziUser.class);
        if (list != null && list.size() != 0) {
            for (QuanziUser temp : list) {
                data.add(temp.getMobile());
            }
        }
        return data;
    }

    /**
     * Inserts or updates the family record for a registered contact. An existing record found by
     * userId and type 1 is reused, otherwise a new one is built. Either way its fields are
     * overwritten and the current user is set as the owner.
     */
    public static void save(AddPhoneContactActivity.ContacterRegisteredNode node) {
        // Long.valueOf needs node.userId to be numeric text; a non-number throws here before
        // anything is written.
        QuanziUser contact = QuanZiController.getQuanZiUser(Long.valueOf(node.userId), 1);
        if (contact == null) {
            contact = new QuanziUser();
        }
        contact.setUserId(BaseUtils.safeParseLong(node.userId));
        contact.setImgUrl(node.txpic);
        contact.setName(node.userName);
        contact.setState(0);
        contact.setType(1);
        contact.setOwnerId(BaseUtils.safeParseLong(MyApplication.getApplication().getUserId_2()));
        String dept = node.department;
        // A null or empty department falls back to a fixed address-book label, so every saved
        // record has a dept.
        if (TextUtils.isEmpty(node.department)) {
            dept = "手机通讯录";
        }
        contact.setDept(dept);
        contact.saveOrUpdate();
        // Posted only after saveOrUpdate, so any subscriber that reads the table sees the new
        // record.
        EventBus.getDefault().post(new Event.FamilyEvent(4, ""));
    }

    /**
     * Asks the contacts server to link the current user with id; ids holds the current user first
     * and the target second. The top activity's loading dialog is shown when that activity is a
     * BaseActivity, and it is hidden in the response callback.
     */
    public static void addFamilyRequest(String id, FamilyCallback callback) {
        if (ActivityCollector.getTop() instanceof BaseActivity) {
            ((BaseActivity) ActivityCollector.getTop()).showLoadingDialog();
        }
        Request195 request = new Request195();
        request.ids = new String[]{MyApplication.getApplication().getUserId_2(), id};
        MyHttpUtils.post(false, CommonServer.server_network_contacts, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // An empty body calls neither callback method, but the dialog is still dismissed
                // below.
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i(result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    // Code 0 means success; any other code passes the server's message to error.
                    if (response.code == 0) {
                        callback.success();
                    } else {
                        callback.error(response.message);
                    }
                }
                // The top activity is looked up again here because it may have changed while the
                // request was running.
                if (ActivityCollector.getTop() instanceof BaseActivity) {
                    ((BaseActivity) ActivityCollector.getTop()).dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Sends an invitation for a mobile number, with a description, to the same contacts endpoint.
     * The reply is parsed as in addFamilyRequest, but no loading dialog is shown.
     */
    public static void yaoqingRequest(String mobile, String desc, FamilyCallback callback) {
        INVITE_FAMILY request = new INVITE_FAMILY();
        request.mobile = mobile;
        request.description = desc;
        MyHttpUtils.post(false, CommonServer.server_network_contacts, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // An empty reply is dropped without calling the callback.
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i(result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response.code == 0) {
                        callback.success();
                    } else {
                        callback.error(response.message);
                    }
                }
            }
        });
    }

    // 从通讯录中搜索指定联系人的回调接口
    public interface PhoneContactQueryCallback {
        void onQuerySuccess(List<ContactItem> items);
    }

    /***
     * 电话查询，取得手机联系人中包含查询字符串的联系人列表，结果通过回调返回
     * @param ctx 上下文环境
     * @param searchStr 查询内容
     * @param callback 查询结果回调
     */
    public static void queryInThePhoneContactActivity(Context ctx, final String searchStr, final PhoneContactQueryCallback callback) {
        // Forwards the result of the background query to the caller's callback unchanged.
        querySpecifiedPhoneContacts(ctx, searchStr, new PhoneContactQueryCallback() {
            @Override
            public void onQuerySuccess(List<ContactItem> ret) {
                callback.onQuerySuccess(ret);
            }
        });
    }

    /***
     * 电话查询，在后台读取手机联系人，取得包含查询字符串的联系人列表，结果通过回调返回
     * @param ctx 上下文环境
     * @param searchStr 查询内容
     * @param callback 查询结果回调
     */
    private static void querySpecifiedPhoneContacts(final Context ctx, final String searchStr, final PhoneContactQueryCallback callback) {
        // run builds the full contact list, and postForeground receives that list to filter and
        // deliver it.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<ContactItem>>() {
            @Override
            public List<ContactItem> run() {
                // 联系人的ID索引值，必须包含
                String CONTACTOR_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
                // 联系人姓名
                String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
                // 联系人的电话号码
                String PHONE_NUM = ContactsContract.CommonDataKinds.Phone.NUMBER;
                // 联系人头像ID
                String CONTACTOR_PHOTO_ID = ContactsContract.CommonDataKinds.Phone.PHOTO_ID;

                String SORT_KEY = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;

                // 构造查询字段
                String projection[] = {DISPLAY_NAME, PHONE_NUM, CONTACTOR_PHOTO_ID, CONTACTOR_ID, SORT_KEY};
                // The projection order must match the fixed column indexes in getContactList: name
                // 0, number 1, photo id 2, contact id 3, sort key 4. From API 19 the fifth column
                // asks for phonebook_label, so the index letter is taken from that label.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    projection[4] = "phonebook_label";
                }
                List<ContactItem> result = getContactList(ctx, projection);
                // getContactList returns an empty list when its query throws, so an unsupported
                // label column also lands here. In that case the query is retried once with the
                // primary sort key. Below API 19 an empty result is returned as it is.
                if (result.size() == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        projection[4] = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
                        result = getContactList(ctx, projection);
                    }
                }
                return result;
            }

            @Override
            public void postForeground(List<ContactItem> result) {
                // 若参数为空均显示出来
                if (TextUtils.isEmpty(searchStr)) {
                    callback.onQuerySuccess(result);
                } else {
                    // With search text, generateQueryResults also drops the header items.
                    List<ContactItem> queryList = generateQueryResults(searchStr, result);
                    callback.onQuerySuccess(queryList);
                }
            }

        });
    }

    /**
     * 读取手机联系人，并组装成ContactItem
     *
     * @param ctx 上下文环境
     * @param projection 查询字段
     * @return 带索引项的联系人列表
     */
    private static List<ContactItem> getContactList(Context ctx, String projection[]) {
        // These positions follow the projection order built in querySpecifiedPhoneContacts.
        int PHONES_DISPLAY_NAME_INDEX = 0;
        int PHONES_NUMBER_INDEX = 1;
        int PHONES_PHOTO_ID_INDEX = 2;
        int PHONES_CONTACT_ID_INDEX = 3;
        int PHONES_SORT_KEY_INDEX = 4;
        List<ContactItem> itemList = new ArrayList<ContactItem>();
        Cursor phoneCursor = null;
        try {
            ContentResolver resolver = ctx.getContentResolver();
            // 获取手机联系人
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "sort_key COLLATE LOCALIZED asc");
            // 用来去重
            Set<String> set = new HashSet<String>();
            // A null cursor leaves the list empty; it then only goes through the sort.
            if (phoneCursor != null) {
                String lastIndex = "";
                while (phoneCursor.moveToNext()) {
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                    phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                    String sortkey = phoneCursor.getString(PHONES_SORT_KEY_INDEX);
                    int contactID = phoneCursor.getInt(PHONES_CONTACT_ID_INDEX);
                    // Rows with no number are skipped before any header is added for them.
                    if (phoneNumber == null) {
                        continue;
                    }
                    // 得到名字首字符
                    String firstChar = TextUtils.isEmpty(sortkey) ? "#" : sortkey.substring(0, 1);
                    firstChar = firstChar.toUpperCase();
                    // Digits and an empty sort key both map to '#'. For example, sort key 'zhang'
                    // gives 'Z' and '8abc' gives '#'.
                    if (Character.isDigit(firstChar.charAt(0))) {
                        firstChar = "#";
                    }
                    // Rows arrive ordered by sort_key. A header item (id 0, empty number, type 2)
                    // is added whenever the letter differs from the previous row's letter.
                    if (!lastIndex.equals(firstChar)) {
                        lastIndex = firstChar;
                        // 组装索引
                        itemList.add(new ContactItem(0, lastIndex, "", 2, lastIndex));
                    }
                    // 电话号码处理
                    phoneNumber = processPhoneNumberFromContactDB(phoneNumber);
                    // 过滤相同的电话号码
                    if (!set.add(phoneNumber)) {
                        // set.add returns false for a number already seen after normalisation, so
                        // the later row is dropped. For example, '138 0000 0000' and
                        // '+8613800000000' both become '13800000000' and are kept once.
                        continue;
                    }
                    // 组装数据
                    ContactItem item = new ContactItem(contactID, contactName, phoneNumber, 1, firstChar);
                    itemList.add(item);
                }
            }
            set.clear();
            // 根据index大小排序
            Collections.sort(itemList, new Comparator<ContactItem>() {
                @Override
                public int compare(ContactItem lhs, ContactItem rhs) {
                    // When either side is '#', the order is reversed so '#' sorts after the
                    // letters, even though '#' is below 'A' in char order; two letters compare in
                    // ascending order. Collections.sort is stable, so each header stays ahead of
                    // the contacts that share its letter.
                    if (rhs.index.equalsIgnoreCase("#") || lhs.index.equalsIgnoreCase("#")) {
                        return rhs.index.compareTo(lhs.index);
                    } else {
                        return lhs.index.compareTo(rhs.index);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal path and the failure path.
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return itemList;
    }

    /**
     * 处理、格式化电话号码，去掉空格、横线和国家区号前缀
     *
     * @param number 原始电话号码
     * @return 处理后的电话号码
     */
    private static String processPhoneNumberFromContactDB(String number) {
        // Strips surrounding whitespace, spaces and dashes, then removes each prefix at most once,
        // in this order: '86', '+86', '0086'. For example, '0086-138 0000 0000' becomes
        // '008613800000000', fails the first two checks and loses '0086', giving '13800000000'.
        String retNum = number.trim().replace(" ", "").replace("-", "");
        if (retNum.startsWith(INTERNATIONAL_PHONE_NUMBER_CODE)) {
            retNum = retNum.substring(INTERNATIONAL_PHONE_NUMBER_CODE.length());
        }
        // One buffer builds '+86' and then, after it is cleared, '0086' from the constants.
        StringBuffer sb = new StringBuffer();
        sb.append("+").append(INTERNATIONAL_PHONE_NUMBER_CODE);
        String tmpNationCode = sb.toString();
        if (retNum.startsWith(tmpNationCode)) {
            retNum = retNum.substring(tmpNationCode.length());
        }
        sb.delete(0, sb.length());
        sb.append(INTERNATIONAL_PHONE_NUMBER_PREFIX).append(INTERNATIONAL_PHONE_NUMBER_CODE);
        String tmpInternationPrefix = sb.toString();
        if (retNum.startsWith(tmpInternationPrefix)) {
            retNum = retNum.substring(tmpInternationPrefix.length());
        }
        return retNum;
    }

    /**
     * 从查全部联系人中查询出满足条件的
     *
     * @param searchStr 查询内容
     * @param allContacts 全部联系人
     * @return 姓名或号码包含查询内容的联系人
     */
    private static List<ContactItem> generateQueryResults(String searchStr, List<ContactItem> allContacts) {
        // Null or empty input gives a new empty list.
        List<ContactItem> queryRes = new ArrayList<ContactItem>();
        if (allContacts == null || allContacts.size() == 0) {
            return queryRes;
        }
        // A contact is kept once if the search text occurs in its name, or otherwise in its
        // normalised number. The match is a case-sensitive substring test; for example, '0000'
        // matches '13800000000'.
        for (ContactItem item : allContacts) {
            // Header items (type 2) are skipped, so the filtered results carry no section headers.
            if (item.type == 2) {
                continue;
            }
            // 规则为有字段匹配上就可以
            if (item.name.indexOf(searchStr) != -1) {
                queryRes.add(item);
            } else if (item.phonenumber.indexOf(searchStr) != -1) {
                queryRes.add(item);
            }
        }
        return queryRes;
    }

    /**
     * Result of the add and invite requests: success on code 0, and error with the server's
     * message for any other code.
     */
    public interface FamilyCallback {
        void success();

        void error(String msg);
    }

}
