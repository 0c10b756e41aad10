/*
 * Keeps two inputs that arrive through IBrowserTop callbacks: an EOperationStatus and a search
 * flag. Each change runs updateOperationButton, which sets the operation button's label and
 * visibility. onClick switches on the same status to choose its action, so the label and the
 * action stay paired. onResume replays the current status and tab info from OperationManager
 * through onOperationStatusChange, and onDestory clears the registration made in the constructor.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.controller.OperationManager;
import com.evlador.browser.controller.ui.IBrowserTop;
import com.evlador.browser.model.EOperationStatus;
import com.evlador.browser.widget.BrowserUrlInputView;

/**
 * The top bar: lock icon, URL input with its drop-down, bookmark button and one operation button
 * whose job follows the URL bar state (reload, stop, cancel, go or search). It registers itself
 * with OperationFacade when built.
 */
public class BrowserTopView implements IBrowserTop, View.OnClickListener {

	private Context mContext;

	private View mView;

	private ImageView mLockIcon;

	private BrowserUrlInputView mUrlInputView;

	private Button mBookmarkBtn;

	private Button mOperationBtn;

	private DropDownView mDropDownView;

	/**
	 * Starts as NORMAL, so until the first status change the button reads refresh and a click
	 * reloads.
	 */
	private EOperationStatus mStatus = EOperationStatus.NORMAL;

	/**
	 * Last value given to onInputTextIsSearchChange; in EDIT it chooses between the search and go
	 * labels, and it is passed to finishInputBySearchBtn.
	 */
	private boolean mIsSearch;

	public BrowserTopView(Context context) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.browser_top_view, null);
		mLockIcon = (ImageView) mView.findViewById(R.id.top_lock_icon);
		mUrlInputView = (BrowserUrlInputView) mView.findViewById(R.id.top_url_input);
		mBookmarkBtn = (Button) mView.findViewById(R.id.top_bookmark_btn);
		mOperationBtn = (Button) mView.findViewById(R.id.top_operation_btn);
		mDropDownView = (DropDownView) mView.findViewById(R.id.top_drop_down);
		mUrlInputView.setPromptView(mDropDownView);
		mBookmarkBtn.setOnClickListener(this);
		mOperationBtn.setOnClickListener(this);
		OperationFacade.getInstance().setBrowserTop(this);
	}

	public View getView() {
		return mView;
	}

	@Override
	public void onClick(View v) {
		// Handled before the status switch, so the bookmark button works in every status.
		if (v == mBookmarkBtn) {
			Controller.getInstance().showAddBookmrkPage(mContext);
			return;
		}
		// The cases mirror updateOperationButton: ON_LOAD shows stop and calls stopLoading. Any
		// status not listed, NORMAL among them, shows refresh and calls reload.
		switch (mStatus) {
		case EDIT:
			mUrlInputView.finishInputBySearchBtn(mIsSearch);
			break;
		case EDIT_EMPTY:
		case HIGHLIGHTED:
			mUrlInputView.clearFocusAndHideList();
			break;
		case ON_LOAD:
			Controller.getInstance().stopLoading();
			break;
		default:
			Controller.getInstance().reload();
			break;
		}
	}

	@Override
	public void updateLockIconImage(PageState.SecurityState securityState) {
		mLockIcon.setVisibility(securityState == PageState.SecurityState.SECURITY_STATE_SECURE ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void needShowBookmarkBtn(boolean isNeed) {
		mBookmarkBtn.setVisibility(isNeed ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onInputTextIsSearchChange(boolean isSearch) {
		mIsSearch = isSearch;
		updateOperationButton();
	}

	/**
	 * Outside editing the field shows the current page's address; with focus it keeps what the
	 * user typed.
	 */
	@Override
	public void onOperationStatusChange(EOperationStatus status, OperationFacade.WebPageInfo info) {
		mStatus = status;
		if ((status == EOperationStatus.NORMAL || status == EOperationStatus.ON_LOAD) && !mUrlInputView.hasFocus()
				&& info != null) {
			// A null or empty URL becomes "", so neither the comparison nor setText gets null.
			String url = TextUtils.isEmpty(info.getUrl()) ? "" : info.getUrl();
			// Text is set only when it differs, which avoids needless setText calls that would
			// notify the field's text listeners again.
			if (!url.equals(mUrlInputView.getText().toString())) {
				mUrlInputView.setText(url);
			}
		}
		updateOperationButton();
	}

	private void updateOperationButton() {
		int textId;
		switch (mStatus) {
		case EDIT:
			textId = mIsSearch ? R.string.top_operation_search : R.string.top_operation_go;
			break;
		case EDIT_EMPTY:
		case HIGHLIGHTED:
			textId = R.string.top_operation_cancel;
			break;
		case ON_LOAD:
			textId = R.string.top_operation_stop;
			break;
		default:
			textId = R.string.top_operation_refresh;
			break;
		}
		mOperationBtn.setText(textId);
		// The home tab has no page to reload or stop.
		boolean pageButton = mStatus == EOperationStatus.NORMAL || mStatus == EOperationStatus.ON_LOAD;
		// For example, NORMAL on the navigation tab hides the button, while EDIT there keeps it
		// visible as go or search.
		mOperationBtn.setVisibility(pageButton && Controller.getInstance().isNavigationTab() ? View.GONE
				: View.VISIBLE);
	}

	@Override
	public void hideSuggestListView() {
		mUrlInputView.clearFocusAndHideList();
	}

	@Override
	public void showSuggestListView() {
		mUrlInputView.showSuggestList();
	}

	@Override
	public boolean isSuggestListViewShow() {
		return mUrlInputView.isSuggestListShow();
	}

	@Override
	public void restoreTopBarState() {
		// Focus is cleared first so the suggestion list closes before the input restores its
		// state.
		if (mUrlInputView.hasFocus()) {
			mUrlInputView.clearFocusAndHideList();
		}
		mUrlInputView.restoreState();
		// The lock stays hidden whatever the page's security is, until updateLockIconImage is
		// called again.
		mLockIcon.setVisibility(View.GONE);
	}

	@Override
	public boolean requestUrlInputViewFocus() {
		return mUrlInputView.requestUrlInputViewFocus();
	}

	public void onResume() {
		OperationManager manager = OperationManager.getInstance();
		// The URL text and the button are rebuilt from OperationManager's current state, not from
		// the status this view last stored.
		onOperationStatusChange(manager.getOperationStatus(), manager.getTabInfo());
	}

	public void onConfgurationChanged(Configuration config) {
		mDropDownView.onConfigurationChanged(config);
		mUrlInputView.setHint(R.string.url_input_hint);
		mBookmarkBtn.setText(R.string.top_bookmark);
		// Reloads the button label from resources for the new configuration.
		updateOperationButton();
	}

	public void onDestory() {
		mDropDownView.onDestroy();
		OperationFacade.getInstance().setBrowserTop(null);
	}
}
