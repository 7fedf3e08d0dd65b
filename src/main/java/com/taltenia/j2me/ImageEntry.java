/*
 * Holds an image together with an int value in mutable public fields.
 */
package com.taltenia.j2me;

import javax.microedition.lcdui.Image;

final class ImageEntry {
public Image image;

public int value;

public ImageEntry(Image image, int value) {
    this.image = image;
    this.value = value;
}
}
