/*
 * Callbacks that push a download's state, percent and alerts to the screen.
 */
package com.alvirel.score;

public interface refreshView {
public void RefreshMyView(int state,int percent,String fileName);
public void showAlert(String title,String fileName);
}
