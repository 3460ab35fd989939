package su.nornetia.meeting.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.util.Locator;

/**
 * The fragment that displays the application version information.
 */
public class AboutCardFragment extends CardFragment
{
    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_about_card, container, false);
        DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
        ((TextView)rootView.findViewById(R.id.textVersion)).setText(createHeaderText(domainInfo));

        if (domainInfo != null)
        {
            // Each link button is wired only when its URL is present, so a null field leaves that
            // button without a click action.
            if (domainInfo.mPromoSiteUrl != null)
            {
                rootView.findViewById(R.id.buttonAppSite).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        goToLink(domainInfo.mPromoSiteUrl);
                    }
                });
            }

            if (domainInfo.mUserAgreementLink != null)
            {
                rootView.findViewById(R.id.buttonUserAgreement).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        goToLink(domainInfo.mUserAgreementLink);
                    }
                });
            }

        }

        rootView.findViewById(R.id.buttonRateApp).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToRate();
            }
        });

        rootView.findViewById(R.id.buttonTellFriend).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tellFriend();
            }
        });

        return rootView;
    }

    @Override
    public void onSetupButtons()
    {
        // The neutral button is shown as home, labelled close, and calls goBack.
        getNeutralButton().displayAsHome().setText(R.string.close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBack();
            }
        });
    }

    private void goToRate()
    {
        // Tries the store app's market scheme first. When no activity can handle it,
        // ActivityNotFoundException is caught and the same listing opens as a web page.
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=su.nornetia.meeting")));
        }
        catch (ActivityNotFoundException anfe)
        {
            startActivity(new Intent(
                Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=su.nornetia.meeting")));
        }
    }

    private void goToLink(int stringId)
    {
        goToLink(getString(stringId));
    }

    private void goToLink(String link)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Counts the activities that can resolve each intent and chooses by case. Email only starts
     * email, SMS only starts SMS, both shows a chooser popup, and with neither nothing happens.
     */
    private void tellFriend()
    {
        final PackageManager packageManager = getActivity().getPackageManager();
        final Intent sendMailIntent = createEmailIntent();
        final Intent sendSmsIntent = createSmsIntent();
        int countEmailActivities = packageManager.queryIntentActivities(
            sendMailIntent, PackageManager.GET_RESOLVED_FILTER).size();
        int countSmsActivities = packageManager.queryIntentActivities(
            sendSmsIntent, PackageManager.GET_RESOLVED_FILTER).size();

        if ((countEmailActivities > 0) && (countSmsActivities == 0))
        {
            startActivity(sendMailIntent);
        }
        else if ((countEmailActivities == 0) && (countSmsActivities > 0))
        {
            startActivity(sendSmsIntent);
        }
        else if ((countEmailActivities > 0) && (countSmsActivities > 0))
        {
            ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity());
            listPopupWindow.setListSelector(ContextCompat.getDrawable(getActivity(), R.drawable.ic_dummy));
            View anchorView = getView().findViewById(R.id.buttonTellFriend);
            listPopupWindow.setAnchorView(anchorView);

            List<String> items = Arrays.asList(
                getResources().getString(R.string.sendEmail),
                getResources().getString(R.string.sendSms));
            ListPopupWindowAdapter listPopupAdapter = new ListPopupWindowAdapter(items);
            listPopupWindow.setAdapter(listPopupAdapter);
            // Both rows are built and measured up front so the popup's content width fits the
            // wider label. The fragment's root view serves only as the parent that supplies a
            // context.
            View view = listPopupAdapter.getView(0, null, (ViewGroup)getView());
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view2 = listPopupAdapter.getView(1, null, (ViewGroup)getView());
            view2.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            listPopupWindow.setContentWidth(Math.max(view.getMeasuredWidth(), view2.getMeasuredWidth()));
            // Offsetting by the anchor width minus the popup width lines up their right edges. For
            // a 300 pixel anchor and a 200 pixel popup, the popup shifts right by 100.
            listPopupWindow.setHorizontalOffset(anchorView.getWidth() - listPopupWindow.getWidth());
            // A negative offset equal to the anchor's height raises the popup so it opens over the
            // button instead of below it.
            listPopupWindow.setVerticalOffset(-anchorView.getHeight());
            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The labels double as item keys: the clicked text is compared with the
                    // resource strings instead of using positions.
                    String text = (String)listPopupAdapter.getItem(position);
                    if (text.equals(getResources().getString(R.string.sendSms)))
                    {
                        startActivity(sendSmsIntent);
                    }
                    else if (text.equals(getResources().getString(R.string.sendEmail)))
                    {
                        startActivity(sendMailIntent);
                    }
                }
            });

            listPopupWindow.show();
        }
    }

    /**
     * A minimal adapter over plain strings for the popup, producing one padded TextView per row.
     */
    private class ListPopupWindowAdapter extends BaseAdapter
    {
        private List<String> mItems;

        public ListPopupWindowAdapter(List<String> items)
        {
            mItems = items;
        }

        @Override
        public int getCount()
        {
            return mItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView textView;
            // Reuses a recycled TextView when one is offered. Only newly made views get the style
            // and padding, which a recycled row from this adapter already has.
            if (convertView instanceof TextView)
            {
                textView = (TextView)convertView;
            }
            else
            {
                textView = new TextView(parent.getContext());
                // The Context overload of setTextAppearance is the only one before API 23; newer
                // releases use the single-argument form.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    textView.setTextAppearance(parent.getContext(), R.style.dropdownTextStyle);
                }
                else
                {
                    textView.setTextAppearance(R.style.dropdownTextStyle);
                }

                int padding = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.spinnerTextViewPadding);
                textView.setPadding(padding, padding, padding, padding);
            }

            textView.setText((String)getItem(position));
            return textView;
        }

        public void setItems(List<String> items)
        {
            this.mItems = items;
        }
    }

    private Intent createEmailIntent()
    {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The rfc822 MIME type narrows resolution to apps that handle email messages, and the
        // activity count in tellFriend depends on that.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.tellFriendSubject, getResources().getString(R.string.app_name)));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, createTellFriendMessageBody());
        return emailIntent;
    }

    private Intent createSmsIntent()
    {
        // An sms: URI with no number opens a messaging app with the recipient left empty, and the
        // sms_body extra pre-fills the text.
        Intent sendSmsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        sendSmsIntent.putExtra("sms_body", createTellFriendMessageBody());
        return sendSmsIntent;
    }

    private String createTellFriendMessageBody()
    {
        // The body is the resource text, a newline, then the web store link; the email and SMS
        // intents share it.
        return (getResources().getString(R.string.tellFriendBody)
            + "\n"
            + "http://play.google.com/store/apps/details?id=su.nornetia.meeting");
    }

    private CharSequence createHeaderText(DomainDTO domainInfo)
    {
        String copyright = getString(R.string.copyright); // In case we have
                                                          // error retrieving
                                                          // domain info

        if (domainInfo != null)
        {
            copyright = domainInfo.mCopyright;
        }
        return (getString(R.string.app_name) + "\n" + getString(R.string.version) + " 1.9 (191)" + "\n\n" + copyright);
    }
}
