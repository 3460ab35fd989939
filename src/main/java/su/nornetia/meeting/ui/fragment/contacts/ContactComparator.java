/*
 * Orders contact wrappers by name, case-insensitively and ignoring leading and trailing
 * whitespace, after passing each name through Strings.indemnify.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import java.util.Comparator;

import su.nornetia.meeting.util.Strings;

public class ContactComparator implements Comparator<MobileContactDtoWrapper> {

	@Override
	public int compare(MobileContactDtoWrapper lhs, MobileContactDtoWrapper rhs) {
		String left = Strings.indemnify(lhs.mName).trim().toLowerCase();
		String right = Strings.indemnify(rhs.mName).trim().toLowerCase();
		return left.compareTo(right);
	}
}
