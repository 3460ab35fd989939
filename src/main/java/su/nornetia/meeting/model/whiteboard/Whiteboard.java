/*
 * Holds the whiteboard's books, kept sorted by index, and applies service channel messages to
 * them. Books are built from the DTO and looked up by a linear scan on index, and each carries a
 * single page. updateFromComet renames books or forwards element changes to their page. It tells
 * the caller whether nothing happened, something was applied, or the board must be fetched again,
 * and after a reload updateBook swaps in the fresh copy of an existing book.
 */
package su.nornetia.meeting.model.whiteboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.whiteboard.dto.WbBookDTO;
import su.nornetia.meeting.soap.whiteboard.dto.WhiteboardDTO;
import su.nornetia.meeting.util.Debug;

/**
 * Модель всей доски (совокупность всех книг и их страниц).
 */
public class Whiteboard {
    public static final int FIRST_BOOK_INDEX = 1;

    /**
     * Result of updateFromComet: NEED_RELOAD asks the caller to fetch the book data again.
     */
    public enum CometUpdateResult {
        NONE, CONSUMED, NEED_RELOAD
    }
    
    private final List<WhiteboardBook> books;

    public Whiteboard(WhiteboardDTO resource) {
        books = new ArrayList<WhiteboardBook>(resource.mBookDTO.size());
        for (WbBookDTO dto : resource.mBookDTO)
            books.add(new WhiteboardBook(dto));
        Collections.sort(books);
    }

    public WhiteboardPage getPage(int bookIndex) {
        for (final WhiteboardBook book : books)
            if (book.getIndex() == bookIndex)
                return book.getPage();
        return null;
    }

    public WhiteboardBook getBook(int bookIndex) {
        for (final WhiteboardBook book : books)
            if (book.getIndex() == bookIndex)
                return book;
        return null;
    }

    /**
     * Применение сообщений служебного канала (к страницам или книгам).
     * @param comet сообщение в XML-представлении
     */
    public CometUpdateResult updateFromComet(Comet comet) {
        boolean pageUpdated = false;
        for (final Comet.Message msg : comet.getMessages()) {
            if ("addBookEvent".equals(msg.getName())) {
                // A non-numeric bookIndex here is not caught, so the exception leaves this method.
                final int bookIndex = Integer.parseInt(msg.getPayload().node("bookIndex").value());
                final String bookName = msg.getPayload().node("bookName").exists()
                        ? msg.getPayload().node("bookName").value() 
                        : null;
                // A message without a name, or one for an unknown book, stops processing at once.
                // An unknown index first gets an empty placeholder book, and the remaining
                // messages in the batch are not applied.
                if (bookName == null || getBook(bookIndex) == null) {
                    if (getBook(bookIndex) == null) {
                        books.add(new WhiteboardBook(bookIndex));
                        Debug.log(Whiteboard.class, "Book added");
                        Collections.sort(books);
                    }
                    return CometUpdateResult.NEED_RELOAD;
                }
                getBook(bookIndex).setName(bookName);
                pageUpdated = true;            
            } else if ("saveChangeEvent".equals(msg.getName())) {
                try {
                    // Messages for unknown books or with a non-numeric index are skipped.
                    final WhiteboardPage page = getPage(Integer.parseInt(msg.getPayload().node("bookIndex").value()));
                    if (page == null)
                        continue;
                    page.updateByCometMessage(msg.getPayload());
                    pageUpdated = true;
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }        
        return pageUpdated ? CometUpdateResult.CONSUMED : CometUpdateResult.NONE;
    }

    /**
     * Only replaces a book with the same index that is already present; any other book is ignored.
     */
    public void updateBook(WhiteboardBook newBook) {
        final WhiteboardBook book = getBook(newBook.getIndex());
        if (book != null) {
            books.remove(book);
            books.add(newBook);
            Collections.sort(books);
        }
    }

    public boolean hasBook(int bookIndex) {
        for (final WhiteboardBook book : books)
            if (book.getIndex() == bookIndex)
                return true;
        return false;
    }

    /**
     * Each book has one page, so this only matches the current page index of that book.
     */
    public boolean hasPage(int bookIndex, int pageIndex) {
        for (final WhiteboardBook book : books)
            if (book.getIndex() == bookIndex && book.getPage().getIndex() == pageIndex)
                return true;
        return false;
    }

    public int getBooksCount() {
        return books.size();
    }

    public List<WhiteboardBook> getBooks() {
        return Collections.unmodifiableList(books);
    }
}
