/*
 * Shows two tabbed, pull-to-refresh lists of panorama works, the user's own uploads and the hot
 * works, each fetched from the server in pages of 20. pageIndex, totalCount and totalPages are a
 * single set of fields shared by both tabs. Switching tabs or refreshing resets pageIndex to 0,
 * and the next answer rewrites totalPages. Each request keeps the page it asked for, and its
 * callbacks compare that with the current pageIndex to drop late answers and to roll back a failed
 * load-more. Page 0 replaces the list and its adapter, while later pages append and notify;
 * onResume calls lazyLoad, which always returns to the own-works tab.
 */
package com.welbezo.android_live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.activity.BaseActivity;
import com.welbezo.android_live.adapter.HotWorkAdapter;
import com.welbezo.android_live.adapter.RecordAdapter;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.UploadDataModel;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.wight.refresh.PullToRefreshBase;
import com.welbezo.android_live.wight.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品
 */
public class WorksFragment extends BaseLazyFragment {
	
	private View bootView;
	private TextView myWorksText,hotWorksText,my_works_line,hot_works_lines;
	private RecordAdapter adapter;
	private LinearLayout noDataLayout;
	private PullToRefreshListView recordListView,hotListView;
	private HotWorkAdapter hotAdapter;
	
	/**
	 * Zero-based page number placed in the request path; advanced by load-more and reset to 0 by
	 * refresh, tab switch or reload.
	 */
	private int pageIndex = 0;
	/**
	 * Sent as the page size and used to derive totalPages.
	 */
	private int pageSize = 20;
	private int totalCount = 0;
	/**
	 * Ceiling of totalCount / pageSize: 45 items give 45 % 20 = 5, so 45 / 20 + 1 = 3 pages.
	 */
	private int totalPages = 0;
	/**
	 * Kept across pages; page 0 clears and refills it, later pages append to it before notifying
	 * the adapter.
	 */
	private List<UploadDataModel.Panorama> myList = new ArrayList<UploadDataModel.Panorama>();
	private List<UploadDataModel.Panorama> hotList = new ArrayList<UploadDataModel.Panorama>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bootView = inflater.inflate(R.layout.fragment_works, container, false);
		isPrepared = true;
		initView();
		return bootView;
	}

	private void initView(){
		myWorksText = (TextView) bootView.findViewById(R.id.myWorksText);
		hotWorksText = (TextView) bootView.findViewById(R.id.hotWorksText);
		my_works_line=(TextView) bootView.findViewById(R.id.my_works_line);
		hot_works_lines=(TextView) bootView.findViewById(R.id.hot_works_lines);
		noDataLayout = (LinearLayout) bootView.findViewById(R.id.noDataLayout);
		recordListView = (PullToRefreshListView) bootView.findViewById(R.id.recordListView);
		// Pulling to refresh goes back to page 0; reaching the last row loads the next page.
		recordListView.setMode(PullToRefreshBase.Mode.BOTH);
		recordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(curActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageIndex = 0;
				getUploadData();
			}
		});
		recordListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// On the last page there is nothing more to fetch: with pageIndex 2 and 3 pages, 2
				// + 1 >= 3, so it stops. It also leaves only pull-from-start enabled.
				if ((pageIndex+1) >= totalPages) {
					((BaseActivity)curActivity).showToast("已经是最后一条");
					recordListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					// The index moves forward before the request, and the callbacks move it back
					// if that page fails.
					pageIndex++;
					getUploadData();
				}
			}
		});
		hotListView = (PullToRefreshListView) bootView.findViewById(R.id.hotListView);
		hotListView.setMode(PullToRefreshBase.Mode.BOTH);
		hotListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(curActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageIndex = 0;
				getHotData();
			}
		});
		hotListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Checks against the same shared pageIndex and totalPages as the own-works list.
				if ((pageIndex+1) >= totalPages) {
					((BaseActivity)curActivity).showToast("已经是最后一条");
					hotListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					pageIndex++;
					getHotData();
				}
			}
		});
		myWorksText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_works_line.setVisibility(View.VISIBLE);
				hot_works_lines.setVisibility(View.INVISIBLE);
				recordListView.setVisibility(View.VISIBLE);
				hotListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				
				// A tab switch always starts the list again from page 0.
				pageIndex = 0;
				getUploadData();
			}
		});
		hotWorksText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_works_line.setVisibility(View.INVISIBLE);
				hot_works_lines.setVisibility(View.VISIBLE);
				recordListView.setVisibility(View.GONE);
				hotListView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				
				pageIndex = 0;
				getHotData();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		lazyLoad();
	}
	@Override
	protected void lazyLoad() {
		((BaseActivity)curActivity).showProgress("加载中...");
		my_works_line.setVisibility(View.VISIBLE);
		hot_works_lines.setVisibility(View.INVISIBLE);
		recordListView.setVisibility(View.VISIBLE);
		hotListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		// A reload starts again at page 0, so the answer replaces the rows shown before.
		pageIndex = 0;
		getUploadData();
	}
		
	private void getUploadData(){
		// Reads the login user directly, so a signed-in user is needed. For custom id 42 and page
		// 1: host_vtour + "member/42/1/20/my_stages".
		String serviceUrl = Constant.host_vtour + "member/"+app.getLoginUser().getCustomId()+"/"+pageIndex+"/"+pageSize+"/my_stages";
		// Captured so the callbacks know which page this answer is for, even if pageIndex has
		// changed since.
		final int page = pageIndex;
		ApiUtility.getUploadData(serviceUrl, curActivity, 1, new NetTools.OnRequest<UploadDataModel>() {
			@Override
			public Class<?> getT() {
				return UploadDataModel.class;
			}
			@Override
			public void onSuccess(UploadDataModel obj) {
				// A later page that answers after a reload went back to page 0 is dropped.
				if (page > 0 && pageIndex == 0) {
					// The reload's own page-0 answer will dismiss progress and end the refresh.
					return;
				}
				((BaseActivity)curActivity).dismissProgress();
				recordListView.onRefreshComplete();
				if (obj!=null && obj.getBody()!=null && obj.getBody().getData()!=null && obj.getBody().getData().size()>0) {
					// The total comes from the header's item count, not from the size of this
					// page.
					totalCount = obj.getHead().getItemCount();
					if (totalCount%pageSize == 0) {
						totalPages = totalCount/pageSize;
					} else {
						totalPages = totalCount/pageSize + 1;
					}
					noDataLayout.setVisibility(View.GONE);
					recordListView.setVisibility(View.VISIBLE);
					// Page 0 builds a fresh adapter over the cleared list; later pages only notify
					// the existing one.
					if (pageIndex==0) {
						myList.clear();
						myList.addAll(obj.getBody().getData());
						adapter = new RecordAdapter(curActivity, myList);
						recordListView.setAdapter(adapter);
					} else {
						myList.addAll(obj.getBody().getData());
						adapter.notifyDataSetChanged();
					}
				} else {
					// An empty later page leaves the rows already shown; only an empty page 0
					// shows the no-data view.
					if (pageIndex==0) {
						noDataLayout.setVisibility(View.VISIBLE);
						recordListView.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onTimeOut() {
				((BaseActivity)curActivity).dismissProgress();
				recordListView.onRefreshComplete();
				// A failed later page is requested again by the next scroll to the end.
				if (page > 0 && pageIndex == page) {
					// A timeout for page 2 while pageIndex is still 2 sets it back to 1; if
					// pageIndex has moved since, it is left alone.
					pageIndex--;
				}
			}
			@Override
			public void onError(int code, String errStr) {
				((BaseActivity)curActivity).dismissProgress();
				((BaseActivity)curActivity).showToast(errStr);
				recordListView.onRefreshComplete();
				if (page > 0 && pageIndex == page) {
					pageIndex--;
				}
			}
			@Override
			public void onLog(String arg) {

			}
		});
	}
	
	private void getHotData(){
		// No member id in this path, so hot works load without the login user; page 0 gives
		// host_vtour + "member/0/20/hot_stages".
		String serviceUrl =Constant.host_vtour + "member/"+pageIndex+"/"+pageSize+"/hot_stages";
		final int page = pageIndex;
		ApiUtility.getHotWorkData(serviceUrl, curActivity, 1, new NetTools.OnRequest<UploadDataModel>() {
			@Override
			public Class<?> getT() {
				return UploadDataModel.class;
			}
			@Override
			public void onSuccess(UploadDataModel obj) {
				// A later page that answers after a reload went back to page 0 is dropped.
				if (page > 0 && pageIndex == 0) {
					return;
				}
				((BaseActivity)curActivity).dismissProgress();
				hotListView.onRefreshComplete();
				if (obj!=null && obj.getBody()!=null && obj.getBody().getData()!=null && obj.getBody().getData().size()>0) {
					// Because totalPages is shared, this value also drives the own-works end check
					// until that list reloads.
					totalCount = obj.getHead().getItemCount();
					if (totalCount%pageSize == 0) {
						totalPages = totalCount/pageSize;
					} else {
						totalPages = totalCount/pageSize + 1;
					}
					noDataLayout.setVisibility(View.GONE);
					hotListView.setVisibility(View.VISIBLE);
					// Same replace-or-append rule as the own-works list, applied to hotList and
					// its adapter.
					if (pageIndex==0) {
						hotList.clear();
						hotList.addAll(obj.getBody().getData());
						hotAdapter = new HotWorkAdapter(curActivity, hotList);
						hotListView.setAdapter(hotAdapter);
					} else {
						hotList.addAll(obj.getBody().getData());
						hotAdapter.notifyDataSetChanged();
					}
				} else {
					// An empty page 0 hides the hot list and shows the shared no-data view.
					if (pageIndex==0) {
						noDataLayout.setVisibility(View.VISIBLE);
						hotListView.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onTimeOut() {
				((BaseActivity)curActivity).dismissProgress();
				hotListView.onRefreshComplete();
				// A failed later page is requested again by the next scroll to the end.
				if (page > 0 && pageIndex == page) {
					// Rolls back a failed later hot page so the next scroll to the end asks for it
					// again.
					pageIndex--;
				}
			}
			@Override
			public void onError(int code, String errStr) {
				((BaseActivity)curActivity).dismissProgress();
				((BaseActivity)curActivity).showToast(errStr);
				hotListView.onRefreshComplete();
				if (page > 0 && pageIndex == page) {
					pageIndex--;
				}
			}
			@Override
			public void onLog(String arg) {
				
			}
		});
	}
}
