/*
 * Shows the logged-in member's focus list as a pull-to-refresh list, loaded 20 rows per page.
 * pageIndex is shared state. A pull resets it to 0, reaching the last row moves it forward, and
 * getAttention puts it into the request URL. When page 0 answers, the list and adapter are
 * replaced; later pages are added to the end. A later page that fails moves pageIndex back, so the
 * same page is asked for again. totalPages, worked out from the item count in each response head,
 * decides when paging stops.
 */
package com.welbezo.android_live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.adapter.MyAttentionAdapter;
import com.welbezo.android_live.api.ApiUtility;
import com.welbezo.android_live.api.NetTools;
import com.welbezo.android_live.api.model.CustomerModel;
import com.welbezo.android_live.common.Constant;
import com.welbezo.android_live.wight.refresh.PullToRefreshBase;
import com.welbezo.android_live.wight.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionActivity extends BaseActivity {
    private TextView attentionNumberText;
    private PullToRefreshListView attentionList;
    private MyAttentionAdapter attentionAdapter;

    /**
     * Zero-based page number. It goes into the URL, and onSuccess reads it to choose between
     * replacing and appending rows.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Set only by a successful non-empty response. Until then totalPages is 0, so reaching the
     * last row counts as the end: pageIndex + 1 >= 0.
     */
    private int totalCount = 0, totalPages = 0;

    /**
     * The adapter shows this list, and item clicks read their row from it.
     */
    private List<CustomerModel.customer> myCustomerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        initView();
        getAttention();
    }

    private void initView() {
        setBackButton(null);
        setTitleText("我的关注");
        attentionNumberText = (TextView) findViewById(R.id.attentionNumberText);
        attentionList = (PullToRefreshListView) findViewById(R.id.attentionList);
        attentionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MyAttentionActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Going back to page 0 makes the next response replace the rows instead of adding
                // to them.
                pageIndex = 0;
                getAttention();
            }
        });
        attentionList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // For example, with totalPages 3 and pageIndex 2, 3 >= 3, so the toast shows and
                // the list switches to pull-from-start only.
                if (pageIndex + 1 >= totalPages) {
                    showToast("已经是最后一条");
                    attentionList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pageIndex++;
                    getAttention();
                }
            }
        });
        attentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(MyAttentionActivity.this, CustomerDetailActivity.class);
                // The click position is one higher than the row's index in myCustomerList, so
                // position - 1 is used for both extras.
                intent.putExtra("coustomerId", myCustomerList.get(position - 1).getCustomUid());
                intent.putExtra("vtourId", myCustomerList.get(position - 1).getVtourId());
                startActivity(intent);
            }
        });

    }

    /**
     * 获取我的关注
     */
    private void getAttention() {
        // The member's custom id appears twice in the path, followed by the page index and page
        // size.
        String url = Constant.host_vtour + "perm/" + app.getLoginUser().getCustomId() +
                "/res/RES252978129172172801/member/" + app.getLoginUser().getCustomId() + "/"
                + pageIndex + "/" + pageSize + "/focus_list";
        // Stores the page this request was for, so the callbacks can compare it with pageIndex
        // when the answer arrives.
        final int page = pageIndex;
        ApiUtility.getMyAttention(url, this, 1, new NetTools.OnRequest<CustomerModel>() {

            @Override
            public Class<?> getT() {
                return CustomerModel.class;
            }

            // The result is handled with the value pageIndex has when the response arrives. A
            // later page that answers after a refresh went back to page 0 is dropped, so it
            // neither replaces nor joins the refreshed rows.
            @Override
            public void onSuccess(CustomerModel obj) {
                if (page > 0 && pageIndex == 0) {
                    return;
                }
                attentionList.onRefreshComplete();
                if (obj != null && obj.getBody() != null &&
                        obj.getBody().getData() != null && obj.getBody().getData().size() > 0) {
                    totalCount = obj.getHead().getItemCount();
                    // Rounds up. For example, 45 items at 20 per page give 45 / 20 = 2 with a
                    // remainder of 5, so 3 pages; 40 items give exactly 2.
                    if (totalCount % pageSize == 0) {
                        totalPages = totalCount / pageSize;
                    } else {
                        totalPages = totalCount / pageSize + 1;
                    }
                    attentionNumberText.setText("共有 " + obj.getHead().getItemCount() + " 名关注用户");
                    attentionNumberText.setVisibility(View.VISIBLE);
                    findViewById(R.id.noDataLayout).setVisibility(View.GONE);
                    attentionList.setVisibility(View.VISIBLE);
                    if (pageIndex == 0) {
                        myCustomerList.clear();
                        myCustomerList.addAll(obj.getBody().getData());
                        attentionAdapter = new MyAttentionAdapter(MyAttentionActivity.this, myCustomerList);
                        attentionList.setAdapter(attentionAdapter);
                    } else {
                        myCustomerList.addAll(obj.getBody().getData());
                        attentionAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty later page keeps the rows already shown. Only an empty first page
                    // switches to the no-data layout.
                    if (pageIndex == 0) {
                        attentionNumberText.setVisibility(View.GONE);
                        findViewById(R.id.noDataLayout).setVisibility(View.VISIBLE);
                        attentionList.setVisibility(View.GONE);
                    }
                }
            }

            // A failed later page is requested again by the next scroll to the end.
            @Override
            public void onTimeOut() {
                attentionList.onRefreshComplete();
                // pageIndex only moves back while it still equals the failed page. For example, if
                // page 2 fails while pageIndex is 2, it becomes 1, and the next scroll to the end
                // asks for page 2 again. If a refresh has already reset it to 0, it is left alone.
                if (page > 0 && pageIndex == page) {
                    pageIndex--;
                }
            }

            @Override
            public void onError(int code, String errStr) {
                // Unlike a timeout, an error also shows the server's message.
                showToast(errStr);
                attentionList.onRefreshComplete();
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
