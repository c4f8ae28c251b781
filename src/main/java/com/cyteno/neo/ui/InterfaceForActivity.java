package com.cyteno.neo.ui;

/**
 * What the data layer and the fragments ask of the hosting activity: progress bar, popups,
 * dialogs, toast, fragment refresh, mode switch and handler messages.
 */
public interface InterfaceForActivity {

    int hideProgressBar();

    int showProgressBar(int progressStatus, String contents);

    int showProgressBar(int progressStatus, int contentsID);

    int showProgressBar(int progressStatus, String contents, int timeLimit);

    int showProgressBar(int progressStatus, int contentsID, int timeLimit);

    int showPopup(int popupID, String contents);

    int showPopup(int popupID, String contentsKey, String contentsValue);

    int hidePopup();

    void hidePopup(int popupID);

    void openDialog(String contents);

    void openYesNoDialog(String contents, int mode);

    void openDialog(String title, String contents, String value);

    void showToast(String msg, int length, int idx);

    void updateFragment();

    void switchMode(int mode);

    void triggerHandler(int what, String contents);

    void triggerHandler(int what, String contents, int timeLimit);
}
