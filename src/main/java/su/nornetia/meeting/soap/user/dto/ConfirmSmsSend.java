/*
 * Builds and reads a request that confirms or declines delayed SMS messages, identified by a list
 * of ids. On save, the confirm flag goes out as a property, and each non-null id becomes its own
 * child element named delayedSmsIds, in list order. On load, every such child is turned back into
 * an id and appended to the list.
 */
package su.nornetia.meeting.soap.user.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ConfirmSmsSend extends ComplexSoapObject {

    public ConfirmSmsSend() {

    }

    public ConfirmSmsSend(Boolean confirm, List<DelayedSmsId> delayedSmsIds) {
        mConfirm = confirm;
        mDelayedSmsIds = delayedSmsIds;
    }

    public Boolean mConfirm;

    /**
     * Starts as an empty list so a default instance can be saved or loaded at once; the
     * two-argument constructor replaces it with the caller's list, and loading appends to whatever
     * the list already holds.
     */
    public List<DelayedSmsId> mDelayedSmsIds = new ArrayList<>();

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mConfirm != null)
            soapObject.addProperty("confirm", mConfirm);
        // Null entries are skipped, so a list of three ids with a null in the middle produces two
        // child elements.
        for (DelayedSmsId _objs0 : mDelayedSmsIds)
            if (_objs0 != null) {
                SoapObject _objs = new SoapObject("", "delayedSmsIds");
                _objs0.saveToSoapObject(_objs);
                soapObject.addSoapObject(_objs);
            }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo info = new PropertyInfo();
        int _count = soapObject.getPropertyCount();
        for (int _i = 0; _i < _count; _i++) {
            soapObject.getPropertyInfo(_i, info);
            Object _value = info.getValue();
            String name = info.name;
            if (name == null && _value instanceof SoapObject)
                name = ((SoapObject) _value).getName();

            if ("confirm".equals(name)) {
                try {
                    // parseBoolean treats only "true", in any letter case, as true, so "1" or
                    // "yes" give false.
                    mConfirm = (Boolean.parseBoolean(_value.toString()));
                } catch (NumberFormatException _ex) {
                    mConfirm = (false);
                }

            }
            if ("delayedSmsIds".equals(name)) {
                DelayedSmsId _obj = createSoapObject(DelayedSmsId.class, (SoapObject) _value);
                _obj.loadFromSoapObject((SoapObject) _value);
                mDelayedSmsIds.add(_obj);
            }
        }
    }
}
