package com.velnono.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnono.lib.base.view.BaseActivity;
import com.velnono.lib.base.widget.NoDataView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseViewsTest {
    public static class ScreenActivity extends BaseActivity {
        int hooks;

        @Override
        protected int setCreateView() {
            return R.layout.view_no_data;
        }

        @Override
        protected void initView() {
            hooks = findViewById(R.id.img_no_data) != null ? 1 : 0;
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initListener() {
        }
    }

    @Test
    public void baseActivityInflatesSubclassLayoutIntoRootStub() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        assertEquals(1, activity.hooks);
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("暂无数据", title.getText().toString());
    }
}
