/*
 * Collects a feedback category, a text of up to 200 characters and up to three photos, then
 * submits them to the server. Categories are fetched when the screen starts and shown as a
 * single-choice list. Photos come back from a picker activity into myImagePathList, where a
 * trailing null entry stands for the add tile in the grid. On submit, each photo is scaled, saved
 * as a JPEG, uploaded to the OSS bucket and its object name added to imageList; the handler then
 * starts the next upload or the final request. Back saves the draft text, category and photos,
 * initView restores them, and a successful submit clears them.
 */
package com.belvitec.fiberhome.moudle.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.MyBaseAdapter;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.FEEDBACK_COMMIT;
import com.belvitec.fiberhome.http.request.GET_FEEDBACK_TYPE;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.GetFeedbackType;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.moudle.me.photo.LocalMedia;
import com.belvitec.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.ImageUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.SerializableUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.VolleyImageUtil;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends BaseActivity
{
    private DataAdapter dataAdapter;
    private ListView listview;

    private GridView mGridView;
    private EditText editText;
    private TextView tv;
    private Button feedback_commit;
    public static final int MAX = 3;
    /**
     * Character limit shown in the counter as count/LEN and enforced in afterTextChanged; initView
     * and sendMsg compare against the literal 200.
     */
    public static final int LEN = 200;
    private String content;


    /**
     * Grid adapter that shows one cell per entry of myImagePathList: a thumbnail for each photo
     * and an add tile for the null entry.
     */
    private MyAdapter mAdapter;
    private MyAdapter myAdapter;
    private static final int REQUEST_CODE_SELECT_PHOTOS = 14;
    /**
     * Selected photos in order. When there are fewer than three, a single null is appended as the
     * add-tile placeholder. This list is serialized under the key "feedback".
     */
    public ArrayList<LocalMedia> myImagePathList = new ArrayList<>();
    /**
     * Index in myImagePathList of the photo being uploaded. The handler advances it after each
     * successful upload, and onCancelLoadingDialogListener resets it to 0.
     */
    private int position;
    public static ArrayList<String> imagePathList = new ArrayList<>();
    /**
     * OSS object names of the photos uploaded so far, in upload order; both submit requests send
     * this list as imageUrl.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, the UI thread
     * here, so OSS callbacks only post messages and the views are touched in handleMessage. A
     * message with what 1 carries the uploaded name under "picname"; what 2 signals a failure.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:// 图片上传成功，继续上传下一张或提交反馈
                    String picname = msg.getData().getString("picname");
                    Log.e("FeedbackTrace", "picname---11111---" + picname);
                    position++;
                    imageList.add(picname);
                    Log.e("FeedbackTrace", "imageList.size()------" + imageList.size());
                    Log.e("FeedbackTrace", "myImagePathList.size()------" + myImagePathList.size());

                    // The two sizes match only when the list has no null placeholder, which means
                    // three photos. Then the APP033 request is sent. Example with two photos:
                    // after the second success imageList has 2 entries against 3, so uploadImg
                    // runs at position 2 and reaches the null entry.
                    if (imageList.size() == myImagePathList.size())
                    {
                        uploadImg2(picname);
                    }
                    else
                    {
                        uploadImg();
                    }

                    break;
                // Sent by onFailure of the OSS upload: closes the dialog and re-enables the submit
                // button so the user can retry.
                case 2:// 失败
                    dismissLoadingDialog();
                    ToastUtil.showShort(context, "上传失败，请重试");
                    feedback_commit.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set when the loading dialog is cancelled. uploadImg checks and clears it on its next call,
     * so the chain stops after the upload already in flight.
     */
    private boolean stop;// 是否已取消

    /**
     * Last request started with MyHttpUtils.post and stored here; it is cancelled together with
     * the loading dialog.
     */
    private RequestCall call;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected int setContentViewResId()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView()
    {

        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        listview = (ListView) findViewById(R.id.listview);
        // Assigned inline so the item click listener below can read dataAdapter.
        listview.setAdapter(dataAdapter = new DataAdapter(this));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The category id is recorded on every tap. The button is enabled only if the text
                // was already judged valid (hasData).
                selectId = dataAdapter.getList().get(position).id;
                if (hasData)
                {
                    feedback_commit.setEnabled(true);
                }
                else
                {
                    feedback_commit.setEnabled(false);
                }
                GetFeedbackType.Activity feedbackType = dataAdapter.getItem(position);
                // Single selection: all flags are cleared before the tapped item is marked.
                // Tapping the item that is already selected changes nothing.
                if (!feedbackType.isSelected)
                {// 选中
                    List<GetFeedbackType.Activity> list = dataAdapter.getList();
                    for (GetFeedbackType.Activity temp : list)
                    {
                        temp.isSelected = false;
                    }
                    feedbackType.isSelected = true;
                    dataAdapter.notifyDataSetChanged();
                }
            }
        });

        mGridView = (GridView) findViewById(R.id.gridview);
        editText = (EditText) findViewById(R.id.edit);
        // 触摸编辑框时不让父容器拦截滑动事件
        editText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false lets the EditText still handle the touch itself, for cursor
                // placement and scrolling.
                return false;
            }
        });
        tv = (TextView) findViewById(R.id.tv);
        // Restores the draft text that onBackPressed saved. A draft over 200 characters gets a red
        // counter and leaves hasData false, so submit stays disabled.
        if (!TextUtils.isEmpty(PreferenceUtils.getPrefString(this, "feedback_text", null)))
        {
            editText.setText(PreferenceUtils.getPrefString(this, "feedback_text", null));
            editText.setSelection(PreferenceUtils.getPrefString(this, "feedback_text", null).length());
            tv.setText(editText.length() + "/" + LEN);
            if (PreferenceUtils.getPrefString(this, "feedback_text", null).length() > 200)
            {
                tv.setTextColor(getResources().getColor(R.color.red_));
                hasData = false;
            }
            else
            {
                hasData = true;
            }
        }
        // -1 means no category is chosen and is also the default when none was saved.
        selectId = PreferenceUtils.getPrefInt(this, "feedback_id", -1);
        feedback_commit = (Button) findViewById(R.id.feedback_commit);
        if (selectId != -1 && hasData)
        {
            feedback_commit.setEnabled(true);
        }

        // Restores the photos that onBackPressed serialized. They were saved without the
        // placeholder, so it is added again below.
        List<LocalMedia> list = (List<LocalMedia>) SerializableUtil.SerializableFromLocal("feedback", context, List.class);
        if (list != null && list.size() > 0)
        {
            try
            {
                LocalMedia path = list.get(0);
                myImagePathList.addAll(list);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The add tile appears only while there are fewer than three photos. Example: three
        // restored photos, no null entry, so the grid shows three thumbnails and no add tile.
        if (myImagePathList.size() < 3)
        {
            myImagePathList.add(null);
        }
        mAdapter = new MyAdapter(context, myImagePathList);
        mGridView.setAdapter(mAdapter);

        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            @Override
            public void afterTextChanged(Editable arg0)
            {
                // hasData is reset first so that only the valid branch sets it to true.
                hasData = false;
                tv.setText(arg0.length() + "/" + LEN);
                // Blank text, after trimming, disables submit. The limit check uses the untrimmed
                // length: 201 characters turn the counter red and disable the button.
                if (TextUtils.isEmpty(arg0.toString().trim()))
                {
                    feedback_commit.setEnabled(false);
                }
                else if (arg0.length() > LEN)
                {
                    tv.setTextColor(getResources().getColor(R.color.red_));
                    feedback_commit.setEnabled(false);
                }
                else
                {
                    hasData = true;
                    tv.setTextColor(Color.parseColor("#8e8e8e"));
                    // Submit needs both valid text and a chosen category.
                    if (selectId != -1)
                    {
                        feedback_commit.setEnabled(true);
                    }
                    else
                    {
                        feedback_commit.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Posts the category, the text and the collected imageList to the feedback endpoint. On code 0
     * it clears the saved draft (photos, text, id) and finishes; any other code shows the server
     * message. A null result only re-enables the button.
     */
    public void uploadData(String content)
    {

        FEEDBACK_COMMIT request = new FEEDBACK_COMMIT();
        request.feedbackType = selectId;
        request.content = content;
        request.imageUrl = imageList;
        String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        call = MyHttpUtils.post(this, Servers.server_network_feedback, requestString, new MyHttpUtils.RequestCallback()
        {
            @Override
            public void success(String result)
            {
                dismissLoadingDialog();
                if (result == null)
                {
                    feedback_commit.setEnabled(true);
                    return;
                }
                LogUtil.i(context, result);
                ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                if (response != null)
                {
                    if (response.code == 0)
                    {
                        // Clearing the saved draft here means the next opening of the screen
                        // starts empty.
                        SerializableUtil.SerializableToLocal("feedback", FeedbackActivity.this, null);
                        PreferenceUtils.setPrefString(FeedbackActivity.this, "feedback_text", null);
                        PreferenceUtils.setPrefInt(FeedbackActivity.this, "feedback_id", -1);
                        ToastUtil.showShort(FeedbackActivity.this, "反馈成功");
                        finish();
                    }
                    else
                    {
                        ToastUtil.showShort(FeedbackActivity.this, response.message);
                    }
                    feedback_commit.setEnabled(true);
                }
            }
        });
    }

    /**
     * Uploads the photo at position. A missing file ends the chain with no request. A null path
     * submits at once. Reading the path of the null placeholder throws, and the catch block
     * submits with the names collected so far.
     */
    protected void uploadImg()
    {
        // Honors a cancel and clears the flag so the next submit runs normally.
        if (stop)
        {
            stop = false;
            return;
        }
        try
        {
            Log.e("FeedbackTrace", "position---------------------------->" + position);
            String path = myImagePathList.get(position).path;

            if (path == null)
            {
                uploadData(content);
            }
            else
            {
                File file = new File(path);
                if (!file.exists())
                {
                    dismissLoadingDialog();
                    feedback_commit.setEnabled(true);
                    return;
                }
                Log.e("FeedbackTrace", "path----------------------00000-------------------------------->" + path);

                // The image is decoded against half the screen width and height, then saved as a
                // temporary JPEG on external storage.
                Bitmap bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(file.getAbsoluteFile().getAbsolutePath(), ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2, ScreenUtils.getScreenHeight(MyApplication.getApplication()) / 2);
                // Temporary file named by timestamp sequence; onSuccess deletes it after the
                // upload.
                String picurlnew = Environment.getExternalStorageDirectory() + "/" + get20SeqNum() + ".jpeg";
                ImageUtil.saveImage_jpeg(bitmap, picurlnew);

                // A second get20SeqNum call makes a new sequence, so the OSS name need not match
                // the local file name.
                String ossname = "feedback/" + get20SeqNum() + ".jpeg";


                UploadApp033(ossname, picurlnew);
            }
        } catch (Exception e)
        {
            uploadData(content);
        }
    }

    /**
     * Validates the trimmed text (not empty, at most 200 characters), then disables the button,
     * shows the dialog and starts the upload chain. stop is cleared so an earlier cancel cannot
     * halt this run.
     */
    public void sendMsg(View view)
    {
        content = editText.getText().toString().trim();
        if (MyTextUtils.isEmpty(content))
        {
            ToastUtil.showShort(context, "请先填写反馈内容");
        }
        else if (content.length() > 200)
        {
            ToastUtil.showShort(context, "反馈内容不能超过200个字符限制");
        }
        else
        {
            feedback_commit.setEnabled(false);
            showLoadingDialog("提交中");
            stop = false;
            if (myImagePathList.size() > 0)
            {
                uploadImg();
            }
            else
            {
                uploadData(content);
            }
        }
    }

    @Override
    protected void initData()
    {
        getFeedbackType();
    }

    @Override
    public void onCancelLoadingDialogListener()
    {
        // Cancelling resets position and the collected names so that a retry starts again from the
        // first photo, and cancels the stored HTTP call.
        stop = true;
        position = 0;
        imageList.clear();
        if (call != null)
            call.cancel();
    }

    //上传的oss的方法
    public void UploadApp033(final String picname, final String picurl)
    {
        // Uploads the local JPEG at picurl to the OSS bucket under picname. Both callbacks report
        // only through handler messages, so all view changes happen on the UI thread.
        Log.e("FeedbackTrace", "Thread11111111ID" + Thread.currentThread().getId());

        Log.e("FeedbackTrace", "上传到云平台的picname------------------------>" + picname);
        Log.e("FeedbackTrace", "圖片本身的路徑是picurl---------------------->" + picurl);
        Log.e("FeedbackTrace", "thread id 00000000000000000000" + Thread.currentThread().getId());

        OSSAndroidUpload.upload(CommonServer.ossBucket, picname, picurl, new OSSProgressCallback<PutObjectRequest>()
        {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize)
            {
                Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);

            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
        {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException)
            {
                // 请求异常
                if (clientExcepion != null)
                {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null)
                {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }

                // Any client or service failure ends in message 2, which resets the submit button.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result)
            {
                Log.e("PutObject", "UploadSuccess");
                Log.e("ETag", result.getETag());
                Log.e("RequestId", result.getRequestId());

                // The temporary JPEG is deleted only after a successful upload.
                File file = new File(picurl);
                if (file.exists())
                    file.delete();
                // The uploaded object name goes in the bundle under "picname", which handler case
                // 1 reads back.
                Message msg = Message.obtain();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("picname", picname);
                msg.setData(bundle);
                handler.sendMessage(msg);

            }
        });
    }

    // 图片全部上传后，以APP033提交反馈
    public void uploadImg2(final String ossname)
    {
        // Submits the feedback as an APP033 message with userId, type "1", the text and all
        // uploaded names to the common server; this request carries no selectId. The call is not
        // stored in call, so cancelling the dialog does not cancel it.
        Log.e("FeedbackTrace", "Thread333333333333333ID" + Thread.currentThread().getId());

        Request008 request = new Request008();
        request.msgId = "APP033";
        request.userId = userId;
        request.type = "1";
        request.content = content;
        request.imageUrl = imageList;
        String requestString = gson.toJson(request);
        LogUtil.e("FeedbackTrace", requestString);
        MyHttpUtils.post(context, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback()
        {
            @Override
            public void success(final String result)
            {
                // The response is handled inside runOnUiThread before the dialog and views are
                // touched.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dismissLoadingDialog();
                        if (result == null)
                        {
                            feedback_commit.setEnabled(true);
                            return;
                        }
                        LogUtil.i(context, result);
                        LogUtil.e("FeedbackTrace", "result-------------->" + result);
                        ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                        if (response != null)
                        {
                            LogUtil.e("FeedbackTrace", "response.code-------------->" + response.code);
                            if (response.code == 0)
                            {
                                SerializableUtil.SerializableToLocal("feedback", FeedbackActivity.this, null);
                                PreferenceUtils.setPrefString(FeedbackActivity.this, "feedback_text", null);
                                PreferenceUtils.setPrefInt(FeedbackActivity.this, "feedback_id", -1);
                                ToastUtil.showShort(FeedbackActivity.this, "反馈成功");
                                finish();
                            }
                            else
                            {
                                ToastUtil.showShort(FeedbackActivity.this, response.message);
                            }
                            feedback_commit.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Saves the draft: the text, or null when it is empty; the photos with the placeholder
        // removed, or null when there are none; and the category id when one is chosen. initView
        // reads the same keys.
        if (!TextUtils.isEmpty(editText.getText()))
        {
            PreferenceUtils.setPrefString(FeedbackActivity.this, "feedback_text", editText.getText().toString());
        }
        else
        {
            PreferenceUtils.setPrefString(FeedbackActivity.this, "feedback_text", null);
        }
        if (myImagePathList != null && myImagePathList.size() > 0)
        {
            if (myImagePathList.contains(null))
            {
                // remove(null) removes only the first null, and the list holds at most one
                // placeholder, so the saved list holds real photos only.
                myImagePathList.remove(null);
            }
            SerializableUtil.SerializableToLocal("feedback", FeedbackActivity.this, myImagePathList);
        }
        else
        {
            SerializableUtil.SerializableToLocal("feedback", FeedbackActivity.this, null);
        }
        // An id of -1 is not written, so any id saved earlier stays in the preferences.
        if (selectId != -1)
        {
            PreferenceUtils.setPrefInt(FeedbackActivity.this, "feedback_id", selectId);
        }
    }

    /**
     * Produces 20 characters: the 17-digit timestamp plus a three-digit random suffix.
     * nextInt(900) returns 0 to 899, so adding 100 gives 100 to 999.
     */
    public static String get20SeqNum()
    {
        return getDateTimeSeq() + (new Random().nextInt(900) + 100);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateTimeSeq()
    {
        // The pattern yields 4+2+2+2+2+2+3 = 17 digits, down to the millisecond.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(new Date());
    }

    /**
     * Fetches the feedback categories. The request is stored in call, so cancelling the loading
     * dialog cancels it. On code 0 the adapter receives resultMap.activityList; any other code
     * shows the server message.
     */
    public void getFeedbackType()
    {
        showLoadingDialog();
        GET_FEEDBACK_TYPE request = new GET_FEEDBACK_TYPE();
        String requestString = gson.toJson(request);
        call = MyHttpUtils.post(this, Servers.server_network_feedback, requestString, new MyHttpUtils.RequestCallback()
        {
            @Override
            public void success(String result)
            {
                dismissLoadingDialog();
                if (result == null)
                {
                    feedback_commit.setEnabled(true);
                    return;
                }
                LogUtil.i(context, result);
                GetFeedbackType response = GsonUtils.fromJson(result, GetFeedbackType.class);
                if (response != null)
                {
                    if (response.code == 0)
                    {
                        List<GetFeedbackType.Activity> data = response.resultMap.activityList;
                        dataAdapter.setList(data);
                    }
                    else
                    {
                        ToastUtil.showShort(FeedbackActivity.this, response.message);
                    }
                }
            }
        });
    }

    /**
     * Id of the chosen category, or -1 for none. DataAdapter also reads it to check a restored
     * category before any tap.
     */
    private int selectId = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the photo picker's result. A missing or empty photo_list keeps the current
        // selection.
        if (requestCode == REQUEST_CODE_SELECT_PHOTOS && resultCode == RESULT_OK && data != null)
        {
            ArrayList<LocalMedia> arrayList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
            if (arrayList == null || arrayList.size() == 0)
            {
                return;
            }
            // Replaces the whole selection with the picker's list, then adds the placeholder again
            // when there are fewer than three photos.
            myImagePathList.clear();
            myImagePathList.addAll(arrayList);
            if (myImagePathList.size() < 3)
            {
                myImagePathList.add(null);
            }
            mAdapter.setList(myImagePathList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean hasData;

    /**
     * Category list. An item shows the check icon when it is flagged selected or its id equals
     * selectId, so a restored id shows as checked.
     */
    class DataAdapter extends MyBaseAdapter<GetFeedbackType.Activity>
    {

        public DataAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            // View-holder pattern: new rows are inflated and tagged, and recycled rows reuse their
            // tagged holder.
            if (convertView == null)
            {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_feedback_type_item, null);
                convertView.setTag(holder);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            GetFeedbackType.Activity data = list.get(position);
            holder.tv_name.setText(data.name);
            holder.tv_desc.setText(data.remark);
            if (data.isSelected || data.id == selectId)
            {
                holder.iv_icon.setBackgroundResource(R.drawable.ic_correct);
            }
            else
            {
                holder.iv_icon.setBackgroundResource(R.drawable.ic_uncorrect);
            }
            return convertView;
        }

        private class Holder
        {
            public TextView tv_name;
            public ImageView iv_icon;
            public TextView tv_desc;
        }
    }

    /**
     * Grid cell adapter. A null entry renders the add tile; a photo entry renders its thumbnail
     * with a delete button.
     */
    class MyAdapter extends com.belvitec.fiberhome.adapter.MyBaseAdapter<LocalMedia>
    {
        public MyAdapter(Context context, List<LocalMedia> list)
        {
            super(context, list, R.layout.layout_feedback_item);
        }

        @Override
        public void onInitView(View convertView, final int position)
        {
            View add = get(convertView, R.id.feedback_item_add);
            ImageView del = (ImageView) get(convertView, R.id.feedback_item_del);
            ImageView img = (ImageView) get(convertView, R.id.feedback_item_img);
            RelativeLayout img_layout = (RelativeLayout) get(convertView, R.id.feedback_item_imageview);
            LocalMedia object = getItem(position);
            if (object == null)
            {
                add.setVisibility(View.VISIBLE);
                img_layout.setVisibility(View.GONE);
            }
            else
            {
                add.setVisibility(View.GONE);
                img_layout.setVisibility(View.VISIBLE);
                // The default image is set first so a recycled cell does not show its previous
                // photo while Glide loads.
                img.setImageResource(R.drawable.default_banner);
                Glide.with(FeedbackActivity.this).load(object.path).centerCrop().placeholder(R.drawable.default_banner).crossFade().into(img);
            }
            del.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Removes the entry at the position bound to this cell, then adds the
                    // placeholder if none is left. Example: three photos, delete one, and two
                    // photos plus the add tile remain.
                    getList().remove(position);
                    if (!getList().contains(null))
                    {
                        getList().add(null);
                    }
                    notifyDataSetChanged();
                }
            });
            add.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the picker with the fromFeedback flag and the current list. The result
                    // comes back in onActivityResult under REQUEST_CODE_SELECT_PHOTOS.
                    Intent i = new Intent(FeedbackActivity.this, PhotoAndVideoChooseActivity.class);
                    i.putExtra("fromFeedback", true);
                    i.putExtra("myImagePathList", myImagePathList);
                    startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
                }
            });
        }
    }

}
