/*
 * A tab page that stacks banner, search, hot-site, cards-manager and two kinds of web cards (B and
 * C) in a vertical content view inside a ScrollView, and keeps them grouped in a fixed order.
 * Public update methods turn CardBean data into Card views, then hand them to addCards, which
 * picks a start index for each type, inserts the cards with shared margins and calls loadUrl on
 * each. Web and banner cards report top, close and scroll actions back through
 * mCardOPerationCallBack. The order of C cards is saved as comma-separated ids under the
 * "display_type_c_card_sort" preference, and that saved order is applied again only when the page
 * has no C cards yet.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evlador.browser.R;
import com.evlador.browser.data.model.BannerItem;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.support.VersionManager;
import com.evlador.browser.utils.PreferanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every child of mPageContent is cast to Card, so each lookup below relies on the content view
 * holding only Card views.
 */
public class NavigationPage extends FrameLayout implements TabCell {
	private Context mContext;
	private ScrollView mScrollView;
	private PageContentView mPageContent;
	private LinearLayout.LayoutParams mPageContentParams;
	private SearchCard mSearchCard;
	private CardsMgrCard mCardsMgrCard;
	/**
	 * Height in pixels of a web card's operator bar. checkToScroll subtracts it from the last
	 * touch y.
	 */
	private int mCardOperationHeight;

	/**
	 * Compared against Card.getCardType and CardBean.getType. Values 6 and 7 are operation ids for
	 * onOperationResponse, and 8 makes updateWebCards run both the B and the C pass.
	 */
	public static final int TYPE_BANNER_CARD = 1;
	public static final int TYPE_B_CARD = 2;
	public static final int TYPE_C_CARD = 3;
	public static final int TYPE_SEARCH_CARD = 4;
	public static final int TYPE_HOTSITE_CARD = 5;
	public static final int CARD_OPERATION_TOP = 6;
	public static final int CARD_OPERATION_CLOSE = 7;
	public static final int TYPE_ALL_WEB_CARD = 8;
	/**
	 * Sentinel meaning "no index", returned by the position lookups and by addCards' index choice
	 * for types it does not place.
	 */
	public static final int NO_EXIT_IN_PAGE = -1;
	/**
	 * Same values as ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2).
	 */
	private final static int MATCH_PARENT = -1;
	private final static int WRAP_CONTNET = -2;

	public NavigationPage(Context context) {
		super(context);
		initView(context);
	}

