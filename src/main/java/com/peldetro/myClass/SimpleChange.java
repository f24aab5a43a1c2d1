package com.peldetro.myClass;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Switches a group of tabs or pages to one position: the chosen text gets the enabled colour and
 * the others the disabled one, each image gets its enabled or disabled picture, then changeOther
 * does the caller's part. Lists may be null.
 */
public class SimpleChange {

    /**
     * Protected so subclasses can reach the texts in changeOther.
     */
    protected List<TextView> textViewSet;
    private Context context;
    private int disableColor;
    private int enableColor;
    private List<ImageView> imageViewSet;
    private List<Integer> disableImages;
    private List<Integer> enableImages;
    private int currentPosition;

    public SimpleChange(Context context, List<TextView> textViewSet, int disableColor, int enableColor) {
        this.context = context;
        this.textViewSet = textViewSet;
        this.disableColor = disableColor;
        this.enableColor = enableColor;
    }

    public SimpleChange(Context context, List<TextView> textViewSet, int disableColor, int enableColor,
                        List<ImageView> imageViewSet, List<Integer> disableImages, List<Integer> enableImages) {
        this(context, textViewSet, disableColor, enableColor);
        this.imageViewSet = imageViewSet;
        this.disableImages = disableImages;
        this.enableImages = enableImages;
    }

    public void executeChange(int position) {
        // Stored first, so changeOther and getCurrentPosition already see the new position.
        currentPosition = position;
        if (textViewSet != null) {
            for (int i = 0; i < textViewSet.size(); i++) {
                // Colours are resource ids, resolved on each call. A position outside the list
                // leaves every text disabled.
                textViewSet.get(i).setTextColor(context.getResources().getColor(i == position ? enableColor : disableColor));
            }
        }
        if (imageViewSet != null) {
            for (int i = 0; i < imageViewSet.size(); i++) {
                // Both picture lists are indexed like imageViewSet and must be at least as long.
                // The four-argument constructor leaves imageViewSet null, so this loop is skipped.
                imageViewSet.get(i).setImageResource((i == position ? enableImages : disableImages).get(i));
            }
        }
        changeOther(position);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Called at the end of executeChange with the new position.
     */
    public void changeOther(int position) {
    }
}
