/*
 * Tab that shows one place in a PlaceView. goToPlace builds the view and adds it to the tab's
 * content. refresh, willHide and goBack all act on the newest view. Hiding the tab or going back
 * stops streaming playback and turns off that view's orientation listener.
 */
package com.belnovo.icity.modules.places.core.gui;

import com.belnovo.icity.application.control.StreamingPlayer;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.places.core.data.Place;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;

public class PlaceTab extends VTab {
  boolean firstShow=true;
  PlaceView placeView=null;
  
  public PlaceTab(final HandlerAndResourceOwner _haro,final String name) {
    super(_haro,name,ConfigManager.getInstance().headerColor);
  }
  
  /**
   * Each call builds a new view and adds it; placeView points only to the latest.
   */
  public void goToPlace(final Place place,final boolean resetStack) {
    placeView=new PlaceView(AppManager.getApplicationContext(),haro,true,place);
    subContent.addView(placeView.getView(this));
  }
  
  /**
   * Reloads the place data from the cache first, then reloads the web view with it.
   */
  public void refresh() {
    if ( placeView!=null ) {
      placeView.refresh();
      placeView.loadWebView();
    }
  }

  @Override
  public void willShow(final Object extras) {
    if ( !(extras instanceof Place) ) {
      // firstShow is cleared only by the first show whose extras are not a Place.
      if ( firstShow ) {
        firstShow=false;
      }
    }
    super.willShow(extras);
  }
  
  @Override
  public void willHide() {
    StreamingPlayer.stopPlaying();
    super.willHide();
    // Only applies once goToPlace has created placeView.
    if ( placeView!=null ) {
      placeView.myOrientationEventListener.disable();
    }
  }
  
  @Override
  public boolean canGoBack() {
    // Always false.
    return false;
  }

  @Override
  public void goBack(final boolean animated) {
    StreamingPlayer.stopPlaying();
    placeView.myOrientationEventListener.disable();
  }
}
