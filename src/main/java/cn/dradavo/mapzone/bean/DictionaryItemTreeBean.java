/*
 * Adapts dictionary entries to the tree adapter's node type, and each node holds the
 * DictionaryItem it shows. A node is either built from explicit fields or built empty and then
 * filled by setDictionaryItem. That method copies the item's name, parent id, numeric id and level
 * into the inherited node fields, and transform does the same for a whole dictionary.
 */
package cn.dradavo.mapzone.bean;

import android.text.TextUtils;

import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;

import java.util.ArrayList;
import java.util.List;

public class DictionaryItemTreeBean extends TreeAdapterBean {

    public int itemIndex;

    /**
     * These setters change only the wrapped item, not the inherited node name, and they need that
     * item to exist: after the no-argument constructor, call setDictionaryItem first.
     */
    public void setDictionaryItemCode(String code){
        dictionaryItem.code = code;
    }

    public void setDictionaryItemName(String name){
        dictionaryItem.name = name;
    }

    public void setDictionaryItemShortName(String shortName){
        dictionaryItem.shortName = shortName;
    }

    private DictionaryItem dictionaryItem;

    public DictionaryItemTreeBean(int id, int parentId, String name, String shortName,
                                  int nJb, String code) {
        super(id, parentId, name, shortName, nJb);
        dictionaryItem = new DictionaryItem(name, code, shortName);
        dictionaryItem.name = name;
        dictionaryItem.shortName = shortName;
        dictionaryItem.code = code;
    }

    public DictionaryItemTreeBean(){

        super(0L, 0L, null, null, 0);
    }

    public void setDictionaryItem(DictionaryItem dictionaryItem) {
        this.name = dictionaryItem.name;
        this.pId = dictionaryItem.parentId;
        this.dictionaryItem = dictionaryItem;
        // The node id changes only when LID is all digits; otherwise it keeps its earlier value.
        if(TextUtils.isDigitsOnly(dictionaryItem.getLID())) {
            this.id = Integer.valueOf(dictionaryItem.getLID());
        }
        this.setLevel(dictionaryItem.nJb);
    }

    public DictionaryItem getDictionaryItem() {
        return dictionaryItem;
    }

    /**
     * Reads no state of this bean and returns a flat list with one new node per item, in list
     * order, parent links carried only as pId.
     */
    public List<DictionaryItemTreeBean> transform(Dictionary dictionary) {
        List<DictionaryItem> dictionaryItems = dictionary.getDictionaryItems();
        List<DictionaryItemTreeBean> dictionaryItemTreeBeans = new ArrayList<>();
        int size = dictionaryItems.size();
        DictionaryItem rootDictionaryItem;
        for(int i = 0; i < size; i++) {
            rootDictionaryItem = dictionaryItems.get(i);
                DictionaryItemTreeBean rootTreeBean = new DictionaryItemTreeBean();
                rootTreeBean.setDictionaryItem(rootDictionaryItem);
                dictionaryItemTreeBeans.add(rootTreeBean);
        }

        for(int i = 0; i < size; i++) {
        }

        return dictionaryItemTreeBeans;
    }
}
