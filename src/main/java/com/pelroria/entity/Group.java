package com.pelroria.entity;

import java.io.Serializable;

/**
 * A recipient group (a role such as all teachers) on the message compose screens, with the
 * selection state those screens keep for it. clone is a shallow copy from Object.clone; every field
 * is a primitive or a String, so a clone's flags change without touching the original.
 */
public class Group implements Serializable, Cloneable {

    private int id;
    private String groupName;
    private String value;
    /**
     * False unless the server sends canEdit.
     */
    private boolean canEdit;
    private boolean groupEnabled;
    private boolean clicked;
    private boolean selected;
    private boolean startedSelection;
    private int selectedMemberCount;
    private int totalMemberCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean isGroupEnabled() {
        return groupEnabled;
    }

    public void setGroupEnabled(boolean groupEnabled) {
        this.groupEnabled = groupEnabled;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isStartedSelection() {
        return startedSelection;
    }

    public void setStartedSelection(boolean startedSelection) {
        this.startedSelection = startedSelection;
    }

    public int getSelectedMemberCount() {
        return selectedMemberCount;
    }

    public void setSelectedMemberCount(int selectedMemberCount) {
        this.selectedMemberCount = selectedMemberCount;
    }

    public int getTotalMemberCount() {
        return totalMemberCount;
    }

    public void setTotalMemberCount(int totalMemberCount) {
        this.totalMemberCount = totalMemberCount;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
