package com.jb.zcamera.pip.view;

import com.jb.zcamera.pip.activity.pip.fragment.PipItemSelectListener;

/**
 * The owner of a {@link TPipStyleListScrollView}, told of the scene tapped in it.
 */
public interface PipStyleListCallback extends PipItemSelectListener {
}
