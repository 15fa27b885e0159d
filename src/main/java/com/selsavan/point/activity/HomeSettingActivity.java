/*
 * Keeps one of three setting rows (tool, app, notification as indexes 0, 1, 2) marked as selected
 * and persists that index in SettingStore under "default_home_index". onCreate binds views in
 * initViews before restoring the saved index, because selectTab writes to the icon views. Each row
 * click goes through selectTab, which repaints the three icons and stores the new index.
 */
package com.selsavan.point.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selsavan.point.db.SettingStore;
import app.util.TouchFeedback;
import app.util.ViewFinder;
import com.evrarel.touchmaster.R;

public class HomeSettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backIcon;
	
	private View toolLayout;
	private View appLayout;
	private View noticeLayout;

	private ImageView selectToolIcon;
	private ImageView selectAppIcon;
	private ImageView selectNoticeIcon;
	
	/**
	 * -1 means nothing is selected yet, so the first selectTab call, even for index 0, always
	 * repaints and stores.
	 */
	private int selectedIndex = -1;
	
	private void loadSavedHomeIndex() {
		// With no stored value the first row, index 0, is selected; restoring also writes the
		// index back to the store.
		int defaultIndex = SettingStore.getInstance().getInt("default_home_index", 0);
		selectTab(defaultIndex);
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		backIcon = (ImageView) ViewFinder.findActivityView(this, R.id.iv_back);
		toolLayout = ViewFinder.findActivityView(this, R.id.layout_setting_tool);
		appLayout = ViewFinder.findActivityView(this, R.id.layout_setting_app);
		noticeLayout = ViewFinder.findActivityView(this, R.id.layout_setting_notification);
		
		backIcon.setOnClickListener(this);
		toolLayout.setOnClickListener(this);
		appLayout.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);
		
		TouchFeedback.setTouchEffect(backIcon);
		TouchFeedback.applyPressEffect(toolLayout);
		TouchFeedback.applyPressEffect(appLayout);
		TouchFeedback.applyPressEffect(noticeLayout);
		
		selectToolIcon = (ImageView) ViewFinder.findActivityView(this, R.id.iv_select_tool);
		selectAppIcon = (ImageView) ViewFinder.findActivityView(this, R.id.iv_select_app);
		selectNoticeIcon = (ImageView) ViewFinder.findActivityView(this, R.id.iv_select_notice);
	}
	
	/**
	 * 选择
	 */
	private void selectTab(int index) {
		// Reselecting the current row returns early, skipping both the repaint and the store
		// write.
		if (index == selectedIndex) {
			return;
		}
		
		selectedIndex = index;
		
		// Array order must match the indexes used in onClick: 0 tool, 1 app, 2 notification. An
		// index outside 0..2 leaves all three icons unselected but is still stored.
		final ImageView[] selectIcons = new ImageView[] { selectToolIcon, selectAppIcon, selectNoticeIcon };
		
		for (int i = 0; i < selectIcons.length; ++i) {
			if (i == index) {
				selectIcons[i].setImageResource(R.drawable.ic_setting_selected);
			} else {
				selectIcons[i].setImageResource(R.drawable.ic_setting_unselected);
			}
		}
		
		SettingStore.getInstance().putInt("default_home_index", selectedIndex);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.layout_setting_tool:
			selectTab(0);
			break;
		case R.id.layout_setting_app:
			selectTab(1);
			break;
		case R.id.layout_setting_notification:
			selectTab(2);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_setting);
        
        initViews();
        loadSavedHomeIndex();
    }
}
