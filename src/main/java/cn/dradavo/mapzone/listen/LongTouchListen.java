/*
 * Class with no fields or methods; it declares nothing beyond its name.
 */
package cn.dradavo.mapzone.listen;

public class LongTouchListen {
}
