/*
 * Pages the current user's favorites from the server, 20 items per request, through one request
 * object whose filters and offset persist between calls. freshList resets the offset and loadMore
 * advances it; both go through loadData, which stamps the offset on the request and posts it, then
 * hands the parsed list to onFreshEnd or onLoadEnd depending on which call started it. Set the
 * search title and type before freshList so the first page already uses them.
 */
package com.belvitec.fiberhome.moudle.me.favorite;

import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.RequestFavoriteList;
import com.belvitec.fiberhome.http.response.FavoriteListResponse;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.List;

public class FavoriteListRemoteProvider {
    /**
     * Item offset sent as the request index: 0 after freshList, then 20, 40, ... after each
     * loadMore.
     */
    private int index;
    private CallBack callBack;
    private final RequestFavoriteList requestFavoriteList;
    public static final int MAX_PAGESIZE = 20;

    public FavoriteListRemoteProvider(CallBack callBack) {
        this.callBack = callBack;
        requestFavoriteList = new RequestFavoriteList();
        requestFavoriteList.userId = MyApplication.getApplication().getUserId_2();
        requestFavoriteList.pagesize = MAX_PAGESIZE;
    }

    public void freshList() {
        index = 0;
        loadData(true);
    }

    public void loadMore() {
        // The offset moves before the request is sent; only freshList puts it back to 0.
        index += MAX_PAGESIZE;
        loadData(false);
    }

    public void setSearchTitle(String searchTxt) {
        requestFavoriteList.title = searchTxt;
    }

    public void setSearchType(int type) {
        // Stored as a decimal string, e.g. 3 becomes "3".
        requestFavoriteList.type = type + "";
    }

    private void loadData(final boolean isFresh) {
        requestFavoriteList.index = index;
        MyHttpUtils.post(false, Servers.server_network_favorite, requestFavoriteList
                , new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        // Stays null when the body is empty, fails to parse, or carries any code
                        // other than 0, so both callbacks must handle a null list.
                        List<FavoriteBean> favoriteBeanList = null;
                        if (!TextUtils.isEmpty(result)) {
                            FavoriteListResponse favoriteListResponse = GsonUtils.fromJson(result, FavoriteListResponse.class);

                            if (favoriteListResponse != null && favoriteListResponse.code == 0) {
                                favoriteBeanList = favoriteListResponse.resultMap.favorites;
                            } else if (favoriteListResponse != null && favoriteListResponse.code == 5) {
                                ToastUtil.showShort(favoriteListResponse.message);
                            }
                        }

                        if (callBack != null) {
                            // isFresh is captured per call, so each response reaches the callback
                            // matching the call that sent it.
                            if (isFresh) {
                                callBack.onFreshEnd(favoriteBeanList);
                            } else {
                                callBack.onLoadEnd(favoriteBeanList);
                            }
                        }
                    }
                });
    }

    public interface CallBack {
        void onFreshEnd(List<FavoriteBean> favoriteBeanList);

        void onLoadEnd(List<FavoriteBean> favoriteBeanList);
    }
}
