package su.nornetia.meeting.controller.session.polls;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.ValidationException;

/**
 * Реализация текстового элемента ответа в опросе
 */
public class TextChoice extends Choice {
    /**
     * Parcelable requires this static CREATOR to rebuild a TextChoice from a Parcel. It goes
     * through the private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public TextChoice createFromParcel(Parcel source) {
            return new TextChoice(source);
        }

        @Override
        public TextChoice[] newArray(int size) {
            return new TextChoice[size];
        }
    };

    /** Текстовое поле с ответом */
    private TextView textView;

    /**
     * Конструктор элемента ответа
     * @param id идентификатор ввода ответа
     * @param name описание ответа
     */
    public TextChoice(String id, String name) {
        super(id, name);
    }

    /**
     * Конструктор текстового элемента
     * @param source источник связанных данных
     */
    private TextChoice(Parcel source) {
        super(source);
    }

    /**
     * Обработка создания визуального элемента ввода ответа
     * @param parent родительский элемент
     * @return сформированное представление для ввода ответа
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.view_choice_text_static, parent, false);
        // The text view is held only between onCreateView and onDestroyView. onSetupView checks
        // for null because it can run when no view exists.
        textView = (TextView) view.findViewById(R.id.text);
        textView.setText(getName());
        return view;
    }

    /**
     * Обработка обновления состояния ввода ответов на вопросы
     */
    @Override
    protected void onSetupView() {
        if (textView != null) {
            // Selection is shown through the view's activated state, and availability through its
            // enabled state.
            textView.setActivated(isSelected());
            textView.setEnabled(isEnabled());
        }
    }

    /**
     * Обработка уничтожения визуального элемента ввода ответа
     */
    @Override
    protected void onDestroyView() {
        textView = null;
    }

    /**
     * Возвращает значение текстовой части ответа (только для элементов со свободным ответом)
     * @return всегда null
     */
    @Override
    public String getStringValue() {
        // A static text choice carries no typed value; being selected is the whole answer. If a
        // caller asks for free text, it gets null.
        return null;
    }

    /**
     * Пустая реализация метода.
     * @param value новое значение текстового ответа
     */
    @Override
    public void setStringValue(String value) {}

    /**
     * Текстовый ответ всегда может быть принят
     * @return всегда возвращает true
     */
    @Override
    public boolean isCanBeAccepted() {
        // Nothing can be entered, so the choice is always acceptable and validate never throws.
        return true;
    }

    /**
     * Пустая реализация метода
     * @throws ValidationException исключение типа ValidationException (это не произойдет)
     */
    @Override
    public void validate() throws ValidationException {}
}
