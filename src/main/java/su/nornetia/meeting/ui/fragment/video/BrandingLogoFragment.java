/*
 * Shows the event's branding logo. When the session model's event style has a frame logo or an
 * event logo, the fragment starts a loader with that resource id and a target pixel width. The
 * loader fetches the image through Api, decodes it and scales it to that width, and the result is
 * set on the image view, which is then made visible. The view reference is cleared in
 * onDestroyView, so a bitmap that arrives after that is dropped.
 */
package su.nornetia.meeting.ui.fragment.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.media.dto.EventStyleDTO;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;

/**
 * Logo branding
 *
 */
public class BrandingLogoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Bitmap> {

    /**
     * Null before onCreateView and after onDestroyView; setBrandingLogoImage checks it so that a
     * late result is ignored.
     */
    private ImageView brandingLogo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_branding_logo, container, false);
        brandingLogo = (ImageView) view.findViewById(R.id.brandingLogo);

        SessionController sessionController = Locator.locate(SessionController.class);
        SessionModel sessionModel = sessionController.getModel();
        if (sessionModel != null && brandingLogo != null) {
            EventStyleDTO styleDTO = sessionModel.getMediaRoomInfo().mCurrentSession.mEventStyle;
            // The frame logo wins when both are set, and it picks both the width dimension and the
            // resource id. With neither set, no loader starts and the view stays as inflated.
            if (styleDTO.mFrameLogo != null || styleDTO.mEventLogo != null) {
                int res = styleDTO.mFrameLogo != null ? R.dimen.brandingUserIFrameWidth : R.dimen.brandingUserLogoWidth;
                int dstWidth = getResources().getDimensionPixelSize(res);
                String resId = (styleDTO.mFrameLogo != null ? styleDTO.mFrameLogo : styleDTO.mEventLogo).mId;

                Bundle args = new Bundle();
                args.putString(BrandingLogoLoader.RES_ID, resId);
                args.putInt(BrandingLogoLoader.DST_WIDTH, dstWidth);
                // Loader id 0 is the only one this fragment uses; initLoader reuses an existing
                // loader with that id instead of building a new one from these args.
                getLoaderManager().initLoader(0, args, this);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        brandingLogo = null;
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        return new BrandingLogoLoader(getContext(), args);
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap resultBitmap) {
        // A null bitmap means the load failed and was logged, so the view is left as it was.
        if (resultBitmap != null) {
            setBrandingLogoImage(resultBitmap);
        }
    }

    private void setBrandingLogoImage(Bitmap bitmap) {
        if (brandingLogo != null) {
            brandingLogo.setImageBitmap(bitmap);
            brandingLogo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }

    private static class BrandingLogoLoader extends NewThreadLoader<Bitmap> {
        public static final String RES_ID = "resId";
        public static final String DST_WIDTH = "dstWidth";

        private String mResId;
        private int mDstWidth;

        public BrandingLogoLoader(Context context, Bundle args) {
            super(context);
            mResId = args.getString(RES_ID);
            mDstWidth = args.getInt(DST_WIDTH);
        }

        @Override
        protected Bitmap loadInBackground(int id) throws InterruptedException {
            String fmt = "/services/resource?resourceId=%s";
            String path = String.format(fmt, mResId);
            try {
                InputStream stream = Locator.locate(Api.class).openStream(path);
                Bitmap image;
                try {
                    image = BitmapFactory.decodeStream(stream);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Debug.log(e);
                        }
                    }
                }
                if (image == null) throw new ApiException("Bitmap cannot be decoded from stream");

                // The height keeps the source aspect ratio. For example, a 400x300 image with
                // mDstWidth 200 gives 200 / 400f * 300 = 150; the float cast avoids integer
                // division.
                int dstHeight = (int) (mDstWidth / (float) image.getWidth() * image.getHeight());
                // The false flag turns off bilinear filtering when scaling.
                return Bitmap.createScaledBitmap(image, mDstWidth, dstHeight, false);
            } catch (ApiException e) {
                Debug.log(e);
                return null;
            }
        }
    }
}
