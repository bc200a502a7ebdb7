/*
 * Shows a promotion card for a website. onCreateView inflates the shared promo layout.
 * onActivityCreated then reads url, image_url, title and desc from the fragment arguments, loads
 * the image with Glide, fills or hides the two text views and switches the layout to its website
 * variant. Taps on the content area, the website block and the info button all reach onClick,
 * which shows a toast, opens the stored url in an external browser and reports the click through
 * MainApplication. The arguments bundle is read without a null check, so it must be set before
 * onActivityCreated runs.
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

public class PromoteWebsiteCardFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled from the arguments in onActivityCreated; url is read again on every click, so it must
     * be set before any tap can arrive.
     */
    String url, imageUrl, title, desc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView runs before onActivityCreated, so this view is the inflated promo layout
        // and the lookups below find its children.
        final View view = getView();

        Bundle bundle = this.getArguments();
        url = bundle.getString("url");
        imageUrl = bundle.getString("image_url");
        title = bundle.getString("title");
        desc = bundle.getString("desc");

        ImageView img = (ImageView) view.findViewById(R.id.promoImg);
        Glide.with(getActivity())
                .load(imageUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        view.findViewById(R.id.loadingImageLyt).setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(img);

        TextView tvTitle = (TextView) view.findViewById(R.id.titleTV);
        tvTitle.setText(title);
        // TextUtils.isEmpty treats null and "" alike, so a missing title hides the view instead of
        // leaving an empty line.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        TextView tvDesc = (TextView) view.findViewById(R.id.descTV);
        tvDesc.setText(desc);
        tvDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.content).setOnClickListener(this);

        // The promo layout serves both kinds of promotion; the download button and the app block
        // are hidden, and the website block is shown and made clickable.
        view.findViewById(R.id.downloadBtn).setVisibility(View.GONE);
        view.findViewById(R.id.promoAppLyt).setVisibility(View.GONE);
        view.findViewById(R.id.promoWebsiteLyt).setVisibility(View.VISIBLE);
        view.findViewById(R.id.promoWebsiteLyt).setOnClickListener(this);
        view.findViewById(R.id.infoWebsiteBnt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any exception from showing the toast is swallowed, so the browser still opens.
        try {
            Toast.makeText(getActivity(), getString(R.string.message_open_website), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
        }

        Tools.openInExternalBrowser(getActivity(), url);

        try{
            // The cast assumes the host is a RecipeListActivity; with another host the exception
            // is only printed, after the browser has already been opened.
            MainApplication.getInstance().onPromoClicked("promo_inside_list", "website", url, ((RecipeListActivity)getActivity()).awsAnalytics, getContext());
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
