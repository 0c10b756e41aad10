/*
 * A vertical tab switcher that inflates a swipe-to-dismiss list of tabs plus a "new home tab"
 * area. After construction, initData must be called with a TabController and its tab list before
 * taps do anything. Tapping a row activates that tab, swiping a row deletes it through the
 * adapter, and tapping the new-tab area creates a home tab. Each of these actions except swipe
 * deletion then signals load completion and closes the menu through OperationFacade.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlador.browser.R;
import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.controller.TabController;
import com.evlador.browser.view.adapter.MultiTabAdapter;

import java.util.List;

public class MultiTabView extends LinearLayout {

	private Context mContext;
	private TabController mTabController;
	private List<Tab> mTabs;
	private MultiTabAdapter mAdapter;
	
	private SwipeDismissListView mSwipeListView;
	private FrameLayout mNewHome;

	public MultiTabView(Context context) {
		// the two-argument constructor already inflates the layout
		this(context, null);
	}

	public MultiTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * The layout is inflated with this view as its root, so the found children belong to this
	 * layout.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.swipe_list_view_layout, this);
		mNewHome = (FrameLayout) findViewById(R.id.new_tab_layout);
		mSwipeListView = (SwipeDismissListView) findViewById(R.id.swipe_listview);
	}

	/**
	 * Stores the controller and the same tab list that is given to the adapter, so click positions
	 * index both in the same way. The adapter's highlighted row is the controller's current
	 * position at the time of the call.
	 */
	public void initData(TabController tabController, List<Tab> tabs) {
		mTabController = tabController;
		mTabs = tabs;
		mNewHome.setOnClickListener(mListener);
		mAdapter = new MultiTabAdapter(mContext, tabController, tabs);
		mAdapter.setCurrentPosition(tabController.getCurrentPosition());
		mSwipeListView.setAdapter(mAdapter);

		mSwipeListView.setOnItemClickListener(mItemClickListener);
		mSwipeListView.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {

			@Override
			public void onDismiss(int dismissPosition) {
				// Deletion is left entirely to the adapter.
				if (mAdapter != null) {
					mAdapter.deleteTab(dismissPosition);
				}
			}
		});
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Does nothing until initData has run. The list position is used both to read mTabs
			// and as the tab index passed to setActiveTab.
			if (mTabController != null && null != mTabs) {
				Tab tab = mTabs.get(position);
				if (null != tab) {
					mTabController.setActiveTab(position);
					OperationFacade.getInstance().onLoadComplete();
					dismiss();
				}
			}
		}
	};

	/**
	 * Does nothing until initData has set the controller.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mTabController != null) {
				mTabController.createNewHomeTab();
				OperationFacade.getInstance().onLoadComplete();
				dismiss();
			}
		}
	};

	private void dismiss() {
		OperationFacade.getInstance().dismissMenu();
	}
	
	/**
	 * Moves the list so the given row is shown; it relies on the list view found in initView.
	 */
	public void setSelection(int position){
		mSwipeListView.setSelection(position);
	}
}
