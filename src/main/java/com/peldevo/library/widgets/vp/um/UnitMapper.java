/*
 * Abstract base for unit mappers that convert between integer picker markers, stored float values
 * and display strings. Subclasses implement the four abstract conversions and fill the protected
 * fields. The shared helpers format metric values scaled by markerValue, split US lengths into
 * eighths of an inch and liquids into quarter ounces using HTML font markup, and test markers
 * against the picked marker range.
 */
package com.peldevo.library.widgets.vp.um;

public abstract class UnitMapper {

	public abstract int getMarkerFromDbValue(float f_value);
	public abstract float getValueAsDbValue(int i_value);
	public abstract String getValueFromDbValueStr(float f_value);
	public abstract String getValueAsStr(int i_value, int i_value2, boolean b_needsFormatting);

	/**
	 * Exactly 1 makes both metric formatters print an integer; any other value prints one decimal
	 * place.
	 */
	protected float markerValue =0; 	// used as a multiplier for every marker value 
										// a value of 1 means whole numbers are shown
	protected int markerNumFreq= 0; 	// frequency of marker numbers
	protected String unitTypeName ;
	protected String unitTypeNameLong ;
	
	public int getMinPickedValue(){
		return minPickedValue;
	}
	public int getMaxPickedValue(){
		return maxPickedValue;
	}
	public int getMinPickedMarker(){	
		return minPickedMarker;
	}
	public int getMaxPickedMarker(){
		return maxPickedMarker;
	}
	
	public int getDefaultPickedMarker(){
		return defaultPickedMarker;
	}
	
	
	public float getMarkerValue(){
		return markerValue;
	}
	public int getMarkerNumFreq(){
		return markerNumFreq;
	}
	/**
	 * Returns the long name, the same as getUnitTypeNameLong; the short name comes from
	 * getUnitTypeNameShort.
	 */
	public String getUnitTypeName(){	
		return unitTypeNameLong;
	}
	public String getUnitTypeNameShort(){
		return unitTypeName;
	}
	
	
	/**
	 * All range fields stay 0 until a subclass sets them, so the bounds checks accept only marker
	 * 0 until then.
	 */
	protected int minPickedValue =0;
	protected int maxPickedValue =0;
	protected int minPickedMarker =0;		// the marker value, which will be 
	protected int maxPickedMarker =0;		// populated on the screen
	protected float defaultPickedValue =0;
	protected int defaultPickedMarker=0;
	
	
	/**
	 * The result is marker times markerValue; for example, marker 25 with markerValue 0.1 gives
	 * "2.5", and with markerValue 1 it gives "25".
	 */
	protected String getMetricSValueGeneralFmt(int i_markerValue, boolean b_needsFormatting){
		float fl_markerVal = i_markerValue;
		String _valStr;
		
		if(markerValue==1) // whole number 
			_valStr = String.format("%d",(int)(fl_markerVal*markerValue));
		else _valStr = String.format("%.1f",fl_markerVal*markerValue);
		
		if(b_needsFormatting){	
			_valStr +=" "+unitTypeName;
		}				
		return _valStr;

	}

	protected  String getUSSValueLengthGeneralFmt(int i_marker, boolean b_needsFormatting){
		// if 1" - 1 inch --> 8 parts
		// we have sth. as 2 3/8 - 3/8 out of possible 8

		int allinches =  (int)i_marker/8;
		// For example, marker 19 gives 2 inches and 3 eighths. Integer division truncates toward
		// zero, so -19 gives -2 and -3, and getUSLengthFormatted prints their absolute values
		// after one leading minus.
		int inchFractions = i_marker % 8;
		
		String _valStr = getUSLengthFormatted(allinches,inchFractions);
		
			if(b_needsFormatting){
				_valStr +=" "+unitTypeName;
			}
			
		return _valStr;
	}
	
