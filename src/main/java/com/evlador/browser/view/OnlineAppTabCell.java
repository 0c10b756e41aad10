/*
 * Shows the online-app tiles in a draggable grid, with one fixed add tile at the end. It keeps the
 * grid in step with inserts, deletes and full reloads that arrive through
 * OnlineAppTabCellObserver. Items load on a background thread, and the adapter is attached to the
 * grid only when mHandler receives INIT_DATA. A long press on a tile other than the add tile
 * enters choose mode, which removes the add tile, locks the view pager and starts grid editing.
 * Leaving choose mode hands the items to the database helper and puts the add tile back. Dragging
 * rewrites display priorities so they follow the grid order.
 */
package com.evlador.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.activity.FavoritesActivity;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.controller.TabController;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.support.VersionManager;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.Log;
import com.evlador.browser.view.adapter.DragAdapter;
import com.evlador.browser.widget.GNViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.askerov.dynamicgrid.DynamicGridView;

public class OnlineAppTabCell implements TabCell {

    private static final String TAG = "OnlineAppTabCell";
    
    private Context mContext;
    
    private TabController mTabController;
    
    private View mView;
    
    private DragGridView mDragGridView;
    
    /**
     * Null until the background load in initData has built it, which is why addData and deleteData
     * check it first.
     */
    private DragAdapter mDragAdapter;
    
    private int mColumnCount;
    
    private static final int INIT_DATA = 1;
    /**
     * AUTO inserts at the front of the grid; MANUAL inserts just before the last tile, which is
     * normally the add tile.
     */
    private static final int ADD_INSERT_DATA_AUTO = 2;
    private static final int ADD_INSERT_DATA_MANUAL = 3;
    private static final int DELETE_DATA = 4;
    
    public static final String FROM_ONLINE_ADD = "from_online_add";
    
    private GNViewPager mViewPager;
    
    /**
     * Created once and reused on every reload, so adapter lookups and removals of the add tile
     * find the instance already shown.
     */
    private OnlineAppItem mAddItem;
    
    /**
     * Registration comes first, so notifications can arrive before the adapter exists; the null
     * checks in the add and delete paths cover that.
     */
    public OnlineAppTabCell(TabController controller,GNViewPager viewPager){
        mColumnCount = BrowserApplication.getInstance().getResources().getInteger(R.integer.column_count);
        mTabController = controller;
        mContext = mTabController.getContext();
        mViewPager = viewPager;
        addOnlineAppObserver();
        initView(controller);
        initData();
        setListener();
    }
    
    private void addOnlineAppObserver(){
        OnlineAppTabCellObserver.getInstance().addOnlineAppTabCell(this);
    }
    
    private void initView(TabController controller){
        mView = LayoutInflater.from(controller.getContext()).inflate(R.layout.layout_onlineapps, null);
        mDragGridView = (DragGridView) mView.findViewById(R.id.dynamic_grid);
    }
    
