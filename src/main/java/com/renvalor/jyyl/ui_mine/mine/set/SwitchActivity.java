/*
 * Switch-account screen listing every login record saved in GlobalConfig. Tapping an entry makes
 * it the current user in Bean, GlobalConfig and Config.ACCESSTOKEN, then opens MainActivity. In
 * edit mode an entry can be deleted after confirmation, and the add entry opens LoginActivity. The
 * title-bar label toggles edit mode, and its text itself serves as the mode flag.
 */
package com.renvalor.jyyl.ui_mine.mine.set;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.Bean;
import com.velnono.lib.base.bean.LoginPhoneData;
import com.velnono.lib.base.config.Config;
import com.velnono.lib.base.config.GlobalConfig;
import com.velnono.lib.base.utils.SingleClickUtil;
import com.velnono.lib.base.widget.NoDataView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.renvalor.jyyl.MainActivity;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.SwitchUserAdapter;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.dialog.SureDialog;
import com.renvalor.jyyl.login.LoginActivity;
import com.renvalor.jyyl.ui_msg.IMWebViewUtil;

import java.util.List;

/**
 * info:切换账号
 */

public class SwitchActivity extends BaseViewActivity implements View.OnClickListener {
    private ImageView ivBack;
    private ImageView ivSure;
    private TextView tvTitle;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvData;
    private NoDataView vNodata;
    private SwitchUserAdapter mAdapter;
    private TextView tvRight;
    private SureDialog sureDialog;
    /**
     * The same list instance passed to the adapter. After a delete it is refilled in place rather
     * than replaced, so the positions used in the click callbacks keep matching it.
     */
    private List<LoginPhoneData> mData;

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivSure = findViewById(R.id.iv_sure);
        tvRight = findViewById(R.id.tv_right);
        refreshLayout = findViewById(R.id.refresh_layout);
        vNodata = findViewById(R.id.v_nodata);
        rvData = findViewById(R.id.rv_data);
    }

    @Override
    protected void initData() {
        tvTitle.setText("切换账号");
        tvRight.setText("编辑");
        tvRight.setVisibility(View.VISIBLE);
        mData = GlobalConfig.getInstance().getAllUserInfo(this);
        mAdapter = new SwitchUserAdapter(this,mData);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvData.setLayoutManager(manager);
        rvData.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        // Pull-to-refresh and load-more are both turned off. The list is read once in initData and
        // reloaded only after a delete.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        mAdapter.setOnItemClickListener(new SwitchUserAdapter.OnClikListener() {
            @Override
            public void onClick(int position) {
                // Entries whose isFirst() is true are ignored. For any other entry, Bean, the
                // saved current user and the global access token are all switched before
                // MainActivity is started with type 1.
                if (!mData.get(position).getData().getUserInfo().isFirst()){
                    Bean.getInstance().setUserInfoBean(mData.get(position).getData().getUserInfo());
                    GlobalConfig.getInstance().setUserInfo(SwitchActivity.this,new Gson().toJson(mData.get(position)));
                    Config.ACCESSTOKEN = mData.get(position).getData().getTokenInfo().getAccess_token();
                    Intent intent = new Intent(SwitchActivity.this,MainActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                }
            }

            @Override
            public void onDel(int position) {
                // The dialog listener reads mData.get(position) when the user confirms, not when
                // the dialog opens. removeUser deletes by userId, and the list is then reread from
                // GlobalConfig rather than edited locally.
                sureDialog = new SureDialog(SwitchActivity.this);
                sureDialog.setListener(new SureDialog.SureDialogListener() {
                    @Override
                    public void onResult() {
                        GlobalConfig.getInstance().removeUser(SwitchActivity.this,
                                mData.get(position).getData().getUserInfo().getUserId());
                        List<LoginPhoneData> allUserInfo = GlobalConfig.getInstance().getAllUserInfo(SwitchActivity.this);
                        mData.clear();
                        mData.addAll(allUserInfo);
                        mAdapter.notifyDataSetChanged();
                        sureDialog.dismiss();
                    }
                });
                sureDialog.show();
                sureDialog.setTitle("是否确定清除账号 ？");
            }

            @Override
            public void onAdd(int position) {
                // Calls setLoad(false) on the IM web view helper before LoginActivity opens to add
                // another account.
                IMWebViewUtil.getInstance().setLoad(false);
                startActivity(LoginActivity.class);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!SingleClickUtil.isFastClick()) {
            return;
        }

        if (v.getId() == R.id.iv_back) {
            finish();

        } else if (v.getId() == R.id.tv_right) {
            // The current label decides the mode: 编辑 turns on setDel and shows 完成, and any other
            // text turns it off and shows 编辑. notifyDataSetChanged makes every row redraw with the
            // new setDel value.
            if ("编辑".equals(tvRight.getText().toString())){
                tvRight.setText("完成");
                mAdapter.setDel(true);
                mAdapter.notifyDataSetChanged();
            }else {
                tvRight.setText("编辑");
                mAdapter.setDel(false);
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    protected int setCreateView() {
        return R.layout.activity_list_common;
    }
}
