package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;
import android.os.Bundle;

import su.nornetia.meeting.ui.fragment.CardFragment;

/**
 * This is the base class for all creation and editing fragments. To access or modify the conference being
 * edited directly use the getModel/setModel methods.
 */
abstract class BaseConferenceEditFragment extends CardFragment {

    //--- Saved State ---
    private static final String EXTRA_MODEL = "extra_model";
    private static final String EXTRA_INITIAL_MODEL = "extra_initial_model";
    private Interface listener;
    private ConferenceModel savedInitialModel;
    private ConferenceModel model;

    /**
     * A fresh fragment must get its model through setModel() before onCreate runs, or this throws.
     * After recreation the model comes back from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the model from saved state if it was not set directly
        if (model == null) {
            if(savedInstanceState == null){
                throw new IllegalStateException("ConferenceModel must be set via setModel() right after creation");
            } else {
                model = ((ConferenceModel) savedInstanceState.getSerializable(EXTRA_MODEL));
            }
        }

        // The initial model is optional. It is only restored when it was not already set and saved
        // state exists.
        if (savedInitialModel == null && savedInstanceState != null) {
            savedInitialModel = ((ConferenceModel) savedInstanceState.getSerializable(EXTRA_INITIAL_MODEL));
        }
    }

    @Override
    public void onAttach(Context context) {
        // A host that does not implement Interface fails here. The ClassCastException is kept as
        // the cause.
        try {
            listener = (Interface) context;
        } catch (ClassCastException e) {
            throw new RuntimeException("Hosting activity should implement " + Interface.class.getName() + " interface", e);
        }
        super.onAttach(context);
        // The host is told only after super.onAttach, so the fragment is already attached when the
        // host sees it.
        listener.onBaseConferenceFragmentAttached(this);
    }

    @Override
    public void onDetach() {
        // The host is told before super.onDetach and before the listener is cleared. Clearing it
        // after this makes commitModel() a no-op while detached.
        listener.onBaseConferenceFragmentDetached(this);
        super.onDetach();
        listener = null;
    }

    //--- Model access ---

    protected ConferenceModel getModel() {
        return model;
    }

    /**
     * Sets the conference model being edited.
     *
     * @param model the ConferenceModel instance being edited.
     */
    protected void setModel(ConferenceModel model) {
        this.model = model;
    }

    protected ConferenceModel getInitialModel() {
        return savedInitialModel;
    }

    protected void setInitialModel(ConferenceModel savedInitialModel) {
        this.savedInitialModel = savedInitialModel;
    }

    /**
     * Commits the model being edited.
     */
    protected void commitModel() {
        // When the fragment is detached, the commit is silently dropped.
        if (listener != null) {
            listener.commitModel(model);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null models are not written. The matching getSerializable in onCreate then returns null
        // for that key.
        if (model != null) {
            outState.putSerializable(EXTRA_MODEL, model);
        }
        if (savedInitialModel != null) {
            outState.putSerializable(EXTRA_INITIAL_MODEL, savedInitialModel);
        }
    }

    //--- Public Methods ---

    /**
     * Notifies the fragment that the conference model has changed.
     * This method records the new conference model setting and calls onModelChanged(...) method passing the new model.
     *
     * @param model the conference model being edited.
     */
    public final void notifyModelChanged(ConferenceModel model) {
        // The model is stored before the callback, so getModel() inside onModelChanged already
        // returns the new model.
        this.model = model;
        onModelChanged(model);
    }

    /**
     * This method is called whenever notifyModelChanged(...) is called. Inheriting classes should implement the logic attached to the model change in this method.
     * Model passed to this method will always be the same as the one returned by getModel(...) method.
     *
     * @param model the conference model being edited.
     */
    protected abstract void onModelChanged(ConferenceModel model);

    /**
     * Hosting class should implement this interface which will call the methods when fragment is attached and detached. Hosting class should
     * also commit the model whenever instructed.
     */
    public interface Interface {

        /**
         * Loads the conference model.
         *
         * @return the loaded model.
         */
        ConferenceModel loadModel();

        /**
         * Commits the conference model.
         *
         * @param model the model to commit.
         */
        void commitModel(ConferenceModel model);

        /**
         * This method will be called whenever a base-derived fragment is attached.
         *
         * @param fragment the fragment that was attached.
         */
        void onBaseConferenceFragmentAttached(BaseConferenceEditFragment fragment);

        /**
         * This method will be called whenever a base-derived fragment is detached.
         *
         * @param fragment the fragment that was detached.
         */
        void onBaseConferenceFragmentDetached(BaseConferenceEditFragment fragment);

    }
}
