/*
 * Shows a grid of picture messages passed in the "pics" extra. The title's right text toggles a
 * select mode. Outside select mode, tapping a cell opens PhotoActivity555 at that picture with the
 * whole list. In select mode, taps toggle membership in the adapter's selection, and a bottom bar
 * offers forwarding through RedirectHelper for a result or saving into Constant.path. Saving
 * starts one download per selected picture that is not already on disk. Three counters track the
 * downloads, and checkDownloadEnd closes the loading dialog once errors plus successes reach the
 * expected count.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.activity.PhotoActivity555;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.SystemUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class QuanziImageGridActivity  extends BaseActivity {

    private GridView mGridView;
    private List<Response078.Chat> mPics;
    PicAdapter mAdapter;
    private boolean isSelectMode = false;
    private TitleView mTitleView;
    private RelativeLayout mBottomBtn;
    TextView redirectView;
    private boolean isCompany;
    /**
     * Expected number of downloads; reduced for each picture skipped because it already exists.
     */
    private int downlodNum;//下载数量
    private int finishedNum;//下载成功数量
    private int errorNum;//下载失败数量
    @Override
    protected int setContentViewResId() {
        return R.layout.quanzi_image_grid;
    }

    @Override
    protected void initView() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mGridView = (GridView) findViewById(R.id.gridview);
        mBottomBtn = (RelativeLayout) findViewById(R.id.bottom_btn);
        redirectView = (TextView) findViewById(R.id.redirect);
        TextView saveView = (TextView) findViewById(R.id.save);
        mTitleView.addLeftDrawableFinish(this);
        mTitleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button enters and leaves select mode; its label switches between the
                // two strings in setSelectMode.
                setSelectMode(!isSelectMode);
            }
        }, "选择");
        redirectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both bottom buttons read the adapter's live selection list, so they act on
                // exactly what is ticked at the moment of the tap.
                if (mAdapter.getSelectedPics().size() == 0) {
                    ToastUtil.showShort("请选择图片");
                } else {
                    /*为转发准备数据*/
                    RedirectHelper.intoRedirectForResult(QuanziImageGridActivity.this, mAdapter.getSelectedPics(), RedirectHelper.REDIRECT_REQUEST_CODE, isCompany);
                }
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter.getSelectedPics().size() == 0) {
                    ToastUtil.showShort("请选择图片");
                } else {
                    // startDownloadPics walks the selection synchronously before
                    // setSelectMode(false) clears it; reversing these two calls would download
                    // nothing.
                    startDownloadPics();
                    setSelectMode(false);
                }
            }
        });
    }

    /**
     * Shows or hides the bottom bar and ends by redrawing the grid so every cell shows or hides
     * its check mark.
     */
    private void setSelectMode(boolean select) {
        isSelectMode = select;

        if (select) {
            //选中状态下
            mBottomBtn.setVisibility(View.VISIBLE);
            mTitleView.updateRightText("取消");
            updateRedirectText();
        } else {
            //非选中状态下
            mBottomBtn.setVisibility(View.GONE);
            mTitleView.updateRightText("选择");
            // The selection is emptied on leaving select mode, so the next entry starts with
            // nothing ticked.
            mAdapter.clearSeletedState();
        }
        mAdapter.notifyDataSetChanged();
    }


    /*转发按钮的转发个数字符串，直接跟随显示*/
    private void updateRedirectText() {
        // With three pictures selected the label becomes "转发(3)"; with none it is just "转发".
        String baseString = "转发";
        if (mAdapter.getSelectedPics().size() > 0) {
            baseString += "(" + mAdapter.getSelectedPics().size() + ")";
        }
        redirectView.setText(baseString);
    }

    @Override
    protected void initData() {
        // The extra must be a non-null list, since getCount calls size on it directly; getExtras()
        // below must also be non-null.
        mPics = (List<Response078.Chat>) getIntent().getSerializableExtra("pics");
        int currentPos = getIntent().getIntExtra("position", 0);
        isCompany = getIntent().getExtras().getBoolean("isCompany");
        mAdapter = new PicAdapter();
        mGridView.setAdapter(mAdapter);
        // Scrolls the grid to the picture the caller was showing.
        mGridView.smoothScrollToPosition(currentPos);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RedirectHelper.REDIRECT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                ToastUtil.showShort("已发送");
            }
            // Select mode is left whatever the result code, so a cancelled forward also clears the
            // selection.
            setSelectMode(false);
        }
    }

    private class PicAdapter extends BaseAdapter {

        /**
         * Membership tests and removal here go through Chat.equals, as do contains and indexOf
         * elsewhere in this class.
         */
        private List<Response078.Chat> selectedPhoto = new ArrayList<Response078.Chat>();
        /**
         * Measured once when the adapter is created; each cell is a square a third of this wide.
         */
        private int screenWidth = BaseUtils.getScreenWidth(QuanziImageGridActivity.this);

        @Override
        public int getCount() {
            return mPics.size();
        }

        public void clearSeletedState() {
            selectedPhoto.clear();
        }

        public List<Response078.Chat> getSelectedPics() {
            return selectedPhoto;
        }

        @Override
        public Object getItem(int i) {
            return mPics.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(QuanziImageGridActivity.this).inflate(R.layout.photo_select_item, null);
                holder.photoView = (ImageView) view.findViewById(R.id.image_item);
                holder.selected = (ImageView) view.findViewById(R.id.selected);
                view.setTag(holder);
                // Params are set only when a new cell is inflated; a 1080-pixel screen gives 360
                // by 360 cells, and recycled cells keep them.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
                holder.photoView.setLayoutParams(params);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Response078.Chat picMsg = (Response078.Chat) getItem(i);
            String url;
            // Local paths load as-is; remote ones are resolved to a server URL and then turned
            // into a thumbnail URL one third of the screen wide.
            if (ChatActivity.isLocalUrl(picMsg.fileurl)) {
                url = picMsg.fileurl;
            } else {
                url = ResServer.getAbsResUrl(picMsg.fileurl, !isCompany);
                url = OSSAndroidUpload.getThumbnailResourceUrl(url, BaseUtils.getScreenWidth(QuanziImageGridActivity.this) /3);
            }
            // The holder records the bound message so the click listener, which may be attached
            // only once per recycled view, reads the current item through the view tag rather than
            // a captured position.
            holder.photoInfo = picMsg;
            Glide.with(QuanziImageGridActivity.this).load(url)

                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.default_zixun)
                    .into(holder.photoView);

            if (isSelectMode) {
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.GONE);
            }

            if (selectedPhoto.contains(getItem(i))) {
                holder.selected.setImageResource(R.drawable.ic_select_01);
            } else {
                holder.selected.setImageResource(R.drawable.ic_unselect_01);
            }
            // hasOnClickListeners only exists from API 15; below that a new listener is set on
            // every bind, otherwise only on the first bind of each view. finalHolder stays valid
            // because a view's tag holder is never replaced.
            if (Build.VERSION.SDK_INT < 15 || !view.hasOnClickListeners()) {
                final ViewHolder finalHolder = holder;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewHolder holder1 = (ViewHolder) view.getTag();
                        if (!isSelectMode) {
                            // The position is recomputed from the list, so the viewer opens at the
                            // picture this cell currently shows.
                            int pos = mPics.indexOf(holder1.photoInfo);
                            Intent intent = new Intent(QuanziImageGridActivity.this, PhotoActivity555.class);
                            intent.putExtra("position", pos);
                            intent.putExtra("isCompany", isCompany);
                            intent.putExtra("urls", (Serializable) mPics);
                            startActivity(intent);
                        } else {
                            if (selectedPhoto.contains(holder1.photoInfo)) {
                                selectedPhoto.remove(holder1.photoInfo);
                                finalHolder.selected.setImageResource(R.drawable.ic_unselect_01);
                            } else {
                                selectedPhoto.add(holder1.photoInfo);
                                finalHolder.selected.setImageResource(R.drawable.ic_select_01);
                            }
                            // Keeps the forward count label in step with each toggle.
                            updateRedirectText();
                        }
                    }
                });
            }
            return view;
        }
    }

    private static class ViewHolder {
        public ImageView photoView;
        public ImageView selected;
        public Response078.Chat photoInfo;
    }






    /************************* 下载图片 *****************************/


    private void startDownloadPics() {
        // Example: three pictures selected, one already in Constant.path. downlodNum ends at 2,
        // and the dialog closes when the two download callbacks have both reported.
        showLoadingDialog("下载中");
        downlodNum = 0;
        finishedNum = 0;
        errorNum = 0;
        downlodNum = mAdapter.getSelectedPics().size();
        for (Response078.Chat c : mAdapter.getSelectedPics()) {
            String url = c.fileurl;
            // The file name is the text after the last "/", or the whole string when there is
            // none.
            String fliename = url.substring(url.lastIndexOf("/") + 1, url.length());
            File file = new File(Constant.path + fliename);
            if (!file.exists()) {
                // An item that is already a local path is not downloaded and counts as already
                // saved.
                if (!ChatActivity.isLocalUrl(url)) {
                    String u = ResServer.getAbsResUrl(url, !isCompany);
                    MyHttpUtils.downloadFile(u, new FileCallBack(Constant.path, fliename) {
                        @Override
                        public void inProgress(float v, long l, int i) {

                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // Each failure shows its own toast; the summary in checkDownloadEnd
                            // counts only successes.
                            errorNum++;
                            ToastUtil.showShort("图片下载失败");
                            checkDownloadEnd();
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            // A null file counts as a failure so the totals still reach
                            // downlodNum.
                            if (response == null) {
                                errorNum++;
                                checkDownloadEnd();
                                return;
                            }
                            // The saved file is handed to SystemUtils.scanFileAsync before it
                            // counts as finished.
                            SystemUtils.scanFileAsync(QuanziImageGridActivity.this, response);
                            finishedNum++;
                            checkDownloadEnd();
                        }
                    });
                } else {
                    ToastUtil.showShort("本地已存在此图片");
                    // Decrementing before the check lets skipped items count as done; if every
                    // picture is skipped, downlodNum reaches 0 and the dialog closes at once.
                    downlodNum--;
                    checkDownloadEnd();
                }
            } else {
                ToastUtil.showShort("本地已存在此图片");
                downlodNum--;
                checkDownloadEnd();
            }
        }

    }


    /*检查下载是否完成，然后给提醒*/
    private void checkDownloadEnd() {
        // Runs after each counted outcome. The dialog closes only on exact equality, and no
        // summary toast appears when nothing succeeded.
        if (errorNum + finishedNum == downlodNum) {
            dismissLoadingDialog();
            if (finishedNum != 0) {
                String toastContent = "保存了" + finishedNum + "张图片到" + Constant.path;
                Toast.makeText(this, toastContent, Toast.LENGTH_LONG).show();

            }

        }
    }
}
