package app.menu;

/**
 * Taps on the toolbar's buttons (PopupButtons): the first slot (menu, back or close) and the
 * second slot (text or close).
 */
public interface MenuButtonListener {
    void onMainMenuClick();

    void onSubMenuClick();
}
