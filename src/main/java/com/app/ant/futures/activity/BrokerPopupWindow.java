/*
 * Shows a drop-down list of products supplied by a HomePresenter and records which row the user
 * picks. togglePopup opens or closes it, and each opening inflates a fresh layout and a new
 * BrokerAdapter that reads the product list straight from the presenter whenever rows are drawn. A
 * row click goes to the registered listener, is stored as the app-wide selected index in AppInfo,
 * and starts an order load for that product; the list then redraws so the check icon moves. The
 * highlighted row is always read back from AppInfo.
 */
package com.app.ant.futures.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.ant.futures.R;
import com.app.ant.futures.presenter.HomePresenter;
import com.app.model.AppInfo;
import com.app.model.protocol.bean.ProductsB;
import com.app.controller.web.ImageLoader;

public class BrokerPopupWindow implements View.OnTouchListener {

    /**
     * Null until the first showPopup; onTouch sets it back to null after dismissing.
     */
    private PopupWindow popupWindow;
    private ListView listView;

    private int selectedIndex = 0;//默认选中项
    private OnBrokerSelectedListener listener;

    private ImageLoader imageLoader;
    private boolean isOutsideTouchable = true;


    private HomePresenter brokerData;
    /**
     * Overwritten by getView with each bound row's product, so after a layout pass it holds the
     * last non-null product drawn, not the user's choice.
     */
    private ProductsB selectedProduct;
    private BrokerAdapter adapter;
    private Context context;


    public interface OnBrokerSelectedListener {
        public void onBrokerSelected(int index);
    }



    /**
     * The context is used to inflate both the popup layout and each row; the image loader comes
     * from its shared instance.
     */
    public BrokerPopupWindow(Context context, HomePresenter brokerData)
    {
        super();
        this.context = context;
        this.brokerData = brokerData;
        if(imageLoader==null){
            imageLoader = ImageLoader.getInstance(-1);
        }
    }


    /**
     * Registered on the popup's root layout, so any touch reaching it closes the popup and drops
     * the reference, and the next togglePopup builds a new one. Returning false leaves the event
     * to other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
        return false;
    }

    /**
     * Builds a new view tree, adapter and PopupWindow on every call, so nothing from an earlier
     * opening is reused.
     */
    private void showPopup(View view) {
        View popupWindow_layout = LayoutInflater.from(context).inflate(R.layout.pop_broker, null);

        listView = (ListView) popupWindow_layout.findViewById(R.id.pop_broker_list);

        adapter = new BrokerAdapter();

        listView.setAdapter(adapter);

        // The trailing true makes the popup focusable, so it takes input while open.
        popupWindow = new PopupWindow(popupWindow_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow_layout.setOnTouchListener(this);

        // A PopupWindow needs a background drawable before touches outside it will dismiss it; an
        // empty BitmapDrawable provides one without painting anything visible.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored below the given view, shifted 280 pixels left and 15 pixels down.
        popupWindow.showAsDropDown(view, -280, 15);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (brokerData.getProduct(position) == null) {
                    return;//占位行, 没有产品
                }
                // listener is dereferenced without a check, so setListener must be called before a
                // row that has a product can be clicked. The callback runs before the index is
                // stored and the order load starts.
                listener.onBrokerSelected(position);
                AppInfo.getInstance().setSelectedIndex(position);
                brokerData.loadOrder(brokerData.getProduct(position).getId());
                // Redraws the rows so getView re-reads the index just stored in AppInfo and moves
                // the check mark.
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Dismissing here keeps popupWindow non-null, so a later call sees isShowing false and builds
     * a fresh popup. Returns this so calls can be chained.
     */
    public BrokerPopupWindow togglePopup(View view) {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            showPopup(view);
        }
        return this;
    }

    /**
     * Returns true only if the popup was visible at the time of the call; dismiss runs either way.
     */
    public boolean dismissPopup() {
        boolean dismissed = false;
        if (popupWindow != null) {
            dismissed = popupWindow.isShowing();
            popupWindow.dismiss();
        }
        return dismissed;
    }

    public void setListener(OnBrokerSelectedListener listener) {
        this.listener = listener;
    }

    class BrokerAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            // Row count is the product list's size when it is non-empty, one placeholder row for
            // an empty list, and two for a null list. For example, 3 products give 3 rows, an
            // empty list gives 1, and getProducts() returning null gives 2.
            return brokerData.getProducts() != null ?( brokerData.getProducts().size() > 0 ? brokerData.getProducts().size() : 1):2;
        }

        @Override
        public Object getItem(int position) {
            return brokerData.getProduct(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Placeholder rows have no product, so selectedProduct keeps its earlier value. The
            // checks below re-test getProduct so that a placeholder row never takes that stale
            // name or icon.
            if(brokerData.getProduct(position) != null){
                selectedProduct = brokerData.getProduct(position);
            }

            BrokerViewHolder viewHolder;
            // Recycled rows reuse the holder stored in the view's tag, which avoids repeating
            // findViewById.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_broker_pop, null);
                viewHolder = new BrokerViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (BrokerViewHolder) convertView.getTag();
            }
            // Selection comes from AppInfo's shared index, so it matches the row last clicked in
            // this popup or an earlier one.
            if(position == AppInfo.getInstance().getSelectedIndex()){
                viewHolder.selectedIcon.setSelected(true);
            }else{
                viewHolder.selectedIcon.setSelected(false);
            }

            // A recycled view bound to a placeholder, or to a product with an empty name, keeps
            // the text from the row it showed before.
            if(brokerData.getProduct(position) != null && !TextUtils.isEmpty(selectedProduct.getName())){
                viewHolder.nameText.setText(selectedProduct.getName());
            }

            if(brokerData.getProduct(position) != null && !TextUtils.isEmpty(selectedProduct.getIcon_url())){
                imageLoader.display(selectedProduct.getIcon_url(),viewHolder.brokerIcon,true,null);
            }

            return convertView;
        }

        class BrokerViewHolder{
            public TextView nameText;
            public ImageView selectedIcon;
            public ImageView brokerIcon;

            public BrokerViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.txt_pop_name);
                selectedIcon = (ImageView) view.findViewById(R.id.image_pop_right);
                brokerIcon = (ImageView) view.findViewById(R.id.image_broker_icon);
            }
        }

    }
}
