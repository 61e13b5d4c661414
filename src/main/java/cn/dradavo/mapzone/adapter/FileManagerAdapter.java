/*
 * Shows file browser rows as TextViews, with the icon drawn at the start of each row and the file
 * name as its text. setFileListInfo replaces the whole list of row maps and redraws. The "path"
 * entry is not read here; callers can get it from the map returned by getItem.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows of a file browser: each a map with the icon's drawable id ("icon"), the file's name
 * ("name") and its path ("path").
 */
public class FileManagerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty list, so getCount is 0 before the first setFileListInfo.
     */
    private List<Map<String, Object>> fileListInfo = new ArrayList<>();

    public FileManagerAdapter(Context context) {
        this.context = context;
    }

    public void setFileListInfo(List<Map<String, Object>> fileListInfo) {
        this.fileListInfo = fileListInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // setFileListInfo may be handed null, which then counts as an empty list.
        return fileListInfo == null ? 0 : fileListInfo.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return fileListInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 10 dp in pixels (density 3.0 gives 30 px), used both as padding and as the gap
            // between the icon and the name.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setCompoundDrawablePadding(padding);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.BLACK);
        }
        Map<String, Object> info = getItem(position);
        Object icon = info.get("icon");
        // Only an Integer "icon" is used as a drawable resource id. Any other value, or a missing
        // key, gives 0, which leaves the row without an icon. This also clears an icon left over
        // from a recycled view.
        textView.setCompoundDrawablesWithIntrinsicBounds(icon instanceof Integer ? (Integer) icon : 0, 0, 0, 0);
        // String.valueOf turns a missing name into the text "null" instead of throwing.
        textView.setText(String.valueOf(info.get("name")));
        return textView;
    }
}
