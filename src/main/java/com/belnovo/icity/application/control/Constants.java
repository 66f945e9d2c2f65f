/*
 * Fixed barcode scanner options: vibrate and beep on, flash and reversed-image scanning off.
 */
package com.belnovo.icity.application.control;

public class Constants {
	
	//BARCODE SETTINGS
	public static final boolean BARCODE_VIBRATE = true;
	public static final boolean BARCODE_FLASH = false;
	public static final boolean BARCODE_REVERSE_IMAGE = false;
	public static final boolean BARCODE_BEEP = true;
	
	
	


}
