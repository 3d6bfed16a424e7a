/*
 * Serializable record of one album image: id, paths, name, selection and existence flags.
 */
package com.lorneza.widget.album;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public String name;
	public boolean isSelected = false;
	public boolean isExist = true;
}
