/*
 * Drives the home screen through MineView. Each load method first calls view.startRequestData,
 * then makes one ApiServiceImpl request and, in its callback, passes the result to a view method
 * only when checkCallbackData accepts the reply. The product list is the only reply kept in the
 * presenter, so after onProductsLoaded the view can map a list position back to a ProductsB.
 * Logout works differently: it clears the persisted login flag for any non-null reply.
 */
package com.app.ant.futures.presenter;

import com.app.ant.futures.view.MineView;
import com.app.controller.DataCallback;
import com.app.controller.web.ApiServiceImpl;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProductsP;
import com.app.model.protocol.UserP;
import com.app.model.protocol.bean.OrdersB;
import com.app.model.protocol.bean.ProductsB;
import com.app.presenter.BasePresenter;

import java.util.List;

/**
 * 首页: 用户昵称, 未读消息数, 产品, 下单, 退出
 */
public class HomePresenter extends BasePresenter {
    private MineView view;
    /**
     * Stays null until the first accepted loadProducts reply, and each later accepted reply
     * replaces the whole list.
     */
    private List<ProductsB> products;

    public HomePresenter(MineView view) {
        this.view = view;
    }

    @Override
    public MineView getView() {
        return view;
    }

    /**
     * 产品列表, 未载入时为null
     */
    public List<ProductsB> getProducts() {
        return products;
    }

    /**
     * 该位置的产品, 超出范围时为null
     */
    public ProductsB getProduct(int position) {
        // Covers both a list that is not loaded yet and an index out of range: on a 3-item list,
        // position 3 or -1 returns null instead of throwing.
        if (products == null || position < 0 || position >= products.size()) {
            return null;
        }
        return products.get(position);
    }

    public void loadUser() {
        view.startRequestData();
        ApiServiceImpl.getInstance().getUserIndex(new DataCallback<UserP>() {
            @Override
            public void dataCallback(UserP obj) {
                if (checkCallbackData(obj)) {
                    view.showNickname(obj.getNickname());
                }
            }
        });
    }

    /**
     * 未读消息数
     */
    public void loadUnreadCount() {
        view.startRequestData();
        ApiServiceImpl.getInstance().getUnreadNum(new DataCallback<ProductsP>() {
            @Override
            public void dataCallback(ProductsP obj) {
                if (checkCallbackData(obj)) {
                    // String.valueOf turns the count into text because showUnreadCount takes a
                    // String.
                    view.showUnreadCount(String.valueOf(obj.getUnread_num()));
                }
            }
        });
    }

    public void loadProducts() {
        view.startRequestData();
        ApiServiceImpl.getInstance().getProducts(new DataCallback<ProductsP>() {
            @Override
            public void dataCallback(ProductsP obj) {
                if (checkCallbackData(obj)) {
                    // The list is stored before onProductsLoaded, so the view can already call
                    // getProducts or getProduct from inside that callback.
                    products = obj.getProducts();
                    view.onProductsLoaded();
                }
            }
        });
    }

    /**
     * 下单, 打开订单页
     */
    public void loadOrder(String productId) {
        view.startRequestData();
        ApiServiceImpl.getInstance().createOrder(productId, new DataCallback<OrdersB>() {
            @Override
            public void dataCallback(OrdersB obj) {
                if (checkCallbackData(obj)) {
                    view.openOrderUrl(obj.getUrl());
                }
            }
        });
    }

    /**
     * 退出登录; 服务器有回复(即使是错误)就在本地退出
     */
    public void logout() {
        view.startRequestData();
        ApiServiceImpl.getInstance().logout(new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                // The result of checkCallbackData is not used here, because local logout depends
                // only on obj being non-null. A null reply therefore leaves the stored login flag
                // set.
                checkCallbackData(obj);
                if (obj != null) {
                    // The flag is cleared before onLogout, so a view that checks isLoggedIn there
                    // already sees false.
                    RuntimeData.getInstance().setLogin(false);
                    view.onLogout();
                }
            }
        });
    }
}
