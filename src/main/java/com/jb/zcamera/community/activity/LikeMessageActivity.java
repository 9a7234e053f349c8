/*
 * Lists like messages for the logged-in user one page at a time. Users without a display name are
 * sent to login and the screen closes. Otherwise onCreate starts a spinner, sets the XListView for
 * pull-up loading only, and requests page 1. Each reply reaches handler, which stops every spinner
 * and passes the AuthorInfo to showLikeMessages. That method builds the adapter for page 1 and
 * hands later pages to updateItems.
 */
package com.jb.zcamera.community.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jb.zcamera.community.adapter.LikeMessageAdapter;
import com.jb.zcamera.community.bean.AuthorInfo;
import com.jb.zcamera.community.bean.CommunityMessage;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * 喜欢的消息列表
 */
public class LikeMessageActivity extends AppCompatActivity implements XListView.XListViewListener {
	
	private Context context;
	
	private XListView listView; // 列表
	
	/**
	 * Holds the display name from CommunityUtils; it is sent as the user on every page request.
	 */
	private String userId; // 用户姓名
	
	/**
	 * Starts at 0, so the first request asks for page 1. It is updated from each reply, not when a
	 * request is sent.
	 */
	private int currentPage; // 当前页面
	
	private int totalPages; // 总页数
	
	private ProgressView loadingView; //加载图标
	
	private ProgressView loadMoreView; // 加载更多的图标
	
	private ArrayList<CommunityMessage> items; // 消息列表
	
	private LikeMessageAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.community_like_message);
		
		context = this;
		
		userId = CommunityUtils.getDisplayName();
		
		if(TextUtils.isEmpty(userId)) {
			CommunityUtils.goToLogin();
			finish();
		}else {
			// 显示progressbar
			loadingView = (ProgressView) findViewById(R.id.ls);
			loadingView.start();
			
			initListView();
			
			requestPage();
		}
		
		// 初始化标题栏的按钮
        RelativeLayout titlebar = (RelativeLayout)findViewById(R.id.j5);
        CommunityUtils.setupTitleBar(this, titlebar, getResources().getString(R.string.dj));
        
	}
	
	/**
	 * 请求
	 */
	private void requestPage() {
		// For example, after page 2 arrives currentPage is 2, so this asks for page 3.
		int page = currentPage + 1;
		
		HttpUtil.requestLikeMessages(handler, userId, page);
	}
	
	/**
	 * 更新列表数据的更新
	 */
	private void showLikeMessages(AuthorInfo info) {
		try {
			// Page numbers come from the server reply. Any exception in this method is logged and
			// leaves the list as it was.
			currentPage = info.getCurrentPage();
			totalPages = info.getPageCount();

			ArrayList<CommunityMessage> messages = info.getMessages();

			items = messages;

			// Page 1 creates and sets a new adapter; later pages are passed to the existing one.
			if (currentPage == 1) {// 第一页
				adapter = new LikeMessageAdapter(this, messages, info);
				listView.setAdapter(adapter);
			} else {// 不是第一页
				adapter.updateItems(messages);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化
	 */
	private void initListView() {
		listView = (XListView)findViewById(R.id.lk);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setDivider(null);
		listView.setPullRefreshEnable(false);
	}
	
	/**
	 * 响应
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			// Spinners stop on every reply, success or failure, before the result is read.
			stopLoading();
			
			if(msg.what == 1) {
				
				AuthorInfo authorInfo = (AuthorInfo)msg.obj;
				
				// A successful reply with a null obj is ignored without a message.
				if(authorInfo != null) {
					showLikeMessages(authorInfo);
				}
				
			}else {
				Toast.makeText(context, getResources().getString(R.string.cu), Toast.LENGTH_LONG)
				.show();
			}
		}
	};
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Once the last page is loaded, the footer can still call this, but no request is sent.
		if(currentPage < totalPages) {
			showLoadMore();
			requestPage();
		}
	}
	
	/**
	 * 停止loading
	 */
	private void stopLoading() {
		if(loadMoreView != null) {
			loadMoreView.stop();
		}
		if(loadingView != null) {
			loadingView.stop();
		}
		listView.stopRefresh();
        listView.stopLoadMore();
	}
	
	/**
	 * 加载更多的时候显示
	 */
	private void showLoadMore() {
		// Looked up on each load-more. If the view is not found, no footer spinner runs and
		// stopLoading skips it.
		loadMoreView = (ProgressView) findViewById(R.id.l0);
		if(loadMoreView != null) {
			loadMoreView.start();
		}
	}
	
}
