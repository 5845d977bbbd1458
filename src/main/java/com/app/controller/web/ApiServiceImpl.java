/*
 * Wraps each backend endpoint in one call that builds a URL from an API path, adds form pairs or
 * query parameters where needed, and hands it to HTTPCaller together with the protocol class the
 * reply is parsed into and the caller's DataCallback. GET is used for reads and for calls whose
 * parameters go in the query string, while POST carries NameValuePair lists. One lazily created
 * instance is shared through getInstance. It holds no request state, so calls may be made in any
 * order. Results reach the caller only through callbacks, never as return values.
 */
package com.app.controller.web;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.app.controller.ApiService;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.AppInfo;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProductsP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.UserP;
import com.app.model.protocol.bean.AuthB;
import com.app.model.protocol.bean.Channels;
import com.app.model.protocol.bean.Messages;
import com.app.model.protocol.bean.OrdersB;
import com.app.model.protocol.bean.ProductsB;
import com.app.util.Logger;
import com.app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * API统一调用
 */
public class ApiServiceImpl implements ApiService {

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static ApiServiceImpl instance = null;

    /**
     * Protected, so code outside this package and its subclasses gets the object through
     * getInstance.
     */
    protected ApiServiceImpl() {
    }

    public static ApiServiceImpl getInstance() {
        if (instance == null) {
            instance = new ApiServiceImpl();
        }
        return instance;
    }

    /**
     * Sends the push token and its source, but the caller gets no callback: a private callback
     * consumes the reply and only logs it when Logger.DEBUG is on.
     */
    @Override
    public void bindPush(String push_token, String push_from) {
        DataCallback callback = new DataCallback() {

            @Override
            public void dataCallback(Object obj) {
                handleBindResult((GeneralResultP) obj);
            }

            public void handleBindResult(GeneralResultP result) {
                if (Logger.DEBUG) {
                    Logger.d("bindPush", "finish");
                }
                // A reply counts as success only when it was parsed (non-null) and its error code
                // is 0; any other outcome is dropped without notice.
                if (result != null && result.getError() == 0) {
                    if (Logger.DEBUG) {
                        Logger.d("bindPush", "success");
                    }
                }
            }
        };
        String url = AppInfo.getInstance().getApiUrl("/api/users/push_token");
        List<NameValuePair> listData = new ArrayList<>();
        listData.add(new NameValuePair("push_token", push_token));
        listData.add(new NameValuePair("push_from", push_from));
        HTTPCaller.Instance().post(GeneralResultP.class, url, listData, callback);
    }

    @Override
    public void checkUpdate(DataCallback<UpdateP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/soft_versions/upgrade");
        // Posts with no form data; the reply is parsed as UpdateP.
        HTTPCaller.Instance().post(UpdateP.class, url, null, callback);
    }

    @Override
    public void activeDevice(DataCallback<GeneralResultP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/devices/active");
        List<NameValuePair> listData = new ArrayList<>();
        // The ei field is the device id Base64 encoded with Base64.DEFAULT, which adds a trailing
        // line break to the encoded text.
        listData.add(new NameValuePair("ei", Base64.encodeToString(SystemUtil.getDeviceId(AppInfo.getInstance().getContext()).getBytes(), Base64.DEFAULT)));
        // si is added only when SystemUtil.getSubscriberId(0, ...) is non-empty, so the field is
        // left out rather than sent blank.
        if (!TextUtils.isEmpty((SystemUtil.getSubscriberId(0, AppInfo.getInstance().getContext())))) {
            listData.add(new NameValuePair("si", SystemUtil.getSubscriberId(0, AppInfo.getInstance().getContext()) + ""));
        }
        listData.add(new NameValuePair("mac", SystemUtil.getMacAddress(AppInfo.getInstance().getContext())));
        listData.add(new NameValuePair("hardware", android.os.Build.HARDWARE));
        // Screen size goes in one field as width*height, e.g. a 1080 by 1920 screen yields
        // "1080*1920".
        listData.add(new NameValuePair("wh", SystemUtil.getScreenWidth(AppInfo.getInstance().getContext()) + "*" + SystemUtil.getScreenHeight(AppInfo.getInstance().getContext())));
        HTTPCaller.Instance().post(GeneralResultP.class, url, listData, callback);
    }

