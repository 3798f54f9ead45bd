// Stand-in for the com.king.photo album-picker helpers: the pictures picked so far, shared by the
// screens of one picking flow.
package com.king.photo.util;

import java.util.ArrayList;

public class Bimp {

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
