/*
 * Adapts ZXing's ResultPointCallback so each candidate point found during decoding is handed to a
 * ViewfinderView, which is fixed at construction.
 */
package com.evvivo.h1h.view.custom;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderCallback implements ResultPointCallback{
	
    private final ViewfinderView viewfinder;

	  public ViewfinderCallback(ViewfinderView viewfinder) {
	    this.viewfinder = viewfinder;
	  }

	  @Override
	  public void foundPossibleResultPoint(ResultPoint resultPoint) {
	    viewfinder.addPossibleResultPoint(resultPoint);
	  }

}
