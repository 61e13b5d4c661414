/*
 * Hosts a count grid, an MzListView with a JianChiAdapter, where tapping a cell either opens the
 * list's normal input or adds or subtracts one from the cell's integer, with a short vibration and
 * a click sound. newInstance packs the JCConfig and JCSettings into the arguments. onCreate
 * unpacks them, fixes the row background colours and prepares the vibrator and SoundPool, and
 * onCreateView then builds the adapter and the list. The mode comes from setState and is read by
 * the list listener on every tap. The listener and settings may be set before or after the view
 * exists, because each setter forwards to the adapter only once it has been built.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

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
import com.draderio.mapzone.mzlistview_new.jianchi.JCSettings;

import java.io.Serializable;

public class JianChiFragment extends Fragment {

    public static final String ARG_PARAM_JC_SETTINGS = "jcSettings";
    private static final String ARG_PARAM_JC_CONFIG = "jcConfig";
    /**
     * These are the three tap modes. ADD_ONE and SUB_ONE also serve as indexes into musicId, so
     * their values must stay 0 and 1.
     */
    public static final int STATE_ADD_ONE = 0;//加一
    public static final int STATE_SUB_ONE = 1;//减一
    public static final int STATE_INPUT = 2;//可输入

    private JCConfig jcConfig;
    private MzListView listView;
    private JianChiAdapter adapter;
    private JCSettings jcSettings;
    private SoundPool soundPool;
    private int[] musicId;
    private Vibrator vibrator;
    private int state;

    private int[] backgroundColors;
    private IJCListen jcListen;

    /**
     * These are the list's callbacks. Only beforeShowPanel acts; the others do nothing or return
     * false.
     */
    private IListViewListen listviewListen = new IListViewListen() {
        @Override
        public void onClickUnEditableCell(Cell cell, View cellView) {

        }

        // Runs before the list opens its edit panel and returns a distinct code for each outcome:
        // 1 for the first column, 0 in input mode, and 2 once the value has been changed here and
        // the cell refreshed.
        @Override
        public int beforeShowPanel(View cellView, Cell cell) {
            int column = cell.getColumn();
            if (column == 0){//径阶不可编辑
                Toast.makeText(cellView.getContext(),"径阶不可编辑",Toast.LENGTH_LONG).show();
                return 1;
            }

            if (state == STATE_INPUT) {
                //使用原始输入方式
                return 0;
            } else {
                //加减1
                vibrator.vibrate(40); // 震动
                //获取当前值
                String data = listView.getData(cell);
                // Blank or non-numeric text counts as 0, so tapping add on a cell holding abc
                // stores 1.
                int zs = getZS(data);
                if (state == STATE_ADD_ONE) {
                    zs++;
                    playSound(state);
                } else {
                    // The sound plays only when the value actually drops. From 3 the cell becomes
                    // 2 with a sound; from 0 it stays 0 silently, because max clamps the negative
                    // result.
                    if (zs > 0) {
                        playSound(state);
                    }
                    zs--;
                    zs = Math.max(zs,0);
                }
                // The value is written back as text, and only this cell is redrawn.
                listView.setData(cell, Integer.toString(zs));
                listView.refresh(cell);
                return 2;
            }
        }

        @Override
        public void onClickTitle(View titlecellView, int column) {

        }

        @Override
        public boolean beforeCellChange(Cell cell, String newValue) {
            return false;
        }

        @Override
        public boolean afterCellChanged(Cell cell, String newValue) {
            return false;
        }
    };

    public static JianChiFragment newInstance(JCConfig jcConfig, JCSettings jcSettings) {
        JianChiFragment fragment = new JianChiFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_JC_CONFIG, jcConfig);
        args.putSerializable(ARG_PARAM_JC_SETTINGS, jcSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable cfg = arguments.getSerializable(ARG_PARAM_JC_CONFIG);
            if (cfg != null) {
                jcConfig = (JCConfig) cfg;
            }
            Serializable settings = arguments.getSerializable(ARG_PARAM_JC_SETTINGS);
            if (settings != null) {
                jcSettings = (JCSettings) settings;
            }
        }
        // Four opaque colours that initView hands to the adapter, so they must exist before
        // onCreateView runs.
        backgroundColors = new int[4];
        backgroundColors[0] = 0xffffffff;
        backgroundColors[1] = 0xfff8f8f8;
        backgroundColors[2] = 0xffefefef;
        backgroundColors[3] = 0xffe8e8e8;
        initRaw();
    }

    /**
     * Two streams let the add and minus sounds overlap. API 21 and later use the builder with
     * sonification attributes, and older versions use the constructor on the music stream.
     * musicId[0] holds the add sound and musicId[1] the minus sound, matching STATE_ADD_ONE and
     * STATE_SUB_ONE.
     */
    private void initRaw() {
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attr = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build();
            soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attr).build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
        }

        musicId = new int[2];
        musicId[0] = soundPool.load(getContext(), R.raw.plus, 1);
        musicId[1] = soundPool.load(getContext(), R.raw.minus, 1);
    }

    /**
     * Takes effect on the next tap, because beforeShowPanel reads state each time.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Parses a cell's text as a whole number and returns 0 for null, empty or unparsable text; the
     * exception is only logged.
     */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meimu_jianchi, container, false);
        initView(view);
        return view;
    }

    /**
     * The adapter receives config, settings, listener and colours before it is attached to the
     * list, and refreshAll then draws every cell.
     */
    protected void initView(View view) {
        listView = (MzListView) view.findViewById(R.id.lv_children_list_list_activity);
        adapter = new JianChiAdapter(getActivity(), jcConfig);
        adapter.setJCSetting(jcSettings);
        adapter.setJcListen(jcListen);
        listView.setListViewListen(listviewListen);
        adapter.setBackgroundColors(backgroundColors);
        listView.setAdapter(adapter);
        listView.refreshAll();
    }

    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
        if (adapter != null) {
            adapter.setJcListen(jcListen);
        }
    }

    /**
     * Always stores the settings for a later initView, but forwards them to a live adapter only
     * when they are not empty.
     */
    public void setJCSettings(JCSettings jcSettings) {
        this.jcSettings = jcSettings;
        if (!jcSettings.isEmpty() && adapter != null) {
            adapter.setJCSetting(jcSettings);
        }
    }

    /**
     * Skipped in input mode, which also keeps musicId from being read at index 2, and when the
     * ringer is silent. Otherwise it plays at half volume on both channels, with no loop, at 1.1
     * times speed.
     */
    private void playSound(int state) {
        if (state != STATE_INPUT) {
            //非静音模式才播放声音
            AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audio.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {// 静音模式,不执行
            } else {
                if (soundPool != null) {
                    soundPool.play(musicId[state], 0.5f, 0.5f, 0, 0, 1.1f);
                }
            }
        }
    }

    /**
     * Stops active sounds, unloads both samples and releases the pool.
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

    /**
     * Redraws every cell. It needs listView, which onCreateView sets.
     */
    public void refresh() {
        listView.refreshAll();
    }
}
