/*
 * Reads and writes the scroller's package-visible fields directly, so it has to stay in this
 * package.
 */
package com.alvirel.adbar;

// Drops installed apps and advances the banner every 5 seconds.
class PicChanger implements Runnable {
	final ADbarScroller scroller;
	PicChanger(ADbarScroller scroller){
		this.scroller = scroller;
	}
	@Override
	public void run() {
		scroller.RemoveInstallApp(scroller.getContext(), scroller.lists);
		// Past the end after pruning, it jumps to page 1; otherwise it wraps, e.g. item 2 of 3
		// goes to 0.
		if (scroller.getCurrentItem() >= scroller.lists.size()) {
			scroller.currentItem = 1;
		} else {
			scroller.currentItem = (scroller.getCurrentItem() + 1)
					% scroller.lists.size();
		}
		scroller.setCurrentItem(scroller.currentItem);
		scroller.mHandler.postDelayed(scroller.changePic, 5000);
	}
}
