/*
 * Shows the user's circles in a paged pull-to-refresh grid, falling back to a grid of recommended
 * circles when the user id is zero or a page comes back empty. Loading starts from onViewCreated
 * through loadData. Both grids share one adapter backed by the single circles list, so whichever
 * response arrives last decides what the list holds. The page field is advanced by load-more,
 * reset by refresh or reload, and rolled back when a later page fails.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.main.LazyFragment;
import com.ralnedor.circle.activity.user.options.adapter.AddedCircleAdapter;
import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.LoadingState;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToLoadMoreFooter;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AddedFragment extends LazyFragment implements OnRefreshListener{

	/**
	 * Set once the layout is inflated; loadData checks it so no request runs before the views its
	 * callbacks update exist.
	 */
	private boolean viewReady;
	private boolean pendingLoad = false;
	private boolean pendingRefresh = false;
	private View rootView;
	private Button reloadButton;
    private LinearLayout loadingLayout;

	Long userId;
	GridView addedGrid;
	SwipeToRefreshLayout swipeLayout;
	LinearLayout noDataLayout;
	GridView recommendGrid;
	LoadingState loadingState;

	/**
	 * Backs the shared adapter: user pages are appended here, while recommendations replace the
	 * contents.
	 */
	List<CircleBean> circles = new ArrayList<CircleBean>();
	AddedCircleAdapter adapter;
	
	/**
	 * Current page, starting at 1; totalPage stays 0 until the first user response, so a load-more
	 * before that only shows the no-data toast.
	 */
	int page = 1;
	int totalPage =0;
	int pageSize =20; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user_circle_added, container,false);
		viewReady = true;
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be bound before loadData, because the request callbacks touch the grids,
		// swipe layout and loading state.
		initViews(view);
		this.loadData();
	}

	private void initViews(View rootView) {
		
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.circle_add_ll);

		swipeLayout = (SwipeToRefreshLayout) rootView.findViewById(R.id.swipeLayout);
		swipeLayout.setHeader(new PullToRefreshHeader());
		swipeLayout.setFooter(new PullToLoadMoreFooter());
		swipeLayout.setMode(1);
		swipeLayout.setOnRefreshListener(this);
		addedGrid = (GridView) rootView.findViewById(R.id.circle_add);

		noDataLayout = (LinearLayout) rootView.findViewById(R.id.user_circle_nodata);
		recommendGrid = (GridView) rootView.findViewById(R.id.circle_add_recommend);
		
		RelativeLayout.LayoutParams layoutParams  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingState = new LoadingState(loadingLayout,layoutParams);
		reloadButton = loadingState.getReloadButton();
		// Retry repeats loadData's choice between user circles from page 1 and recommendations,
		// but skips the visibility check.
		reloadButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userId != 0) {
					page = 1;
					loadCircles(userId,page,pageSize);
				} else {
					loadRecommendCircles();
				}
			}
		});
		
		adapter = new AddedCircleAdapter(getContext());
		// The adapter is handed this same list, so later changes to circles need only
		// notifyDataSetChanged.
		adapter.setCircles(circles);
	}

	final void loadCircles(Long userId, int page,int pageSize) {
		BusinessRequestFactory.getUserCircles(userId, page, pageSize, new HttpCallbackEmptyImplements() {
			@Override
			public void onResponse(MSHttpRequest httpRequest, Object response) {
				super.onResponse(httpRequest, response);
				
				// The payload nests a page object under result, whose own result array holds the
				// circles and whose totalPage bounds load-more; optInt gives 0 when totalPage is
				// absent.
				JSONObject jsonObject = (JSONObject)response;
				jsonObject = jsonObject.optJSONObject("result");
				JSONArray jsonArray = jsonObject.optJSONArray("result");
				totalPage =  jsonObject.optInt("totalPage");
				 // This page is the captured parameter, not the field: page 1 replaces the list,
				 // later pages append.
				 if(page==1){
					 circles.clear();
				 }
				// An empty array on any page switches the screen to recommendations.
				if (jsonArray.length() == 0) {
					loadRecommendCircles();
				} else {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.optJSONObject(i);
						CircleBean entryBean = new CircleBean(json);
						entryBean.setType(1);
						circles.add(entryBean);
					}
						swipeLayout.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
						
						addedGrid.setAdapter(adapter);
						adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(MSHttpRequest httpRequest, MSHttpException exception, Object response) {
				super.onFailure(httpRequest, exception, response);
				loadingState.showNoData();
				// A failed later page moves the field back one, so if page 3 fails the next
				// load-more requests page 3 again.
				if (page > 1) {
					AddedFragment.this.page = page - 1;
				}
			}

			@Override
			public void onSuccess(MSHttpRequest httpRequest) {
				super.onSuccess(httpRequest);
				swipeLayout.stopRefreshing();
			}
		}).execute();
	}/**
	 * 加載热门圈子
	 */
	final void loadRecommendCircles() {
		BusinessRequestFactory.getRecommendQuans(new HttpCallbackEmptyImplements() {
			@Override
			public void onResponse(MSHttpRequest httpRequest, Object response) {
				super.onResponse(httpRequest, response);
				// Recommendations appear in their own grid inside the no-data layout, while the
				// swipe layout holding the user grid is hidden.
				swipeLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				JSONArray jsonArray = (JSONArray)response;
				circles.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					CircleBean entryBean = new CircleBean(json);
					entryBean.setType(1);
					circles.add(entryBean);
				}
				recommendGrid.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				loadingState.hide();
			}
			@Override
			public void onFailure(MSHttpRequest httpRequest, MSHttpException exception, Object response) {
				super.onFailure(httpRequest, exception, response);
				loadingState.showNoData();
			}
		}).execute();
	}
	@Override
	protected void loadData() {
		// A user id of 0 means recommendations are shown instead of the user's own circles.
		if (viewReady && visible) {
			userId = Session.getInstance().getUser().getUid();
			if (userId != 0) {
				page = 1;
				loadCircles(userId,page,pageSize);
			} else {
				loadRecommendCircles();
			}
		}
	}

	@Override
	public void onLoadMore(SwipeToRefreshLayout refreshLayout) {
		// The page is bumped before the bound check: with totalPage 3 and page 3 it becomes 4 and
		// no request is sent, and it keeps rising on each further pull until a refresh resets it.
		page++;
		if(page<=totalPage){
			loadCircles(userId, page, pageSize);
		}else{
			Toast.showToast(R.string.noData);
			refreshLayout.stopRefreshing();
		}
	}

	@Override
	public void onRefresh(SwipeToRefreshLayout refreshLayout) {
		// Restarting at page 1 makes the response clear the list before refilling it.
		page = 1;
		loadCircles(userId, page, pageSize);
	}
}