	protected  String getMetricLengthFormatted(float value){
		String _str ;
		
		if(markerValue==1) // whole number 
			_str = String.format("%d",(int)(value));
		else _str = String.format("%.1f",value);
		
		return _str;
	}
	protected  String getUSLengthFormatted( int inches, int inchFractions){
		
		String _str;
		String _mod = "";
		// The sign is taken once here because both parts are printed as absolute values.
		if(inchFractions < 0  ||  inches <0) _mod="-";
				
		
		// The even eighths 2, 4 and 6 are reduced to quarters and halves. The cases match only
		// positive fractions, so -2 falls to the default branch and prints "2/8".
		switch(inchFractions){
		case 0:
			_str = String.format("%d\u201d",Math.abs(inches));
			break;
		case 2:
			_str = String.format("%d<font face=\"HelveticaNeueLTCom-Lt.ttf\">" +
			"<small>1/4</small></font>\u201d",Math.abs(inches));
			break;
		case 4:
			_str = String.format("%d<font face=\"HelveticaNeueLTCom-Lt.ttf\">" +
			"<small>1/2</small></font>\u201d",Math.abs(inches));
			break;
		case 6:
			_str = String.format("%d<font face=\"HelveticaNeueLTCom-Lt.ttf\">" +
			"<small>3/4</small></font>\u201d",Math.abs(inches));
			break;
		default:
			_str = String.format("%d<font face=\"HelveticaNeueLTCom-Lt.ttf\">" +
			"<small>%d/8</small></font>\u201d",Math.abs(inches),Math.abs(inchFractions));
		};
		
		return _mod+_str;
	}
	
	protected  String getUSLiquidFormatted( int ounces, int ounceFractions){
		
		String _str;
		String _mod = "";
		if(ounces<0  ||  ounceFractions<0) _mod="-";
		
		if(ounceFractions==0){
			_str = String.format("%d",Math.abs(ounces));			
		}else{
			// The fraction is not reduced; marker 10 gives 2 ounces and 2 quarters, printed as 2
			// with a small "2/4".
			_str = String.format("%d<font face=\"HelveticaNeueLTCom-Lt.ttf\">" +
			"<small>%d/4</small></font>",Math.abs(ounces),Math.abs(ounceFractions));
		};
		
		return _mod+_str;
	}
	
	protected  String getUSSValueLiquidGeneralFmt(int i_marker, boolean b_needsFormatting){
		// 1 ounce --> 4 parts

		int ounces =  (int)i_marker/4;
		int ounceFractions = i_marker % 4;
		
		String _valStr = getUSLiquidFormatted(ounces,ounceFractions);
		
			if(b_needsFormatting){
				_valStr +=" "+unitTypeName;
			}	
		return _valStr;
	}

	/**
	 * Unlike the other formatters, this one adds no space before the unit name.
	 */
	protected  String getBloodPressureGeneralFmt(int i_markervalue1, int i_markervalue2, boolean b_needsFormatting){
		String _valStr ;
		if(b_needsFormatting){
			_valStr = i_markervalue1+"/"+i_markervalue2 + unitTypeName;
		}else _valStr = i_markervalue1+"/"+i_markervalue2;
		
		return _valStr;
	}

	/**
	 * The bounds are inclusive, so minPickedMarker and maxPickedMarker both count as within
	 * bounds.
	 */
	public boolean isMarkerValueTooSmall(int i_markerVal){
		if(i_markerVal < minPickedMarker) 
			return true;
		return false;
	}
	
	public boolean isMarkerValueTooBig(int i_markerVal){
		if(i_markerVal > maxPickedMarker) 
			return true;
		return false;
	}
	
	public boolean isMarkerWithinBounds(int i_markerVal){
		if(!isMarkerValueTooSmall(i_markerVal) && ! isMarkerValueTooBig(i_markerVal))
			return true;
		return false;
	}
	
	
	/**
	 * Each pair of conversions multiplies and divides by the same factor, so a round trip returns
	 * the input up to float rounding.
	 */
	public float getLbsToGramms(float f_lbs){
		return 453.592379999F*f_lbs;
	}	
	public float getGrammsToLbs(float f_grams){
		return f_grams/453.592379999F;
	}	
	public float getOzToGramms(float f_oz){
		return 29.573530F*f_oz;
	}	
	public float getGrammsToOz(float f_grams){
		return f_grams/29.573530F;
	}	

	
	public String getUnitTypeNameLong(){
		return unitTypeNameLong;
	}


	
	
}
