/*
 * Feeds a spinner with language or category entries from a list, using one row layout for both the
 * closed spinner and its drop-down. getView and getDropDownView both route to bindView. bindView
 * reuses the recycled view when it is given one and picks the label text from the simpleLabels
 * flag and the entry's id.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.download.snake.video.R;

import java.util.List;

import pojo.ModelLanguageAndCategory;

public class LanguageSpinnerAdapter extends BaseAdapter {

    public List<ModelLanguageAndCategory> categories;
    public LayoutInflater inflater;
    public boolean simpleLabels;

    public LanguageSpinnerAdapter(Activity context, List<ModelLanguageAndCategory> categories, boolean simpleLabels) {
        super();
        inflater = context.getLayoutInflater();
        this.categories = categories;
        this.simpleLabels = simpleLabels;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id; the entry's own id field is not used for this.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, position);
    }

    public final View bindView(View convertView, final int position) {
        ModelLanguageAndCategory videoCategory = categories.get(position);
        // A new row is inflated only when the spinner has no view to recycle; a reused view keeps
        // its layout and just gets new text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_spinner_language, null, false);
        }
        TextView spinnerText = (TextView) convertView.findViewById(R.id.txtSpinnnerUpload);
        if (simpleLabels) {
            spinnerText.setText(videoCategory.name);
        } else {
            // Entries with an id above zero show both names: languageName "A" and localName "B"
            // give "A (B)". An id of zero or below falls back to name.
            if (videoCategory.id > 0) {
                spinnerText.setText(videoCategory.languageName + " (" + videoCategory.localName + ")");
            } else {
                spinnerText.setText(videoCategory.name);
            }
        }
        return convertView;
    }
}
