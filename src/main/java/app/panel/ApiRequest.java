package app.panel;

import app.ui.overlay.PopupButtons;

/**
 * A screen's header and footer description (not an HTTP request): the footer state, the toolbar
 * button types and the title, as text or as a string resource. SlideMenuActivity shows leadingType
 * in the toolbar's first slot, trailingType in the second and bottomType in the title slot.
 */
public class ApiRequest {
    public int state;
    public PopupButtons.ButtonType leadingType = PopupButtons.ButtonType.TYPE_NONE;
    public PopupButtons.ButtonType trailingType = PopupButtons.ButtonType.TYPE_NONE;
    public PopupButtons.ButtonType bottomType = PopupButtons.ButtonType.TYPE_NONE;
    public String text = null;
    public int textResId = 0;

    public ApiRequest(int state) {
        this.state = state;
    }

    public ApiRequest(int state, PopupButtons.ButtonType leadingType, PopupButtons.ButtonType trailingType, int textResId) {
        this(state);
        this.leadingType = leadingType;
        this.trailingType = trailingType;
        this.textResId = textResId;
    }

    public ApiRequest(int state, PopupButtons.ButtonType leadingType, PopupButtons.ButtonType trailingType,
            PopupButtons.ButtonType bottomType) {
        this(state);
        this.leadingType = leadingType;
        this.trailingType = trailingType;
        this.bottomType = bottomType;
    }
}
