/*
 * Renders a GroupingList as ListView rows. In each row, the first column holds one group value
 * spanning the whole row, and the other columns stack cells whose heights follow each cell's row
 * span. setGroupingTable swaps in new data, drops the lazily built layout params and shared
 * background, recomputes singleSize and refreshes the list. getView then reuses or inflates a
 * horizontal row, sizes it to the item's height in 36dp units, and fills it column by column
 * through initItemView and createItemColumn. Statistics columns pass through getDoubleStr, which
 * rounds them to five decimals before display.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.mzform.view.CellStateDrawable;
import com.calvira.dradavo.utils.MZLog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class GroupingStatisticsAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflater;
    private GroupingList groupingList = new GroupingList();
    private float itemHeight;
    private LinearLayout.LayoutParams columnLayoutParam;
    protected LinearLayout.LayoutParams EndColumnLayout;
    private int paddingLeft;
    private int columns;
    private DataRow translation;

    /**
     * When true, the TextViews pulled out of a recycled row go into cacheView, and getTextView
     * hands them out again instead of creating new ones.
     */
    private boolean isReuse = false;//是否从复用池取view
    private ArrayList<TextView> cacheView = new ArrayList<>();
    /**
     * Number of statistics fields plus one. getBackground and getLayoutParam compare singleSize +
     * columnIndex with columns to decide which trailing columns share one object.
     */
    private int singleSize = 2;
    private int boardWidth;//厚度
    private CellStateDrawable singleLineBackground;

    public GroupingStatisticsAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        // Height in pixels of one grouped line; row and cell heights are multiples of it.
        itemHeight = 36 * density;//每行高度36dp
        paddingLeft = (int) (4 * density);
        // Border thickness in pixels, truncated to an int.
        boardWidth = (int) (0.2 * density);
    }

    public void setGroupingTable(GroupingList list) {
        this.groupingList = list;
        columns = groupingList.getColumns();
        translation = new DataRow(list.getTableName());
        // Clearing these makes the next rendering rebuild the params and the shared drawable for
        // the new table.
        columnLayoutParam = null;
        EndColumnLayout = null;
        singleLineBackground = null;
        // For example, two statistics fields give singleSize 3.
        singleSize = list.getSumFields().size() + 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groupingList.size();
    }

    @Override
    public GroupingItem getItem(int position) {
        return groupingList.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView(parent);
        } else {
            // A recycled row still carries the previous item's columns, so they are removed here
            // and initItemView can rebuild them from scratch.
            clearView((ViewGroup) convertView);
        }
        GroupingItem item = getItem(position);
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        // For example, an item 3 lines high at density 2 gets 3 × 72 = 216 px. The row has
        // LayoutParams because createItemView inflated it against the parent.
        layoutParams.height = (int) (item.getHeight() * itemHeight);
        initItemView((ViewGroup) convertView, item);
        return convertView;

    }

    /**
     * Always empties the row. With isReuse set, each nested LinearLayout column first hands its
     * TextViews to the cache, while direct TextView children are simply dropped.
     */
    private void clearView(ViewGroup convertView) {
        //1、如果允许重复利用，就把子view全部取出,并把子view也加到缓存池，不允许，就不管了
        //2、清空布局
        if (isReuse) {
            int count = convertView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = convertView.getChildAt(i);
                if (view instanceof LinearLayout) {
                    addChildViewToCache((ViewGroup) view);
                }
            }
        }
        convertView.removeAllViews();
    }

    /**
     * Walks from the last child so that removeViewAt never shifts an index still to be visited.
     * Every child is cast to TextView, so a column passed here must hold only TextViews.
     */
    private void addChildViewToCache(ViewGroup viewGroup) {
        MZLog.MZStabilityLog("");
        int count = viewGroup.getChildCount();
        //从尾部开始取出添加
        for (int i = count - 1; i >= 0; i--) {
            TextView textView = (TextView) viewGroup.getChildAt(i);
            cacheView.add(textView);
            viewGroup.removeViewAt(i);
        }
    }

    /**
     * 可优化：1、能不用LinearLayout的地方其实就不用了，但是如果会冲突，就用LinearLayout包裹
     * 2、如果使用LinearLayout,层次部要超过2.不要使用权重的方式，使用高度之和的方式
     *
     * @param convertView
     * @param item
     */
    private void initItemView(ViewGroup convertView, GroupingItem item) {
        MZLog.MZStabilityLog("");
        Context context = convertView.getContext();
        // A one-line item needs no nested layout per column, so each of its columns becomes a
        // single TextView.
        boolean isSingleLine = item.getHeight() == 1;

        //1.添加分组字段值，单行数据
        TextView textView = getTextView(context);
        textView.setBackgroundDrawable(getBackground(0, item.getHeight()));
        String columnName = groupingList.getFieldByIndex(0);
        textView.setText(item.getCellValueName(0, columnName));
        // Column 0 always gets one TextView that fills the full row height, so the group value
        // shows once for all merged lines.
        convertView.addView(textView, getColumnLayoutParam(0));
        //2.添加数据列
        for (int i = 1; i < columns; i++) {
            //如果是单行，直接使用TextView
            columnName = groupingList.getFieldByIndex(i);
            // Statistics fields hold numbers and get formatted; other fields show their display
            // name from getCellValueName.
            boolean isSum = groupingList.isStatisticsField(columnName);
            View columnView = null;
            if (isSingleLine) {
                textView = getTextView(context);
                textView.setBackgroundDrawable(getBackground(i, item.getHeight()));
                if (isSum) {
                    textView.setText(getDoubleStr(item.getCellValue(0, columnName)));
                } else {
                    textView.setText(item.getCellValueName(0, columnName));
                }
                columnView = textView;
            } else {
                columnView = createItemColumn(context, item, i, columnName, isSum);
            }

            convertView.addView(columnView, getColumnLayoutParam(i));

        }

    }

    /**
     * Builds a vertical stack with one TextView per Cell of column i, each sized to itemHeight
     * times its row span.
     */
    private View createItemColumn(Context context, GroupingItem item, int i, String columnName, boolean isSum) {
        MZLog.MZStabilityLog("");
        LinearLayout linearLayout = getLinearLayout(context);
        ArrayList<Cell> cells = item.getColumnData(i);
        int size = cells.size();
        for (int j = 0; j < size; j++) {
            Cell cell = cells.get(j);
            TextView textView = getTextView(context);
            textView.setBackgroundDrawable(getBackground(i, cell.getRowSpan()));
            if (isSum) {
                //统计字段的文本需要进行格式化。
                textView.setText(getDoubleStr(cell.getValue()));
            } else {
                textView.setText(item.getCellValueName(j, columnName));
            }
            LinearLayout.LayoutParams layoutParam = getLayoutParam(i, cell.getRowSpan(),
                    (LinearLayout.LayoutParams) textView.getLayoutParams());
            // The last cell takes the leftover height by weight, so pixel rounding in the earlier
            // cells cannot leave a gap or overflow at the bottom of the row.
            if (j == size - 1) {
                //最后一个权重调整为1
                layoutParam.height = 0;
                layoutParam.weight = 1;
            }
            linearLayout.addView(textView, layoutParam);
        }
        return linearLayout;
    }

    /**
     * Built on first use in getDoubleStr and kept for the adapter's lifetime.
     */
    private DecimalFormat df;

    /**
     * 格式化数字，由于小数点后位数较多，使用千分位分割，不利于查看，所以确定位数不使用千分位分割
     * 由于存在科学计数法，所以先转化double，再tostring
     *
     * @param value
     * @return
     */
    private String getDoubleStr(String value) {
        MZLog.MZStabilityLog("");
        String result = "";
        // Null or empty input yields an empty string; input that is not a number is caught below
        // and also yields an empty string.
        if (TextUtils.isEmpty(value)) return result;
        if (null == df) {
            df = new DecimalFormat();
            // US symbols force '.' as the decimal separator, so Double.parseDouble can read the
            // formatted text back.
            df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
            df.setMinimumFractionDigits(5);
            df.setMaximumFractionDigits(5);
            df.setGroupingUsed(false);
            df.setRoundingMode(RoundingMode.HALF_UP);
        }
        try {
            // For example, "3.1415926" formats to "3.14159" and stays that way, while "2" formats
            // to "2.00000" and Double.toString shortens it to "2.0". Values of 10^7 and above, or
            // non-zero values below 10^-3 such as 0.00012, come back in E notation, such as
            // "1.0E7" or "1.2E-4".
            double d = Double.parseDouble(value);
            String f = df.format(d).replaceAll(",", "");
            result = Double.toString(Double.parseDouble(f));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param columnIndex 列索引，不是分组字段，用于分隔分组和统计字段，从而区分是否添加下划线
     * @param rowSpan     合并几行
     * @return
     */
    @NonNull
    private CellStateDrawable getBackground(int columnIndex, int rowSpan) {
        CellStateDrawable cellStateDrawable;
        // For example, with columns 5 and singleSize 3, columns 2 to 4 share one drawable, while
        // columns 0 and 1 each get a new one.
        if (singleSize + columnIndex >= columns) {
            if (null == singleLineBackground) {
                singleLineBackground = new CellStateDrawable(0xff000000, 0, boardWidth, 0);
            }
            cellStateDrawable = singleLineBackground;
        } else {
            //会复用多范围的需要单独的cellStateDrawable
            cellStateDrawable = new CellStateDrawable(0xff000000, 0, boardWidth, 0);
        }
        return cellStateDrawable;

    }

    /**
     * @param columnIndex 列索引，不是分组字段，用于分隔分组和统计字段，从而区分是否添加下划线
     * @param rowSpan     合并几行
     * @param layoutParam 复用，如果对象为空
     * @return
     */
    private LinearLayout.LayoutParams getLayoutParam(int columnIndex, int rowSpan, LinearLayout.LayoutParams layoutParam) {
        // Same threshold as getBackground. Trailing columns share EndColumnLayout with a fixed
        // one-line height; the others reuse the TextView's current params or create new ones at
        // itemHeight × rowSpan.
        if (singleSize + columnIndex >= columns) {
            if (null == EndColumnLayout) {
                EndColumnLayout = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (itemHeight));
            }
            layoutParam = EndColumnLayout;
        } else {
            if (layoutParam != null) {
                layoutParam.height = (int) (itemHeight * rowSpan);
            } else {
                layoutParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (itemHeight * rowSpan));
            }
        }
        return layoutParam;
    }

    private LinearLayout getLinearLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    private TextView getTextView(Context context) {
        TextView textView;
        // Cached views are taken from the front of the list and keep the styling and params they
        // had before.
        if (isReuse && cacheView.size() > 0) {
            textView = cacheView.remove(0);
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(context.getResources().getColor(R.color.default_text_color2));
            textView.setPadding(paddingLeft, 0, 0, 0);
        }
        return textView;
    }

    private LinearLayout createItemView(ViewGroup parent) {
        //加载item，并设置默认高度
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.item_listview_grouping_statistics, parent, false);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }

    /**
     * Lazily creates one zero-width, weight-1 params object that every column shares, so all
     * columns split the row width equally whatever index is passed.
     */
    public LinearLayout.LayoutParams getColumnLayoutParam(int columns) {
        if (null == columnLayoutParam) {
            columnLayoutParam = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            columnLayoutParam.weight = 1;
        }
        return columnLayoutParam;
    }

}
