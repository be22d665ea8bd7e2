package com.evlazo.fokuson.mediaplayer;

import java.io.Serializable;

/**
 * Class: FoMediaPlayerSubtitle
 * <p/>
 * Subtitle wrapper class
 *
 *
 */
public class FoMediaPlayerSubtitle implements Serializable {
    /**
     * Variables
     */
    private int index;
    private String name;
    private boolean selected;

    /**
     * Constructor
     *
     * @param index    Index number
     * @param name     Subtitle name
     * @param selected Which subtitles is selected
     */
    public FoMediaPlayerSubtitle(int index, String name, boolean selected) {
        // The setters below are protected, so code outside this package and its subclasses can set
        // these fields only through the constructor.
        this.index = index;
        this.name = name;
        this.selected = selected;
    }

    /**
     * Index getter
     *
     * @return Index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Index setter
     */
    protected void setIndex(final int index) {
        this.index = index;
    }

    /**
     * Name getter
     *
     * @return Name
     */
    public String getName() {
        return name;
    }

    /**
     * Name setter
     */
    protected void setName(final String name) {
        this.name = name;
    }

    /**
     * Name selector
     *
     * @return IsSelected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * SetSelected setter
     */
    protected void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "FoMediaPlayerSubtitle{" +
                "index=" + index +
                ", name='" + name + '\'' +
                ", selected=" + selected +
                '}';
    }

    /**
     * Equality compares index and name only, not selected. The same track in another selection
     * state counts as equal, which matters for list lookups and removal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FoMediaPlayerSubtitle that = (FoMediaPlayerSubtitle) o;

        if (index != that.index) return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals and must stay in step with it. For example, index 2
        // with a null name hashes to 31 * 2 + 0 = 62.
        int result = index;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