    @Override
    public void pushStats(String message_id, String push_code, String action, DataCallback<GeneralResultP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/push/stats");
        // Parameters are appended as given in the order id, push_codes, action, e.g. id 7, code
        // abc, action open gives ...?id=7&push_codes=abc&action=open.
        url = url + "?id=" + message_id;
        url = url + "&push_codes=" + push_code;
        url = url + "&action=" + action;

        // With no push code no request is made: the callback, if any, gets an empty GeneralResultP
        // at once on the calling thread, so callers go on as if the server had answered.
        if (TextUtils.isEmpty(push_code)) {//为空时调用回调
            if (null != callback) {
                callback.dataCallback(new GeneralResultP());
            }
        } else {
            HTTPCaller.Instance().get(GeneralResultP.class, url, callback);
        }
    }

    @Override
    public void getProtocolUrls(DataCallback<ProtocolUrlListP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/protocol_urls");
        HTTPCaller.Instance().get(ProtocolUrlListP.class, url, callback);
    }

    @Override
    public void updateClientStatus(String client_status, DataCallback<GeneralResultP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/users/client_status");
        // client_status travels in the query string of a GET request.
        url = url + "?client_status=" + client_status;
        HTTPCaller.Instance().get(GeneralResultP.class, url, callback);
    }

    @Override
    public void sendAuthCode(String mobile, DataCallback<AuthB> callback) {
        // Asks the server to send an auth code to the mobile number; the reply is parsed as AuthB.
        String url = AppInfo.getInstance().getApiUrl("api/users/send_auth");
        List<NameValuePair> listData = new ArrayList<>();
        listData.add(new NameValuePair("mobile", mobile));
        HTTPCaller.Instance().post(AuthB.class, url, listData, callback);
    }

    /**
     * sms_token, auth_code and password are each sent only when non-empty, so the caller picks the
     * login fields by which arguments it fills; mobile is always sent, even when empty.
     */
    @Override
    public void login(String sms_token, String auth_code, String mobile, String password, DataCallback<GeneralResultP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/users/login");
        List<NameValuePair> listData = new ArrayList<>();
        if (!TextUtils.isEmpty(sms_token)) {
            listData.add(new NameValuePair("sms_token", sms_token));
        }
        if (!TextUtils.isEmpty(auth_code)) {
            listData.add(new NameValuePair("auth_code", auth_code));
        }
        if (!TextUtils.isEmpty(password)) {
            listData.add(new NameValuePair("password", password));
        }
        listData.add(new NameValuePair("mobile", mobile));
        HTTPCaller.Instance().post(GeneralResultP.class, url, listData, callback);
    }

    /**
     * Posts to the same login path as login, but sends every field unconditionally, empty ones
     * included, plus is_update_password.
     */
    @Override
    public void updatePassword(String sms_token, String auth_code, String password, String mobile, String is_update_password, DataCallback<GeneralResultP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/users/login");
        List<NameValuePair> listData = new ArrayList<>();
        listData.add(new NameValuePair("sms_token", sms_token));
        listData.add(new NameValuePair("auth_code", auth_code));
        listData.add(new NameValuePair("password", password));
        listData.add(new NameValuePair("mobile", mobile));
        listData.add(new NameValuePair("is_update_password", is_update_password));
        HTTPCaller.Instance().post(GeneralResultP.class, url, listData, callback);
    }

    @Override
    public void logout(DataCallback<GeneralResultP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/users/logout");
        HTTPCaller.Instance().get(GeneralResultP.class, url, callback);
    }

