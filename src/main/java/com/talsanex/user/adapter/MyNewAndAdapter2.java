package com.talsanex.user.adapter;

import com.talsanex.user.R;
import com.talsanex.user.bean.Share_circlesVo;

import java.util.List;

/**
 * Ranking tiles of one country: as MyNewAndAdapter, without the country line (masonry_item2).
 */
public class MyNewAndAdapter2 extends MyNewAndAdapter {

    public MyNewAndAdapter2(List<Share_circlesVo> list) {
        super(list, R.layout.masonry_item2);
    }
}
