/*
 * Callbacks a swipeable list sends to its owner: items opening, closing and moving, clicks on an
 * item's front or back view, dismissals, reaching either end of the list, and changes in choice
 * mode.
 */
package com.evlador.browser.view;

public interface SwipeListViewListener {
    public void onOpened(int position, boolean toRight);

    public void onClosed(int position, boolean fromRight);

    public void onListChanged();

    public void onMove(int position, float x);

    public void onStartOpen(int position, int action, boolean right);

    public void onStartClose(int position, boolean right);

    public void onClickFrontView(int position);

    public void onClickBackView(int position);

    public void onDismiss(int[] reverseSortedPositions);

    public void onFirstListItem();

    public void onLastListItem();
    
    /**
     * Lets the owner return a swipe mode for each position.
     */
    public int onChangeSwipeMode(int position);
    
    public void onChoiceChanged(int position, boolean selected);

    public void onChoiceStarted();

    public void onChoiceEnded();
}
