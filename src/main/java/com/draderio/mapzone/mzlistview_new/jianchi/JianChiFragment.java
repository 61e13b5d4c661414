/*
 * Hosts the tally grid and turns taps on species cells into count changes. The state field chooses
 * what a tap does: add one, subtract one, or fall through to the list view's normal input.
 * onCreate reads the configuration and settings from the arguments set by newInstance, and
 * initView builds the adapter from them. The listener and settings setters either store their
 * values for initView or pass them to an adapter that already exists. A sound pool and a vibrator
 * give feedback for each count change; they are set up in onCreate and the pool is released in
 * onDestroy.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.IListViewListen;
import com.draderio.mapzone.mzlistview_new.MzListView;

public class JianChiFragment extends Fragment {

    private static final String ARG_PARAM_JC_CONFIG = "jcConfig";
    public static final String ARG_PARAM_JC_SETTINGS = "jcSettings";
    private JCConfig jcConfig;
    private JCSettings jcSettings;

    private JianChiAdapter adapter;

    public static final int STATE_ADD_ONE = 0;
    public static final int STATE_SUB_ONE = 1;
    public static final int STATE_INPUT = 2;
    /**
     * Holds one of the STATE_ constants; the default of 0 means add-one mode.
     */
    private int state;
    private Vibrator vibrator;
    /**
     * Sound ids are indexed by state: index 0 for adding, index 1 for subtracting.
     */
    private int[] musicId;
    private SoundPool soundPool;
    private int[] backgroundColors;
    private IJCListen jcListen;

    public static JianChiFragment newInstance(JCConfig jcConfig, JCSettings settings) {
        JianChiFragment fragment = new JianChiFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_JC_CONFIG, jcConfig);
        args.putSerializable(ARG_PARAM_JC_SETTINGS, settings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Object bundleObject = bundle.getSerializable(ARG_PARAM_JC_CONFIG) ;
            if(bundleObject != null){
                jcConfig = (JCConfig) bundleObject;
            }

            bundleObject = bundle.getSerializable(ARG_PARAM_JC_SETTINGS);
            if(bundleObject != null){
                jcSettings = (JCSettings) bundleObject;
            }

        }

        // Handed to the adapter in initView.
        backgroundColors = new int[]{-1, -460552, -1052689, -1513240};
        initRaw();
    }

    private void initRaw() {
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build();
            // Allows at most two sounds to play at once.
            soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(audioAttributes).build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
        }

        musicId = new int[]{
                soundPool.load(getContext(), R.raw.plus, 1),
                soundPool.load(getContext(), R.raw.minus, 1),
        };
    }

    public void setState(int state) {
        this.state = state;
    }

    private IListViewListen listviewListen = new IListViewListen() {
        // Returns 1 for the label column after showing a notice, 0 in input mode, and 2 after
        // changing the count in place.
        @Override
        public int beforeShowPanel(View view, Cell cell) {
            int col = cell.getColumn();
            if (col == 0) {
                Toast.makeText(view.getContext(), "径阶不可编辑", Toast.LENGTH_LONG).show();
            } else if (JianChiFragment.this.state == STATE_INPUT) {
                return 0;
            } else {
                vibrator.vibrate(40);
                // An empty or non-numeric cell counts as 0, so the first add-one tap writes "1".
                String data = listView.getData(cell);
                int zs = getZS(data);
                if (state == STATE_ADD_ONE) {
                    zs++;
                    playSound(state);

                } else {
                    // Subtracting never goes below 0 and is silent when the count is already 0.
                    // When the resulting 0 is written to the strains field and reaches
                    // JCDataProvider.afterSetData, the row is deleted.
                    if (zs > 0) {
                        playSound(state);
                    }
                    zs--;
                    zs = Math.max(zs, 0);
                }


                listView.setData(cell, Integer.toString(zs));
                listView.refresh(cell);
                return 2;
            }
            return 1;
        }

        // Both change hooks return false for every cell and value.
        @Override
        public boolean beforeCellChange(Cell cell, String data) {
            return false;
        }

        @Override
        public boolean afterCellChanged(Cell cell, String data) {
            return false;
        }

        @Override
        public void onClickTitle(View titleView, int clickedCol) {

        }

        @Override
        public void onClickUnEditableCell(Cell cell, View view) {

        }
    };
    private MzListView listView;

    private int getZS(String data) {
        int zs = 0;
        if (!TextUtils.isEmpty(data)) {
            try {
                zs = Integer.parseInt(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return zs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_meimu_jianchi, container, false);
        initView(view);
        return view;
    }

    protected void initView(View parentView) {
        listView = (MzListView) parentView.findViewById(R.id.lv_children_list_list_activity);
        adapter = new JianChiAdapter(getActivity(), jcConfig);
        // Replaces the provider that the adapter constructor created before the settings are
        // applied. The settings' row and column lists, and the listener, therefore go to this
        // instance.
        adapter.setDataProvider(new JCDataProvider(getContext(), jcConfig));

        adapter.setJCSetting(jcSettings);
        adapter.setJcListen(jcListen);
        listView.setListViewListen(listviewListen);
        adapter.setBackgroundColors(backgroundColors);

        listView.setAdapter(adapter);
        // Loads and draws only when the settings define a grid. jcSettings must be non-null here,
        // so the fragment needs the arguments set by newInstance.
        if (!jcSettings.isEmpty()) {
            listView.refreshAll();
        }
    }

    /**
     * Before the view exists, the listener is only stored and initView passes it on; afterwards it
     * goes straight to the adapter.
     */
    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
        if(adapter!=null){
            adapter.setJcListen(jcListen);
        }
    }

    /**
     * Once the view exists, this rebuilds the rows and columns but does not reload the data; call
     * refresh for that. Empty settings are stored but not applied.
     */
    public void setJCSettings(JCSettings jcSettings) {
        this.jcSettings = jcSettings;
        if(!jcSettings.isEmpty() && adapter != null){
            adapter.setJCSetting(jcSettings);
        }
    }

    /**
     * Plays nothing in input mode, whose value 2 has no sound id, or when the ringer is set to
     * silent (mode 0).
     */
    private void playSound(int int_type) {
        if (int_type != STATE_INPUT) {
            AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = am.getRingerMode();
            if (ringerMode != 0 && soundPool != null) {
                soundPool.play(musicId[int_type], 0.5f, 0.5f, 0, 0, 1.1f);
            }
        }
    }


    /**
     * Releases the feedback sounds loaded in initRaw.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.unload(musicId[0]);
            soundPool.unload(musicId[1]);
            soundPool.release();
        }
    }

    public void refresh(){
        // Requires the view to exist, since listView is set only in initView.
        listView.refreshAll();
    }

    /**
     * Returns the type value that JCDataProvider writes into each row it creates.
     */
    public String getJcType() {
        return jcConfig.getTypeValue();
    }
}