	public NavigationPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NavigationPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Each constructor ends here. The hot-site card goes in first and the cards-manager card
	 * (non-overseas only) goes in last, which is why the B and C insert indexes use
	 * getChildCount() - 1.
	 */
	private void initView(Context context) {
		mContext = context;
		mCardOperationHeight = mContext.getResources().getDimensionPixelOffset(
				R.dimen.web_card_operator_layout_height);
		setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT,
				WRAP_CONTNET));
		// Inflated with no parent, so the layout params passed to addView at the end decide how
		// the page sits in this frame.
		View view = LayoutInflater.from(context).inflate(
				R.layout.navigation_page_layout, null);
		mScrollView = (ScrollView) view.findViewById(R.id.scroll);
		mPageContent = (PageContentView) view.findViewById(R.id.page_content);
		// Must run before the first addView below, because every card is added with
		// mPageContentParams.
		initPageContentParams();
		HotSiteCard hotSiteCard= new HotSiteCard(context);
		mPageContent.addView(hotSiteCard,mPageContentParams);
		if(!VersionManager.isOverseasVersion()){
			mCardsMgrCard = new CardsMgrCard(context);
			mPageContent.addView(mCardsMgrCard, mPageContentParams);
		}
		addView(view, new FrameLayout.LayoutParams(
				MATCH_PARENT, WRAP_CONTNET));
	}

	/**
	 * One params object is shared by all cards: top, left and right margins come from
	 * banner_margin_top, and there is no bottom margin.
	 */
	private void initPageContentParams() {
		mPageContentParams = new LinearLayout.LayoutParams(MATCH_PARENT,
				WRAP_CONTNET);
		int margin = mContext.getResources().getDimensionPixelOffset(
				R.dimen.banner_margin_top);
		mPageContentParams.topMargin = margin;
		mPageContentParams.leftMargin = margin;
		mPageContentParams.rightMargin = margin;
	}

	/**
	 * Only the first search card is updated; nothing happens when none is present.
	 */
	public void updateSearchHotWords() {
		List<Card> searchs = getEixtCardsInPage(NavigationPage.TYPE_SEARCH_CARD);
		if (searchs.size() > 0) {
			Card searchCard = searchs.get(0);
			searchCard.update();
		}
	}

	/**
	 * Showing adds a search card only when none exists, so repeated calls do not duplicate it.
	 * Hiding removes the first search card, because the type-based removal stops after one card
	 * for non-web types.
	 */
	public void updateSearchCard(boolean show) {
		if (show) {

			boolean hasExit = getEixtCardsInPage(NavigationPage.TYPE_SEARCH_CARD)
					.size() > 0;
			if (!hasExit) {
				CardBean search = new CardBean();
				search.setType(NavigationPage.TYPE_SEARCH_CARD);
				addCard(search);
			}
		} else {
			removeCardFromPage(NavigationPage.TYPE_SEARCH_CARD);
		}
	}

	/**
	 * A null or empty list returns early, leaving any banner already shown untouched. Otherwise
	 * the existing banner takes the new data, or a new banner is inserted at index 0.
	 */
	public void updateBannerCards(List<BannerItem> list) {
		if (null == list || list.size() == 0) {
			return;
		}
		List<Card> cards = getEixtCardsInPage(TYPE_BANNER_CARD);
		boolean hasBannerCardInPage = (cards.size() > 0) ? true : false;
		if (hasBannerCardInPage) {
			BannerCard bannerCard = (BannerCard) cards.get(0);
			bannerCard.updateData(list);
		} else {
			BannerCard bannerCard = new BannerCard(mContext,
					mCardOPerationCallBack, list);
			List<Card> addCards = new ArrayList<Card>();
			addCards.add(bannerCard);
			addCards(addCards, TYPE_BANNER_CARD);
		}
	}

	public void updateHotSiteCards() {
		HotSiteCard hotSiteCard = getHotSiteCard();
		hotSiteCard.updataData();
	}

	/**
	 * Relies on the hot-site card added in initView; get(0) would throw IndexOutOfBoundsException
	 * if no such card were in the page.
	 */
	private HotSiteCard getHotSiteCard(){
		return (HotSiteCard)getEixtCardsInPage(TYPE_HOTSITE_CARD).get(0);
	}

	public void needRefreshHotSiteCard(){
		HotSiteCard hotSiteCard = getHotSiteCard();
		hotSiteCard.needRefreshHotSiteCard();
	}

	/**
	 * Posting defers the scroll until pending layout has run, so fullScroll sees the final content
	 * height.
	 */
	public void scrollToBottom() {
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	public void addCard(CardBean data) {
		if (null == data) {
			return;
		}
		int cardType = data.getType();
		Card card = null;
		if (TYPE_SEARCH_CARD == cardType) {
			Card searchCard = new SearchCard(mContext, data);
			card = searchCard;
			// Kept so onConfigurationChanged can refresh the search card's text.
			mSearchCard=(SearchCard)searchCard;
		} else if ((NavigationPage.TYPE_B_CARD == cardType)
				|| (NavigationPage.TYPE_C_CARD == cardType)) {
			card = new WebCard(mContext, data, mCardOPerationCallBack);
		}
		List<Card> addCards = new ArrayList<Card>();
		addCards.add(card);
		addCards(addCards, cardType);
	}

	/**
	 * For TYPE_ALL_WEB_CARD both passes get the same list. The B pass removes B beans from it, so
	 * the C pass gets what remains. In overseas builds the B pass does nothing and the list
	 * reaches the C pass unchanged.
	 */
	public void updateWebCards(List<CardBean> cardDatas, int typeCard) {
		if (TYPE_B_CARD == typeCard) {
			updateTypeBCards(cardDatas);
		} else if (TYPE_C_CARD == typeCard) {
			updateTypeCCards(cardDatas);
		} else if (TYPE_ALL_WEB_CARD == typeCard) {
			updateTypeBCards(cardDatas);
			updateTypeCCards(cardDatas);
		}
	}

	public void updateWebCards() {
		List<Card> list = getAllEixtWebCardsInPage();
		for (int i = 0; i < list.size(); i++) {
			Card card = list.get(i);
			card.update();
		}
	}

	public void closeWebCardsOperatorBar() {
		List<Card> list = getAllEixtWebCardsInPage();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).closeOperatorBar();
		}
	}

	/**
	 * Moves matching beans out of cardDatas into the result; i-- revisits the slot the next item
	 * shifted into. Example: [B1, C1, B2] with TYPE_B_CARD returns [B1, B2] and leaves [C1]. Null
	 * entries stay in cardDatas.
	 */
	private List<CardBean> filterWerbCardsByType(List<CardBean> cardDatas,
			int typeCard) {
		List<CardBean> filters = new ArrayList<CardBean>();
		for (int i = 0; i < cardDatas.size(); i++) {
			CardBean data = cardDatas.get(i);
			if ((null != data) && (typeCard == data.getType())) {
				filters.add(data);
				cardDatas.remove(data);
				i--;
			}
		}
		return filters;
	}

	/**
	 * Existing B cards are detached and merged with the new and refreshed ones. The merged list is
	 * sorted by Card's natural order and reinserted as one block before the first C card.
	 */
	private void updateTypeBCards(List<CardBean> cardDatas) {
		if (!VersionManager.isOverseasVersion()) {
			List<CardBean> typeBCards = filterWerbCardsByType(cardDatas,
					TYPE_B_CARD);
			if (typeBCards.size() == 0) {
				return;
			}
			List<Card> addTypeBCards = getAddWebCards(typeBCards, TYPE_B_CARD);
			List<Card> exitBcards = getEixtCardsInPage(TYPE_B_CARD);
			int exitsize = exitBcards.size();
			if (exitsize > 0) {
				addTypeBCards.addAll(exitBcards);
				removeCardFromPage(TYPE_B_CARD);
			}
			Collections.sort(addTypeBCards);
			addCards(addTypeBCards, TYPE_B_CARD);
		}
	}

	/**
	 * cardDatas may still hold other types. getAddWebCards either builds only shown C cards (page
	 * has none yet) or refreshes C cards in place and returns only new ones.
	 */
	private void updateTypeCCards(List<CardBean> cardDatas) {
		if (cardDatas.size() == 0) {
			return;
		}

		List<Card> addTypeCCards = getAddWebCards(cardDatas, TYPE_C_CARD);
		sortTypeCCards(addTypeCCards);
		addCards(addTypeCCards, TYPE_C_CARD);
	}

	/**
	 * The saved order is applied only when the page has no C cards, so it shapes the first build.
	 * Each listed id gives its card that id's position as sort index. Example: "12,7" sets card 12
	 * to 0 and card 7 to 1. Unlisted cards keep their own index.
	 */
	private void sortTypeCCards(List<Card> addTypeCCards) {
		List<Card> exitCards = getEixtCardsInPage(TYPE_C_CARD);
		String sort = PreferanceUtil
				.getString("display_type_c_card_sort");
		if (!TextUtils.isEmpty(sort) && (exitCards.size() == 0)) {
			String[] sortArray = sort.split(",");
			int length = sortArray.length;
			for (int i = 0; i < length; i++) {
				String id = sortArray[i];
				int size = addTypeCCards.size();
				for (int j = 0; j < size; j++) {
					Card card = addTypeCCards.get(j);
					String cardId = String.valueOf(card.getCardId());
					if (id.equals(cardId)) {
						card.setSortIndex(i);
						break;
					}
				}
			}
			Collections.sort(addTypeCCards);
		}
	}

	/**
	 * Writes the C cards' current page order as joined ids, e.g. ids 12, 7, 30 give "12,7,30".
	 * With no C cards an empty string is stored. Other types are ignored.
	 */
	private void saveTypeCCardsSort(final int currentOperateCardType) {
		if (TYPE_C_CARD == currentOperateCardType) {
			List<Card> exitCCards = getEixtCardsInPage(TYPE_C_CARD);
			StringBuilder sort = new StringBuilder();
			int size = exitCCards.size();
			for (int i = 0; i < size; i++) {
				Card card = exitCCards.get(i);
				if (i != size - 1) {
					sort.append(card.getCardId()).append(",");
				} else {
					sort.append(card.getCardId());
				}
			}
			PreferanceUtil.saveString("display_type_c_card_sort",
					sort.toString());
		}
	}

	/**
	 * Types without a branch keep NO_EXIT_IN_PAGE and add nothing. Cards go in one after another
	 * from the start index, keeping list order, and each loads its url once attached.
	 */
	private void addCards(List<Card> addCards, int cardType) {
		int startaddIndex = NO_EXIT_IN_PAGE;
		if (TYPE_BANNER_CARD == cardType) {
			startaddIndex = 0;
		} else if (TYPE_B_CARD == cardType) {
			startaddIndex = getAddBCardIndex();
		} else if (TYPE_C_CARD == cardType) {
			startaddIndex = getAddCCardIndex();
		} else if (TYPE_SEARCH_CARD == cardType) {
			startaddIndex = getAddSearchCardIndex();
		}

		if (NO_EXIT_IN_PAGE != startaddIndex) {
			int size = addCards.size();
			for (int i = 0; i < size; i++) {
				Card card = addCards.get(i);
				mPageContent.addView(card, startaddIndex++, mPageContentParams);
				card.loadUrl();
			}
			saveTypeCCardsSort(cardType);
		}
	}

	/**
	 * Non-overseas builds insert before the last child (the cards-manager card); overseas builds,
	 * which have no such card, append.
	 */
	private int getAddCCardIndex() {
		return (VersionManager.isOverseasVersion()) ? mPageContent
				.getChildCount() : (mPageContent.getChildCount() - 1);
	}

	/**
	 * B cards go just above the first C card, or before the last child when there are no C cards.
	 */
	private int getAddBCardIndex() {
		int addIndex = NO_EXIT_IN_PAGE;
		addIndex = getFirstCardCIndex();
		if (NO_EXIT_IN_PAGE == addIndex) {
			addIndex = mPageContent.getChildCount() - 1;
		}
		return addIndex;
	}

	/**
	 * An empty content view leaves NO_EXIT_IN_PAGE, so addCards would add no search card.
	 */
	private int getAddSearchCardIndex() {
		int addIndex = NO_EXIT_IN_PAGE;
		View child = mPageContent.getChildAt(0);
		if (null != child) {
			// a banner card on top keeps the search card below it at index 1; otherwise 0
			addIndex = (TYPE_BANNER_CARD == ((Card) child).getCardType()) ? 1
					: 0;
		}
		return addIndex;
	}

	private List<Card> getAllEixtWebCardsInPage() {
		List<Card> exitCards = new ArrayList<Card>();
		int cuont = mPageContent.getChildCount();
		for (int i = 0; i < cuont; i++) {
			Card card = (Card) mPageContent.getChildAt(i);
			if ((NavigationPage.TYPE_B_CARD == card.getCardType())
					|| (NavigationPage.TYPE_C_CARD == card.getCardType())) {
				exitCards.add(card);
			}
		}
		return exitCards;
	}

	private List<Card> getEixtCardsInPage(int cardType) {
		List<Card> exitCards = new ArrayList<Card>();
		int cuont = mPageContent.getChildCount();
		for (int i = 0; i < cuont; i++) {
			Card card = (Card) mPageContent.getChildAt(i);
			if ((null != card) && (cardType == card.getCardType())) {
				exitCards.add(card);
			}
		}
		return exitCards;
	}

	/**
	 * Matches by id across cards of every type and returns the first match.
	 */
	private int getCardPositionInPage(CardBean data) {
		int positon = NO_EXIT_IN_PAGE;
		if (null != data) {
			int count = mPageContent.getChildCount();
			for (int i = 0; i < count; i++) {
				Card card = (Card) mPageContent.getChildAt(i);
				if (data.getId() == card.getCardId()) {
					positon = i;
					break;
				}
			}
		}
		return positon;
	}

	/**
	 * With no cards of this type in the page, only beans of this type marked shown become cards.
	 * Otherwise each bean is removed, refreshed or created depending on whether its card exists
	 * and whether it is shown.
	 */
	private List<Card> getAddWebCards(List<CardBean> newDatas, int cardType) {
		List<Card> addCards = new ArrayList<Card>();
		if ((null == newDatas) || (newDatas.size() == 0)) {
			return addCards;
		}
		List<Card> exitCards = getEixtCardsInPage(cardType);
		if (exitCards.size() == 0) {
			addCards = cardBean2Cards(newDatas, cardType);
		} else {
			for (int i = 0; i < newDatas.size(); i++) {
				CardBean data = newDatas.get(i);
				int newcardPositionInPage = getCardPositionInPage(data);
				if (isNeedRemove(data, newcardPositionInPage)) {
					removeCardFromPage(data);
				} else {
					Card addCard = getAddOneWebCard(data, newcardPositionInPage);
					if (null != addCard) {
						addCards.add(addCard);
					}
				}
			}
		}
		return addCards;
	}

	/**
	 * A new card is made only for a shown bean, and never for a B bean in overseas builds.
	 */
	private Card getAddOneWebCard(CardBean newData, int cardPositionInPage) {
		Card addCard = null;
		boolean cardExitInPage = (NO_EXIT_IN_PAGE != cardPositionInPage) ? true
				: false;
		if (cardExitInPage) {
			addCard = refreshWebCard(newData, cardPositionInPage);
		} else if (newData.isShow() && !(VersionManager.isOverseasVersion()
				&& (TYPE_B_CARD == newData.getType()))) {
			addCard = new WebCard(mContext, newData, mCardOPerationCallBack);
		}
		return addCard;
	}

	/**
	 * A B card is refreshed, detached and given the bean's sort so updateTypeBCards can reinsert
	 * it in order. A C card is refreshed in place and null is returned, so it is not added twice.
	 */
	private Card refreshWebCard(CardBean data, int cardPositionInPage) {
		Card addCard = null;
		addCard = (Card) mPageContent.getChildAt(cardPositionInPage);
		refreshWebCard(addCard, data);
		if (NavigationPage.TYPE_B_CARD == addCard.getCardType()) {
			mPageContent.removeView(addCard);
			addCard.setSortIndex(data.getSort());
		} else {
			addCard = null;
		}
		return addCard;
	}

	/**
	 * Only WebCard instances are refreshed; any other card yields null.
	 */
	private Card refreshWebCard(Card card, CardBean data) {
		WebCard refshCard = null;
		if ((null != card) && (card instanceof WebCard)) {
			refshCard = (WebCard) card;
			refshCard.refresh(data);
		}
		return refshCard;
	}

	/**
	 * The card becomes the first C card. If no C card remains (index -1) or the first sits at 0,
	 * it is not reinserted. The former first C card, now at index + 1, updates its top state, and
	 * the order is saved again after reinsertion.
	 */
	private void topCard(CardBean cardData) {
		Card topCard = removeCardFromPage(cardData);
		int index = getFirstCardCIndex();
		if (index > 0) {
			mPageContent.addView(topCard, index, mPageContentParams);
			WebCard card = (WebCard) mPageContent.getChildAt(index + 1);
			card.updateTopState();
			saveTypeCCardsSort(cardData.getType());
		}
	}

	/**
	 * i advances only when nothing is removed, because removeView shifts later children down. Web
	 * types lose every card; other types lose only the first match.
	 */
	public void removeCardFromPage(int cardType) {
		boolean isWebCard = ((TYPE_B_CARD == cardType)
				|| (TYPE_C_CARD == cardType));
		for (int i = 0; i < mPageContent.getChildCount();) {
			Card card = (Card) mPageContent.getChildAt(i);
			if ((null != card) && (cardType == card.getCardType())) {
				mPageContent.removeView(card);
				if (!isWebCard) {
					break;
				}
			} else {
				i++;
			}
		}
	}

	/**
	 * Removes the first card with the bean's id. saveTypeCCardsSort stores the C order only when
	 * the bean's type is C.
	 */
	public Card removeCardFromPage(CardBean cardData) {
		Card removeCard = null;
		if (null != cardData) {
			for (int i = 0; i < mPageContent.getChildCount(); i++) {
				int id = cardData.getId();
				Card exitCard = (Card) mPageContent.getChildAt(i);
				if ((null != exitCard) && (id == exitCard.getCardId())) {
					View view = mPageContent.getChildAt(i);
					mPageContent.removeView(view);
					removeCard = (Card) view;
					break;
				}
			}
			saveTypeCCardsSort(cardData.getType());
		}

		return removeCard;
	}

	private List<Card> cardBean2Cards(List<CardBean> newDatas, int cardType) {
		List<Card> addCards = new ArrayList<Card>();
		int size = newDatas.size();
		for (int i = 0; i < size; i++) {
			CardBean data = newDatas.get(i);
			if ((cardType == data.getType()) && data.isShow()) {
				Card addCard = new WebCard(mContext, data,
						mCardOPerationCallBack);
				addCards.add(addCard);
			}
		}
		return addCards;
	}

	/**
	 * True only when the card is in the page and the bean is now hidden. Hidden beans without a
	 * card are skipped later by getAddOneWebCard.
	 */
	private boolean isNeedRemove(CardBean newData, int cardPositionInPage) {
		boolean needRemove = false;
		boolean isShow = newData.isShow();
		boolean isExit = (cardPositionInPage != NO_EXIT_IN_PAGE) ? true : false;
		if (isExit && !isShow) {
			needRemove = true;
		}
		return needRemove;
	}

	private int getFirstCardCIndex() {
		int index = NO_EXIT_IN_PAGE;
		int count = mPageContent.getChildCount();
		Card card = null;
		for (int i = 0; i < count; i++) {
			card = (Card) mPageContent.getChildAt(i);
			if (NavigationPage.TYPE_C_CARD == card.getCardType()) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * The page shows only native cards, so there is no WebView to expose.
	 */
	@Override
	public WebView getWebView() {
		return null;
	}

	@Override
	public void destory() {

	}

	@Override
	public boolean restoreState() {
		return false;
	}

	@Override
	public void onLowMemory() {

	}

	@Override
	public boolean isLoadFailed() {
		return false;
	}

	/**
	 * mCardsMgrCard is null in overseas builds, and mSearchCard is null until a search card has
	 * been added, hence the checks.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mCardsMgrCard != null) {
			mCardsMgrCard.refreshText();
		}
		if (mSearchCard != null) {
			mSearchCard.refreshText();
		}
	}

	/**
	 * Passed to every banner and web card so their actions reach this page's layout.
	 */
	private CardOpreationCallBack mCardOPerationCallBack = new CardOpreationCallBack() {
		@Override
		public void onOperationResponse(int id, CardBean data) {
			switch (id) {
			case NavigationPage.CARD_OPERATION_TOP:
				topCard(data);
				break;
			case NavigationPage.CARD_OPERATION_CLOSE:
				removeCardFromPage(data);
				break;
			default:
				break;
			}
		}

		@Override
		public boolean isTop(CardBean data) {
			return (getFirstCardCIndex() == getCardPositionInPage(data));
		}

		@Override
		public void closeAllWebCardsOperatorBar() {
			NavigationPage.this.closeWebCardsOperatorBar();
		}

		// Returns the 1-based position among C cards, or -1 when absent or null. Example: the
		// second C card gives 2.
		@Override
		public int getWebCardPostion(CardBean data) {
			int position = -1;
			if (null != data) {
				List<Card> typeCCards = getEixtCardsInPage(NavigationPage.TYPE_C_CARD);
				int size = typeCCards.size();
				Card card = null;
				for (int i = 0; i < size; i++) {
					card = typeCCards.get(i);
					if (card.getCardId() == data.getId()) {
						position = i + 1;
						break;
					}
				}
			}
			return position;
		}

		// When the last raw touch y is below the scroll view's height, scrolls so the touch point
		// sits one operator-bar height lower. Example: touch y 1500 with a 200 px bar scrolls to
		// 1300.
		@Override
		public void checkToScroll() {
			int touchY = mPageContent.getLastY();
			int rawY = mPageContent.getLastRawY();
			int deltY = touchY - mCardOperationHeight;
			if (rawY > mScrollView.getHeight()) {
				mScrollView.scrollTo(0, deltY);
			}
		}
	};

	/**
	 * Implemented by mCardOPerationCallBack. Cards call it to report operations and to query their
	 * position.
	 */
	public static interface CardOpreationCallBack {
		public void onOperationResponse(int id, CardBean data);

		public boolean isTop(CardBean data);

		public int getWebCardPostion(CardBean data);

		public void closeAllWebCardsOperatorBar();

		public void checkToScroll();
	}
}
