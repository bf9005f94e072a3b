/*
 * Callbacks a screen implements for a progress HUD and data refresh.
 */
package com.norlavik.behiv;

public interface Updatable {

    public void showProgressHUD();
    public void hideProgressHUD();
    public void errorProgressHUD();
    public void nailsDataChanged();
}
