/*
 * Models one whiteboard page: its size, an optional background document image, and the drawn
 * elements in drawing order. A page is built either from the service DTO or as an empty 1000 by
 * 1000 placeholder. Service channel changes arrive through updateByCometMessage, are parsed into
 * change DTOs, and are applied to the element list as additions, replacements or deletions. They
 * are then reported to the listener, and getSvg assembles the full SVG document from the current
 * state.
 */
package su.nornetia.meeting.model.whiteboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import su.nornetia.meeting.soap.whiteboard.dto.ConferenceSessionParticipantId;
import su.nornetia.meeting.soap.whiteboard.dto.ElementType;
import su.nornetia.meeting.soap.whiteboard.dto.OperationType;
import su.nornetia.meeting.soap.whiteboard.dto.ResourceId;
import su.nornetia.meeting.soap.whiteboard.dto.WbElementChangeDTO;
import su.nornetia.meeting.soap.whiteboard.dto.WbElementDTO;
import su.nornetia.meeting.soap.whiteboard.dto.WbPageDTO;
import su.nornetia.meeting.soap.whiteboard.dto.WbshapeId;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.XML;

/**
 * Страница доски. По сути является просто контейнером 
 * для SVG-элементов и их размеров.
 */
public class WhiteboardPage implements Comparable<WhiteboardPage> {
    /**
     * Called once after each applied batch, with the elements added, replaced (the new versions)
     * and removed (the old versions). All three lists may be empty.
     */
    public interface Listener {
        void onPageChanged(WhiteboardPage page, Collection<WhiteboardElement> added, 
                Collection<WhiteboardElement> changed, Collection<WhiteboardElement> removed);
    }
    
    /**
     * Ширина оригинального (без уменьшения) файла доски, заданная на сервисе.
     * По этим размерам строится контейнер в SVG-файле.
     */
    private final int mWidth;

    /**
     * Высота оригинального (без уменьшения) файла доски, заданная на сервисе.
     * По этим размерам строится контейнер в SVG-файле.
     */
    private final int mHeight;

    /**
     * Индекс самой страницы.
     */
    private final int mIndex;
    
    /**
     * Список элементов внутри SVG (в порядке отрисовки).
     */
    private final List<WhiteboardElement> mElementList;
    
    /**
     * Изображение документа страницы, лежащего в ресурсе.
     */
    private final WhiteboardElement mDocumentElement;

    /**
     * Optional; when it is null, updates are applied without notification.
     */
    private Listener listener;

    /**
     * Элементы добавляются в том порядке, в котором они пришли с сервера,
     * и в этом же порядке отрисовываются на доске.
     * 
     * @param dto развёрнутое описание страницы доски
     */
    public WhiteboardPage(WbPageDTO dto) {
        // intValue drops fractions, so a width of 1280.7 becomes 1280.
        mWidth = dto.mPageWidth.intValue();
        mHeight = dto.mPageHeight.intValue();
        mIndex = dto.mIndex;
        
        mElementList = new ArrayList<WhiteboardElement>(dto.mElementDTOs.size());
        for (WbElementDTO elementDto : dto.mElementDTOs)
            mElementList.add(WhiteboardElement.create(elementDto));
        
        // The document image spans the whole page from the origin and is kept out of mElementList,
        // so element lookups and changes never touch it.
        if (dto.mDocumentPageId != null)
            mDocumentElement = new ImageWhiteboardElement(dto.mDocumentPageId, mWidth, mHeight);
        else
            mDocumentElement = null;
    }

