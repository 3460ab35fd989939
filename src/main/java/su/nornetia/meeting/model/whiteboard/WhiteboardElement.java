package su.nornetia.meeting.model.whiteboard;

import su.nornetia.meeting.soap.whiteboard.dto.ElementType;
import su.nornetia.meeting.soap.whiteboard.dto.WbElementDTO;

/**
 * Элемент на доске. Абстракция, которая принимает полученные с сервиса данные
 * и преобразует их в SVG-код.
 * 
 * Для доски важно только то, что элемент добавляет в SVG.
 */
public abstract class WhiteboardElement {
    protected final WbElementDTO dto;
    private final ElementType.Value mElementType;
    private final String mAuthorName;
    private final String mAuthorParticipantId;

    /**
     * Создание элемента доски из присланного в DTO.
     * @param dto передаваемый с сервиса объект
     * @return элемент-изображение или обычный SVG-элемент
     */
    public static WhiteboardElement create(WbElementDTO dto) {
        // Only IMAGE becomes an image element. Every other type, including the PEN placeholder set
        // for deletions, uses the SVG sent by the service.
        switch (dto.mElementType.mValue) {
        case IMAGE:
            return new ImageWhiteboardElement(dto);
        default:
            return new RegularWhiteboardElement(dto);
        }
    }
    
    public WhiteboardElement(WbElementDTO dto) {
        this.dto = dto;
        this.mElementType = dto.mElementType.mValue;
        this.mAuthorName = dto.mAuthor;
        // The participant id is null when the DTO has none.
        this.mAuthorParticipantId = dto.mAuthorParticipantId != null ? dto.mAuthorParticipantId.mId : null;
    }

    protected WbElementDTO getDto() {
        return dto;
    }

    public abstract String getSvg();

    public String getId() {
        // Read from the DTO on every call. For the page document image this is always "document".
        return dto.mElementId.mId;
    }
    
    @Override
    public String toString() {
        // Returns the SVG markup, so string concatenation of elements produces drawable SVG.
        return getSvg();
    }

    //===============================================
    // Атрибуты, разобранные из DTO
    //===============================================
    
    public ElementType.Value getElementType() {
        return mElementType;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public String getAuthorParticipantId() {
        return mAuthorParticipantId;
    }
}
