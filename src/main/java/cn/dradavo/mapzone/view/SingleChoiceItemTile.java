/*
 * Renders one tile-layer row with an icon, a name, a checkbox that backs the Checkable contract,
 * and a menu button. setData binds a row position and a layer, and picks the icon from
 * Constances.nameAndmap by layer name or falls back to one chosen by tile layer class. Tapping the
 * row asks the TileLayerMapAdapter to check this position. The menu button opens a one-entry popup
 * that starts LayerPropertyActivity for the bound layer.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.LayerPropertyActivity;
import cn.dradavo.mapzone.adapter.TileLayerMapAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.WebTileTypeObject;

import java.util.ArrayList;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.NetworkUtils;

public class SingleChoiceItemTile extends LinearLayout implements Checkable {

    private ImageView online_map_img;
    private TextView online_map_name;
    private CheckBox online_map_checkbox;
    private TileLayerMapAdapter adapter;
    private int position;
    private String webTileType;
    /**
     * Relies on the position stored by setData and on adapter, which only the adapter-taking
     * constructor assigns.
     */
    private View.OnClickListener viewListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            adapter.setItemChecked(position);
        }
    };
    private ILayer layer;
    private TextView mTextView;
    private Button online_dowload;

    public SingleChoiceItemTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(HORIZONTAL);
        // Children such as the checkbox cannot take focus, so focus stays with the row itself.
        this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.initView(context);
    }

    /**
     * 图层属性点击事件监听
     */
    private void showLayerProperty() {
        Intent intent = new Intent(getContext(), LayerPropertyActivity.class);
        // Needs setData to have run first, because layer is null until then; the layer name fills
        // both name slots of the object.
        WebTileTypeObject webTileTypeObject = new WebTileTypeObject(layer.getName(), layer.getSourceKey(), getDefaultBackground(layer), layer.getName());
        intent.putExtra("webTile", webTileTypeObject);
        getContext().startActivity(intent);
    }

    /**
     * 下载离线图
     */
    private void dowloadOfflineMap() {
        // Without a network only a long toast is shown, and nothing is broadcast.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "当前网络环境不可用!", Toast.LENGTH_LONG).show();
            return;
        }
        // Receivers registered for this action get intentFlag 108; the app then returns to its
        // home page.
        Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
        intent.putExtra("intentFlag", 108);
        getContext().sendBroadcast(intent);
        MapzoneApplication.getInstance().returnHomePage();
    }


    public SingleChoiceItemTile(Context context, TileLayerMapAdapter tileLayerMapAdapter) {
        // Delegates first so the layout is inflated before the adapter is stored.
        this(context, null, 0);
        this.adapter = tileLayerMapAdapter;
    }

    public SingleChoiceItemTile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        // Inflates into this layout, so the views found below are children of the row.
        View.inflate(context, R.layout.item_listview_weblayer, this);
        this.online_map_img = (ImageView) findViewById(R.id.im_item_weblayer);
        this.online_map_name = (TextView) findViewById(R.id.tv_layer_name_weblayer);
        // mTextView and online_map_name are the same view, so setText and setName both change the
        // displayed layer name.
        this.mTextView = this.online_map_name;
        this.online_map_checkbox = (CheckBox) findViewById(R.id.cb_item_list_weblayer);
        this.setOnClickListener(viewListen);
        ImageButton list_menu = (ImageButton) findViewById(R.id.list_menu);
        list_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomPop(v);
            }
        });

    }

    private void showBottomPop(View moreMenu) {
        ArrayList<Integer> image = new ArrayList<>();
        image.add(R.drawable.ic_layer_property_pressed);
        ArrayList<String> title = new ArrayList<>();
        title.add("图层属性");
        // Builds a single-entry menu; position 0 is the only case handled, and it opens the layer
        // property screen.
        new MListPopupWindow(getContext(), moreMenu, image, title, true, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: // 图层属性
                        showLayerProperty();
                        break;
                }
            }
        });
    }


    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Checked state lives only in the checkbox, so checked state set through Checkable shows
     * directly in the box.
     */
    @Override
    public void setChecked(boolean checked) {
        online_map_checkbox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return online_map_checkbox.isChecked();
    }

    @Override
    public void toggle() {
        online_map_checkbox.toggle();
    }


    public void setName(String name) {
        online_map_name.setText(name);
    }

    public void setImage(@DrawableRes int resid) {
        online_map_img.setImageResource(resid);
    }

    /**
     * Stores position and layer for the click handlers. A layer name listed in
     * Constances.nameAndmap uses that image; any other name uses the class-based default.
     */
    public void setData(int position, ILayer iLayer) {
        this.position = position;
        this.layer = iLayer;
        this.setName(iLayer.getName());
        webTileType = iLayer.getSourceKey();
        Map<String, Integer> nameAndmap = Constances.nameAndmap;
        Integer layerImage = nameAndmap.get(iLayer.getName());//图层图片是否为默认的
        if (layerImage != null) {
            this.online_map_img.setImageResource(layerImage);
        } else {
            this.online_map_img.setImageResource(getDefaultBackground(iLayer));
        }
    }

    private int getDefaultBackground(ILayer iLayer) {
        // Returns -1 for any layer that is neither an MzWebTileLayer nor an MzLocalTileLayer.
        int defaultBackground = -1;
        if (iLayer instanceof MzWebTileLayer) {
            defaultBackground = R.drawable.tilenet;
        } else if (iLayer instanceof MzLocalTileLayer) {
            defaultBackground = R.drawable.tileloacal;
        }
        return defaultBackground;
    }
}
