/*
 * Builds one list row per Program from the adapter's backing vector: a thumbnail loaded through a
 * DynamicImageDownloader, a title, and an optional description, with colours taken from
 * ConfigManager. Before loading, the thumbnail reference is split into a base URL, a file name and
 * an extension.
 */
package com.belnovo.icity.modules.programs.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.icity.modules.programs.data.Program;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.DynamicImageDownloader;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VectorAdapter;

import java.util.Vector;

public class ProgramAdapter extends VectorAdapter {
  private HandlerAndResourceOwner haro;

  public ProgramAdapter(HandlerAndResourceOwner haro, Vector<Program> objects) {
    super(objects);
    this.haro = haro;
    did = new DynamicImageDownloader(12);
  }


  private DynamicImageDownloader did;

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    
    // The row layout is inflated anew on each call, and it is returned even if filling it fails
    // below.
    View v = AppManager.inflate(R.layout.programitem, parent, false);
    
    try {

      Program program = (Program)objects.elementAt(position);
      ImageView div = (ImageView)v.findViewById(R.id.Thumbnail);
      if (div != null) {
        String url = null;
        // Any event_ prefix in the reference is replaced with prg_ before the name is split.
        String thumb = program.thumbnail.replace("event_", "prg_").replace("event_", "prg_");

        String extension = "";
        if (thumb.toLowerCase().startsWith("http")) {
          url = thumb;
          thumb = AppManager.lastStringPart(thumb, "/");
          url = url.substring(0, url.length() - thumb.length() - 1);
        }
        // Without a dot the extension stays empty; with one, prg_7.png splits into prg_7 and png.
        if (thumb.indexOf(".") != -1) {
          extension = AppManager.lastStringPart(thumb, ".");
          thumb = thumb.substring(0, thumb.length() - extension.length() - 1);
        }
        did.load(haro.getHandler(), div, thumb, "empty", extension, "", true, false, "", true, url, null, null);
      }
      TextView tv = (TextView)v.findViewById(R.id.Title);
      tv.setText(program.title);
      tv.setTextColor(ConfigManager.getInstance().cellsColor);
      // An empty description hides its TextView with GONE, so the row shows only the title.
      if (!program.description.equals("")) {
        tv = (TextView)v.findViewById(R.id.Description);
        tv.setText(program.description);
        tv.setTextColor(ConfigManager.getInstance().cellsSubtitleColor);
      }
      else {
        ((TextView)v.findViewById(R.id.Description)).setVisibility(View.GONE);
      }

    } 
    catch (Exception ex) {
      // Any failure is only logged, and the partly filled row is still returned.
      AppManager.log(ex);           
    }

    return v;
  } 
}
