/*
 * Builds a form for creating a note contact from a known e-mail or phone passed in as fragment
 * arguments. newInstance stores the DTO's e-mail and phone, and onCreateCardView reads them back.
 * It shows the known value as a coloured label, prefills the name with it and hides the matching
 * input field. The positive button calls createNoteContact, which builds a DTO from the arguments
 * and fields, validates it and hands it to the host activity through Interface. A validation
 * failure shows an alert instead.
 */
package su.nornetia.meeting.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.contact.dto.ContactType;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

/*

NoteContactCreateFragment class.

Specific contacts managing fragment, used to create new note contact.

*/

public class NoteContactCreateFragment extends CardFragment
{
    // argument key for the contact's e-mail
    private final static String EXTRA_EMAIL = "extra_email";

    // argument key for the contact's phone
    private final static String EXTRA_PHONE = "extra_phone";

    /**
     * These view references are valid only between onCreateCardView and onDestroyView, which
     * clears them.
     */
    private EditText editTextName;
    private EditText editTextEmail;
    private EditText editTextPhone;
    private EditText editTextNote;
    private EditText editTextTags;

    /**
     * Copies of the arguments, read again on each view creation; createMobileContactDTO prefers
     * them over the matching input fields.
     */
    private String mEmail;
    private String mPhone;


    //locks the positive button depending on the name field
    private final ButtonLocker buttonLocker = new ButtonLocker();

    /*
    Method creates the fragment with the contact's e-mail and phone as arguments
    */
    public static NoteContactCreateFragment newInstance( MobileContactDTO dto ){
        
        Bundle args = new Bundle();

        // Null values are left out of the bundle, so getString later returns null for them and
        // onCreateCardView can reject a DTO that has neither value.
        if( dto.mEmail != null )
            args.putString( EXTRA_EMAIL, dto.mEmail );
        if( dto.mPhone != null )
            args.putString( EXTRA_PHONE, dto.mPhone );

        NoteContactCreateFragment fragment = new NoteContactCreateFragment();
        fragment.setArguments( args );
        return fragment;

    }

