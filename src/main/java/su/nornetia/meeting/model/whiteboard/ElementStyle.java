package su.nornetia.meeting.model.whiteboard;

import com.caverock.androidsvg.SVG;

/**
 * Класс отвечает за хранение стиля SVG-элемента (цвет, толщина и прозрачность линий/заливок).
 */
public class ElementStyle {
    private int mStrokeColor;
    private int mStrokeAlpha;
    private float mStrokeWidth;
    private int mFillColor;
    private int mFillAlpha;
    private float mFontSize;

    /**
     * Создание стиля из разобранного SVG-элемента.
     * @param element элемент с разобранными стилями
     */
    public ElementStyle(SVG.SvgElement element) {
        // Each property is read from the element's own style first and then from its base style.
        // -1 means the value is unset, and the has... methods test this with >= 0.
        mStrokeColor = -1;
        // Only a plain colour paint is expected here. Any other paint type makes the cast throw
        // ClassCastException.
        if (element.style != null && element.style.stroke != null)
            mStrokeColor = ((SVG.Colour)element.style.stroke).colour;
        else if (element.baseStyle != null && element.baseStyle.stroke != null)
            mStrokeColor = ((SVG.Colour)element.baseStyle.stroke).colour;
        
        // SVG opacity runs from 0 to 1 and is scaled to 0-255 with truncation, so 0.5 gives 127
        // and 1.0 gives 255.
        mStrokeAlpha = -1;
        if (element.style != null && element.style.strokeOpacity != null)
            mStrokeAlpha = (int)(element.style.strokeOpacity * 255);
        else if (element.baseStyle != null && element.baseStyle.strokeOpacity != null)
            mStrokeAlpha = (int)(element.baseStyle.strokeOpacity * 255);
        
        mStrokeWidth = -1;
        if (element.style != null && element.style.strokeWidth != null)
            mStrokeWidth = element.style.strokeWidth.floatValue();
        else if (element.baseStyle != null && element.baseStyle.strokeWidth != null)
            mStrokeWidth = element.baseStyle.strokeWidth.floatValue();
        
        mFillColor = -1;
        if (element.style != null && element.style.fill != null)
            mFillColor = ((SVG.Colour)element.style.fill).colour;
        else if (element.baseStyle != null && element.baseStyle.fill != null)
            mFillColor = ((SVG.Colour)element.baseStyle.fill).colour;

        mFillAlpha = -1;
        if (element.style != null && element.style.fillOpacity != null)
            mFillAlpha = (int)(element.style.fillOpacity * 255);
        else if (element.baseStyle != null && element.baseStyle.fillOpacity != null)
            mFillAlpha = (int)(element.baseStyle.fillOpacity * 255);
        
        // Font size falls back to 12 instead of -1, so it is never unset and has no has... method.
        mFontSize = 12f;
        if (element.style != null && element.style.fontSize != null)
            mFontSize = element.style.fontSize.floatValue();
        else if (element.baseStyle != null && element.baseStyle.fontSize != null)
            mFontSize = element.baseStyle.fontSize.floatValue();
    }
    
    /**
     * Заполнен ли цвет обводки.
     * @return да, если цвет обводки заполнен 
     */
    public boolean hasStrokeColor() { return mStrokeColor >= 0; }
    
    /**
     * Возвращает цвет обводки
     * @return цвет обводки в коде Android
     */
    public int getStrokeColor() { return mStrokeColor; }

    /**
     * Заполнена ли прозрачность обводки.
     * @return да, если прозрачность обводки заполнена 
     */
    public boolean hasStrokeAlpha() { return mStrokeAlpha >= 0; }
    
    /**
     * Возвращает прозрачность обводки.
     * @return прозрачность обводки, число в диапазоне 0-255
     */
    public int getStrokeAlpha() { return mStrokeAlpha; }
    
    /**
     * Заполнена ли толщина обводки.
     * @return да, если толщина обводки заполнена 
     */
    public boolean hasStrokeWidth() { return mStrokeWidth >= 0; }
    
    /**
     * Возвращает толщину обводки
     * @return толщина обводки в пикселах
     */
    public float getStrokeWidth() { return mStrokeWidth; }

    /**
     * Заполнен ли цвет заливки.
     * @return да, если цвет заливки заполнен 
     */
    public boolean hasFillColor() { return mFillColor >= 0; }
    
    /**
     * Возвращает цвет заливки
     * @return цвет заливки в коде Android
     */
    public int getFillColor() { return mFillColor; }

    /**
     * Заполнена ли прозрачность заливки.
     * @return да, если прозрачность заливки заполнена 
     */
    public boolean hasFillAlpha() { return mFillAlpha >= 0; }
    
    /**
     * Возвращает прозрачность заливки
     * @return прозрачность заливки в диапазоне 0-255
     */
    public int getFillAlpha() { return mFillAlpha; }

    /**
     * Возвращает размер шрифта 
     * @return размер шрифта
     */
    public float getFontSize() { return mFontSize; }
}
