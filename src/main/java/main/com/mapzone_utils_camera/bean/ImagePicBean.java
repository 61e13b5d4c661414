/*
 * An image entry that adds nothing to the inherited file metadata.
 */
package main.com.mapzone_utils_camera.bean;

public class ImagePicBean extends AbstractAdjunct {
}
