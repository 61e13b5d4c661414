package cn.dradavo.mapzone.activity;

/**
 * The details page of an ancient tree or tree group: the web page under "URL", as the details
 * screen shows it.
 */
public class GSMMXiangQingActivity extends ShowDetailsActivity {
}
