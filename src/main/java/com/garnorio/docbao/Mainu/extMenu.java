/*
 * Hosts a menu fragment in a left-side sliding panel behind the activity's content and sizes that
 * panel from the screen width. Subclasses can set the protected locked flag to keep
 * finishIfUnlocked from closing the activity.
 */
package com.garnorio.docbao.Mainu;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.garnorio.docbao.AppUtils;
import com.garnorio.docbao.R;

public class extMenu extends SlidingFragmentActivity {
	protected MenuFragment menuFragment;
    private static final String TAG = "extMenu";
	SlidingMenu slidingMenu;
    protected boolean locked = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_container);
		// A null bundle means a first launch, so a new MenuFragment is placed in menu_frame. After
		// recreation, the fragment manager has already restored one, and reusing it avoids
		// stacking a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			menuFragment = new MenuFragment();
			transaction.replace(R.id.menu_frame, menuFragment);
			transaction.commit();
		} else {
            menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }
		slidingMenu=getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
        // menu width: two thirds of the screen width plus 35 px
         int screenWidth=AppUtils.getScreenWidth(this);
         // Integer division runs first: a 1080 px screen gives 1080/3 = 360, times 2 = 720, plus
         // 35 = 755 px.
         slidingMenu.setBehindWidth(screenWidth/3*2+35);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
    public MenuFragment getMenuFragment(){
        return menuFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    public void finishIfUnlocked() {
        if (!locked) {
            finish();
        }
    }
    /**
     * This toggles rather than closes, so if the content is already in front, the call opens the
     * menu.
     */
    public void showContent() {
        getSlidingMenu().toggle();
            
    }
}
