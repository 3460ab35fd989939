/*
 * Base activity that shows a stack of fragments in a card-style window with three control buttons
 * (negative, neutral, positive) that the hosted fragments configure through ButtonInterface. Each
 * control is a WrapperButton that sends its calls to one of three delegates: a real Button in the
 * layout, an options-menu item, or the action bar's home/up button. ControlButtonsObserver owns
 * the three wrappers and redraws the separators between the form buttons whenever one of them
 * changes visibility. An Agent, chosen once from the isPhone resource, adds phone- or
 * tablet-specific window and action bar handling at fixed lifecycle points. Between onStart and
 * onStop the activity also listens to Api, closing itself on logout and showing alerts for some
 * error levels.
 */
package su.nornetia.meeting.ui;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.ui.fragment.ActivityToCardFragmentInterface;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

/**
 * Subclasses supply only the first fragment. All later navigation goes through showFragment,
 * goBack and the other ActivityToCardFragmentInterface methods that fragments call.
 */
public abstract class CardActivity extends SmsConfirmActivity implements ActivityToCardFragmentInterface, Api.Listener {

    /**
     * Created in onCreate after setContentView, because it looks up the control views from the
     * inflated layout.
     */
    private ControlButtonsObserver buttonsObserver;
    /**
     * Tracks the fragment in the content container. It is updated both on attach and after every
     * back-stack change, so back presses and outside touches act on the visible fragment.
     */
    private Fragment topFragment;
    /**
     * Reused for every touch event so dispatchTouchEvent does not allocate.
     */
    private Rect tmpRect = new Rect();
    /**
     * True from onSaveInstanceState until the next onResume. goBack ignores calls while it is set,
     * so no fragment transaction is started after state has been saved.
     */
    private boolean isOnSaveInstanceStateCalled = false;
    /**
     * True only between onResume and onPause. showAlert uses it to show dialogs only while the
     * activity is in the foreground.
     */
    private boolean isActive;
    /**
     * Created lazily by getAgent and never replaced for the life of the activity.
     */
    private Agent agent;

    /**
     * Called only when onCreate has no saved state. After recreation the fragment manager restores
     * the existing fragments instead.
     */
    protected abstract Fragment onCreateInitialFragment();


