/*
 * Lets the user pick dictionary items, shown as a tree or a grid, inside the base input panel.
 * Show type, choice mode, dictionary and field show type are read when the view is created, so
 * they take effect only if set before that. Item taps arrive through keyboardListen: single mode
 * keeps one item and reports it at once, while multiple mode toggles membership in multipleResult
 * and reports the joined codes and code-name pairs through setValue.
 */
package com.draderio.mapzone.mzform.panel;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

public class DictionaryPanelFragment extends BasePanelFragment {

	public static final int CHOICE_MODE_SINGLE = 0;
	public static final int CHOICE_MODE_MULTIPLE = 1;

	/**
	 * These mutable static defaults seed each instance's fields at construction, so changing them
	 * affects only panels created afterwards.
	 */
	public static int CHOICE_MODE_DEFAULT = CHOICE_MODE_SINGLE;

	public static final int SHOW_TYPE_TREE = 2;
	public static final int SHOW_TYPE_GRID = 1;

	public static int SHOW_TYPE_DEFAULT = SHOW_TYPE_TREE;
	public static final String MULTIPLE_SPLIT_CHAR = ",";
	private int showType = SHOW_TYPE_DEFAULT;
	private int choiceMode = CHOICE_MODE_DEFAULT;
	private Dictionary dictionary;
	private ArrayList<DictionaryItem> multipleResult = new ArrayList<>();
	private IDictionaryView dictionaryView;
	private int fieldShowType;

	@Override
	public void onCreateView(ViewGroup parentView) {
		View contentView = createDictionaryView();
		// The chosen view fills the space under the title bar; initData then pushes the choice
		// mode and any preselected items into it.
		setContentView(contentView);
		initData();
	}

	public void setFieldShowType(int fieldShowType) {
		this.fieldShowType = fieldShowType;
	}

	private void initData() {
		dictionaryView.setChoiceMode(choiceMode);
		if(CHOICE_MODE_MULTIPLE== choiceMode){
			dictionaryView.onMultipleValueChange(multipleResult);
		}
		setClearVisible(View.VISIBLE);
	}

	@NonNull
	private View createDictionaryView() {
		View contentView;
		// Any show type other than SHOW_TYPE_TREE builds a grid view.
		if (SHOW_TYPE_TREE == showType) {
			TreeDictionaryView treeView = new TreeDictionaryView(getContext(),dictionary,keyboardListen,fieldShowType);
			contentView= treeView;
			dictionaryView=treeView;
		} else {
			GridDictionaryView gridDicView = new GridDictionaryView(getContext(),dictionary,keyboardListen,fieldShowType);
			contentView = gridDicView;
			dictionaryView=gridDicView;
		}
		return contentView;
	}

	public void setDictionary(Dictionary dictionary) {
		this.dictionary = dictionary;
		// Called from both setDictionary and setInitValue so the preselection is built whichever
		// is set last; nothing is parsed until both are present.
		initMultiple(dictionary,initValue);
	}
	@Override
	public void setInitValue(String initValue) {
		super.setInitValue(initValue);
		initMultiple(dictionary,initValue);
	}
	private void initMultiple(Dictionary dictionary, String initValue) {
		// With a null dictionary or an empty value the previous selection is left unchanged.
		if (dictionary != null && !TextUtils.isEmpty(initValue)) {
			multipleResult.clear();
			if (!TextUtils.isEmpty(initValue)) {
				// Entries are comma-separated and may be plain codes or code-name pairs; only the
				// part before the first hyphen is looked up, e.g. "01-A,02" looks up 01 and 02,
				// and codes the dictionary does not find are dropped.
				String[] valueNames = initValue.split(MULTIPLE_SPLIT_CHAR);

				for (String s : valueNames) {
					DictionaryItem item = dictionary.find(s.split("-")[0]);
					if (item != null)
						multipleResult.add(item);
				}
			}

		}
		// dictionaryView is null until onCreateView, where initData pushes the list instead.
		if (CHOICE_MODE_MULTIPLE == choiceMode&&dictionaryView!=null) {
			dictionaryView.onMultipleValueChange(multipleResult);
		}
	}


	private void updateMultiple() {
		dictionaryView.onMultipleValueChange(multipleResult);
		// Builds two parallel strings; e.g. items (01, A) and (02, B) give "01,02" and
		// "01-A,02-B", and an empty selection gives two empty strings.
		StringBuffer strBuffer = new StringBuffer();
		StringBuffer strCodeName = new StringBuffer();
		final int size = multipleResult.size();
		for (int i = 0; i < size; i++) {
			DictionaryItem item = multipleResult.get(i);
			strBuffer.append(item.code);
			strCodeName.append(item.code);
			strCodeName.append("-");
			strCodeName.append(item.name);
			if (i != size - 1) {
				strBuffer.append(MULTIPLE_SPLIT_CHAR);
				strCodeName.append(MULTIPLE_SPLIT_CHAR);
			}
		}
		setValue(strBuffer.toString(), strCodeName.toString());
	}

	/**
	 * Receives callbacks from the tree or grid view; filter text typed there is echoed into the
	 * hint line.
	 */
	private KeyboardListen keyboardListen = new KeyboardListen() {

		private String filter = "";

		@Override
		public String getFilterStr() {
			return filter;
		}

		@Override
		public boolean onFilterChange(String filter) {
			this.filter = filter;
			setFilter(filter);
			return false;
		}

		@Override
		public void afterFilterFirstItem(DictionaryItem item) {

		}


		@Override
		public boolean isLastInput() {
			// With no listener every input counts as the last one.
			return panelListen == null || panelListen.isLastInput();
		}

		@Override
		public void close() {
			closePanel();
		}

		@Override
		public void next() {
			DictionaryPanelFragment.this.next();
		}

		@Override
		public void onKeyboardChange() {

		}

		@Override
		public void onSizeChange() {

		}

		@Override
		public void onItemClick(DictionaryItem item) {
			// Single mode replaces the selection, caches the code as input and reports the code
			// with its "code-name" pair; choice mode values other than the two constants do
			// nothing.
			if (choiceMode == CHOICE_MODE_SINGLE) {
				multipleResult.clear();
				multipleResult.add(item);
				setInputCache(item.code);
				setValue(item.code, item.code + "-" + item.name);
			} else if (CHOICE_MODE_MULTIPLE == choiceMode) {
				// Multiple mode toggles the tapped item and reports the whole selection through
				// updateMultiple.
				if (multipleResult.contains(item)) {
					multipleResult.remove(item);
				} else {
					multipleResult.add(item);
				}
				updateMultiple();
			}
		}
	};

	public void setChoiceMode(int choiceMode) {
		this.choiceMode = choiceMode;
	}

	@Override
	public void setErrorInfo(String errorMessage) {
		if (!TextUtils.isEmpty(errorMessage)) {
			tvHint.setTextColor(0xffff4081);
			tvHint.setText(errorMessage);
		}else{
			tvHint.setText(errorMessage);
		}
	}

	public void setFilter(String errorMessage) {
		if (!TextUtils.isEmpty(errorMessage)) {
			// Non-empty filter text is shown in grey; an empty filter clears the hint without
			// changing its colour.
			tvHint.setTextColor(0xffaaaaaa);
		}
		tvHint.setText(errorMessage);
	}


	@Override
	protected void clear() {
		// Clears the selection, the cached input and the reported value together; only in multiple
		// mode is the view told about the emptied list.
		multipleResult.clear();
		setInputCache("");
		setValue("", "");
		if (CHOICE_MODE_MULTIPLE == choiceMode) {
			dictionaryView.onMultipleValueChange(multipleResult);
		}
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}
}
