/*
 * Demo screen that exercises episode playback without a server. It parses a fixed JSON response
 * holding five episodes, shows them through PlayerAdapter and loads the same list into a
 * VideoEpisodeController. Each press of bt_add hands the controller the next list position
 * together with the Surface taken from tv_view, so playback needs the texture to be available
 * first. initView must run before initData, which uses the views it finds.
 */
package com.renvalor.jyyl.demo;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velnono.lib.base.bean.EpisodeListData;
import com.renvalor.jyyl.R;
import com.renvalor.jyyl.adapter.player.PlayerAdapter;
import com.renvalor.jyyl.base.BaseViewActivity;
import com.renvalor.jyyl.player.VideoEpisodeController;

import java.util.ArrayList;
import java.util.List;

public class DemoActivity extends BaseViewActivity {
    private Button btAdd;
    private RecyclerView rvData;
    private PlayerAdapter mAdapter;
    private List<EpisodeListData.DataBean.EpisodesBean> mData = new ArrayList<>();

    /**
     * Sample payload with code 0 and five episodes, at indexes 1 to 5, in its data.episodes array;
     * Gson maps it onto EpisodeListData, and only that array is used.
     */
    private String gson ="{\"code\":0,\"msg\":\"success\",\"data\":{\"id\":3,\"title\":\"镇国龙帅\",\"coverPath\":\"https://cover.example/cover/66d89a4e50624b568a045da3bcd4e025.jpg\",\"intro\":\"镇国龙帅\",\"favoriteNum\":3,\"favorite\":true,\"lastEpisodeId\":93,\"lastPlayIndex\":69,\"lastPlayIndexTime\":25433,\"episodes\":[{\"id\":130,\"index\":1,\"coverPath\":\"https://vod.example/vod-2a14be/5d8ad4508feb71eebdca6732b68e0102/snapshots/968c3cf7f8ae47298e6d7d658431108d-00005.jpg\",\"lock\":false,\"playMode\":0,\"points\":0,\"url\":\"https://vod.example/vod-2a14be/5d8ad4508feb71eebdca6732b68e0102/fc8f64e26038466dafe2e6611dbd03aa-b78c71ad7df9ff6910a0586710fa9eed-sd.m3u8\",\"requestId\":\"CE890918-9D82-5B0B-A981-7D35198CC4D7\"},{\"id\":127,\"index\":2,\"coverPath\":\"https://vod.example/vod-2a14be/b04d895d8feb71eeb51f5017e1f90102/snapshots/0c496d6cc1eb4104983cbe7f1c5207a2-00005.jpg\",\"lock\":false,\"playMode\":0,\"points\":0,\"url\":\"https://vod.example/vod-2a14be/b04d895d8feb71eeb51f5017e1f90102/f311dcb4650a4244aaa9cc64c192648c-6a1c089beea4bdd09196209e3a9d8ae3-sd.m3u8\",\"requestId\":\"19D7EF07-8B1C-5990-B433-CB5E23BDB150\"},{\"id\":112,\"index\":3,\"coverPath\":\"https://vod.example/vod-2a14be/5d8c0cd08feb71eea65a5420848c0102/snapshots/a1de1387baaf48848a170325991fbdb2-00005.jpg\",\"lock\":false,\"playMode\":0,\"points\":0,\"url\":\"https://vod.example/vod-2a14be/5d8c0cd08feb71eea65a5420848c0102/8b5928d66f9847e1a475129f001ba3d1-991f9e67c004b356ae5c3785ecf190aa-sd.m3u8\",\"requestId\":\"41176E4D-EE80-541A-982F-C9C9929DED0B\"},{\"id\":105,\"index\":4,\"coverPath\":\"https://vod.example/vod-2a14be/b04d895d8feb71eea2875017f0e80102/snapshots/e037790fef4643b5874fd7eab02d1239-00005.jpg\",\"lock\":false,\"playMode\":0,\"points\":0,\"url\":\"https://vod.example/vod-2a14be/b04d895d8feb71eea2875017f0e80102/916aa7902e2c430a9e892693ac35e29d-c875b37a3bf7c8faf2f07eda1f46e9bc-sd.m3u8\",\"requestId\":\"5002597A-3E0F-5425-AD42-BE1B8E45B615\"},{\"id\":117,\"index\":5,\"coverPath\":\"https://vod.example/vod-2a14be/5db407308feb71eea0860764b3ec0102/snapshots/07af40760a574700802ded0b4114bf7f-00005.jpg\",\"lock\":false,\"playMode\":0,\"points\":0,\"url\":\"https://vod.example/vod-2a14be/5db407308feb71eea0860764b3ec0102/0b679a19364c40759d48e5428a2f5ba7-712db9277751c10b9868e90f1baeae26-sd.m3u8\",\"requestId\":\"5B0DDC90-5D86-572E-84FE-70CE43B02AB4\"}]}}";
    private int index = 0;
    /**
     * Next list position to hand to the controller; it starts at 0 and grows by one per press, so
     * positions 0 to 4 cover the five parsed episodes.
     */
    private int position = 0;
    private VideoEpisodeController controller;

    private TextureView tvView;
    /**
     * Stays null until onSurfaceTextureAvailable runs, so a press before then passes null to
     * onPageSelected.
     */
    private Surface surface;
    @Override
    protected void initView() {
        btAdd = findViewById(R.id.bt_add);
        rvData = findViewById(R.id.rv_data);
        tvView = findViewById(R.id.tv_view);

    }

    @Override
    protected void initData() {
        mAdapter =new  PlayerAdapter(this);
        rvData.setAdapter(mAdapter);
        // Replaces the empty initial list with the parsed one; the adapter and the controller both
        // receive this same list object.
        mData = new Gson().fromJson(gson, EpisodeListData.class).getData().getEpisodes();
        mAdapter.submitList(mData);
        controller = new VideoEpisodeController(this);
        controller.loadSource(mData);
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current position and then increments it, so the first press selects
                // position 0, the second position 1, and so on.
                controller.onPageSelected(position, surface);
                position++;
            }
        });
    }

    @Override
    protected void initListener() {
        // The presses play on tv_view once the display has given it its surface.
        tvView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Wraps the new SurfaceTexture; each time the texture becomes available, the field
                // is replaced with a fresh Surface.
                surface = new Surface(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true tells TextureView to release the SurfaceTexture itself after this
                // call; the surface field still refers to the old wrapper until the next
                // availability callback replaces it.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    @Override
    protected int setCreateView() {
        // The layout must contain bt_add, rv_data and tv_view, which initView looks up by id.
        return R.layout.activity_ademo;
    }
}
