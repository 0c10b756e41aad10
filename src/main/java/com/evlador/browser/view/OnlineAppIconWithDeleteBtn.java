/*
 * A grid tile that inflates an icon image and a delete image into itself. The owner can set the
 * icon bitmap, the delete button's click listener and tag, and whether the delete button shows.
 * Every constructor calls init, so both child views exist before any setter runs.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlador.browser.R;

public class OnlineAppIconWithDeleteBtn extends RelativeLayout{

    private View mView;
    private ImageView mItemIcon;
    private ImageView mDeleteBtn;
    
    public OnlineAppIconWithDeleteBtn(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        init(context);
    }
    
    public OnlineAppIconWithDeleteBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public OnlineAppIconWithDeleteBtn(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context){
        // With this view passed as root, the layout is attached to it and inflate returns this
        // view, so mView is this view itself.
        mView = LayoutInflater.from(context).inflate(R.layout.online_app_page_grid_item_icon, this);
        mItemIcon = (ImageView)mView.findViewById(R.id.online_app_gridview_item_icon);
        mDeleteBtn = (ImageView)mView.findViewById(R.id.online_app_gridview_item_delete);
    }
    
    public void setIconImageBitmap(Bitmap bitmap){
        mItemIcon.setImageBitmap(bitmap);
    }
    
    public void setDeleteBtnListener(OnClickListener listener){
        mDeleteBtn.setOnClickListener(listener);
    }
    
    /**
     * The tag is stored on the delete image, so a listener shared by many tiles can read it from
     * the clicked view.
     */
    public void setDelteIconTag(Object object){
        mDeleteBtn.setTag(object);
    }
    
    public void showDeleteBtn(){
        mDeleteBtn.setVisibility(VISIBLE);
    }
    
    /**
     * GONE rather than INVISIBLE, so the hidden button takes no layout space.
     */
    public void hideDeleteBtn(){
        mDeleteBtn.setVisibility(GONE);
    }
}
