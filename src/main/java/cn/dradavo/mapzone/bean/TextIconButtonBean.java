/*
 * Pairs a button's text with an image id, both as public fields.
 */
package cn.dradavo.mapzone.bean;

public class TextIconButtonBean {

	public int imageId;
	public String text;
	
	public TextIconButtonBean(String text, int imageId) {
		super();
		this.imageId = imageId;
		this.text = text;
	}
}
