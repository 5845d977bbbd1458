/*
 * Base fragment that owns one presenter and a set of CoreWidgets and forwards lifecycle, intents
 * and key events to them. The presenter comes from createPresenter in onCreate, and the main
 * widget from createWidget in onActivityCreated, after which afterInit runs. onResume and onPause
 * resume or pause the presenter, widgets and Umeng page timing, and onDestroy releases the
 * presenter before destroying the widgets. Key events go to every widget, and the result is true
 * if any widget consumed it.
 */
package com.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.app.ui.ActivityManager;
import com.app.presenter.BasePresenter;
import com.app.widget.CoreWidget;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

public abstract class CoreFragment extends Fragment {
	protected Activity activity; // 保存当前碎片的联系Activity
	private BasePresenter presenter;
	/**
	 * A HashSet, so widgets are called in no defined order and each widget is held once.
	 */
	private Set<CoreWidget> widgets; // 保存所有的小控件
	private CoreWidget mainWidget;
	private FragmentListener listener;

	/*
	 * (non-Javadoc) @see
	 * android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onActivityCreated, so the presenter exists before widgets are created.
		initPresenter(savedInstanceState);
	}

	/*
	 * (non-Javadoc) @see
	 * android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Widgets are created here, after the host activity exists, because the main widget reads
		// the activity's intent.
		initWidgets(savedInstanceState);
	}

	/**
	 * 得到界面名
	 * 
	 * @return the page name.
	 */
	public String getPageName() {
		return this.getClass().getName();
	}

	/**
	 * 初始化Presenter
	 * 
	 * @param savedInstanceState
	 */
	protected void initPresenter(final Bundle savedInstanceState) {
		// The fragment lifecycle calls onCreate before onActivityCreated, so on first creation
		// mainWidget is still null and the presenter from createPresenter is kept.
		presenter = createPresenter();
		if (mainWidget != null) {
			presenter = mainWidget.getPresenter();
		}
	}

	protected void initWidgets(final Bundle savedInstanceState) {
		// A null widget from the default createWidget still makes addWidget create the empty set.
		mainWidget = createWidget();
		addWidget(mainWidget);
		if (mainWidget != null) {
			// Gives the main widget the host activity's launch intent before afterInit runs.
			mainWidget.handleIntent(getActivity().getIntent());
		}
		afterInit();
	}

	/**
	 * after widget init
	 */
	protected void afterInit() {
	};

	/**
	 * refresh widgets.
	 */
	public void refreshWidgets() {
		if (widgets != null) {
			// Does nothing before initWidgets has created the set.
			for (CoreWidget widget : widgets) {
				widget.refresh();
			}
		}
	}

	protected abstract BasePresenter createPresenter();

	/**
	 * 创建Widget
	 * 
	 * @return
	 */
	protected CoreWidget createWidget() {
		return null;
	}

	/**
	 * 将控件mainWidget,广播接收器添加到控件集合中
	 * 
	 * @param mainWidget
	 */
	protected void addWidget(CoreWidget mainWidget) {
		// The set is created lazily, so the lifecycle methods below check it for null.
		if (widgets == null) {
			widgets = new HashSet<CoreWidget>();
		}
		// Null and already-present widgets are ignored.
		if (mainWidget != null && !widgets.contains(mainWidget)) {
			widgets.add(mainWidget);
		}
	}

	/**
	 * 释放资源
	 */
	protected void releaseResources() {
		// Runs on every pause, before the presenter and widgets are paused.
		ActivityManager.getInstance().cancel();
	}

	/*
	 * (non-Javadoc) @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		releaseResources();
		if (presenter != null) {
			presenter.onPause();
		}
		// Ends the Umeng page timing begun in onResume or onHiddenChanged, under the same
		// getPageName value.
		MobclickAgent.onPageEnd(getPageName()); // 页面统计结束
		if (widgets != null) {
			for (CoreWidget widget : widgets) {
				widget.onPause();
			}
		}
	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Keeps Umeng page timing in step with visibility when the fragment is hidden or shown
		// without pausing.
		if (hidden) {
			MobclickAgent.onPageEnd(getPageName());
		} else {
			MobclickAgent.onPageStart(getPageName());
		}
	}

	/*
	 * (non-Javadoc) @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (presenter != null) {
			presenter.onResume();
		}
		// Starts page timing after the presenter resumes; ended again in onPause.
		MobclickAgent.onPageStart(getPageName()); // 统计界面跳转
		if (widgets != null) {
			for (CoreWidget widget : widgets) {
				widget.onResume();
			}
		}
	}

	/*
	 * (non-Javadoc) @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			// Clearing the reference after release stops later lifecycle calls from reaching a
			// released presenter.
			presenter.release();
			presenter = null;
		}
		// Widgets are refreshed once more and then destroyed, after the presenter is already
		// released.
		refreshWidgets();
		if (widgets != null) {
			for (CoreWidget widget : widgets) {
				widget.onDestroy();
			}
		}
	}

	public void dispatchIntent(Intent intent) {
		if (widgets != null) {
			for (CoreWidget widget : widgets) {
				widget.onNewIntent(intent);
			}
		}
	}

	/*
	 * (non-Javadoc) @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (widgets != null) {
			for (CoreWidget widget : widgets) {
				widget.onStop();
			}
		}
	}

	/**
	 * 用于返回时结果说明
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * (non-Javadoc) @see android.support.v4.app.Fragment#onAttach(android.app.
	 * Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/*
	 * (non-Javadoc) @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (widgets != null) {
			for (CoreWidget widget : widgets) {
				widget.onStart();
			}
		}
	}

	/**
	 * Fragment时的回调
	 * 
	 * @param listener
	 */
	public void setListener(FragmentListener listener) {
		this.listener = listener;
	}

	public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (widgets != null) {
			for (CoreWidget widget : widgets) {
				// Once a widget has consumed the event, later widgets still receive it but their
				// return values are ignored; the method returns true if any widget returned true.
				if (result) {
					widget.onKeyDown(keyCode, event);
				} else {
					result = widget.onKeyDown(keyCode, event);
				}
			}
		}
		return result;
	}

	public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (widgets != null) {
			for (CoreWidget widget : widgets) {
				if (result) {
					widget.onKeyUp(keyCode, event);
				} else {
					result = widget.onKeyUp(keyCode, event);
				}
			}
		}
		return result;
	}

}
