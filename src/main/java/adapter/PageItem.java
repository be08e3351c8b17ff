package adapter;

/**
 * One slot of the reader's add-bookmark list: its label, the page shown for it and the page it
 * jumps to; enabled once a bookmark is stored in the slot.
 */
public class PageItem {

    private String label;
    private int pageNumber;
    private int pageIndex;
    private boolean enabled;

    public PageItem(String label, int pageNumber, int pageIndex, boolean enabled) {
        this.label = label;
        this.pageNumber = pageNumber;
        this.pageIndex = pageIndex;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
