/*
 * A RelativeLayout that inflates view_no_data into itself and keeps its root, image and title
 * views. The setters then switch it between empty-data, no-network or custom looks. It can only be
 * built with an AttributeSet, as when it is inflated from XML.
 */
package com.velnono.lib.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.velnono.lib.base.R

class NoDataView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private val mRlNoDataRoot: RelativeLayout
    private val mImgNoDataView: ImageView
    private val tvTitle:TextView

    init {
        // Inflating with this as the parent attaches the layout's children here, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.view_no_data, this)
         mRlNoDataRoot = findViewById(R.id.rl_no_data_root)
         mImgNoDataView = findViewById(R.id.img_no_data)
         tvTitle = findViewById(R.id.tv_title)
    }



    /**
     * Takes a color resource ID and resolves it first. Unlike the no-argument overload, it leaves
     * the image and title alone.
     */
    fun setNoDataBackground(colorResId: Int) {
        mRlNoDataRoot.setBackgroundColor(resources.getColor(colorResId))
    }

    /**
     * Sets both the image and a fixed title, replacing anything set earlier by setTitle or
     * setNoDataView.
     */
    fun setNoNetBackground() {
        mImgNoDataView.setImageResource(R.mipmap.icon_no_net)
        tvTitle.text = "暂无网络"

    }

    fun setNoDataBackground() {
        mImgNoDataView.setImageResource(R.mipmap.empty_pic_data)
        tvTitle.text = "暂无数据"

    }

    /**
     * Changes only the image. The current title stays.
     */
    fun setNoDataView(imgResId:Int){
        mImgNoDataView.setImageResource(imgResId)
    }

    fun setTitle(title:String){
        tvTitle.text = title
    }


}
