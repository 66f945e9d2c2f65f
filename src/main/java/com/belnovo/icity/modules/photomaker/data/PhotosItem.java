/*
 * Models one photo entry with title, timestamp, file path and coordinates, plus a small thumbnail
 * bitmap decoded from the file on external storage when the item is built. Custom serialization
 * writes only the text, coordinate and date fields and rebuilds the thumbnail on read, so the
 * bitmap itself is never serialized. writeObject and readObject must keep exactly the same field
 * order.
 */
package com.belnovo.icity.modules.photomaker.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zalmerel.AppManager;
import com.peldevo.library.utils.YWGUtils;
import com.peldevo.library.utils.YWIOUtils;
import com.peldevo.library.utils.YWLog;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Holds a photo entry: title, date, thumbnail, file name and location
 */
public class PhotosItem implements Serializable{
	private static final long serialVersionUID = 8562233232632762211L;
	private String title;
    private Date date;
    private Bitmap image;
    private double latitude;
    private double longitude;
    private String fileName;
		

    public PhotosItem(Date ndate, String ntitle, String nfile,double nLatitude,double nLongitude)
    {
    	date = ndate;
    	title = ntitle;
    	fileName = nfile;
    	File f = new File(nfile);
    	// The thumbnail is scaled into a 120 by 90 box; the path is split into parent directory
    	// and file name for the loader.
    	Rect _dim = new Rect(0,0,120,90);
        RectF _rf = new RectF(_dim);

        Context mContext = AppManager.getApplicationContext();
        image = YWGUtils.getBitmapFromSourceScaledToSize(YWIOUtils.FileSource.FS_EXTERNAL, mContext, 0, f.getParent(),f.getName(), _rf, true); 
    	latitude = nLatitude;
    	longitude = nLongitude;
    }
    
    // The thumbnail is not written; it is rebuilt from the file when read back
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(title);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeUTF(fileName);
        // title, fileName and date must be non-null here, or writeUTF and getTime throw
        // NullPointerException; the date goes last as its millisecond value.
        out.writeLong(date.getTime());
       }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
       // Fields are read in the same order writeObject wrote them, so adding a field means
       // changing both methods together.
       title = in.readUTF();
       latitude = in.readDouble();
       longitude = in.readDouble();
       fileName = in.readUTF();
       File f = new File(fileName);
       Rect _dim = new Rect(0,0,120,90);
       RectF _rf = new RectF(_dim);

       Context mContext = AppManager.getApplicationContext();
       image = YWGUtils.getBitmapFromSourceScaledToSize(YWIOUtils.FileSource.FS_EXTERNAL, mContext, 0, f.getParent(),f.getName(), _rf, true); 
       
       // The stored millisecond value was written last, so it is read only after the thumbnail is
       // rebuilt.
       date = new Date();
       date.setTime(in.readLong());
       }

	public void debug() {
		YWLog.log(toString());
	}

	/**
	 * Returns a short description with title and date
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("title : " + title);
		buf.append("date : " + date);
		return buf.toString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the date formatted with the default locale rather than the Date object, so callers
	 * get display text only.
	 */
	public String getDate() {
		return date.toLocaleString();
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Bitmap getImage() {
		return image;
	}


	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getFileName() {
		return fileName;
	}

}
