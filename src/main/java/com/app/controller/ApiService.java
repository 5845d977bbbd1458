/*
 * Declares the server calls the app makes. Every method except bindPush returns its answer
 * asynchronously through a DataCallback typed with the matching response class. Every response
 * type shown extends GeneralResultP, so a caller can check error before it reads the other fields.
 * Arguments use the server's snake_case field names.
 */
package com.app.controller;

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

/**
 * 服务器接口
 */
public interface ApiService {

    /**
     * Takes no callback, so nothing reports whether binding the push token worked.
     */
    void bindPush(String push_token, String push_from);

    void checkUpdate(DataCallback<UpdateP> callback);

    void activeDevice(DataCallback<GeneralResultP> callback);

    void pushStats(String message_id, String push_code, String action, DataCallback<GeneralResultP> callback);

    void getProtocolUrls(DataCallback<ProtocolUrlListP> callback);

    void updateClientStatus(String client_status, DataCallback<GeneralResultP> callback);

    void sendAuthCode(String mobile, DataCallback<AuthB> callback);

    void login(String sms_token, String auth_code, String mobile, String password, DataCallback<GeneralResultP> callback);

    /**
     * LoginPresenter passes the sms_token it kept from sendAuthCode and "1" as is_update_password.
     */
    void updatePassword(String sms_token, String auth_code, String password, String mobile, String is_update_password, DataCallback<GeneralResultP> callback);

    void logout(DataCallback<GeneralResultP> callback);

    void findPassword(String sms_token, String auth_code, String password, String mobile, String is_update_password, DataCallback<GeneralResultP> callback);

    /**
     * Answers with ProductsP, which carries unread_num next to the product list.
     */
    void getUnreadNum(DataCallback<ProductsP> callback);

    void getProducts(DataCallback<ProductsP> callback);

    void getProductDetail(DataCallback<ProductsB> callback);

    void clickMessage(String id, DataCallback<GeneralResultP> callback);

    void createOrder(String product_id, DataCallback<OrdersB> callback);

    void getUserIndex(DataCallback<UserP> callback);

    /**
     * MessagesPresenter passes null on refresh and the last loaded page on loadMore, and the
     * answer is one Messages page.
     */
    void getMessages(Messages messages, DataCallback<Messages> callback);

    void getUserDetail(DataCallback<UserP> callback);

    /**
     * PasswordUpdatePresenter calls this with a person's name and an ID number.
     */
    void updateIdentity(String id_name, String id_no, DataCallback<GeneralResultP> callback);

    void getAbout(DataCallback<Channels> callback);
}
