/*
 * Holds a section name with its positions in the full list and in the section list. toString
 * returns the name, so the section displays as that text.
 */
package su.nornetia.meeting.ui.fragment.contacts;

class Section {
    public final String name;
    public final int indexInAllList;
    public final int indexInSectionList;

    Section(String name,int indexInAllList, int indexInSectionList) {
        this.name = name;
        this.indexInAllList = indexInAllList;
        this.indexInSectionList = indexInSectionList;
    }

    @Override
    public String toString() {
        return name;
    }
}
