/*
 * Shows one vtour's customers in a pull-to-refresh list that loads pages of twenty from the
 * server, and has a second tab with a detail list fetched in one request. onCreate reads the vtour
 * id, wires the views in initView, then loads page 0 through getUsefulData. pageIndex, totalPages
 * and myCustomerList are shared by the refresh, scroll-to-end, tab and item-click listeners and by
 * the request callbacks. A listener moves pageIndex, getUsefulData requests that page, and its
 * callback either replaces the rows (page 0) or appends to them.
 */
package com.welbezo.android_live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.adapter.AllDetailAdapter;
import com.welbezo.android_live.adapter.MyAttentionAdapter;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.CustomerLevelModel;
import com.welbezo.android_live.api.model.CustomerModel;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.wight.refresh.PullToRefreshBase;
import com.welbezo.android_live.wight.refresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerManagerActivity extends BaseActivity implements Serializable {

    private PullToRefreshListView usefulList;
    private ListView allDetailList;

    //有用客户
    private TextView usefulNumberText, usefulText, allDetailText, usefulLine, allDetaiLine;
    private LinearLayout usefulCustomerLayout, allDetailLayout;

    /**
     * Rows shown by attentionAdapter, which is built over this same list, so clearing or adding
     * here and then notifying updates the screen without a new adapter.
     */
    private List<CustomerModel.customer> myCustomerList = new ArrayList<>();
    private MyAttentionAdapter attentionAdapter;

    /**
     * Read from the launching intent in onCreate and placed in both request URLs.
     */
    private String vtourId;

    /**
     * pageIndex is zero-based and is the page the latest request asked for. totalPages is worked
     * out from totalCount in onSuccess and stays 0 until a page with rows arrives, so the
     * scroll-to-end listener asks for no further page before then.
     */
    private int pageIndex = 0,
            //分页大小
            pageSize = 20,
            //总共的记录数
            totalCount = 0,
            //总共页数
            totalPages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager);

        // Read before the first request, because getUsefulData builds its URL from it.
        vtourId = getIntent().getStringExtra("vtourId");
        initView();
        getUsefulData();
    }

    private void initView(){

        setBackButton(null);
        setTitleText("客户管理");

        usefulList = (PullToRefreshListView) findViewById(R.id.usefulList);
        //上下拉刷新
        usefulList.setMode(PullToRefreshBase.Mode.BOTH);
        //刷新的监听
        usefulList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the refresh header with the current date and time, abbreviated, before
                // reloading.
                String label = DateUtils.formatDateTime(
                        CustomerManagerActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Going back to page 0 makes onSuccess replace the rows and recompute totalPages.
                // Any later page still in flight is then dropped when it answers.
                pageIndex = 0;
                getUsefulData();
            }
        });

        //设定滑动监听器，如果滑倒最底部，则自动刷新获取更多的信息
        usefulList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // pageIndex + 1 is the number of pages already loaded. For example, 45 records
                // give totalPages 3, so at pageIndex 2 the check 3 >= 3 stops loading, and pull-up
                // is switched off by leaving only pull-from-start.
                if ((pageIndex + 1) >= totalPages) {
                    showToast("已经是最后一条");
                    usefulList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pageIndex++;
                    getUsefulData();
                }
            }
        });

        usefulNumberText = (TextView) findViewById(R.id.usefulNumberText);
        usefulText = (TextView) findViewById(R.id.usefulText);
        allDetailText = (TextView) findViewById(R.id.allDetailText);
        usefulLine = (TextView) findViewById(R.id.usefulLine);
        allDetaiLine = (TextView) findViewById(R.id.allDetaiLine);
        allDetailList = (ListView) findViewById(R.id.allDetailList);

        usefulCustomerLayout = (LinearLayout) findViewById(R.id.usefulCustomerLayout);
        allDetailLayout = (LinearLayout) findViewById(R.id.allDetailLayout);

        usefulText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usefulLine.setVisibility(View.VISIBLE);
                allDetaiLine.setVisibility(View.INVISIBLE);
                usefulCustomerLayout.setVisibility(View.VISIBLE);
                allDetailLayout.setVisibility(View.GONE);
                findViewById(R.id.noDataLayout).setVisibility(View.GONE);
                // Resetting to page 0 makes onSuccess replace the rows instead of appending to
                // them. The adapter is told of the cleared rows before the next layout.
                pageIndex = 0;
                myCustomerList.clear();
                if (attentionAdapter != null) {
                    attentionAdapter.notifyDataSetChanged();
                }
                getUsefulData();
            }
        });

        allDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usefulLine.setVisibility(View.INVISIBLE);
                allDetaiLine.setVisibility(View.VISIBLE);
                usefulCustomerLayout.setVisibility(View.GONE);
                allDetailLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.noDataLayout).setVisibility(View.GONE);
                getAllCustomer();
            }
        });

        //客户item点击事件
        usefulList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CustomerManagerActivity.this, CustomerDetailActivity.class);
                // Subtracting one maps the list position to the index in myCustomerList, so the
                // first data row is expected at position 1. The row's own vtour id is passed on,
                // not the field.
                intent.putExtra("coustomerId", myCustomerList.get(position-1).getCustomUid());
                intent.putExtra("vtourId", myCustomerList.get(position-1).getVtourId());
                startActivity(intent);
            }
        });
    }

    private void getUsefulData(){
        // The path carries the logged-in user's custom id, a fixed res segment, the vtour id, then
        // the page index and page size, so pageIndex must already hold the wanted page when this
        // is called.
        String url = Constant.host_vtour + "perm/" + app.getLoginUser().getCustomId() + "/res/" +
                "RES252978129172172800" + "/members/vtour/"+vtourId+"/" + pageIndex +"/" + pageSize;
        // Captures the page this request is for, so the callbacks can tell whether pageIndex has
        // moved on while it was in flight.
        final int page = pageIndex;
        ApiUtility.getUsefulCustomer(url,  CustomerManagerActivity.this, 1, new NetTools.OnRequest<CustomerModel>() {
            @Override
            public Class<?> getT() {
                return CustomerModel.class;
            }

            @Override
            public void onLog(String log) {

            }

            @Override
            public void onSuccess(CustomerModel customerModel) {
                // A later page that answers after a refresh went back to page 0 is dropped.
                if (page > 0 && pageIndex == 0) {
                    return;
                }
                usefulList.onRefreshComplete();
                if (customerModel != null && customerModel.getBody() != null &&
                        customerModel.getBody().getData() != null && customerModel.getBody().getData().size() > 0){
                    // Total pages round up. 45 records at 20 per page give 45 / 20 = 2 with
                    // remainder 5, so 3 pages, while 40 records give exactly 2.
                    totalCount = customerModel.getHead().getItemCount();
                    if (totalCount % pageSize == 0){
                        totalPages = totalCount / pageSize;
                    }else {
                        totalPages = totalCount / pageSize + 1;
                    }

                    usefulNumberText.setText("共有 "+customerModel.getHead().getItemCount()+" 名关注用户");
                    findViewById(R.id.noDataLayout).setVisibility(View.GONE);
                    usefulCustomerLayout.setVisibility(View.VISIBLE);

                    // Page 0 replaces the rows and installs a fresh adapter, and later pages
                    // append and notify that adapter. It exists by then, because a later page is
                    // only requested once a page with rows has set totalPages.
                    if (pageIndex == 0){
                        myCustomerList.clear();
                        myCustomerList.addAll(customerModel.getBody().getData());
                        attentionAdapter = new MyAttentionAdapter(CustomerManagerActivity.this, myCustomerList);
                        usefulList.setAdapter(attentionAdapter);
                    }else {
                        myCustomerList.addAll(customerModel.getBody().getData());
                        attentionAdapter.notifyDataSetChanged();
                    }
                }else {//无数据显示
                    // An empty later page leaves the loaded rows as they are; only an empty first
                    // page shows the no-data view.
                    if (pageIndex == 0){
                        findViewById(R.id.noDataLayout).setVisibility(View.VISIBLE);
                        usefulCustomerLayout.setVisibility(View.GONE);
                    }
                }
            }

            // A failed later page is requested again by the next scroll to the end.
            @Override
            public void onTimeOut() {
                usefulList.onRefreshComplete();
                // page > 0 keeps pageIndex from going below 0, and pageIndex == page skips the
                // rollback when a refresh has already reset it. For example, if page 2 times out,
                // pageIndex goes back to 1.
                if (page > 0 && pageIndex == page) {
                    pageIndex--;
                }
            }

            @Override
            public void onError(int code, String errStr) {
                showToast(errStr);
                usefulList.onRefreshComplete();
                if (page > 0 && pageIndex == page) {
                    pageIndex--;
                }
            }
        });
    }

    /**
     * Loads the whole detail list in one request with no paging. Each success puts a new adapter
     * on allDetailList, and a response without data leaves the list shown before.
     */
    private void getAllCustomer(){
        String url = Constant.host_vtour + "perm/" + app.getLoginUser().getCustomId() + "/res/" +
                "RES252978129172172800" + "/members/vtour/"+vtourId+"/detail";
        ApiUtility.getAllCustomer(url, this, 1, new NetTools.OnRequest<CustomerLevelModel>() {
            @Override
            public Class<?> getT() {
                return CustomerLevelModel.class;
            }

            @Override
            public void onSuccess(CustomerLevelModel customerLevelModel) {
                if (customerLevelModel != null && customerLevelModel.getBody() != null && customerLevelModel.getBody().getData() != null){
                    allAdapter = new AllDetailAdapter(CustomerManagerActivity.this, customerLevelModel.getBody().getData());
                    allDetailList.setAdapter(allAdapter);
                }
            }

            // A timeout leaves the detail tab as it is and shows no message.
            @Override
            public void onTimeOut() {

            }

            @Override
            public void onError(int code, String errStr) {
                showToast(errStr);
            }

            @Override
            public void onLog(String log) {

            }
        });
    }

    /**
     * Holds the adapter last set on allDetailList; it is replaced on each successful detail load.
     */
    private AllDetailAdapter allAdapter;
}
