/*
 * Wraps the favorites feature around one server endpoint and the app's navigation. The add and
 * delete methods each build a request object, post it to Servers.server_network_favorite, parse
 * the reply as ResponseCommon and treat code 0 as success. They then report to a FavoriteCallBack
 * and post a FavoriteFreshEvent: 1 after adds, and 2 after deletes when asked. The remaining
 * methods turn a FavoriteBean into navigation, either forwarding it through RedirectHelper or
 * opening a detail screen chosen by the favorite type and, for news-backed favorites, the inner
 * NewInfo type. One static dialog field is shared by both delete confirmations and the first-time
 * success notice.
 */
package com.belvitec.fiberhome.moudle.me.favorite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.RequestFavoriteAdd;
import com.belvitec.fiberhome.http.request.RequestFavoriteBatchAdd;
import com.belvitec.fiberhome.http.request.RequestFavoriteBatchDelete;
import com.belvitec.fiberhome.http.request.RequestFavoriteDelete;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response078.Chat;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.LinkModel;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.department.DepartmentActivity;
import com.belvitec.fiberhome.moudle.me.favorite.msgdetail.FavoriteMsgDetailActivity;
import com.belvitec.fiberhome.moudle.me.favorite.msgdetail.FavoriteMsgLongVideoActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.moudle.quanzi.FilePreviewActivity;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.zixun.OnlyAtlasActivity;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.SystemUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FavoriteHelper {

    /**
     * Result contract for the network calls below. onSuccess receives the new favorite's server id
     * after a single add, and an empty string after a batch add or any delete. onFailed carries no
     * detail; the add methods toast the server message, when there is one, before calling it.
     */
    public interface FavoriteCallBack {

        void onSuccess(String favId);

        void onFailed();
    }


    /**
     * Adds one favorite identified by targetId; the user id comes from the application object, not
     * from a parameter. All reply handling sits inside the callback null check, so with a null
     * callback neither the result nor the refresh event is delivered.
     */
    public static void setFavorite(int type, String targetId, String title, final FavoriteCallBack callback) {

        RequestFavoriteAdd requestFavoriteAdd = new RequestFavoriteAdd();
        requestFavoriteAdd.type = type;
        requestFavoriteAdd.userId = MyApplication.getApplication().getUserId_2();
        requestFavoriteAdd.targetId = targetId;
        requestFavoriteAdd.title = title;

        MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteAdd, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (callback != null) {

                    // An empty reply body counts as a failure without any toast.
                    if (!TextUtils.isEmpty(result)) {
                        ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                        // Code 0 is the only success value. A parse that yields null, or any other
                        // code, goes to onFailed, and the server message is toasted only when the
                        // reply parsed.
                        if (responseCommon != null && responseCommon.code == 0) {
                            callback.onSuccess(responseCommon.resultMap.id);
                            // Value 1 marks an add; the delete methods post 2.
                            EventBus.getDefault().post(new Event.FavoriteFreshEvent(1));
                        } else {
                            if (responseCommon != null) {
                                ToastUtil.showShort(responseCommon.message);
                            }
                            callback.onFailed();
                        }
                    } else {
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Same flow as the targetId overload, but the request carries the whole Chat in place of a
     * target id.
     */
    public static void setFavorite(int type, Chat chat, String title, final FavoriteCallBack callback) {

        RequestFavoriteAdd requestFavoriteAdd = new RequestFavoriteAdd();
        requestFavoriteAdd.type = type;
        requestFavoriteAdd.userId = MyApplication.getApplication().getUserId_2();
        requestFavoriteAdd.chat = chat;
        // The request holds the caller's own Chat object, so this also changes the caller's chat:
        // a userid of -42 is sent, and the chat keeps 42 afterwards.
        requestFavoriteAdd.chat.userid = Math.abs(chat.userid);
        requestFavoriteAdd.title = title;

        MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteAdd, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (callback != null) {

                    if (!TextUtils.isEmpty(result)) {
                        ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                        if (responseCommon != null && responseCommon.code == 0) {
                            callback.onSuccess(responseCommon.resultMap.id);
                            EventBus.getDefault().post(new Event.FavoriteFreshEvent(1));
                        } else {
                            if (responseCommon != null) {
                                ToastUtil.showShort(responseCommon.message);
                            }
                            callback.onFailed();
                        }
                    } else {
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Favorites several chat messages in one request by their chatid values. Unlike the single
     * adds, no type or title is sent, and isCompany becomes workbenchflag 1 or 0.
     */
    public static void setBatchFavorites(List<Chat> chatList, boolean isCompany, final FavoriteCallBack callback) {

        RequestFavoriteBatchAdd requestFavoriteBatchAdd = new RequestFavoriteBatchAdd();
        requestFavoriteBatchAdd.userId = MyApplication.getApplication().getUserId_2();
        if (isCompany) {
            requestFavoriteBatchAdd.workbenchflag = 1;
        } else {
            requestFavoriteBatchAdd.workbenchflag = 0;
        }

        // Each chatid is sent as a string, in list order. An empty list still posts a request with
        // an empty ids list, and a null list throws in the loop before any request is made.
        List<String> ids = new ArrayList<>();
        for (Chat chat : chatList) {
            ids.add(String.valueOf(chat.chatid));
        }
        requestFavoriteBatchAdd.ids = ids;

        MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteBatchAdd, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (callback != null) {

                    if (!TextUtils.isEmpty(result)) {
                        ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                        if (responseCommon != null && responseCommon.code == 0) {
                            // A batch reply carries no single id, so onSuccess gets an empty
                            // string.
                            callback.onSuccess("");
                            EventBus.getDefault().post(new Event.FavoriteFreshEvent(1));
                        } else {
                            if (responseCommon != null) {
                                ToastUtil.showShort(responseCommon.message);
                            }
                            callback.onFailed();
                        }
                    } else {
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Deletes several favorites by id. With showDialog false the request is sent at once and
     * activity is not used. With showDialog true nothing is sent until the user confirms, and
     * activity hosts the dialog and the loading indicator. isNotify decides whether
     * FavoriteFreshEvent(2) follows a success.
     */
    public static void deleteFavorites(boolean showDialog, final BaseActivity activity, boolean isNotify, final List<String> favIds, final FavoriteCallBack callback) {

        if (!showDialog) {
            RequestFavoriteBatchDelete requestFavoriteBatchDelete = new RequestFavoriteBatchDelete();
            requestFavoriteBatchDelete.ids = favIds;
            requestFavoriteBatchDelete.userId = MyApplication.getApplication().getUserId_2();

            MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteBatchDelete, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    if (callback != null) {

                        if (!TextUtils.isEmpty(result)) {
                            ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                            if (responseCommon != null && responseCommon.code == 0) {
                                callback.onSuccess("");
                                if (isNotify) {
                                    EventBus.getDefault().post(new Event.FavoriteFreshEvent(2));
                                }
                            } else {
                                // Unlike the add methods, a failed delete shows no toast; the
                                // caller only gets onFailed.
                                callback.onFailed();
                            }
                        } else {
                            callback.onFailed();
                        }
                    }
                }
            });
        } else {
            // The dialog goes into the shared static field so the listeners can close it. They
            // read that field when clicked, so they act on whichever dialog any method of this
            // class stored last.
            dialog = DialogUtil.DialogBuidler.init().create(activity, false).setTitleVisible(View.GONE)
                    .setConfirmTeet("确定")
                    .setContent("确认删除这些收藏？")
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm dialog closes before the loading indicator appears. The
                            // request takes the favIds list reference at click time, so changes
                            // the caller makes to that list before the click are sent.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            activity.showLoadingDialog();
                            RequestFavoriteBatchDelete requestFavoriteBatchDelete = new RequestFavoriteBatchDelete();
                            requestFavoriteBatchDelete.ids = favIds;
                            requestFavoriteBatchDelete.userId = MyApplication.getApplication().getUserId_2();

                            MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteBatchDelete, new MyHttpUtils.RequestCallback() {
                                @Override
                                public void success(String result) {
                                    // The loading indicator is hidden before the callback null
                                    // check, so it closes even when no callback was given.
                                    activity.dismissLoadingDialog();
                                    if (callback != null) {
                                        if (!TextUtils.isEmpty(result)) {
                                            ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                                            if (responseCommon != null && responseCommon.code == 0) {
                                                callback.onSuccess("");
                                                if (isNotify) {
                                                    EventBus.getDefault().post(new Event.FavoriteFreshEvent(2));
                                                }
                                            } else {
                                                callback.onFailed();
                                            }
                                        } else {
                                            callback.onFailed();
                                        }
                                    }
                                }
                            });
                        }
                    })
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Cancel only closes the dialog; no request is sent and the callback
                            // is never called.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }).show();

        }
    }

    /**
     * Single-id counterpart of deleteFavorites, with the same two modes, the same notify rule and
     * the same empty success id. Only the request type, which carries one id, and the prompt text
     * differ.
     */
    public static void deleteFavorite(boolean showDialog, final BaseActivity activity, boolean isNotify, final String favId, final FavoriteCallBack callback) {

        if (!showDialog) {
            RequestFavoriteDelete requestFavoriteDelete = new RequestFavoriteDelete();
            requestFavoriteDelete.id = favId;
            requestFavoriteDelete.userId = MyApplication.getApplication().getUserId_2();

            MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteDelete, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    if (callback != null) {

                        if (!TextUtils.isEmpty(result)) {
                            ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                            if (responseCommon != null && responseCommon.code == 0) {
                                callback.onSuccess("");
                                if (isNotify) {
                                    EventBus.getDefault().post(new Event.FavoriteFreshEvent(2));
                                }
                            } else {
                                callback.onFailed();
                            }
                        } else {
                            callback.onFailed();
                        }
                    }
                }
            });
        } else {
            // Stored in the same static field as the batch confirmation and the success notice.
            dialog = DialogUtil.DialogBuidler.init().create(activity, false).setTitleVisible(View.GONE)
                    .setConfirmTeet("确定")
                    .setContent("确认删除此条收藏？")
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            activity.showLoadingDialog();
                            RequestFavoriteDelete requestFavoriteDelete = new RequestFavoriteDelete();
                            requestFavoriteDelete.id = favId;
                            requestFavoriteDelete.userId = MyApplication.getApplication().getUserId_2();

                            MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteDelete, new MyHttpUtils.RequestCallback() {
                                @Override
                                public void success(String result) {
                                    // As in the batch path, the indicator closes on every reply
                                    // that reaches success, whether or not a callback exists.
                                    activity.dismissLoadingDialog();
                                    if (callback != null) {
                                        if (!TextUtils.isEmpty(result)) {
                                            ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                                            if (responseCommon != null && responseCommon.code == 0) {
                                                callback.onSuccess("");
                                                if (isNotify) {
                                                    EventBus.getDefault().post(new Event.FavoriteFreshEvent(2));
                                                }
                                            } else {
                                                callback.onFailed();
                                            }
                                        } else {
                                            callback.onFailed();
                                        }
                                    }
                                }
                            });
                        }
                    })
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Cancelling sends nothing and leaves the callback uncalled.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }).show();
        }
    }


    /**
     * Shared by every dialog this class shows. Each show overwrites it, and the click listeners
     * read it at click time rather than holding their own reference.
     */
    private static Dialog dialog;

    // Maps a chat message type to the matching favorite type
    public static int convertMsgTypeToFavoriteType(int msgType) {
        int favType;
        // Example: msgType 4 gives 7 and 14 gives 9, while any unlisted type such as 1 falls to 3.
        // Results 3, 7, 8, 9, 10 and 11 are the chat-backed types handled by redirect and
        // batchRedirect; result 4 is routed only by toFavoriteDetailPage.
        switch (msgType) {
            case 14:
                favType = 9;
                break;
            case 4:
                favType = 7;
                break;
            case 2:
                favType = 8;
                break;
            case 9:
                favType = 11;
                break;
            case 11:
                favType = 10;
                break;
            case 3:
                favType = 4;
                break;
            default:
                favType = 3;
                break;
        }
        return favType;
    }

    /**
     * Forwards one favorite through RedirectHelper. Types 1, 2 and 5 go as a ShareModel with
     * SHARE_REQUEST_CODE, and chat-backed types go as the Chat itself with REDIRECT_REQUEST_CODE.
     * Any other type, including 4, does nothing.
     */
    public static void redirect(Activity context, FavoriteBean favoriteBean) {

        switch (favoriteBean.type) {

            case 1:
            case 2:
            case 5:
                ShareModel shareModel = toShareModel(favoriteBean);
                if (shareModel != null) {
                    RedirectHelper.intoRedirectForResult(context, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                }

                break;

            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                Chat chat = (Chat) favoriteBean.getFavoriteObj();
                // The Chat inside the bean is changed in place. Its content is replaced by the
                // decrypted text when decrypt returns non-null; otherwise the stored content
                // stays.
                String plain = AESOperator.getInstance().decrypt(chat.content);
                if (plain != null) {
                    chat.content = plain;
                }
                // The chat's type is copied into contenttype before the chat is handed on.
                chat.contenttype = chat.type;
                RedirectHelper.intoRedirectForResult(context, chat, RedirectHelper.REDIRECT_REQUEST_CODE);
                break;
        }
    }

    /**
     * Builds the share payload for news-backed favorites. Types 1 and 5 give a target-type-1
     * payload linked to Servers.share_url plus the news id. Type 2 gives a target-type-2 payload
     * linked to the per-user activity share URL. Any other type returns null. Both branches read
     * titleImage.get(0), so titleImage must hold at least one entry.
     */
    public static ShareModel toShareModel(FavoriteBean favoriteBean) {
        ShareModel shareModel = null;

        if (favoriteBean.type == 1 || favoriteBean.type == 5) {
            NewInfo newsInfo = (NewInfo) favoriteBean.getFavoriteObj();
            shareModel = new ShareModel();
            ShareModel.QuanziShareModel quanziShareModel = new ShareModel.QuanziShareModel();
            quanziShareModel.targetType = 1;
            quanziShareModel.targetSubType = newsInfo.type;
            quanziShareModel.isAtlas = newsInfo.isAtlas;
            quanziShareModel.targetId = newsInfo.id;
            quanziShareModel.targetCategory = newsInfo.categoryId;
            quanziShareModel.title = newsInfo.title;
            quanziShareModel.digest = newsInfo.digest;
            shareModel.setUrl(Servers.share_url + newsInfo.id);
            shareModel.setTitle(newsInfo.title);
            shareModel.setText(newsInfo.digest);
            String share_img = newsInfo.titleImage.get(0);
            // The image URLs are set only when the first title image is not empty. hasCompanyInfo
            // is negated into getAbsResUrl's flag, so a user with company info passes false.
            if (!MyTextUtils.isEmpty(share_img)) {
                boolean isCompany = UserSession.session().hasCompanyInfo();
                quanziShareModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
                shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, !isCompany));
            }
            shareModel.quanziModel = quanziShareModel;

        } else if (favoriteBean.type == 2) {

            NewInfo newInfo = (NewInfo) favoriteBean.getFavoriteObj();
            boolean isCompany = UserSession.session().hasCompanyInfo();
            shareModel = new ShareModel();
            ShareModel.QuanziShareModel quanziShareModel = new ShareModel.QuanziShareModel();
            quanziShareModel.targetType = 2;
            quanziShareModel.targetId = newInfo.id;
            quanziShareModel.targetSubType = newInfo.type;
            // The in-app payload uses the first titleImage entry, while the external share image
            // on the next lines comes from the separate titleimage field.
            quanziShareModel.imageUrl = ResServer.getAbsResUrl(newInfo.titleImage.get(0), !isCompany);
            quanziShareModel.title = newInfo.title;
            quanziShareModel.digest = newInfo.digest;
            shareModel.quanziModel = quanziShareModel;

            shareModel.setTitle(newInfo.title);
            shareModel.setText(newInfo.digest);
            shareModel.setImageUrl(ResServer.getAbsResUrl(newInfo.titleimage, !isCompany));
            // Unlike types 1 and 5, the link here depends on the current user id as well as the
            // news id.
            String shareUrl = Servers.getActivityShareUrl(MyApplication.getApplication().getUserId_2(), newInfo.id);
            shareModel.setUrl(shareUrl);
        }
        return shareModel;
    }

    /**
     * Forwards several favorites in one RedirectHelper call, split into share models and chats
     * with the same per-type handling as redirect. Types outside both groups are skipped, and the
     * call is still made when both lists end up empty.
     */
    public static void batchRedirect(Activity context, List<FavoriteBean> favoriteBeanList) {

        List<Chat> chats = new ArrayList<>();
        List<ShareModel> shareModels = new ArrayList<>();

        for (FavoriteBean fb : favoriteBeanList) {

            switch (fb.type) {
                case 1:
                case 2:
                case 5:
                    // toShareModel returns non-null for types 1, 2 and 5, so no null entry is
                    // added here.
                    shareModels.add(toShareModel(fb));
                    break;

                case 3:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    // Decrypted in place as in redirect, so the beans in the caller's list keep
                    // the decrypted content afterwards.
                    Chat chat = (Chat) fb.getFavoriteObj();
                    String plain = AESOperator.getInstance().decrypt(chat.content);
                    if (plain != null) {
                        chat.content = plain;
                    }
                    chat.contenttype = chat.type;
                    chats.add(chat);
                    break;
            }
        }

        RedirectHelper.intoRedirectForResult(context, shareModels, chats, RedirectHelper.REDIRECT_REQUEST_CODE);
    }


    /**
     * Opens the detail screen for one favorite, chosen by the favorite type and, for news-backed
     * favorites, by the inner NewInfo type. Types without a case, such as 6, open nothing.
     */
    public static void toFavoriteDetailPage(Activity context, FavoriteBean fb) {

        switch (fb.type) {

            case 3:
            case 4:
            case 7:
            case 8:
                FavoriteMsgDetailActivity.toActivity(context, fb);
                break;

            case 1:
                NewInfo newInfo2 = (NewInfo) fb.getFavoriteObj();

                // For favorite type 1, inner type 4 opens the department page and inner type 2
                // with isAtlas opens the atlas viewer at position 0. Everything else opens the
                // generic info detail with the inner type passed through.
                if (newInfo2.type == 4) {
                    DepartmentActivity.toActivity(context, newInfo2.id);

                } else {
                    if (newInfo2.type == 2 && newInfo2.isAtlas) {
                        Bundle bundle = new Bundle();
                        bundle.putString("newsId", newInfo2.id);
                        bundle.putInt("position", 0);
                        bundle.putInt("position2", 0);
                        bundle.putBoolean("isOpenFromTuJi", true);
                        IntentUtil.goToActivity(context, OnlyAtlasActivity.class, bundle);

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("newsId", newInfo2.id);
                        bundle.putBoolean("isAtlas", newInfo2.isAtlas);
                        bundle.putString("categoryid", newInfo2.categoryId);
                        bundle.putInt("type", newInfo2.type);
                        IntentUtil.goToActivity(context, InfoDetailActivity.class, bundle);
                    }
                }

                break;

            case 2:
                NewInfo newInfo1 = (NewInfo) fb.getFavoriteObj();

                // For favorite type 2, inner type 7 opens the order detail page and any other
                // inner type opens the activity detail page. Both receive the id and inner type as
                // strings under the same keys.
                if (newInfo1.type == 7) {
                    Intent intent = new Intent(context, OrderDetailInfoActivity.class);
                    Bundle b = new Bundle();
                    b.putString("activityId", String.valueOf(newInfo1.id));
                    b.putString("typeid", String.valueOf(newInfo1.type));
                    intent.putExtras(b);
                    context.startActivity(intent);

                } else {
                    Intent intent = new Intent(context, ActivityDetailInfoActivity.class);
                    Bundle b = new Bundle();
                    b.putString("activityId", String.valueOf(newInfo1.id));
                    b.putString("typeid", String.valueOf(newInfo1.type));
                    intent.putExtras(b);
                    context.startActivity(intent);
                }

                break;
            case 9:
                FavoriteMsgLongVideoActivity.toActivity(context, fb);
                break;
            case 5:
                NewInfo newInfo3 = (NewInfo) fb.getFavoriteObj();
                Bundle bundle = new Bundle();
                bundle.putString("newsId", newInfo3.id);
                bundle.putBoolean("isAtlas", newInfo3.isAtlas);
                bundle.putString("categoryid", newInfo3.categoryId);
                // Type 5 opens the same info detail screen as type 1, but always passes type 3 in
                // place of the inner type.
                bundle.putInt("type", 3);
                IntentUtil.goToActivity(context, InfoDetailActivity.class, bundle);
                break;
            case 10:
                Chat chat = (Chat) fb.getFavoriteObj();
                if (chat != null) {
                    // The content is decrypted only for parsing and is not written back to the
                    // chat. A link whose type is neither 0 nor 1 opens in the browser. A failed
                    // parse, or type 0 or 1, falls back to the message detail page, and a null
                    // chat opens nothing.
                    LinkModel linkModel = GsonUtils.fromJson(AESOperator.getInstance().decrypt(chat.content), LinkModel.class);
                    if (linkModel != null && linkModel.type != 0 && linkModel.type != 1) {
                        SystemUtils.openUrlInBrowser(context, linkModel.url);
                    } else {
                        FavoriteMsgDetailActivity.toActivity(context, fb);
                    }
                }
                break;
            case 11:
                FilePreviewActivity.startActivity(context, fb);
                break;

        }
    }

    /**
     * Confirms a successful favorite. On the first call, as tracked by the favoriteFlag
     * preference, it shows a one-button dialog telling the user where favorites are listed; every
     * later call shows only a short toast.
     */
    public static void showFavoriteSuccess(Activity context) {

        boolean favoriteFlag = PreferenceUtils.getPrefBoolean(context, "favoriteFlag", false);
        if (!favoriteFlag) {
            // The flag is saved before the dialog is built, so every later call takes the toast
            // branch whatever happens to this dialog.
            PreferenceUtils.setPrefBoolean(context, "favoriteFlag", true);

            dialog = DialogUtil.DialogBuidler.init().create(context, false).setTitle("收藏成功")
                    .setConfirmTeet("确定")
                    .setCancelBtnVisible(View.GONE)
                    .setContent("可以到“我－我的收藏”进行查看哦")
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes whatever the shared field holds at click time, which is this
                            // dialog unless another method of this class showed one after it.
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            ToastUtil.showShort(context, "收藏成功");
        }
    }


}
