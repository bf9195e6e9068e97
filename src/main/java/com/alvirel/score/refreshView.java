package com.alvirel.score;

public interface refreshView {
public void RefreshMyView(int pageID,int total,String errorMSG);
public void showAlert(String title,String msg);
}
