/*
 * Lets a caller redraw a form view, either fully or by a given name.
 */
package cn.dradavo.mapzone.form;

public interface IFormViewRefresh {
    void refresh();

    void refresh(String name);
}
