package com.talsanex.user.adapter;

import com.talsanex.user.R;
import com.talsanex.user.bean.Share_cricles_comment;

import java.util.List;

/**
 * Comments under a live zone: as CommentListAdapter2, in the live-zone row (item_comment3, no avatar).
 */
public class CommentListAdapter3 extends CommentListAdapter2 {

    public CommentListAdapter3(List<Share_cricles_comment> list) {
        super(list, R.layout.item_comment3);
    }
}
