/*
 * Opens GetSelectActivity as a selection page. Each of the three constructors stores its arguments
 * and immediately calls jump, so creating the object is what opens the page. Options arrive as a
 * text list plus optional icons or visibility flags; any field a constructor does not set stays
 * null and is still put into the intent. The result returns to the given activity's
 * onActivityResult with request code 0, and tag becomes the intent's action.
 */
package com.peldetro.widget;

import android.app.Activity;
import android.content.Intent;

import com.peldetro.sub_activity.GetSelectActivity;

import java.util.ArrayList;

public class SelectPageUtils {
    private Activity activity;
    private ArrayList<String> textRes;
    private ArrayList<Integer> picRes;
    private boolean[] select;
    private boolean[] visible;
    private boolean isSingleSelect;
    private String tag;
    private int title;
    /**
     * Text options with their initial selection states; picRes and visible stay null.
     */
    public SelectPageUtils(Activity activity
            , String tag, int title
            , ArrayList<String> textRes
            , boolean[] select
            , boolean isSingleSelect){
        this.activity = activity;
        this.tag = tag;
        this.title = title;
        this.textRes = textRes;
        this.select = select;
        this.isSingleSelect = isSingleSelect;
        jump();
    }
    /**
     * Adds picRes to the text options; visible stays null.
     */
    public SelectPageUtils(Activity activity
            , String tag, int title
            , ArrayList<String> textRes
            , ArrayList<Integer> picRes
            , boolean[] select
            , boolean isSingleSelect){
        this.activity = activity;
        this.tag = tag;
        this.title = title;
        this.textRes = textRes;
        this.picRes = picRes;
        this.select = select;
        this.isSingleSelect = isSingleSelect;
        jump();
    }
    /**
     * Adds visible flags to the text options; picRes stays null.
     */
    public SelectPageUtils(Activity activity
            , String tag, int title
            , ArrayList<String> textRes
            , boolean[] select
            , boolean[] visible
            , boolean isSingleSelect){
        this.activity = activity;
        this.tag = tag;
        this.title = title;
        this.textRes = textRes;
        this.select = select;
        this.visible = visible;
        this.isSingleSelect = isSingleSelect;
        jump();
    }

    /**
     * Every value goes into the intent under a fixed key, including null picRes or visible.
     */
    private void jump(){
        Intent intent = new Intent(activity, GetSelectActivity.class);
        intent.setAction(tag);
        intent.putExtra("title", title);
        intent.putExtra("isSingleSelect", isSingleSelect);
        intent.putExtra("select", select);
        intent.putExtra("visible", visible);
        intent.putExtra("textRes", textRes);
        intent.putExtra("picRes", picRes);
        activity.startActivityForResult(intent, 0);
    }
}
