/*
 * Static helpers for a chat emotion panel. They build a pager adapter of three page sets (emoji
 * grid, favorites collector, combined custom emotions), keep favorite emotions in shared static
 * lists, persist favorites as JSON lines in a per-user file, and post favorite add, list and
 * delete requests to one server endpoint. sEmotionList and sExistedEmotionOssUri are updated
 * together by every method here that adds or removes a favorite, so each cached entity's OSS uri
 * is also in the vector. The collector page only includes favorites if initFavoriteEmotionList
 * succeeded before getCommonAdapter runs. The combined page shows whatever
 * initCustomFireGuyEmotions put into sCustomEmotionList.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.request.RequestFavoriteBatchDelete;
import com.belvitec.fiberhome.http.request.RequestFavoriteEmojiAdd;
import com.belvitec.fiberhome.http.request.RequestFavoriteEmojiList;
import com.belvitec.fiberhome.http.response.ResponseFavoriteEmojiList;
import com.belvitec.fiberhome.util.FileUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EmotionUtil {

    /**
     * The next four constants are the actionType values that click listeners pass to
     * EmotionClickListener.onEmotionClick, telling the receiver which kind of cell was pressed.
     */
    public static int EMOTICON_CLICK_EMOJI = 1;//emoji点击事件
    public static int EMOTICON_CLICK_BIGIMAGE = 2;//大表情图片点击事件
    public static int EMOTION_CLICK_COLLECTOR_EDIT = 3;//编辑表情窗口点击
    public static int EMOTION_CLICK_CUSTOM_BIGIMGE = 4;//大表情图片点击事件，和EMOTICON_CLICK_BIGIMAGE不同的是combine且非收藏夹的表情，所以不用再显示收藏按钮
    /**
     * Stays -1 until getCommonAdapter sets it to 1, the index of the collector page because it is
     * the second page set added.
     */
    public static int EMOTION_COLLECTOR_POS = -1;//表情收藏夹在EmotionsView的位置

    //收藏起来的表情的url列表
    public static Vector<String> sExistedEmotionOssUri = new Vector<>();

    /**
     * Reports the result of initFavoriteEmotionList; it is only called when a request is actually
     * sent.
     */
    public interface InitFavoriteEmotionListCallback {
        void onSuccess(List<EmotionEntity> emotionEntityList);
        void onFailed(String message);
    }

    /**
     * Set true only when the server answers with code 0; it both stops further list requests and
     * lets the collector page include sEmotionList.
     */
    public static boolean sFavoriteEmotionInited = false;
    //表情收藏夹的图片列表
    public static List<EmotionEntity> sEmotionList = new ArrayList<>();
    //组合表情数据
    public static List<CustomEmotion> sCustomEmotionList = new ArrayList<>();

    //从sEmotionList中删除已经取消收藏的表情
    public static void removeFavoriteEmotion(EmotionEntity delEntity) {
        // Removes the entity by equals and the first matching uri from the vector, keeping the two
        // collections in step.
        sEmotionList.remove(delEntity);
        sExistedEmotionOssUri.remove(delEntity.getOssUri());
    }

    //在sEmotionList中增加新的收藏表情
    public static void addFavoriteEmotion(EmotionEntity addEntity) {
        // No duplicate check: adding the same uri twice leaves two entries in both collections.
        sEmotionList.add(addEntity);
        sExistedEmotionOssUri.add(addEntity.getOssUri());
    }


    //所有组合表情的数量和内容，先用硬编码
    public static void initCustomFireGuyEmotions(Context context) {
        // Fills the list only while it is empty, so repeated calls are no-ops; if parsing yields
        // null the list stays empty and a later call tries again.
        if(sCustomEmotionList.size() == 0) {
            String fireGuyJsonStr = "[{\"emotionDes\":\"吃饭啦\"},{\"emotionDes\":\"点赞\"},{\"emotionDes\":\"老板好棒\"},{\"emotionDes\":\"撒花\"},{\"emotionDes\":\"下班啦\"},{\"emotionDes\":\"加班\"},{\"emotionDes\":\"挥手\"},{\"emotionDes\":\"交给我吧\"},{\"emotionDes\":\"拍手\"},{\"emotionDes\":\"需求完成了么\"}]";
            Type listType = new TypeToken<List<CustomEmotion>>() {}.getType();
            List<CustomEmotion> fireGuys = GsonUtils.fromJson(fireGuyJsonStr, listType);
            if(fireGuys != null) {
                int index = 1;
                String emotionUriPre = "fire_guy_0";
                String emotionDescPre = "烽火_";
                for(CustomEmotion emotion : fireGuys) {
                    // Two-digit index: the first entry gets uri "fire_guy_001" and the tenth
                    // "fire_guy_010", since the prefix already ends in 0.
                    String emotionIdx = String.format("%02d", index);
                    emotion.setEmotionUri(emotionUriPre + emotionIdx);
                    emotion.setEmotionDes(emotionDescPre + emotion.emotionDes);
                    // Uri and description are set before this call, and entries are added in JSON
                    // order so the list order matches the numbering.
                    emotion.parseEmotionResId(context);
                    sCustomEmotionList.add(emotion);
                    index++;
                }
            }
        }
    }

    /**
     * 获取通用emoji点击监听
     *
     * @param editText 插入表情的输入框
     * @return 点击监听
     */
    public static EmotionClickListener getCommonEmoticonClickListener(final EditText editText) {
        // Emoji cells and the delete cell of addEmojiPageSetEntity call this listener, which edits
        // the given EditText directly.
        return new EmotionClickListener() {
            @Override
            public void onEmotionClick(Object bean, int actionType, boolean isDel) {
                // The delete cell is handled before the null check because the delete button is
                // bound with a null bean.
                if (isDel) {
                    delClick(editText);
                    return;
                }

                if (bean == null) {
                    return;
                }

                // Only emoji clicks insert text; other action types and bean classes fall through
                // and do nothing here.
                if (actionType == EMOTICON_CLICK_EMOJI && bean instanceof EmojiIconDatas.EmojiIcon) {
                    EmojiIconDatas.EmojiIcon model = (EmojiIconDatas.EmojiIcon) bean;
                    // The emoji name is turned into styled text by EmojiUtils and inserted at the
                    // cursor start.
                    SpannableStringBuilder ssb = EmojiUtils.getEmotionContent(editText.getContext(), editText, model.emojiName);
                    Editable editable = editText.getText();
                    editable.insert(editText.getSelectionStart(), ssb);
                }

            }
        };
    }

    /**
     * Page sets are added in a fixed order, so their pager indices are 0 emoji, 1 collector, 2
     * combined emotions.
     */
    public static EmotionsViewPagerAdapter getCommonAdapter(Context context, EmotionClickListener emoticonClickListener) {
        EmotionsViewPagerAdapter pageSetAdapter = new EmotionsViewPagerAdapter();

        //添加emojiPageView
        addEmojiPageSetEntity(pageSetAdapter, context, emoticonClickListener);
        //添加表情收藏夹
        addEmotionCollectorPageSetEntity(pageSetAdapter, context, emoticonClickListener);
        // Must agree with the order of the add calls above; moving the collector page means
        // changing this value.
        EMOTION_COLLECTOR_POS = 1;
        //添加组合表情
        addFireGuyEmotionPageSetEntity(pageSetAdapter, context, emoticonClickListener);

        return pageSetAdapter;
    }

    public static void addEmojiPageSetEntity(EmotionsViewPagerAdapter pageSetAdapter, Context context, EmotionClickListener emoticonClickListener) {
        // setRow is the column count: instantiateItem passes entity.getRow() to setNumColumns,
        // giving 3 rows of 7 emojis.
        List<EmojiIconDatas.EmojiIcon> emojiArray = EmojiIconDatas.getDefaultEmojiData();
        EmotionPageSetEntity pageSetEntity = new EmotionPageSetEntity.Builder<EmojiIconDatas.EmojiIcon>()
                .setLine(3)
                .setRow(7)
                .setEmoticonList(emojiArray)
                .setIPageViewInstantiateItem(getDefaultEmoticonPageViewInstantiateItem(new EmotionDisplayListener<Object>() {
                    @Override
                    public void onBindView(int position, ViewGroup parent, EmotionGridAdapter.ViewHolder viewHolder, final Object object, final boolean isDelBtn) {
                        final EmojiIconDatas.EmojiIcon emojiBean = (EmojiIconDatas.EmojiIcon) object;
                        // Skips binding for an empty cell but still binds the delete cell, whose
                        // bean is null.
                        if (emojiBean == null && !isDelBtn) {
                            return;
                        }
                        if (isDelBtn) {
                            viewHolder.iv_emoticon.setImageResource(R.drawable.btn_delete_emoji_selector);
                        } else {
                            viewHolder.iv_emoticon.setImageResource(emojiBean.emojiIconId);
                        }

                        // Forwards the bean and the delete flag, so getCommonEmoticonClickListener
                        // deletes a character for the delete cell and inserts the emoji otherwise.
                        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (emoticonClickListener != null) {
                                    emoticonClickListener.onEmotionClick(emojiBean, EMOTICON_CLICK_EMOJI, isDelBtn);
                                }
                            }
                        });
                    }
                }))
                .setShowDelBtn(EmotionPageEntity.DelBtnStatus.LAST)
                .setIconRes(R.drawable.icon_facemarks_14)
                .build();
        pageSetAdapter.add(pageSetEntity);
    }

    public static void addEmotionCollectorPageSetEntity(EmotionsViewPagerAdapter pageSetAdapter, Context context, EmotionClickListener emoticonClickListener) {
        // A fresh list is built: the edit entry goes first, then a snapshot of sEmotionList, so
        // later favorite changes do not alter this page's list.
        List<EmotionEntity> emotions = new ArrayList<>();
        //增添一个“编辑”事件，目的是为了弹出EmotionEditPopupWindow
        EmotionEntity editEntity = new EmotionEntity(EMOTION_CLICK_COLLECTOR_EDIT, "", "facemarklistadd_btn", "", "[add]");
        emotions.add(0, editEntity);
        // Without a successful initFavoriteEmotionList the collector page shows only the edit
        // entry.
        if(sFavoriteEmotionInited) {
            emotions.addAll(sEmotionList);
        }
        EmotionPageSetEntity pageSetEntity = new EmotionPageSetEntity.Builder<EmotionEntity>()
                .setLine(2)
                .setRow(4)
                .setEmoticonList(emotions)
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(BigEmotionGridAdapter.class, emoticonClickListener))
                .setIconRes(R.drawable.mycollect_btn)
                .build();
        pageSetAdapter.add(pageSetEntity);
    }

    public static void addFireGuyEmotionPageSetEntity(EmotionsViewPagerAdapter pageSetAdapter, Context context, EmotionClickListener emoticonClickListener) {
        // Passes the shared sCustomEmotionList itself, so it should be filled by
        // initCustomFireGuyEmotions first.
        EmotionPageSetEntity pageSetEntity = new EmotionPageSetEntity.Builder<CustomEmotion>()
                .setLine(2)
                .setRow(4)
                .setEmoticonList(sCustomEmotionList)
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(CustomBigEmotionGridAdapter.class, emoticonClickListener))
                .setIconRes(R.drawable.fire_guy_icon)
                .build();
        pageSetAdapter.add(pageSetEntity);
    }

    /**
     * 创建一个实例对象
     * <p>
     * 方法要求：public，而且参数已经完全定好，不可多不可少，会用Constructor.newInstance()来构造对象
     *
     * @param clazz   class
     * @param objects 构造参数
     * @return 一个对象
     * @throws Exception
     */
    public static Object newInstance(Class clazz, Object... objects) throws Exception {
        // Uses the first public constructor.
        return newInstance(clazz, 0, objects);
    }

    /**
     * 创建一个实例对象
     * <p>
     * 方法要求：public，而且参数已经完全定好，不可多不可少，会用Constructor.newInstance()来构造对象
     *
     * @param clazz   class
     * @param index   对应的Constructor index，从 clazz.getConstructors() 里正向获取，一般情况下为0
     * @param objects 构造参数
     * @return 一个对象
     * @throws Exception
     */
    public static Object newInstance(Class clazz, int index, Object... objects) throws Exception {
        // The arguments must match that constructor's parameters in count and type, otherwise
        // newInstance throws.
        Constructor constructor = clazz.getConstructors()[index];
        return constructor.newInstance(objects);
    }


    /**
     * 使用默认的EmotionGridAdapter，并设置格子的显示监听
     *
     * @param emoticonDisplayListener 显示监听
     * @return 页面填充器
     */
    public static PageViewInstantiateListener<EmotionPageEntity> getDefaultEmoticonPageViewInstantiateItem(EmotionDisplayListener<Object> emoticonDisplayListener) {
        // No click listener is passed; clicks are wired by the display listener when each cell is
        // bound.
        return getEmoticonPageViewInstantiateItem(EmotionGridAdapter.class, null, emoticonDisplayListener);
    }


    /**
     * 用户点击事件
     * <p>
     * 表情面板上的各种交互事件
     *
     * @param onEmoticonClickListener 点击监听
     * @return 页面填充器
     */
    public static PageViewInstantiateListener<EmotionPageEntity> getEmoticonPageViewInstantiateItem(Class gridAdapterClass, EmotionClickListener onEmoticonClickListener) {
        return getEmoticonPageViewInstantiateItem(gridAdapterClass, onEmoticonClickListener, null);
    }

    /**
     * 表情数据填充器，已经写好一种默认的嵌套GirdView的填充器
     * 如果这个不满足您的要求，您完全可以自己定制，不过请不要让 PageEntity.mRootView = null
     *
     * @param onEmoticonClickListener 点击监听
     * @return 页面填充器
     */
    public static PageViewInstantiateListener<EmotionPageEntity> getEmoticonPageViewInstantiateItem(Class gridAdapterClass, EmotionClickListener onEmoticonClickListener, final EmotionDisplayListener<Object> emoticonDisplayListener) {
        // Copied into final locals so the anonymous listener can capture them.
        final EmotionClickListener emoticonClickListener = onEmoticonClickListener;
        final Class _class = gridAdapterClass;
        return new PageViewInstantiateListener<EmotionPageEntity>() {
            @Override
            public View instantiateItem(ViewGroup container, int position, EmotionPageEntity entity) {
                // Each page entity builds its grid once and caches it as its root view; later
                // calls return the cached view.
                if (entity.getRootView() == null) {
                    EmotionPageView gridView = new EmotionPageView(container.getContext());

                    gridView.setNumColumns(entity.getRow());

                    //格子点击事件
                    EmotionGridAdapter gridAdapter = null;
                    try {
                        // The adapter class is expected to have a first public constructor taking
                        // (Context, EmotionPageEntity, EmotionClickListener); if construction
                        // fails the error is printed and the grid is left without an adapter.
                        gridAdapter = (EmotionGridAdapter) _class.getConstructors()[0].newInstance(container.getContext(), entity, emoticonClickListener);
                        if (emoticonDisplayListener != null) {
                            gridAdapter.setOnDisPlayListener(emoticonDisplayListener);
                        }
                        gridView.setAdapter(gridAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The root view is stored even when adapter creation failed, so a failed page
                    // is not rebuilt later.
                    entity.setRootView(gridView);
                }
                return entity.getRootView();
            }
        };
    }

    public static void delClick(EditText editText) {


        // Sends a DEL key-down to the field so its own key handling performs the deletion.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    /**
     * 获取存放收藏表情的目录
     * @param context
     * @return 目录路径
     */
    public static String getEmotionDirectoryPath(Context context) {
        // One directory per user, named userId plus "-emotion" under the app's external files
        // directory; mkdir creates only that last level.
        String curUser = MyApplication.getApplication().getUserId_2();
        File parentFile = context.getExternalFilesDir(null);
        File emotionFile = new File(parentFile, curUser + "-emotion");
        if(!emotionFile.exists()) {
            emotionFile.mkdir();
        }
        return emotionFile.getAbsolutePath();
    }

    /**
     * 获取收藏表情的存放位置
     * @param context
     * @return 文件路径
     */
    public static String getImagePathInEmotionCollector(Context context, String uri) {
        // No separator check: the uri is appended as a relative file name inside the user's
        // directory.
        return getEmotionDirectoryPath(context) + "/" + uri;
    }

    /**
     * 获取记录收藏表情的文件名
     * @param context
     * @return 文件路径
     */
    public static String getEmotionColletorFileName(Context context) {
        // Creates an empty collector file when missing; an IOException is printed and the path is
        // returned anyway.
        String fileDirPath = getEmotionDirectoryPath(context);
        String filePath = fileDirPath + "/emotionCollector.xml";
        File file = new File(filePath);
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * 保存用户选定的表情到emotionCollector.xml文件中
     * @param context
     * @param emotionId
     * @param localUri
     * @param ossUri
     * @return
     */
    public static EmotionEntity saveSelectedEmotionToCollectorFile(Context context, String emotionId, String localUri, String ossUri) {
        // The entity is serialized with Gson and appended to the collector file, then returned for
        // the caller to use.
        EmotionEntity entity = new EmotionEntity(EMOTICON_CLICK_BIGIMAGE, emotionId, localUri, ossUri, "");
        String content = GsonUtils.toJson(entity);
        String fileName = getEmotionColletorFileName(context);
        FileUtil.appendToFile(fileName, content);
        return entity;
    }

    /**
     * 保存用户选定的表情到emotionCollector.xml文件中，删除功能
     * @param context
     * @param remainSet 剩余的表情集
     */
    public static void removeSelectedEmotions(Context context, List<EmotionEntity> remainSet) {
        // Rewrites the whole file with the remaining entities, one JSON object per line.
        StringBuffer buf = new StringBuffer();
        for(EmotionEntity entity : remainSet) {
            //这个类要读取文件中的数据，会被加上一个增添收藏的条目，因此这里需要至少跳过。
            if(entity.getEventType() == EMOTION_CLICK_COLLECTOR_EDIT) {
                continue;
            }
            buf.append(GsonUtils.toJson(entity)).append("\n");
        }
        String fileName = getEmotionColletorFileName(context);
        FileUtil.replaceContentToFile(fileName, buf.toString());
    }

    /**
     * 保存收藏的转成Bitmap的大表情文件
     * @param bitmap
     * @param dirName
     * @param fileName
     */
    public static void saveScaledEmotionBitmap(Bitmap bitmap, String dirName, String fileName) {
        // Failure to create the file is ignored; opening the stream below also creates it.
        File outFile = new File(dirName + "/" + fileName);
        try {
            outFile.createNewFile();
        } catch (IOException e) {
        }

        BufferedOutputStream fOut = null;
        try {
            fOut = new BufferedOutputStream(new FileOutputStream(outFile));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Format follows the file name: a ".png" suffix gives PNG, anything else JPEG at quality
        // 60, a value Android ignores for PNG.
        Bitmap.CompressFormat defFormat = Bitmap.CompressFormat.JPEG;
        if(fileName.endsWith(".png")) {
            defFormat = Bitmap.CompressFormat.PNG;
        }
        bitmap.compress(defFormat, 60, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 该OSS Uri是否已经被选中
     *
     * @param uri
     * @return
     */
    public static boolean existSpecifiedOssUriAsEmotion(String uri) {
        // Linear search over the cached uris; true only for uris added by the favorite methods in
        // this class.
        boolean exist = sExistedEmotionOssUri.contains(uri);
        return exist;
    }

    /**
     * 请求将原图收藏到服务器，不进行实际下载
     *
     * @param userId
     * @param url
     * @param width
     * @param height
     * @param callback
     */
    public static void requestAddFavoriteEmotion(String userId, String url, int width, int height, MyHttpUtils.RequestCallback callback) {
        RequestFavoriteEmojiAdd request = new RequestFavoriteEmojiAdd();
        request.userId = userId;
        // The url is converted by ResServer.getAbsCommResUrl before it is sent.
        url = ResServer.getAbsCommResUrl(url);
        request.emojiUrl = url;
        request.width = width;
        request.height = height;
        // The add, list and delete requests all post to the same endpoint; the request object type
        // is what differs.
        MyHttpUtils.post(false, CommonServer.server_network_favorite, request, callback);
    }


    /**
     * 请求服务器上的收藏表情列表
     *
     * @param userId
     * @param callback
     */
    public static void requestFavoriteEmotionList(String userId, MyHttpUtils.RequestCallback callback) {
        RequestFavoriteEmojiList request = new RequestFavoriteEmojiList();
        request.userId = userId;
        MyHttpUtils.post(false, CommonServer.server_network_favorite, request, callback);
    }

    public static void requestDeleteFavoriteEmotion(String userId, List<String> ids, MyHttpUtils.RequestCallback callback) {
        RequestFavoriteBatchDelete request = new RequestFavoriteBatchDelete();
        request.userId = userId;
        // Ids are the server ids, which initFavoriteEmotionList stores as the entity ids.
        request.ids = ids;
        MyHttpUtils.post(false, CommonServer.server_network_favorite, request, callback);
    }

    /**
     * 初始化收藏表情数据
     * @param context
     * @param userId
     * @param callback
     */
    public static void initFavoriteEmotionList(Context context, String userId, InitFavoriteEmotionListCallback callback) {
        // While the flag is false every call sends a new request; after a successful response
        // later calls do nothing and never call the callback.
        if(!sFavoriteEmotionInited) {
            requestFavoriteEmotionList(userId, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String response) {
                    // An empty body or unparsable JSON reports failure with an empty message and
                    // leaves the flag false.
                    if(TextUtils.isEmpty(response)) {
                        callback.onFailed("");
                    } else {
                        LogUtil.i(response);
                        ResponseFavoriteEmojiList result = GsonUtils.fromJson(response, ResponseFavoriteEmojiList.class);
                        if(result == null) {
                            callback.onFailed("");
                        } else if(result.code == 0) {
                            // The flag is set before the favorites are copied, even when the
                            // favorites list is null.
                            sFavoriteEmotionInited = true;
                            if (result.resultMap.favorites != null) {
                                for(ResponseFavoriteEmojiList.Entity item : result.resultMap.favorites) {
                                    // Server favorites have an empty local uri; the server id and
                                    // emoji url take the id and OSS uri positions, as in
                                    // saveSelectedEmotionToCollectorFile.
                                    EmotionEntity entity = new EmotionEntity(EMOTICON_CLICK_BIGIMAGE, item.id, "", item.emojiurl, "");
                                    entity.setEmotionSizeParams(item.width, item.height);
                                    // Entries are appended to whatever sEmotionList already holds
                                    // rather than replacing it.
                                    sEmotionList.add(entity);
                                    sExistedEmotionOssUri.add(item.emojiurl);
                                }
                            }
                            // The shared static list itself is handed to the callback.
                            callback.onSuccess(sEmotionList);
                        } else {
                            callback.onFailed(result.message);
                        }
                    }
                }
            });
        }
    }

}