    private void initData(){
        // The list is read and the adapter built off the main thread. Only the grid attach goes
        // through mHandler, which is bound to the looper of the thread that built this cell.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                List<OnlineAppItem> mList = getOnlineAppItems();
                mDragAdapter = new DragAdapter(mContext, mList, mColumnCount);
                mHandler.sendEmptyMessage(INIT_DATA);
            }
        }).start();
    }
    
    private List<OnlineAppItem> getOnlineAppItems(){
        List<OnlineAppItem> mDBItems = OnlineAppFactory.getInstance().initOnlineApp(mContext);
        List<OnlineAppItem> mList = joinData(mDBItems);
        return mList;
    }
    
    /**
     * Copies the stored items and appends the add tile last; 3 stored items give 4 tiles, with the
     * add tile at index 3.
     */
    private List<OnlineAppItem> joinData(List<OnlineAppItem> mDBItems){
        List<OnlineAppItem> mList = new ArrayList<OnlineAppItem>();
        mList.addAll(mDBItems);
        OnlineAppItem addItem = getAddItem();
        mList.add(addItem);
        return mList;
    }
    
    private OnlineAppItem getAddItem(){
        if(mAddItem == null){
            mAddItem = createAddData();
        }
        return mAddItem;
    }
    
    /**
     * The add tile is marked by hideInChoose, which isAddButton checks. Its URL is the online-app
     * page, which a tap loads unless skipTo sends it to favorites.
     */
    private OnlineAppItem createAddData(){
        OnlineAppItem item = new OnlineAppItem();
        
        Bitmap bitmap = getBitmapFromResources(mContext,R.drawable.add_onlineapp_icon);
        String url = HttpUtils.getInstance().getOnlineAppUrl();
        
        item.setIcon(bitmap);
        item.setUrl(url);
        item.setDeleteble(0);
        item.setHideInChoose(true);
        return item;
    }
    
    private void addData(OnlineAppItem item){
        // The contains check stops exitChooseMode from appending a second add tile when the add
        // tile is already present.
        if(mDragAdapter != null && !mDragAdapter.getItems().contains(item)){
            mDragAdapter.add(item);
        }
    }
    
    /**
     * Removes the tile itself (a delete from the grid) or, for a served delete, which carries a new
     * item, the tiles with its server item id.
     */
    private void deleteData(OnlineAppItem item){
        if(mDragAdapter != null){
            for(OnlineAppItem tile : mDragAdapter.getAllItem()){
                // Items with an id of 0 or less match only by identity, so a new item without a
                // server id never removes other tiles that also lack one.
                if(tile == item || (item.getItemId() > 0 && tile.getItemId() == item.getItemId())){
                    mDragAdapter.remove(tile);
                }
            }
            mDragAdapter.notifyDataSetChanged();
        }
    }
    
    private void addData(int insertType,Message message){
        // If the adapter is not built yet, the message has no effect on this grid.
        if(mDragAdapter != null){
            OnlineAppItem insetItem = getInsertItem(message);
            if(!checkExitItem(insetItem)){
                int index = getInsertIndex(insertType);
                mDragAdapter.add(index, insetItem);
            }
        }
    }
    
    // An item without url is treated as already present, so it is never inserted
    private boolean checkExitItem(OnlineAppItem item){
        boolean isExit = true;
        String url = item.getUrl();
        if(!TextUtils.isEmpty(url)){
            isExit = false;
            List<OnlineAppItem> allItems = mDragAdapter.getAllItem();
            for(int i = 0; i < allItems.size(); i++){
                OnlineAppItem targetItem = allItems.get(i);
                String targetUrl = targetItem.getUrl();
                // Compared by exact URL string, and the first match ends the scan.
                if(url.equals(targetUrl)){
                    isExit = true;
                    break;
                }
            }
        }
        return isExit;
    }
    
    private OnlineAppItem getInsertItem(Message message){
        OnlineAppItem insetItem = (OnlineAppItem) message.obj;
        return insetItem;
    }
    
    /**
     * With 5 tiles (4 apps plus the add tile), MANUAL gives index 4 and pushes the add tile to 5.
     * AUTO, and any other type, gives 0.
     */
    private int getInsertIndex(int insertType){
        int index = 0;
        if(insertType == ADD_INSERT_DATA_AUTO){
            index = 0;
        }
        if(insertType == ADD_INSERT_DATA_MANUAL){
            index = mDragAdapter.getCount() - 1;
        }
        return index;
    }
    
    /**
     * Taken out during choose mode so the add tile is not part of the editing session.
     */
    private void deleteAddData(){
        if(mDragAdapter != null){
            mDragAdapter.remove(getAddItem());
        }
    }
    
    private void setListener(){
        mDragGridView.setOnDragListener(mOnDragListener);
        mDragGridView.setOnItemLongClickListener(mOnItemLongClickListener);
        mDragGridView.setOnItemClickListener(mOnItemClickListener);
    }
    
    /**
     * Every grid and adapter change is applied here. INIT_DATA attaches whichever adapter is
     * current, and both insert cases leave choose mode before inserting.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA:
                    mDragGridView.setAdapter(mDragAdapter);
                    mDragAdapter.setGridView(mDragGridView);
                    break;
                case ADD_INSERT_DATA_AUTO:
                    exitChooseMode();
                    addData(ADD_INSERT_DATA_AUTO, msg);
                    break;
                case ADD_INSERT_DATA_MANUAL:
                    exitChooseMode();
                    addData(ADD_INSERT_DATA_MANUAL, msg);
                    break;
                case DELETE_DATA:
                    deleteData((OnlineAppItem) msg.obj);
                    break;
                default:
                    break;
            }
        };
    };
    
    private DynamicGridView.OnDragListener mOnDragListener = new DynamicGridView.OnDragListener(){
        
        @Override
        public void onDragStarted(int newPosition){  
        }

        @Override
        public void onDragPositionsChanged(int oldPosition, int newPosition) {
            // Called for each position change during a drag, so the priorities are rewritten step
            // by step as the tile moves.
            swapItemsPriority(oldPosition, newPosition);
        }
    };
    
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // A long press on the add tile does nothing. Returning true consumes it, so no click
            // follows.
            if(!isAddButton(position)){
                entryChooseMode(position);
            }
            return true;
        }
        
    };
    
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            skipTo(position);
            clickStatistic(position);
        }
    };
    
    private void clickStatistic(int position){
        OnlineAppItem item = mDragAdapter.getItemInPosition(position); 
        // The add tile and null items are not counted.
        if(item == null || item.isHideInChoose()){
            return ;
        }
        final String title = item.getTitle();
        final String url = item.getUrl();
        // Reported one-based: the tile at index 0 is sent as "1".
        final String clickPosition = Integer.toString(position + 1);
        Map<String, Object> eventMap = new HashMap<String, Object>();
        eventMap.put("title", title);
        eventMap.put("url", url);
        Log.d(TAG, "clickStatistic : title = " + title + "; url = " +url);
        // A failure only logs, and the tile has already been opened by skipTo.
        try {
            GNBrowserStatistics.onEvent(mContext, "homebookmark_click", clickPosition, eventMap);
        }catch(Exception e) {
            Log.d(TAG, "clickStatistic : e = " + e);
        }
    }
    
    /**
     * Rotates priorities across the dragged range. For old=1, new=3 with priorities 10, 20, 30 at
     * positions 1 to 3: last=30, position 3 gets 20, position 2 gets 10, position 1 gets 30.
     * Moving back (old=3, new=1) gives 30, 10, 20 in the same way.
     */
    private void swapItemsPriority(int oldPosition, int newPosition){
        // Must be read before the loops overwrite the slot at newPosition.
        int lastPriority = getLastItemPriority(newPosition);
        if(oldPosition < newPosition){
            swapItemsByDecrease(oldPosition, newPosition);
        }else{
            swapItemsByIncrease(oldPosition, newPosition);
        }
        setItemPriority(oldPosition, lastPriority);
    }
    
    private int getLastItemPriority(int newPosition){
        int lastPriority = mDragAdapter.getItemInPosition(newPosition).getDisplayPriority();
        return lastPriority;
    }
    
    private void swapItemsByDecrease(int oldPosition, int newPosition){
        // Walks from newPosition toward oldPosition, so each slot is read before it is
        // overwritten.
        for(int i = newPosition; i > oldPosition; i--){
            int priority = getItemPriority(i - 1);
            setItemPriority(i, priority);
        }
    }
    
    private void swapItemsByIncrease(int oldPosition, int newPosition){
        for(int i = newPosition; i < oldPosition; i++){
            int priority = getItemPriority(i + 1);
            setItemPriority(i, priority);
        }
    }
    
    private int getItemPriority(int i){
        OnlineAppItem item = mDragAdapter.getItemInPosition(i);
        int priority = item.getDisplayPriority();
        return priority;
    }
    
    private void setItemPriority(int i, int priority){
        OnlineAppItem swapItem = mDragAdapter.getItemInPosition(i);
        swapItem.setDisplayPriority(priority);
    }

    
    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void destory() {
        // Without this, the observer would keep calling into the cell after it is gone.
        OnlineAppTabCellObserver.getInstance().removeOnlineAppTabCell(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        
    }

    @Override
    public boolean restoreState() {
        // Returns true only when choose mode was active and has now been left.
        return exitChooseMode();
    }

    @Override
    public void onLowMemory() {
        
    }

    @Override
    public WebView getWebView() {
        // This tab shows no web page, so there is no WebView and nothing can fail to load.
        return null;
    }

    @Override
    public boolean isLoadFailed() {
        return false;
    }
    
    /**
     * Recognises the add tile by its hideInChoose flag, not by its position.
     */
    private boolean isAddButton(int position){
        OnlineAppItem item = mDragAdapter.getItemInPosition(position);
        return item != null && item.isHideInChoose();
    }
    
    private boolean isChooseMode(){
        boolean isChooseMode = false;
        try{
            // Any exception from the grid is read as not being in choose mode.
            isChooseMode = mDragGridView.isEditMode();
        }catch(Exception e){
            e.printStackTrace();
        }
        return isChooseMode;
    }
    
    private void entryChooseMode(int position){
        // Does nothing if already in choose mode. The add tile is removed before editing starts at
        // the pressed position.
        if(!isChooseMode()){
            deleteAddData();
            OperationFacade.getInstance().setChooseLayoutVisible(true);
            mViewPager.notAllowScorll();
            mDragGridView.startEditMode(position);
            mDragAdapter.notifyDataSetChanged();
        }
    }
    
    public boolean exitChooseMode(){
        boolean result = false;
        // Outside choose mode this does nothing and returns false, so the insert and update paths
        // can call it unconditionally.
        if(isChooseMode()){
            // The adapter's items are copied here, before the add item is appended. The database
            // write then runs on a background thread.
            updateOnlineAppDB();
            addData(getAddItem());
            OperationFacade.getInstance().setChooseLayoutVisible(false);
            mViewPager.allowScorll();
            mDragGridView.stopEditMode();
            mDragAdapter.notifyDataSetChanged();
            result = true;
        }
        return result;
    }
    
    private void updateOnlineAppDB(){
        // The copy is taken on the calling thread, so later adapter changes do not reach the
        // write.
        final List<OnlineAppItem> items = new ArrayList<OnlineAppItem>(mDragAdapter.getAllItem());
        new Thread(){

            @Override
            public void run() {
                DBFacade.getInstance(mContext).getOnlineAppDBHelper().updateList(items);
            }
            
        }.start();
        
    }
    
    public void notifyInsert(OnlineAppItem item){
        Log.d(TAG, "notifyInsert---item title = " + item.getTitle());
        // The shared factory is updated at once on the caller's thread; the grid changes later on
        // the handler.
        OnlineAppFactory.getInstance().add(item);
        Message message = initMessage(item);
        // The insert is posted rather than done inline, so it runs on the handler's thread, which
        // first leaves choose mode: that puts the add item back at the end, which the MANUAL
        // insert index depends on.
        mHandler.sendMessage(message);
    }
    
    public void notifyUpdate(List<OnlineAppItem> list){
        Log.d(TAG, "notifyUpdate---");
        // Leaves choose mode first, so the edited order is written before the list is replaced.
        // The new adapter gets its own copy of the list, plus the add tile.
        exitChooseMode();
        List<OnlineAppItem> mList = joinData(list);
        mDragAdapter = new DragAdapter(mContext, mList, mColumnCount);
        mHandler.sendEmptyMessage(INIT_DATA);
    }
    
    public void notifyDelete(OnlineAppItem item){
        Log.d(TAG, "notifyDelete---item title = " + item.getTitle());
        OnlineAppFactory.getInstance().remove(item);
        // deleteData matches by identity or by server id.
        mHandler.sendMessage(mHandler.obtainMessage(DELETE_DATA, item));
    }
    
    private Message initMessage(OnlineAppItem item){
        Message message = new Message();
        int displayPriority = item.getDisplayPriority();
        // A priority of 0 or more gives MANUAL (before the add tile); a negative one, such as -1,
        // gives AUTO (index 0).
        if(displayPriority >= 0){
            message.what = ADD_INSERT_DATA_MANUAL;
        }else{
            message.what = ADD_INSERT_DATA_AUTO;
        }
        message.obj = item;
        return message;
    }
    
    /**
     * Decodes a drawable resource into a Bitmap; used for the add tile icon.
     */
    public static Bitmap getBitmapFromResources(Context context, int resId) {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res, resId);
    }
    
    private void skipTo(int position){
        // On the overseas version the add tile opens the favorites page. Any other tile with a
        // non-empty URL loads it, and an empty URL does nothing.
        if(VersionManager.isOverseasVersion() && isAddButton(position)){
            goFavoritesActivity();
        }else{
            OnlineAppItem item = mDragAdapter.getItemInPosition(position);
            if(item != null){
                String url = item.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    Controller.getInstance().loadUrl(url);
                }
            }

        }
    }
    
    private void goFavoritesActivity(){
        Bundle bundle = new Bundle();
        // Tells the favorites page that it was opened from the online-app grid.
        bundle.putSerializable("enter_favorites_type", FavoritesActivity.EnterType.FROM_ONLINEAPP);
        Controller.getInstance().goFavoritesPage(bundle);
    }
}
