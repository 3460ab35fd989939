package su.nornetia.meeting.util.windowCallback;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import su.nornetia.meeting.R;

/**
 * Реализация WindowCallback, который позволяет скрыть клавиатуру нажатием в любое место.
 * Кроме EditText. Если нужно, чтобы какой-то другой элемент не скрывал клавиатуру,
 * при нажатии на него, то необходимо пометить этот элемент тегом preventKbdHidingOnClickTag.
 */
public class KbdHidingWindowCallback extends WindowCallbackWrapper {

    private final Window window;
    private final InputMethodManager imm;

    public KbdHidingWindowCallback(Context context, Window window) {
        // Wraps whatever callback the window had at construction time and delegates to it.
        super(window.getCallback());
        this.window = window;
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only when the last finger lifts; a secondary finger lift arrives as
        // ACTION_POINTER_UP and is ignored. The event is always forwarded afterwards, so normal
        // touch handling is unchanged.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            handleDownTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void handleDownTouchEvent(MotionEvent ev) {
        // The window callback receives coordinates relative to the window. These are the same
        // coordinates getGlobalVisibleRect returns, so the two can be compared directly.
        View target = findTouchTargetRecursively((int) ev.getX(), (int) ev.getY(), window.getDecorView());
        if (!isSpecialView(target)) {
            //скрываем клаву только если таргет не EditText и не помечен тегом
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns the first special view found among hit descendants, otherwise root itself, or null
     * if root is not hit. At the top level the result is therefore either a special view or the
     * decor view. All overlapping hit children are searched, not just the topmost, so a special
     * view under another hit sibling still prevents hiding. Invisible, fully transparent and
     * overlay views are skipped together with their subtrees.
     */
    private View findTouchTargetRecursively(int screenX, int screenY, View root) {
        Rect rect = new Rect();
        //если view видимая, не overlay и тач попал в ее границы
        if (!isOverlay(root) && root.getVisibility() == View.VISIBLE && root.getAlpha() != 0
                && root.getGlobalVisibleRect(rect) && rect.contains(screenX, screenY)) {
            //если нашли - проверяем есть ли у нее чилды
            if (root instanceof ViewGroup) {
                ViewGroup rootVg = (ViewGroup) root;
                //идем с последнего чилда потому что они по зет порядку подаются
                //с конца вью идут выше по дереву
                for (int i = rootVg.getChildCount() - 1; i >= 0; i--) {
                    //ищем тач таргет в чилдах
                    View target = findTouchTargetRecursively(screenX, screenY,
                            rootVg.getChildAt(i));
                    if (isSpecialView(target)) {
                        //если попали в не игнорируемый элемент, то дальше не ищем
                        return target;
                    }
                    //если не попали в изи-скипаемый элемент, то линейно проверяем остальные
                }
            }
            //если у нее нет чилдов или она не специальная, то возвращаем ее.
            return root;
        } else {
            //если нет интереса смотреть ниже, то return null
            return null;
        }
    }

    private boolean isOverlay(View target) {
        // An empty FrameLayout that cannot take focus in touch mode is treated as a see-through
        // overlay and ignored during the hit search.
        if (target instanceof FrameLayout && ((FrameLayout) target).getChildCount() == 0 && !target.isFocusableInTouchMode()) {
            //это FL который является оверлеем. Как правило он пустой.
            return true;
        }
        return false;
    }

    /**
     * @return true для объектов, при клике на которые нельзя скрывать клавиатуру
     */
    private boolean isSpecialView(View target) {
        // Identity comparison with Boolean.TRUE works because setTag(..., true) autoboxes through
        // Boolean.valueOf, which returns Boolean.TRUE. Subclasses of EditText also count as
        // special.
        return target instanceof EditText || (target != null && target.getTag(R.id.preventKbdHidingOnClickTag) == Boolean.TRUE);
    }

    /**
     * Помечает View, чтобы клик по этой view НЕ приводил к скрытию клавиатуры
     */
    public static void preventKbdHidingOnClick(View root) {
        root.setTag(R.id.preventKbdHidingOnClickTag, true);
    }
}
