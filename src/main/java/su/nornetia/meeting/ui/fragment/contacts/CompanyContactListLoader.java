/*
 * Loads the organization's contacts on a background thread by asking the contact service for the
 * full list and copying each returned DTO into a MobileContactDtoWrapper. An ApiException, or a
 * null list in the response, makes the result null rather than empty, so callers can tell a
 * failure from an organization with no contacts. Interruption is passed up to NewThreadLoader.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.contact.dto.GetContactList;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;

/**
 * Organization contacts loader
 */
class CompanyContactListLoader extends NewThreadLoader<List<MobileContactDtoWrapper>> {
    CompanyContactListLoader(Context context) {
        super(context);
    }

    @Override
    protected List<MobileContactDtoWrapper> loadInBackground(int flags) throws InterruptedException {
        List<MobileContactDTO> dtoList = fetchContactList();
        List<MobileContactDtoWrapper> result = convert(dtoList);
        return result;
    }

    private static List<MobileContactDTO> fetchContactList() throws InterruptedException {
        try {
            GetContactList request = new GetContactList();
            // A freshly constructed GetContactList is sent unchanged, and an ApiException is
            // turned into null.
            return Locator.locate(Api.class).getContactService().getContactList(request).mReturn;
        } catch (ApiException e) {
            return null;
        }
    }

    private static List<MobileContactDtoWrapper> convert(List<MobileContactDTO> src) {
        List<MobileContactDtoWrapper> dst = null;
        if (src != null) {
            // Sized to the source, so an n-item response fills without resizing; an empty source
            // gives an empty list, not null.
            dst = new ArrayList<MobileContactDtoWrapper>(src.size());
            for (MobileContactDTO struct : src) {
                // Every field is assigned by reference, so objects such as mTags are shared with
                // the DTO rather than copied. The constructor arguments (false, null) are the same
                // for every contact.
                MobileContactDtoWrapper item = new MobileContactDtoWrapper(false, null);
                item.mId = struct.mId;
                item.mName = struct.mName;
                item.mNote = struct.mNote;
                item.mAvatarResource = struct.mAvatarResource;
                item.mTags = struct.mTags;
                item.mProfileNote = struct.mProfileNote;
                item.mType = struct.mType;
                item.mProfileId = struct.mProfileId;
                item.mPresentStatus = struct.mPresentStatus;
                item.mPresenceStatus = struct.mPresenceStatus;
                item.mGroupNames = struct.mGroupNames;
                item.mCompany = struct.mCompany;
                item.mEmail = struct.mEmail;
                item.mPhone = struct.mPhone;
                dst.add(item);
            }
        }
        return dst;
    }
}
