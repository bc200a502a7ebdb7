/*
 * Fragment that shows a card promoting another app, built from arguments in its Bundle: an image
 * loaded by Glide, an optional title and description, and several click targets. Every click opens
 * the store page for the promoted package with a referrer and reports the click through
 * MainApplication.onPromoClicked. The card shows the app variant of its layout and hides the
 * website variant.
 */
package ixnevel.rezepte;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hamburger.recipes.R;

import ixnevel.rezepte.utils.Tools;

public class PromoteAppCardFragment extends Fragment implements View.OnClickListener {

    String package_name;
    String title;
    String desc;
    String imageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View rootView = getView();

        // Arguments are required: if getArguments returns null, the reads below throw. A missing
        // key gives null, which hides the title or description, or leaves Glide with no URL to
        // load.
        Bundle recipeBundle = getArguments();

        package_name = recipeBundle.getString("package_name");
        imageUrl = recipeBundle.getString("image_url");
        title = recipeBundle.getString("title");
        desc = recipeBundle.getString("desc");

        ImageView promoImage = (ImageView) rootView.findViewById(R.id.promoImg);
        Glide.with(getActivity()).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception exception, String imageSourceUrl, Target<GlideDrawable> target,
                                       boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String imageSourceUrl,
                                           Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The loading overlay is hidden only when the image loads; after a failure it
                // stays visible. Returning false lets Glide still put the image into the
                // ImageView.
                rootView.findViewById(R.id.loadingImageLyt).setVisibility(View.GONE);
                return false;
            }
        }).into(promoImage);

        TextView titleTV = (TextView) rootView.findViewById(R.id.titleTV);
        titleTV.setText(title);
        // Null or empty text collapses the view, so a missing title or description takes no space.
        titleTV.setVisibility(TextUtils.isEmpty(title)
                ? View.GONE
                : View.VISIBLE);
        TextView descTV = (TextView) rootView.findViewById(R.id.descTV);
        descTV.setText(desc);
        descTV.setVisibility(TextUtils.isEmpty(desc)
                ? View.GONE
                : View.VISIBLE);

        // All four views use this fragment as their listener, so a tap on any of them runs the
        // same onClick.
        rootView.findViewById(R.id.content).setOnClickListener(this);
        rootView.findViewById(R.id.downloadBtn).setOnClickListener(this);
        rootView.findViewById(R.id.promoAppLyt).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.promoWebsiteLyt).setVisibility(View.GONE);

        rootView.findViewById(R.id.promoAppLyt).setOnClickListener(this);
        rootView.findViewById(R.id.infoAppBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // A failure to show the toast is ignored, so the store still opens.
            Toast.makeText(getActivity(), getString(R.string.message_open_play), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
        Tools.openMarketWithReferrer(package_name, getActivity(), Tools.getAppPackageName(getActivity()));
        try {
            // Obtain the shared application instance.
            MainApplication application = MainApplication.getInstance();
            // Needs the host activity to be a RecipeListActivity for its awsAnalytics field; any
            // other host throws ClassCastException, which is caught, so the click is then not
            // reported.
            application.onPromoClicked("promo_inside_list", "playstore_app", package_name, ((RecipeListActivity) getActivity()).awsAnalytics, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
