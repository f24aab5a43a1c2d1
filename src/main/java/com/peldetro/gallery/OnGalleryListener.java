/*
 * Callbacks for gallery refresh, deletion, item display and selection changes.
 */
package com.peldetro.gallery;

public interface OnGalleryListener {

    void deleteFinish();

    void refreshDbFinish();

    void show(GalleryInfo info);

    void changeSelect(boolean isSelect,int num);
}
