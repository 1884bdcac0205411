/*
 * Renders a chat bubble for a generic file message. The flag chooses the left or right layout.
 * updateDisplay parses the message content as JSON into a CommonFileInfo and shows its name, its
 * size text and an icon picked from the file extension. A tap opens the file preview for the bound
 * message, and a long press is passed to the MsgViewListener.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.FilePreviewActivity;
import com.belvitec.fiberhome.util.GsonUtils;

public class CommonFileMsgViewHolder extends MsgViewHolderWrapper {

    // 文件名 文件大小
    private TextView txFileName;
    private TextView txFileSize;
    private ImageView imgFileType;
    private String mFileSize;
    private View viewCover;

    public CommonFileMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public CommonFileMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, sizeLevel, msgViewListener);
    }

    /**
     * Flag 2 inflates the left layout and flag 1 the right one. Any other flag returns null.
     */
    @Override
    protected View inflateLayout(LayoutInflater inflate) {
        View retView = null;
        switch (flag) {
            case 2:
                retView = inflate.inflate(R.layout.recylcer_quanzi_chat_common_file_l,
                        contentView, false);
                break;
            case 1:
                retView = inflate.inflate(R.layout.recylcer_quanzi_chat_common_file_r,
                        contentView, false);
                break;
        }
        return retView;
    }

    @Override
    protected void initView() {
        super.initView();
        viewCover = view.findViewById(R.id.lay_cover);
        txFileName = (TextView) view.findViewById(R.id.tx_file_name);
        txFileSize = (TextView) view.findViewById(R.id.tx_file_size);
        imgFileType = (ImageView) view.findViewById(R.id.img_file_type);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();

        Response078.Chat msg = getMsgObj();
        // If the content does not parse into file info, the views and click listeners are left
        // exactly as they were before.
        Response078.CommonFileInfo info = GsonUtils.fromJson(msg.content, Response078.CommonFileInfo.class);
        if (info != null) {
            txFileName.setText(info.name);
            txFileSize.setText(info.length);
            imgFileType.setImageResource(getResourceIdForDifferentFileType(info.name));
            mFileSize = info.length;

            viewCover.setOnClickListener(onFileClickListener);
            viewCover.setOnLongClickListener(onFileLongClickListener);
        }
    }

    /**
     * Reads getMsgObj when the click happens rather than when the listener is created, so it
     * always acts on the message currently bound to the holder.
     */
    View.OnClickListener onFileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Response078.Chat msg = getMsgObj();
            FilePreviewActivity.startActivity(getContext(), msg);
        }
    };

    /**
     * Returns true even when no listener is set, so the long press is always consumed.
     */
    View.OnLongClickListener onFileLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View arg0) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    /**
     * Matches suffixes in a case-sensitive way: "Report.PDF" gets the generic icon, while
     * "a.tar.zip" gets the zip icon. A null name would throw a NullPointerException.
     */
    public static int getResourceIdForDifferentFileType(String fileName) {
        int fileTypeResourceId;
        if (fileName.endsWith(".pdf")) {
            fileTypeResourceId = R.drawable.file_type_pdf;
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            fileTypeResourceId = R.drawable.file_type_word;
        } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            fileTypeResourceId = R.drawable.file_type_excel;
        } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
            fileTypeResourceId = R.drawable.file_type_ppt;
        } else if (fileName.endsWith(".zip") || fileName.endsWith(".rar")) {
            fileTypeResourceId = R.drawable.file_type_zip;
        } else if (fileName.endsWith(".3dm")) {
            fileTypeResourceId = R.drawable.file_type_3dm;
        } else if (fileName.endsWith(".txt")) {
            fileTypeResourceId = R.drawable.file_type_txt;
        } else if (fileName.endsWith(".mp4")) {
            fileTypeResourceId = R.drawable.file_type_video;
        } else {
            fileTypeResourceId = R.drawable.file_type_other;
        }
        return fileTypeResourceId;
    }
}
