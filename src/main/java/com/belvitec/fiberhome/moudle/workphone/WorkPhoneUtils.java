/*
 * Static helpers for the business-call feature: cached remaining and maximum free time, a device
 * contact kept in step with server numbers, and the last missed call kept in preferences.
 * leftCallTime and maxTime live in static fields for the whole process. getLeftTime and getMaxTime
 * answer from the cache when it is set and otherwise ask the server, always reporting through a
 * callback. updateContactNumber fetches the number list and, on a background thread, hands it to
 * setCallbackNumber. setCallbackNumber then lets addContact rewrite the contact at most once per
 * process.
 */
package com.belvitec.fiberhome.moudle.workphone;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tendcloud.tenddata.TCAgent;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.RequestUserId;
import com.belvitec.fiberhome.http.response.Response161;
import com.belvitec.fiberhome.http.response.Response169;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorkPhoneUtils {

    /**
     * Display name of the device contact that this class creates and replaces.
     */
    private static final String CALLBACK_NAME = "悠趣";

    /**
     * -1 means unknown; resetLeftTime restores it so the next getLeftTime asks the server.
     */
    private static long leftCallTime = -1;

    public static void resetLeftTime() {
        leftCallTime = -1;
    }

    public static void getLeftTime(@NonNull Context c, final LeftTimeCallback back) {
        // A cached value is delivered synchronously, before getLeftTime returns.
        if(leftCallTime != -1) {
            if(back != null) {
                back.callback(leftCallTime);
            }
        } else {
            String userId = MyApplication.getApplication().getUserId_2();
            // Without a user id no request is made and the callback gets -1.
            if(TextUtils.isEmpty(userId)) {
                if(back != null) {
                    back.callback(leftCallTime);
                }
            } else {
                RequestUserId request = new RequestUserId();
                request.msgId = "APP161";
                request.userId = userId;
                MyHttpUtils.post(true, c, Servers.server_network_call, GsonUtils.toJson(request), new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        Response161 resp = GsonUtils.fromJson(result, Response161.class);
                        // An unparsable reply leaves the cache unset and reports -1.
                        if(resp == null) {
                            if(back != null)
                                back.callback(leftCallTime);
                        } else {
                            if (resp.code == 0) {
                                // Code 0 without a record keeps the value -1, so callers see it as
                                // used up.
                                if(resp.resultMap != null && resp.resultMap.record != null) {

                                    leftCallTime = resp.resultMap.record.lefttime;
                                }
                            } else if (resp.code == 5) {
                                ToastUtil.showShort(resp.message);
                                leftCallTime = -1;
                            } else {
                                leftCallTime = -1;
                            }
                            // Every parsed reply ends with the callback, whatever the code.
                            if(back != null)
                                back.callback(leftCallTime);
                        }
                    }
                });
            }
        }
    }

    public interface LeftTimeCallback {
        public void callback(long leftTime);
    }

    /**
     * The flag and synchronized together make concurrent background runs write the contact once.
     * The flag is set before addContact runs, so a failed write is not retried in this process.
     */
    private static synchronized void setCallbackNumber(@NonNull Context context, List<String> numberList) {
        if(hasContactUpdate) return;
        hasContactUpdate = true;
        addContact(context, CALLBACK_NAME, numberList);
    }

    private static boolean hasContactUpdate = false;

    public static void addContact(@NonNull Context context, @NonNull String name, @NonNull List<String> numbers) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        String id = getContactID(context, name);
        List<String> oldList = new ArrayList<>();
        // "0": no contact with this name yet, "": the lookup failed
        if(!"0".equals(id)) {
            // An existing contact whose numbers read back empty is left as it is and nothing is
            // written.
            oldList = getContactNumbers(context, id);
            if (oldList.size() == 0) return;
        } else if(TextUtils.isEmpty(id)) {
            return;
        }

        boolean hasNewNumber = false;
        List<String> newList = new ArrayList<>();
        for(String num : numbers) {
            // A rewrite happens only if some server number is missing from the contact; extra old
            // numbers alone never trigger one. Example: old [A,B] and server [A] change nothing.
            // Old [A] and server [A,B] rebuild the contact with [A,B].
            if(!oldList.contains(num)) hasNewNumber = true;
            newList.add(num);
        }

        if (hasNewNumber) {
            // The old contact is deleted in its own batch before the new one is inserted, so the
            // result replaces it rather than merging.
            if(!"0".equals(id)) deleteContact(context, id);
            if(newList.size() > 1) TCAgent.onEvent(context, "悠趣号码数量", ""+newList.size());
            int rawContactInsertIndex;
            try {
                // Index of the raw-contact insert within ops. The back references below use it to
                // attach each data row to the id that the same batch creates.
                rawContactInsertIndex = ops.size();
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                        .build());

                // One mobile-type phone row is inserted for each server number.
                for(String number : newList) {
                    ops.add(ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                            .build());
                }
                // Any failure of the batch is printed and swallowed, so callers get no signal.
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the raw contacts and data rows whose contact id matches, in one batch. Errors are
     * silently ignored.
     */
    public static void deleteContact(Context context, String id) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        try {
            ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.Data.CONTACT_ID+ "=?", new String[] { id })
                    .build());
            ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data.CONTACT_ID+ "=?", new String[] { id })
                    .build());
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch(Exception e) {

        }
    }

    private static List<String> getContactNumbers(Context context, String id) {
        List<String> result = new ArrayList<>();
        // The id is placed straight into the selection. Any query error yields whatever numbers
        // were read so far, possibly none, and the cursor is always closed.
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id;
        Cursor phc = null;
        try {
            phc = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, selection, null, null);
            if (phc != null) {
                while (phc.moveToNext()) {
                    String phoneNumber = phc.getString(phc
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    result.add(phoneNumber);
                }
            }
        } catch (Exception e) {

        } finally {
            if (phc != null)
                phc.close();
        }

        return result;
    }

    /**
     * Matches the display name exactly and takes the first row when several contacts share it.
     * Returns "0" when nothing matches or the cursor is null, and "" when the query throws.
     */
    public static String getContactID(Context context, String name) {
        String id = "0";
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts._ID },
                    "display_name=?", new String[] { name }, null);
            if (cur == null) {
                return id;
            } else if (cur.moveToNext()) {
                id = cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cur != null)
                cur.close();
        }
        return id;
    }

    /**
     * 0 means not loaded. A server freeTime of 0 therefore triggers a new request on every call.
     */
    private static long maxTime = 0;

    /**
     * cb is called unconditionally, so it must be non-null. On any failure it receives the current
     * maxTime, which is 0 unless it was loaded before.
     */
    public static void getMaxTime(final MaxTimeCallback cb) {
        if(maxTime != 0) {
            cb.callback(maxTime);
            return;
        }
        RequestUserId requestUserId = new RequestUserId();
        requestUserId.msgId = "APP169";
        requestUserId.userId = MyApplication.getApplication().getUserId_2();
        String requestString = GsonUtils.toJson(requestUserId);
        MyHttpUtils.post(true, MyApplication.getContext(), Servers.server_network_call, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                Response169 response169 = GsonUtils.fromJson(result, Response169.class);
                if(response169 != null && response169.code == 0 && response169.resultMap != null) {
                    maxTime = response169.resultMap.freeTime;
                    cb.callback(maxTime);
                } else {
                    if(response169 != null && response169.code == 5) {
                        ToastUtil.showShort(response169.message);
                    }
                    cb.callback(maxTime);
                }
            }
        });
    }

    public interface MaxTimeCallback {
        public void callback(long time);
    }

    /**
     * Uses the same APP169 reply as getMaxTime and also refreshes maxTime. fixedNum is split on
     * commas without trimming, so "a,b" becomes ["a","b"].
     */
    public static void updateContactNumber() {
        RequestUserId requestUserId = new RequestUserId();
        requestUserId.msgId = "APP169";
        requestUserId.userId = MyApplication.getApplication().getUserId_2();
        String requestString = GsonUtils.toJson(requestUserId);
        MyHttpUtils.post(true, MyApplication.getContext(), Servers.server_network_call, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                Response169 response169 = GsonUtils.fromJson(result, Response169.class);
                if(response169 != null && response169.code == 0 && response169.resultMap != null) {
                    maxTime = response169.resultMap.freeTime;
                    if(!TextUtils.isEmpty(response169.resultMap.fixedNum)) {
                        final String[] numbers = response169.resultMap.fixedNum.split(",");
                        final List<String> numList = Arrays.asList(numbers);
                        // Contact provider queries and writes run on a background thread instead
                        // of the HTTP callback's thread.
                        BGTaskExecutors.executors().postBg(new Runnable() {
                            @Override
                            public void run() {
                                setCallbackNumber(MyApplication.getContext(), numList);
                            }
                        });
                    }
                } else {
                    if(response169 != null && response169.code == 5) {
                        ToastUtil.showShort(response169.message);
                    }
                }
            }
        });
    }

    public static void setLastMissCall(Context context, String missCall) {
        // Stored under a fixed preference key; getLastMissCall returns "" when nothing was saved.
        PreferenceUtils.setPrefString(context, "pref_last_misscall", missCall);
    }

    public static String getLastMissCall(Context context) {
        return PreferenceUtils.getPrefString(context, "pref_last_misscall", "");
    }


}