    /**
     * Same request as updatePassword: identical path and the same fields in the same order.
     */
    @Override
    public void findPassword(String sms_token, String auth_code, String password, String mobile, String is_update_password, DataCallback<GeneralResultP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/users/login");
        List<NameValuePair> listData = new ArrayList<>();
        listData.add(new NameValuePair("sms_token", sms_token));
        listData.add(new NameValuePair("auth_code", auth_code));
        listData.add(new NameValuePair("password", password));
        listData.add(new NameValuePair("mobile", mobile));
        listData.add(new NameValuePair("is_update_password", is_update_password));
        HTTPCaller.Instance().post(GeneralResultP.class, url, listData, callback);
    }

    @Override
    public void getUnreadNum(DataCallback<ProductsP> callback) {
        // The unread count reply is parsed as ProductsP.
        String url = AppInfo.getInstance().getApiUrl("/api/site_messages/unread_num");
        HTTPCaller.Instance().get(ProductsP.class, url, callback);
    }

    @Override
    public void getProducts(DataCallback<ProductsP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/products/list");
        HTTPCaller.Instance().get(ProductsP.class, url, callback);
    }

    @Override
    public void getProductDetail(DataCallback<ProductsB> callback) {
        // No product id is passed; the GET goes to the show path without parameters.
        String url = AppInfo.getInstance().getApiUrl("/api/products/show");
        HTTPCaller.Instance().get(ProductsB.class, url, callback);
    }

    @Override
    public void clickMessage(String id, DataCallback<GeneralResultP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/site_messages/click");
        url = url + "?id=" + id;
        HTTPCaller.Instance().get(GeneralResultP.class, url, callback);
    }

    @Override
    public void createOrder(String product_id, DataCallback<OrdersB> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/orders/create");
        List<NameValuePair> listData = new ArrayList<>();
        // The product id is the only form field.
        listData.add(new NameValuePair("product_id", product_id));//产品编号
        HTTPCaller.Instance().post(OrdersB.class, url, listData, callback);
    }

    @Override
    public void getUserIndex(DataCallback<UserP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/users/index");
        HTTPCaller.Instance().get(UserP.class, url, callback);
    }

    @Override
    public void getMessages(Messages messages, DataCallback<Messages> callback) {
        // Builds the URL through RuntimeData, not AppInfo as the other calls do.
        String url = RuntimeData.getInstance().getApiUrl("/api/site_messages");
        // Page starts at 1 and only a previously loaded page moves it on, clamped to total_page.
        // Example: current page 2 of 5 asks for 3; page 5 of 5 computes 6 and clamps to 5,
        // reloading the last page; null messages, a null list or current page 0 give page 1.
        int page = 1;
        if (messages != null && messages.getSite_messages() != null && messages.getCurrent_page() != 0) {
            page = messages.getCurrent_page() + 1;
            if (page >= messages.getTotal_page()) {
                page = messages.getTotal_page();
            }
        }
        url += "?page=" + page;
        HTTPCaller.Instance().get(Messages.class, url, callback);
    }

    @Override
    public void getUserDetail(DataCallback<UserP> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/users/detail");
        HTTPCaller.Instance().get(UserP.class, url, callback);
    }

    @Override
    public void updateIdentity(String id_name, String id_no, DataCallback<GeneralResultP> callback) {
        // Sends the name and number as form fields; the reply is parsed as GeneralResultP.
        String url = AppInfo.getInstance().getApiUrl("/api/users/update");
        List<NameValuePair> listData = new ArrayList<>();
        listData.add(new NameValuePair("id_name", id_name));
        listData.add(new NameValuePair("id_no", id_no));
        HTTPCaller.Instance().post(GeneralResultP.class, url, listData, callback);
    }

    @Override
    public void getAbout(DataCallback<Channels> callback) {
        String url = AppInfo.getInstance().getApiUrl("/api/product_channels/about");
        HTTPCaller.Instance().get(Channels.class, url, callback);
    }
}