    @Override
    public void onAttachedToWindow() {
        // The tablet agent sizes the window here, because window attributes are applied once the
        // decor view is attached.
        super.onAttachedToWindow();

        getAgent().onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, because window features such as the
        // action bar must be requested before content is added.
        getAgent().onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card);
        buttonsObserver = new ControlButtonsObserver(findViewById(R.id.containerCardControls));
        // Re-reads the fragment in the content container after each back-stack change, including
        // pops, so topFragment follows the visible card.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                topFragment = getSupportFragmentManager().findFragmentById(R.id.content);
            }
        });

        // On a fresh start all controls are hidden first, and the initial fragment is shown
        // without animation and without a back-stack entry. Popping the whole stack therefore
        // always leaves it in place.
        if (savedInstanceState == null) {
            buttonsObserver.reinit();
            showFragment(onCreateInitialFragment(), true, true);
        } else {
            // On recreation only button visibility comes from the bundle. Texts and listeners must
            // be set again by the restored fragments.
            buttonsObserver.restoreState(savedInstanceState);
        }

        // Runs after setContentView, so the action bar exists when the agent adjusts it.
        getAgent().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Added in onStart and removed in onStop, so logout and error callbacks reach this
        // activity only while it is started.
        Locator.locate(Api.class).addWeakListener(this);

        getAgent().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Locator.locate(Api.class).removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared here because after onResume fragment transactions are allowed again.
        isOnSaveInstanceStateCalled = false;
        isActive = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so no alert is started while the activity is leaving the
        // foreground.
        isActive = false;
        super.onPause();
    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Records each newly attached fragment. The back-stack listener covers fragments that come
        // back on a pop.
        topFragment = fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the visibility of the current delegate of each control, to be read back in
        // onCreate by restoreState.
        buttonsObserver.saveState(outState);
        isOnSaveInstanceStateCalled = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs on every invalidateOptionsMenu that a MenuButton triggers. Items are added in left,
        // center, right order, and only visible menu buttons get one, so a hidden control takes no
        // place in the action bar.
        for (MenuButton mb : buttonsObserver.getMenuButtons()) {
            if (mb.isVisible()) {
                mb.createMenuItem(menu);
            }
        }
        getAgent().onCreateOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item goes to the home buttons in left, center, right order, and the first
        // one that handles it wins. Other items are matched against each menu button's last
        // created item; anything unmatched goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            for (HomeButton hb : buttonsObserver.getHomeButtons()) {
                if (hb.handleHomePressed()) {
                    return true;
                }
            }
        }
        for (MenuButton mb : buttonsObserver.getMenuButtons()) {
            if (mb.handleMenuClick(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected Fragment getTopFragment() {
        return topFragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The decor view's hit rect marks the card's bounds. A down or outside touch beyond it,
        // for example at x = -10, is always consumed. It closes the card only when the top
        // fragment is a CardFragment that is not modal.
        getWindow().getDecorView().getHitRect(tmpRect);
        if (isNeedToConsumeSuchEventType(ev) && !tmpRect.contains((int) ev.getX(), (int) ev.getY())) {
            // touches outside the card close it unless the card is modal
            if (topFragment instanceof CardFragment && !((CardFragment) topFragment).isModal()) {
                finish();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only down and outside events count. Moves and ups outside the card are passed on normally,
     * so a gesture that starts inside and drags out is not cut off.
     */
    private boolean isNeedToConsumeSuchEventType(MotionEvent ev) {
        return ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_OUTSIDE;
    }

    /**
     * The neutral control maps to the center button, the positive to the right and the negative to
     * the left.
     */
    @Override
    public ButtonInterface getNeutralButton() {
        return buttonsObserver.bCenter;
    }

    @Override
    public ButtonInterface getPositiveButton() {
        return buttonsObserver.bRight;
    }

    @Override
    public ButtonInterface getNegativeButton() {
        return buttonsObserver.bLeft;
    }

    @Override
    public void showFragment(Fragment fragment) {
        // Adds a back-stack entry, so back returns to the fragment being replaced.
        showFragment(fragment, false, true);
    }

    @Override
    public void showFragmentWithoutHistory(Fragment fragment) {
        // Replaces the current fragment with the same animation but adds no back-stack entry, so a
        // later pop does not bring the replaced fragment back.
        showFragment(fragment, false, false);
    }

    /**
     * The initial fragment skips both the animation and the back stack. Every other fragment gets
     * slide-in and slide-out animations for the forward and the pop direction. The fragment's
     * canonical class name is used as its tag.
     */
    private void showFragment(Fragment fragment, boolean setAsInitial, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!setAsInitial) {
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.setCustomAnimations(R.anim.anim_translate_from_right, R.anim.anim_translate_to_left, R.anim.anim_translate_from_left, R.anim.anim_translate_to_right);
        }
        transaction.replace(R.id.content, fragment, fragment.getClass().getCanonicalName()).commit();
    }

    @Override
    public void onBackPressed() {
        // A top fragment that implements BackHandler may consume back by returning true. Otherwise
        // the default handling pops the back stack or finishes.
        if (!(topFragment instanceof BackHandler) || !((BackHandler) topFragment).onBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void goBack() {
        // Does nothing after onSaveInstanceState until the next onResume. Otherwise it pops one
        // entry, or finishes the card when only the initial fragment remains.
        if (!isOnSaveInstanceStateCalled) {
            if (hasBackStackElements()) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void goBackToInitialFragment() {
        if (hasBackStackElements()) {
            // Popping with a null name and the inclusive flag removes every entry. Only the
            // initial fragment, which was never added to the back stack, stays. The call does
            // nothing when the stack is already empty.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private boolean hasBackStackElements() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void setTitle(int titleId) {

        // Resolves the resource and uses the String overload, so both paths set the action bar
        // title rather than the window title.
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(String title) {
        // Without an action bar the title is silently dropped.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setIcon(int iconId) {
        // Only the tablet agent applies the icon; on phones this does nothing.
        getAgent().setIcon(iconId);
    }

    @Override
    public void onStateChange(Api.StateType type, UserSessionInfoDTO dto) {
        // Only a logout closes the card; other state changes are ignored.
        if (type == Api.StateType.LOGGED_OUT) {
            finish();
        }
    }

    @Override
    public void onErrorOccurred(ApiError e) {
        // Level 1 errors alert only when retrying is not possible. Level 4 errors always alert.
        // Every other level is ignored here.
        switch (e.getLevel()) {
            case 1:
                if (!e.isRetryPossible()) {
                    showAlert(e);
                }
                break;
            case 4:
                showAlert(e);
                break;
        }
    }

    private void showAlert(ApiError e) {
        // Dialogs are shown only while resumed. A null localized message falls back to the generic
        // unknown-error text.
        if (isActive) {
            try {
                String errorMessage = e.getLocalizedMessage(this);
                if (errorMessage == null) {
                    errorMessage = getString(R.string.unknownErrorOccurred);
                }
                AlertDialogsHelper.createBuilder(this).setNeutralButton(R.string.ok, null).setMessage(errorMessage)
                        .create().show();
            } catch (WindowManager.BadTokenException ignored) {
                // the window can no longer show dialogs; the alert is skipped
            }
        }
    }

    private Agent getAgent() {
        // The first call comes from onPreCreate at the start of onCreate, so the phone or tablet
        // choice is made before the window is set up. It is kept for the life of this instance.
        if (agent == null) {
            if (getResources().getBoolean(R.bool.isPhone)) {
                agent = new PhoneAgent();
            } else {
                agent = new TabletAgent();
            }
        }
        return agent;
    }

    /**
     * Controls that fragments get from the activity. Setters return the button so calls can be
     * chained. displayAsHome and displayAsAction move a control into the action bar where the
     * current agent allows it.
     */
    public interface ButtonInterface {

        public ButtonInterface displayAsHome();

        public ButtonInterface displayAsAction(int icon);

        public ButtonInterface setText(int text);

        public ButtonInterface setText(String text);

        public boolean isEnabled();

        public ButtonInterface setEnabled(boolean isEnabled);

        public boolean isVisible();

        public ButtonInterface setVisible(boolean isVisible);

        public ButtonInterface setOnClickListener(View.OnClickListener listener);

        public void reset();
    }

    /**
     * Owns the three control wrappers and the separators between the form buttons. It recomputes
     * separator visibility and informs the agent each time a form or home button changes
     * visibility.
     */
    private class ControlButtonsObserver {

        private final WrapperButton bLeft, bCenter, bRight;
        private final View dLeft, dRight, dTop;


        /**
         * Each wrapper's constructor already hides its form button, which calls
         * notifyButtonChanged before all three fields are assigned.
         */
        ControlButtonsObserver(View controlsContainer) {
            bLeft = new WrapperButton(this, (Button) controlsContainer.findViewById(R.id.buttonNegative));
            bCenter = new WrapperButton(this, (Button) controlsContainer.findViewById(R.id.buttonNeutral));
            bRight = new WrapperButton(this, (Button) controlsContainer.findViewById(R.id.buttonPositive));
            dLeft = controlsContainer.findViewById(R.id.separatorLeft);
            dRight = controlsContainer.findViewById(R.id.separatorRight);
            dTop = controlsContainer.findViewById(R.id.separatorButtons);
        }

        void notifyButtonChanged() {
            // Returns early during construction, when later wrappers are still null. This also
            // keeps the phone agent from reading the activity's buttonsObserver field before it is
            // assigned.
            if (bLeft == null || bCenter == null || bRight == null)
                return;

            // Only form button visibility counts. For example, with left and right visible and
            // center hidden, the top and left separators show and the right one is hidden.
            boolean isAnyVisible = bLeft.formButton.isVisible() || bCenter.formButton.isVisible() || bRight.formButton.isVisible();
            boolean isLeftVisible = bLeft.formButton.isVisible() && (bCenter.formButton.isVisible() || bRight.formButton.isVisible());
            boolean isRightVisible = bCenter.formButton.isVisible() && bRight.formButton.isVisible();
            dTop.setVisibility(isAnyVisible ? View.VISIBLE : View.GONE);
            dLeft.setVisibility(isLeftVisible ? View.VISIBLE : View.GONE);
            dRight.setVisibility(isRightVisible ? View.VISIBLE : View.GONE);
            // Lets the phone agent update the action bar home/up state after any change.
            getAgent().onCardButtonChanged();
        }

        void saveState(Bundle outState) {
            // Stores the wrapper's visibility, which is the visibility of whichever delegate is
            // current.
            outState.putBoolean("ctrl_btn_left", bLeft.isVisible());
            outState.putBoolean("ctrl_btn_right", bRight.isVisible());
            outState.putBoolean("ctrl_btn_center", bCenter.isVisible());
        }

        void restoreState(Bundle savedInstanceState) {
            // A missing key defaults to visible. Values are applied to the new wrappers, which
            // start with their form buttons current.
            bLeft.setVisible(savedInstanceState.getBoolean("ctrl_btn_left", true));
            bCenter.setVisible(savedInstanceState.getBoolean("ctrl_btn_center", true));
            bRight.setVisible(savedInstanceState.getBoolean("ctrl_btn_right", true));
        }

        void reinit() {
            // Each call runs through the form button, so the separators and agent are updated on
            // every change.
            bLeft.setVisible(false);
            bCenter.setVisible(false);
            bRight.setVisible(false);
        }

        private MenuButton[] getMenuButtons() {
            // The array order, left then center then right, sets both the menu item order and the
            // click-matching order in onOptionsItemSelected.
            return new MenuButton[]{buttonsObserver.bLeft.menuButton, buttonsObserver.bCenter.menuButton, buttonsObserver.bRight.menuButton};
        }

        public HomeButton[] getHomeButtons() {
            return new HomeButton[]{buttonsObserver.bLeft.homeButton, buttonsObserver.bCenter.homeButton, buttonsObserver.bRight.homeButton};
        }
    }

    /**
     * Routes one control to a form, menu or home delegate. Text, enabled state, listener and icon
     * go to all three, so switching delegates keeps them in step. Visibility belongs only to the
     * current delegate.
     */
    private class WrapperButton implements ButtonInterface {

        private FormButton formButton;
        private MenuButton menuButton;
        private HomeButton homeButton;
        private ButtonInterface currentButton;
        private ButtonInterface[] buttons;

        public WrapperButton(ControlButtonsObserver observer, Button formButton) {
            this.formButton = new FormButton(formButton, observer);
            this.menuButton = new MenuButton();
            this.homeButton = new HomeButton(observer);
            this.buttons = new ButtonInterface[]{this.formButton, this.menuButton, this.homeButton};
            setCurrentButton(this.formButton);
        }

        /**
         * Carries the old current delegate's visibility over to the new one and hides the others.
         * For example, a visible form button switched to menu mode becomes a visible menu item
         * while the form and home delegates go hidden. On the first call nothing was current, so
         * everything starts hidden.
         */
        public void setCurrentButton(ButtonInterface newCurrentButton) {
            boolean wasVisible = this.currentButton != null && this.currentButton.isVisible();
            this.currentButton = newCurrentButton;//choose visible button
            for (ButtonInterface button : this.buttons) {
                if (button == this.currentButton) {
                    button.setVisible(wasVisible);
                } else {
                    button.setVisible(false);
                }
            }
        }

        @Override
        public boolean isEnabled() {
            return currentButton.isEnabled();
        }

        @Override
        public ButtonInterface setEnabled(boolean isEnabled) {
            for (ButtonInterface button : buttons) {
                button.setEnabled(isEnabled);
            }
            return this;
        }

        @Override
        public ButtonInterface setText(int text) {
            for (ButtonInterface button : buttons) {
                button.setText(text);
            }
            // Setting text also shows the control, so a fragment only needs to set a label to
            // display it.
            setVisible(true);
            return this;
        }

        @Override
        public ButtonInterface setText(String text) {
            for (ButtonInterface button : buttons) {
                button.setText(text);
            }
            setVisible(true);
            return this;
        }

        @Override
        public ButtonInterface displayAsHome() {
            // On tablets the agent refuses, so the control stays a form button and its visibility
            // is left as it was.
            if (getAgent().preferActionbarForControls()) {
                setCurrentButton(this.homeButton);
                setVisible(true);
            }
            return this;
        }

        @Override
        public ButtonInterface displayAsAction(int icon) {
            if (getAgent().preferActionbarForControls()) {
                // The icon is pushed to every delegate, though only MenuButton keeps it. The
                // control then switches to menu mode and is shown.
                for (ButtonInterface button : buttons) {
                    button.displayAsAction(icon);
                }
                setCurrentButton(this.menuButton);
                setVisible(true);
            }
            return this;
        }

        @Override
        public boolean isVisible() {
            return currentButton.isVisible();
        }

        @Override
        public ButtonInterface setVisible(boolean isVisible) {
            // Other delegates stay hidden, which keeps only one representation of the control
            // visible at a time.
            currentButton.setVisible(isVisible);
            return this; //do not transmit visible status to any else
        }

        @Override
        public ButtonInterface setOnClickListener(View.OnClickListener listener) {
            for (ButtonInterface button : buttons) {
                button.setOnClickListener(listener);
            }
            return this;
        }

        @Override
        public void reset() {
            // Clears every delegate, then returns to form mode hidden, so a reset control is ready
            // for the next fragment.
            for (ButtonInterface button : buttons) {
                button.reset();
            }
            setCurrentButton(this.formButton);
            setVisible(false);
        }
    }

    /**
     * Backs a control with a real Button in the card's button bar. Hidden means GONE, so the bar's
     * layout closes the gap.
     */
    private class FormButton implements ButtonInterface {

        private final Button button;
        private final ControlButtonsObserver observer;

        private FormButton(Button button, ControlButtonsObserver observer) {
            this.button = button;
            this.observer = observer;
        }

        @Override
        public boolean isEnabled() {
            return button.isEnabled();
        }

        @Override
        public ButtonInterface setEnabled(boolean isEnabled) {
            button.setEnabled(isEnabled);
            return this;
        }

        @Override
        public ButtonInterface setText(int text) {
            // A zero resource id clears the label instead of being passed to setText, since
            // resource ids are never zero.
            if (text != 0) {
                button.setText(text);
            } else {
                button.setText("");
            }
            return this;
        }

        @Override
        public ButtonInterface setText(String text) {
            button.setText(text);
            return this;
        }

        @Override
        public boolean isVisible() {
            return button.getVisibility() == View.VISIBLE;
        }

        @Override
        public ButtonInterface setVisible(boolean isVisible) {
            button.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            // Notifies on every call, even when visibility did not change, so the separators
            // always match the buttons.
            observer.notifyButtonChanged();
            return this;
        }

        @Override
        public ButtonInterface setOnClickListener(View.OnClickListener listener) {
            button.setOnClickListener(listener);
            return this;
        }

        @Override
        public void reset() {
            setText(0);
            setEnabled(true);
            setOnClickListener(null);
        }

        @Override
        public ButtonInterface displayAsHome() {
            return this;
        }

        @Override
        public ButtonInterface displayAsAction(int icon) {
            return this;
        }
    }

    /**
     * Keeps the control's state until onCreateOptionsMenu turns it into a menu item. Each setter
     * calls invalidateOptionsMenu only when its value actually changes, to avoid rebuilding the
     * menu needlessly.
     */
    private class MenuButton implements ButtonInterface {

        private boolean isEnabled = true;
        private boolean isVisible = false;
        private int textId;
        private String text;
        private int actionDrawableId;
        private View.OnClickListener listener;
        private MenuItem menuItem;

        @Override
        public boolean isEnabled() {
            return isEnabled;
        }

        @Override
        public ButtonInterface setEnabled(boolean isEnabled) {
            if (this.isEnabled != isEnabled) {
                this.isEnabled = isEnabled;
                invalidateOptionsMenu();
            }
            return this;
        }

        @Override
        public ButtonInterface setText(int text) {
            // Also counts as a change when a string text is set, because the string would
            // otherwise keep taking priority over the id in getText.
            if (this.textId != text || this.text != null) {
                this.textId = text;
                this.text = null;
                invalidateOptionsMenu();
            }
            return this;
        }

        @Override
        public ButtonInterface setText(String text) {
            // Compares the current text, passed through Strings.indemnify, with the new one, and
            // rebuilds the menu only when they differ.
            if (!Strings.indemnify(this.text).equals(text)) {
                this.text = text;
                invalidateOptionsMenu();
            }
            return this;
        }

        @Override
        public ButtonInterface displayAsHome() {
            return this;//we can't change home action at menu button
        }

        @Override
        public ButtonInterface displayAsAction(int icon) {
            // Only stored. The wrapper's following setVisible call rebuilds the menu when
            // visibility changes.
            actionDrawableId = icon;
            return this;
        }

        @Override
        public boolean isVisible() {
            return isVisible;
        }

        @Override
        public ButtonInterface setVisible(boolean isVisible) {
            if (this.isVisible != isVisible) {
                this.isVisible = isVisible;
                invalidateOptionsMenu();
            }
            return this;
        }

        @Override
        public ButtonInterface setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        private String getText() {
            // A string text wins over a resource id. With neither set the result is empty, which
            // makes createMenuItem skip the item.
            if (text != null) {
                return text;
            } else if (textId != 0) {
                return Strings.indemnify(getResources().getText(textId));
            } else {
                return "";
            }
        }

        private boolean handleMenuClick(MenuItem item) {
            // Matches by identity against the item made in the latest menu build. The listener
            // gets a null view because no View was clicked.
            if (item != null && item == menuItem && listener != null) {
                listener.onClick(null);
                return true;
            }
            return false;
        }

        public void createMenuItem(Menu menu) {
            // A control without text gets no menu item, even when visible.
            if (!Strings.isNullOrEmpty(getText())) {
                menuItem = menu.add(getText());
                if (menuItem != null) {
                    menuItem.setVisible(isVisible());
                    menuItem.setEnabled(isEnabled());

                    // The item is always placed in the action bar, showing the icon when one is
                    // set and the text otherwise.
                    int flags = MenuItem.SHOW_AS_ACTION_ALWAYS;
                    if (actionDrawableId != 0) {
                        menuItem.setIcon(actionDrawableId);
                    } else {
                        flags |= MenuItem.SHOW_AS_ACTION_WITH_TEXT;
                    }
                    menuItem.setShowAsActionFlags(flags);
                }
            }
        }

        @Override
        public void reset() {
            // A zero id also clears any string text, so getText becomes empty and no item is
            // created until new text arrives.
            setText(0);
            setEnabled(true);
            setOnClickListener(null);
        }
    }

    /**
     * Represents a control shown as the action bar's home/up button. It has no view and ignores
     * text. Its visibility feeds the phone agent through the observer, and handleHomePressed
     * receives the home item selection.
     */
    private class HomeButton implements ButtonInterface {

        private boolean isVisible = false;
        private boolean isEnabled = true;
        private View.OnClickListener listener;
        private final ControlButtonsObserver observer;

        private HomeButton(ControlButtonsObserver observer) {
            this.observer = observer;
        }

        @Override
        public boolean isEnabled() {
            return isEnabled;
        }

        @Override
        public ButtonInterface setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
            return this;
        }

        @Override
        public ButtonInterface setText(int text) {
            return this;
        }

        @Override
        public ButtonInterface setText(String text) {
            return this;
        }

        @Override
        public ButtonInterface displayAsHome() {
            return this;
        }

        @Override
        public boolean isVisible() {
            return isVisible;
        }

        @Override
        public ButtonInterface setVisible(boolean isVisible) {
            // Notifies only on a real change, so the action bar home state is not reapplied on
            // every call.
            if (this.isVisible != isVisible) {
                this.isVisible = isVisible;
                observer.notifyButtonChanged();
            }
            return this;
        }

        @Override
        public ButtonInterface setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void reset() {
            setText(0);
            setEnabled(true);
            setOnClickListener(null);
        }

        public boolean handleHomePressed() {
            // A click is consumed only when the button is enabled, visible and has a listener.
            // Otherwise the next home button or the default handling gets it.
            if (isEnabled && isVisible) {
                if (listener != null) {
                    listener.onClick(null);
                    return true;
                }
            }
            return false;
        }

        @Override
        public ButtonInterface displayAsAction(int icon) {
            return this;
        }
    }

    /**
     * Device-specific hooks that CardActivity calls from fixed lifecycle points, plus the rule for
     * whether controls may move into the action bar.
     */
    private interface Agent {
        void onPreCreate(Bundle savedInstanceState);

        void onCreate(Bundle savedInstanceState);

        void onAttachedToWindow();

        void onStart();

        void onCardButtonChanged();

        void setIcon(int iconId);

        void onCreateOptionsMenu();

        boolean preferActionbarForControls();
    }

    /**
     * Phone behavior: an action bar without icon or logo, a home/up affordance shown only while
     * some control is in home mode, and controls allowed to move into the action bar.
     */
    private class PhoneAgent implements Agent {

        @Override
        public void onPreCreate(Bundle savedInstanceState) {
            // Requested only on a fresh creation.
            if (savedInstanceState == null) {
                requestWindowFeature(Window.FEATURE_ACTION_BAR);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The icon is cleared so the action bar shows only the title until a control turns on
            // home/up.
            if (getActionBar() != null) {
                getActionBar().setIcon(null);
                getActionBar().setDisplayUseLogoEnabled(false);
            }
        }

        @Override
        public void onAttachedToWindow() {

        }

        @Override
        public void onStart() {
            //Allow the ActionBar title to take up to two lines
            int titleTextId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            if (titleTextId != 0) {
                TextView titleView = (TextView) findViewById(titleTextId);
                if (titleView != null) {
                    titleView.setSingleLine(false);
                    titleView.setMaxLines(2);
                }
            }
        }

        @Override
        public void onCardButtonChanged() {
            // Home/up is shown while any of the three controls is in home mode and visible, and
            // hidden as soon as none is.
            boolean isHomeVisible = buttonsObserver.bLeft.homeButton.isVisible() || buttonsObserver.bCenter.homeButton.isVisible() || buttonsObserver.bRight.homeButton.isVisible();
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(isHomeVisible);
                actionBar.setDisplayShowHomeEnabled(isHomeVisible);
            }

        }

        @Override
        public void setIcon(int iconId) {

        }

        @Override
        public void onCreateOptionsMenu() {

        }

        @Override
        public boolean preferActionbarForControls() {
            // Always true, so on phones displayAsHome and displayAsAction move controls into the
            // action bar.
            return true;
        }

        private void clearMenuItemsLeftPadding() {
            ViewGroup actionMenuView = searchRecursively("ActionMenuView");
            if (actionMenuView != null) {
                final int childCount = actionMenuView.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        final View child = actionMenuView.getChildAt(i);
                        child.setPadding(0, child.getPaddingTop(), child.getPaddingRight(), child.getPaddingBottom());
                    }
                } else {
                    actionMenuView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            clearMenuItemsLeftPadding();
                            v.removeOnLayoutChangeListener(this);
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    clearMenuItemsLeftPadding();
                                }
                            });
                        }
                    });
                }
            }
        }

        private ViewGroup searchRecursively(String classSimpleName) {
            final View decorView = getWindow().getDecorView();
            if (decorView instanceof ViewGroup) {
                return searchRecursively((ViewGroup) decorView, classSimpleName);
            }
            return null;
        }

        private ViewGroup searchRecursively(ViewGroup parent, String classSimpleName) {
            final Class<? extends ViewGroup> aClass = parent.getClass();
            if (aClass.getSimpleName().equals(classSimpleName)) {
                return parent;
            } else {
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        final ViewGroup value = searchRecursively((ViewGroup) child, classSimpleName);
                        if (value != null) {
                            return value;
                        }
                    }
                }
                return null;
            }
        }
    }

    /**
     * Tablet behavior: a card-sized window that reports outside touches, an action bar with home,
     * up and logo always shown, and controls that always stay as form buttons.
     */
    private class TabletAgent implements Agent {

        @Override
        public void onPreCreate(Bundle savedInstanceState) {
            // Requested on every creation, including recreation from saved state.
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayUseLogoEnabled(true);
            }
        }

        @Override
        public void onAttachedToWindow() {
            adjustSize();
            // Watching outside touches makes the window deliver ACTION_OUTSIDE events, which
            // dispatchTouchEvent uses to close a non-modal card.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onCardButtonChanged() {
        }

        private void adjustSize() {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Each side is the preferred card size capped by the screen size minus a padding. For
            // example, a 800 px screen height with 100 px padding caps the height at 700. A 900 px
            // card height becomes 700, while a 600 px card height stays 600.
            int maxWidth = size.x - getResources().getDimensionPixelSize(R.dimen.cardWidthPadding);
            int maxHeight = size.y - getResources().getDimensionPixelSize(R.dimen.cardHeightPadding);

            int height = Math.min(maxHeight, getResources().getDimensionPixelSize(R.dimen.cardHeight));
            int width = Math.min(maxWidth, getResources().getDimensionPixelSize(R.dimen.cardWidth));
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = width;
            lp.height = height;
            // When the height reaches the cap, the card is pinned to the top and moved down by the
            // background's top padding. Otherwise it is centered.
            if (height >= maxHeight) {
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                Drawable background = getWindow().getDecorView().getBackground();
                if (background != null) {
                    Rect bgPaddings = new Rect();
                    background.getPadding(bgPaddings);
                    lp.y = bgPaddings.top;
                }
            } else {
                lp.gravity = Gravity.CENTER;
            }
            getWindow().setAttributes(lp);
        }

        @Override
        public void setIcon(int iconId) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setIcon(iconId);
            }
        }

        @Override
        public void onCreateOptionsMenu() {

        }

        @Override
        public boolean preferActionbarForControls() {
            // Always false, so on tablets displayAsHome and displayAsAction leave controls as form
            // buttons.
            return false;
        }
    }
}
