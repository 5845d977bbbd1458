/*
 * Lists the user's messages in a pull-to-refresh list backed by MessagesPresenter. Pulling down
 * refreshes and pulling up loads more, and onStart also refreshes. Tapping a row remembers that
 * message and asks the presenter to mark it read; the presenter's onMessageRead callback then
 * opens MessageDetailsActivity with the remembered message. A progress dialog shows between
 * startRequestData and requestDataFinish, and requestDataFinish also ends the pull animation.
 */
package com.app.ant.futures.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.ant.futures.R;
import com.app.ant.futures.adapter.MessageAdapter;
import com.app.ant.futures.presenter.MessagesPresenter;
import com.app.ant.futures.view.MessagesView;
import com.app.model.protocol.bean.Message;
import com.app.presenter.BasePresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MessageCenterActivity extends BaseSimpleCoreActivity implements MessagesView {

	private PullToRefreshListView pullRefresh;
	private ListView lsvMessage;
	private MessagesPresenter messagesPresenter = null;
    private MessageAdapter adapter;
    private Message selectedMessage;

    /**
     * Each pull direction maps to one presenter call: down reloads from the start, up appends.
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            messagesPresenter.refresh();
        }
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            messagesPresenter.loadMore();
        }
    };
	
	@Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        pullRefresh = (PullToRefreshListView) this.findViewById(R.id.message_center_pull_refresh);
        lsvMessage = pullRefresh.getRefreshableView();
        pullRefresh.setOnRefreshListener(refreshListener2);



	}

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle("消息中心");
        setLeftPic(R.mipmap.icon_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter = new MessageAdapter(this,messagesPresenter);
        lsvMessage.setAdapter(adapter);
        lsvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the list's first row is the pull-to-refresh header
                selectedMessage = messagesPresenter.getMessages().get(i-1);
                // Passes the row id reported by the list, converted to a string, rather than a
                // field of selectedMessage.
                messagesPresenter.markRead(l+"");
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return ensurePresenter();
    }
    
	/**
	 * Creates the presenter on the first call and returns the same instance afterwards;
	 * getPresenter routes through here.
	 */
	public MessagesPresenter ensurePresenter(){
        if(messagesPresenter == null){
        	messagesPresenter = new MessagesPresenter(this);
        }
        return messagesPresenter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads every time the activity becomes visible, including when returning from the
        // details screen.
        messagesPresenter.refresh();
    }


    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        hideProgress();
        // Ends the pull-to-refresh spinner whether the request came from a pull gesture or from
        // onStart.
        pullRefresh.onRefreshComplete();
    }

    @Override
    public void startRequestData() {
        super.startRequestData();
        showProgress("加载中");
    }

    @Override
    public void onMessagesLoaded() {
        // notifyDataSetInvalidated makes the list rebuild every row from the adapter, which reads
        // the presenter's messages.
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onMessageRead() {
        // selectedMessage is set in the click handler before markRead is called, so it is the
        // message just tapped.
        goTo(MessageDetailsActivity.class,selectedMessage);
    }
}
