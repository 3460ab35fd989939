package su.nornetia.meeting.model.whiteboard;

import su.nornetia.meeting.soap.whiteboard.dto.WbBookDTO;

/**
 * Книга доски, хранящая свой номер, название и страницу.
 */
public class WhiteboardBook implements Comparable<WhiteboardBook> {
    public static final int FIRST_PAGE_INDEX = 1;

    private final int mIndex;
    private final WhiteboardPage mPage;
    private String mName;
    private int mPageCount;
    
    /**
     * Создание книги со страницей из данных сервиса.
     * @param dto содержимое книги
     */
    public WhiteboardBook(WbBookDTO dto) {
        mIndex = dto.mIndex;

        // Создание страницы из данных книги
        mPage = new WhiteboardPage(dto.mPage);

        mName = dto.mName;
        // The page count comes from the service, but the book holds only one page.
        mPageCount = dto.mPageCount;
    }
    
    /**
     * Empty book used when a book is announced without content. The name stays null and the page
     * count 0.
     */
    public WhiteboardBook(int index) {
        this.mIndex = index;
        
        // Создание пустой страницы
        mPage = new WhiteboardPage();
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }

    void setName(String name) {
        this.mName = name;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public WhiteboardPage getPage() {
        return mPage;
    }

    @Override
    public int compareTo(WhiteboardBook another) {
        // Sorts ascending by index. The subtraction is correct only while the difference of two
        // indexes fits in an int.
        return mIndex - another.mIndex;
    }
}