    // method to perform specific goBack / Add buttons actions
    @Override
    public void onSetupButtons()
    { 
        
        // CardFragment.setupButtons resets all three buttons just before calling this, so every
        // view creation configures them from scratch.
        getNeutralButton()
            .setText( R.string.back )
            .displayAsHome()
            .setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    // goBack posts to a handler, so the navigation back runs after this click
                    // handler returns.
                    NoteContactCreateFragment.this.goBack();
                }
            } );

            getPositiveButton()
            .setText( R.string.add )
            .displayAsAction( 0 )
            .setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    createNoteContact();
                }
            } );

        // CardFragment.onCreateView calls setupButtons before creating the card view, so the
        // button is attached here before the name field is attached in onCreateCardView.
        buttonLocker.attachToButtons( getPositiveButton() );

    }

    //ask the template view to get required card view elements to be manipulated
    @Override
    public View onCreateCardView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        
        View v = inflater.inflate( R.layout.fragment_contact_edit, container, false );

        mEmail = getArguments().getString( EXTRA_EMAIL );
        mPhone = getArguments().getString( EXTRA_PHONE );
        // With both values blank the fragment throws during view creation, so the form never opens
        // without a known e-mail or phone.
        if( Strings.isNullOrEmpty( mEmail ) && Strings.isNullOrEmpty( mPhone ) )
            throw new RuntimeException( "Either e-mail or phone should be provided to create note contact" );

        final TextView textViewName = (TextView) v.findViewById( R.id.textName );

        editTextName = (EditText) v.findViewById( R.id.editTextName );
        editTextEmail = (EditText) v.findViewById( R.id.editTextEmail );
        editTextPhone = (EditText) v.findViewById( R.id.editTextPhone );

        // E-mail wins when both are given: only this branch runs and the phone field stays visible
        // for editing.
        if( Strings.isNotNullOrEmpty( mEmail ) ){

            final String s = getString( R.string.email ) + ": " + mEmail;

            Spannable span = new SpannableString( s );
            ForegroundColorSpan colorSpan =
                new ForegroundColorSpan( ContextCompat.getColor( getActivity(), R.color.ivcsBrightFg ) );
            // The colour covers only the label: for a 6-character label in "label: addr", indices
            // 0 to 6 are coloured and ": addr" keeps the default colour.
            span.setSpan( colorSpan, 0, getString( R.string.email ).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

            textViewName.setText( span );

            // Prefilling the name keeps the field that the positive button's locker watches
            // non-empty from the start.
            editTextName.setText( mEmail );

            editTextEmail.setVisibility( View.GONE );

        }

        else if( Strings.isNotNullOrEmpty( mPhone ) ){

            // Without domain info, outgoing calls count as unavailable and the phoneNoVVoIP label
            // is used.
            DomainDTO domainData = Locator.locate( Api.class ).getDomainInfo();
            final boolean outgoingCallAvailable = domainData != null && domainData.mOutgoingCallAvailable;
            int stringId = ( outgoingCallAvailable ? R.string.phoneOrVVoIP : R.string.phoneNoVVoIP );

            final String s = getString( stringId ) + ": " + mPhone;

            Spannable span = new SpannableString( s );
            ForegroundColorSpan colorSpan = 
                new ForegroundColorSpan( ContextCompat.getColor( getActivity(), R.color.ivcsBrightFg ) );
            // Here the coloured range ends one character past the label: for a 5-character label,
            // indices 0 to 6 cover the label and the following colon.
            span.setSpan( colorSpan, 0, getString( stringId ).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

            textViewName.setText( span );

            editTextName.setText( mPhone );

            editTextPhone.setVisibility( View.GONE );

        }

        // Only the name field controls the lock; note and tags stay optional.
        buttonLocker.attachToTextFields( editTextName );

        editTextNote = (EditText) v.findViewById( R.id.editTextNote );
        editTextTags = (EditText) v.findViewById( R.id.editTextTags );

        return v;

    }

@Override
    public void onStart()
    {
        
        super.onStart();
        // This runs after CardFragment.onStart. setTitle also stores the title, so it is saved on
        // rotation and restored when a custom title view is removed.
        setTitle( R.string.noteContact );

    }

    @Override
    public void onDestroyView()
    {
        
        // The fields are cleared after the base teardown because the fragment can outlive its
        // view, for example on the back stack, and would otherwise keep the old views alive.
        super.onDestroyView();

        editTextPhone = null;
        editTextEmail = null;
        editTextNote = null;
        editTextTags = null;
        editTextName = null;

    }

    /*
    Validates the entered data and passes the new contact on, or shows the validation alert
    */
    private void createNoteContact(){

        try{

            // The DTO is built first, so validation checks exactly the values that will be handed
            // on.
            MobileContactDTO contact = createMobileContactDTO();

            Validator.validate( contact.mName, R.string.name, Validator.TYPE_CONTACT_NOTE_NAME );
            Validator.validate( contact.mNote, R.string.note, Validator.TYPE_CONTACT_NOTE );
            // The typed e-mail is checked only when the contact started from a phone and the user
            // entered one; a value taken from the arguments is not checked here.
            if( Strings.isNotNullOrEmpty( mPhone ) && Strings.isNotNullOrEmpty( contact.mEmail ) )
                Validator.validate( contact.mEmail, R.string.email, Validator.TYPE_CONTACT_EMAIL );
            if( Strings.isNotNullOrEmpty( mEmail ) && Strings.isNotNullOrEmpty( contact.mPhone ) )
                Validator.validate( contact.mPhone, R.string.phoneNoVVoIP, Validator.TYPE_CONTACT_PHONE );

            // This is reached only if every validate call returns normally; the first
            // ValidationException skips the remaining checks and shows its alert.
            delegateContactCreation( contact );

        } catch( ValidationException exc ){ Validator.showAlert( getActivity(), exc ); }

    }

    /*
    Builds the note contact DTO from the arguments and the entered fields
    */
    private MobileContactDTO createMobileContactDTO(){

        MobileContactDTO mobileContactDTO = new MobileContactDTO();

        // Argument values take precedence over the fields, and the field matching the argument is
        // hidden in onCreateCardView anyway.
        mobileContactDTO.mEmail = Strings.firstNotNull( mEmail, Strings.indemnify( editTextEmail ) );
        mobileContactDTO.mPhone = Strings.firstNotNull( mPhone, Strings.indemnify( editTextPhone ) );
        // name falls back to the e-mail below (if name from editTextName is empty)
        mobileContactDTO.mName = Strings.indemnify( editTextName );

        mobileContactDTO.mName = Strings.firstNotNull( mobileContactDTO.mName, mobileContactDTO.mEmail );
        mobileContactDTO.mType = new ContactType( ContactType.Value.NOTE );
        mobileContactDTO.mNote = Strings.indemnify( editTextNote );
        mobileContactDTO.mTags = Strings.splitTags( Strings.indemnify( editTextTags ) );
        // Company is cleared and groups start empty, so a note contact carries only name, e-mail,
        // phone, note and tags.
        mobileContactDTO.mCompany = null;
        mobileContactDTO.mGroupNames = new ArrayList< String > ();

        return mobileContactDTO;

    }

    /*
    Passes the new contact to the parent activity
    */
    private void delegateContactCreation( MobileContactDTO dto ){

        final FragmentActivity activity = getActivity();
        // After detach getActivity returns null and the contact is dropped; a host that does not
        // implement Interface makes the cast throw ClassCastException.
        if( activity != null )
            ( (Interface) activity ).onAddNoteContact( dto );

    }

     
    /**
     * The host activity implements this to receive the validated contact; the fragment does not
     * keep it.
     */
    public interface Interface {
        public void onAddNoteContact( MobileContactDTO dto );
    }

}
