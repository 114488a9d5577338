/*
 * Callbacks through which screens report button indexes, chosen modes and page names.
 */
package com.calvofen.lightupbulbprank;

public interface OnSelect {
    void onStartFragment(int buttonIndex);
    void onSelectFragment(int buttonIndex, int mode);
    void onDialogSelect(int buttonIndex);
    void onGameFragment(int buttonIndex);
    void onAnalytics(String page);
}
