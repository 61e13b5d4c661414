package cn.dradavo.mapzone.activity;

/**
 * The activities of the app share the title bar, menu buttons and back handling of the forms'
 * base activity.
 */
public abstract class BaseActivity extends com.draderio.mapzone.widget.BaseActivity {
}
