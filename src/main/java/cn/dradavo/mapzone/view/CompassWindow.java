/*
 * A detail panel that shows the compass readings sent by CompassViewSmall and records its shown or
 * hidden state in the application stack and MapzoneConfig. Each constructor stores the new
 * instance in a static field read by getInstance, then inflates the layout. The close button hides
 * the panel through the overridden setVisibility.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.utils.MapzoneConfig;

public class CompassWindow extends LinearLayout {


    /**
     * Holds the most recently constructed instance; a second window replaces the first here.
     */
    private static CompassWindow compassWindow;
    private TextView tv_fangweijiao;
    /**
     * Set once the heading text has been sized to its own height, so the sizing runs a single
     * time.
     */
    private boolean hasSetTvSize;
    private TextView tv_compassparam;

    public CompassWindow(Context context) {
        super(context);
        compassWindow = this;
        initView();
    }

    public CompassWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        compassWindow = this;
        initView();
    }

    public CompassWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        compassWindow = this;
        initView();
    }

    public static CompassWindow getInstance() {
        return compassWindow;
    }

    private void initView() {
        // Inflates with this as the parent, so the returned view is this layout and the lookups
        // search its children.
        LinearLayout view = (LinearLayout) View.inflate(getContext(), R.layout.compasswindow, this);
        tv_fangweijiao = view.findViewById(R.id.tv_fangweijiao);
        tv_compassparam = view.findViewById(R.id.tv_compassparam);
        TextView tuichu = view.findViewById(R.id.compasswindow_tuichu);
        tuichu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CompassWindow.this.setVisibility(GONE);
            }
        });
    }

    /**
     * 更新角度显示
     */
    public void updateDirection(
            int targetDirection
            , String fangweijiao, String shuipingjiao, String fuyangjiao, String henggunjiao) {
        String string = "°";
        String string1 = "; ";

        // A hidden panel ignores updates, so its text stays as it was until it is next shown.
        if (getVisibility() == VISIBLE) {
            if (!hasSetTvSize) {
                int h = tv_fangweijiao.getHeight();
                // Height is zero before layout, so sizing waits for a later call; a 50 px height
                // gives 40 px text.
                if (h != 0) {
                    tv_fangweijiao.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.8f);
                    hasSetTvSize = true;
                }
            }
            tv_fangweijiao.setText(targetDirection + string);
            // Joins the four texts with "; " and breaks the line after the second.
            tv_compassparam.setText(
                    fangweijiao + string1 + shuipingjiao + string1 + " \n" +
                            fuyangjiao + string1 + henggunjiao);
        }
    }


    /**
     * 显示或隐藏罗盘详情窗口
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        MapzoneApplication application = MapzoneApplication.getInstance();
        // GONE pops the panel from the application stack and clears the flag; INVISIBLE matches
        // neither branch.
        if (visibility == GONE) {
            application.removeStack(this);
            MapzoneConfig.getInstance().setCompassVisbility(false);
        } else if (visibility == VISIBLE) {
            // Adds the panel only if the first stack entry is not already a CompassWindow, so
            // repeated shows do not push it twice.
            if (!(application.getStack(0) instanceof CompassWindow)) {
                application.addStack(this);
                MapzoneConfig.getInstance().setCompassVisbility(true);
            }
        }
    }
}