    /**
     * Placeholder for a book announced over the channel before its data is loaded: index 0, no
     * elements and no document.
     */
    public WhiteboardPage() {
        this.mWidth = this.mHeight = 1000;
        this.mIndex = 0;
        this.mElementList = new ArrayList<WhiteboardElement>();
        this.mDocumentElement = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
    
    @Override
    public int compareTo(WhiteboardPage another) {
        return mIndex - another.mIndex;
    }

    public Collection<WhiteboardElement> getElements() {
        // Read-only view backed by the live list, so it reflects later updates.
        return Collections.unmodifiableList(mElementList);
    }

    public WhiteboardElement getDocumentElement() {
        return mDocumentElement;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
    
    public int getIndex() {
        return mIndex;
    }

    /**
     * Linear search in drawing order; the document element is not searched.
     */
    public WhiteboardElement findElementById(String elementId) {
        for (final WhiteboardElement element : getElements())
            if (elementId.equals(element.getId()))
                return element;
        return null;
    }

    /**
     * Применение сообщений служебного канала.
     * @param node сообщение в XML-представлении
     */
    void updateByCometMessage(XML.Node node) {
        // Changes are applied in message order, so an ADD and then a DELETE of the same id in one
        // batch leaves nothing on the page.
        Collection<WbElementChangeDTO> include = parseCometMessage(node);
        
        final List<WhiteboardElement> added = new ArrayList<WhiteboardElement>();
        final List<WhiteboardElement> changed = new ArrayList<WhiteboardElement>();
        final List<WhiteboardElement> removed = new ArrayList<WhiteboardElement>();
        
        for (final WbElementChangeDTO dto : include) {
            // The element is built before the operation is read; for DELETE it only supplies the
            // id.
            final WhiteboardElement element = WhiteboardElement.create(dto);
            final WhiteboardElement oldElement = findElementById(element.getId());
            switch (dto.mOperationType.mValue)  {
            case ADD:
                // Appended at the end, so it draws on top. The id is not checked, so a repeated id
                // adds a second entry.
                mElementList.add(element);
                added.add(element);
                break;
            case CHANGE:
                if (oldElement != null) {
                    // Replaced at the same position to keep the drawing order; a CHANGE for an
                    // unknown id is ignored.
                    mElementList.set(mElementList.indexOf(oldElement), element);
                    changed.add(element);
                }
                break;
            case DELETE:
                if (oldElement != null) {
                    // The stored old element is reported, not the one built from the change.
                    mElementList.remove(oldElement);
                    removed.add(oldElement);
                }
                break;
            }
        }
        
        Debug.log(Whiteboard.class, String.format("Page change: %d new, %d updated, %d deleted", added.size(), 
                changed.size(), removed.size()));

        if (listener != null)
            listener.onPageChanged(this, added, changed, removed);
    }

    private Collection<WbElementChangeDTO> parseCometMessage(XML.Node msg) {
        ArrayList<WbElementChangeDTO> result = new ArrayList<WbElementChangeDTO>();
        // Each elementChangeDTOs child becomes one change. Any RuntimeException, such as an
        // unknown enum name from valueOf or a non-numeric groupIndex, drops only that change.
        for (final XML.Node elementChange : msg.nodes("elementChangeDTOs")) {
            try {
                WbElementChangeDTO dto = parseWbElementChangeDto(elementChange);
                result.add(dto);
            } catch (RuntimeException e) {
                // некорректные изменения пропускаются
            }
        }
        return result;
    }
    
    private WbElementChangeDTO parseWbElementChangeDto(XML.Node change) throws IllegalArgumentException{
        // Извлечение изменения элемента из сообщения
        WbElementChangeDTO dto = new WbElementChangeDTO();
        dto.mAttrs = change.node("attrs").value();
        dto.mAuthor = change.node("author").value();  
        dto.mElementId = new WbshapeId();
        dto.mElementId.mId = change.node("elementId").node("id").value();
        dto.mSvg = change.node("svg").value();
        dto.mResourceId = new ResourceId();
        dto.mResourceId.mId = change.node("resourceId").node("id").value();
        dto.mParticipantId = new ConferenceSessionParticipantId();
        dto.mParticipantId.mId = change.node("participantId").node("id").value();
        // valueOf needs the exact constant name, for example ADD; anything else throws
        // IllegalArgumentException.
        dto.mOperationType = new OperationType(OperationType.Value.valueOf(change.node("operationType").value()));
        dto.mGroupIndex = Integer.parseInt(change.node("groupIndex").value());
        // The element type is read only for ADD or CHANGE. Deletions get PEN, which makes create
        // build a regular element.
        if (dto.mOperationType.mValue != OperationType.Value.DELETE)
            dto.mElementType = new ElementType(ElementType.Value.valueOf(change.node("elementType").value()));
        else // Значение взято для удобства, 
            dto.mElementType = new ElementType(ElementType.Value.PEN); // в случае удаления оно неважно
        return dto;
    }
    
    public String getSvg() {
        // viewBox uses the page size, so element coordinates are in page units, and the content is
        // scaled to fit and centred.
        final String format = "<svg version=\"1.1\" viewBox=\"0 0 %d %d\" xmlns=\"http://www.w3.org/2000/svg\" " +
                "xmlns:xlink=\"http://www.w3.org/1999/xlink\" preserveAspectRatio=\"xMidYMid\">";
        final StringBuilder builder = new StringBuilder(String.format(format, mWidth, mHeight));
        // The document image goes first so every element draws over it.
        if (mDocumentElement != null)
            builder.append(mDocumentElement.getSvg());
        for (final WhiteboardElement element : mElementList)
            builder.append(element.getSvg());
        builder.append("</svg>");
        
        return builder.toString();
    }
}
