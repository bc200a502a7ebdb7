/*
 * A RecyclerView adapter that lays out a category grid. Position 0 is a supplied header view,
 * position 1 a supplied badges/labels view, then one inflated card per category, then a supplied
 * footer view. A category's list index is its position minus 2. Cards load their image through
 * Glide, from a bundled drawable named like the URL's file when one exists, otherwise from the URL
 * itself. Clicks open the Play Store, an external browser or RecipeListActivity, depending on the
 * category's type. mContext is set in onCreateViewHolder and then used by binding and click
 * handling.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hamburger.recipes.R;

import java.util.ArrayList;
import java.util.List;

import ixnevel.data.Category;
import ixnevel.rezepte.utils.Tools;

public class CategoriesGridAdapter extends RecyclerView.Adapter<CategoriesGridAdapter.ViewHolder> {

    private static int ITEM_VIEW_TYPE_HEADER = 1;
    private static int ITEM_VIEW_TYPE_LABEL = 2;
    private static int ITEM_VIEW_TYPE_BADGE = 3;
    private static int ITEM_VIEW_TYPE_FOOTER = 4;
    /**
     * The header and label rows come before the categories, so subtracting this from a position
     * gives the category index.
     */
    private static final int NUM_EXTRA_VIEWS_ADDED_WITHOUT_FOOTER = 2;
    /**
     * Adds the footer. Example: 5 categories give 8 rows, with the footer at position 7.
     */
    private static final int NUM_EXTRA_VIEWS_ADDED = NUM_EXTRA_VIEWS_ADDED_WITHOUT_FOOTER + 1;
    Context mContext;
    List<Category> mItems;
    View mHeader;
    View mFooter;
    View mBadgesLabels;

    /**
     * mContext is not set here; it is first assigned when a view holder is created.
     */
    public CategoriesGridAdapter( View headerView, View footerView, View badgesLabelsView,
                                 ArrayList<Category> items) {

        this.mHeader = headerView;
        this.mFooter = footerView;
        this.mBadgesLabels = badgesLabelsView;
        this.mItems = items;
    }

    public void addItems(List<Category> items) {
        // Replaces the list reference and redraws every row, since positions shift whenever the
        // count changes.
        this.mItems = items;
        notifyDataSetChanged();
    }

    /**
     * True for the header, label and footer positions. onBindViewHolder skips these because their
     * views arrive already built.
     */
    public boolean takesOneRow(int pos) {
        return (pos == 0) || (pos == 1) || isFooterPosition(pos);
    }

    /**
     * The header, footer and label holders all wrap the exact View objects passed to the
     * constructor. Only category cards are inflated here.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        mContext = viewGroup.getContext();
        final ViewHolder holder;
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            holder = new ViewHolder(this, mHeader);
        } else if (viewType == ITEM_VIEW_TYPE_FOOTER) {
            holder = new ViewHolder(this, mFooter);
        } else if (viewType == ITEM_VIEW_TYPE_LABEL) {
            holder = new ViewHolder(this, mBadgesLabels);
        } else {

            View card = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_grid_item, viewGroup, false);
            holder = new ViewHolder(this, card);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 while the holder is not bound to a position,
                    // and the "> 0" check rejects that case.
                    if (mItems != null && mItems.size() > 0
                            && holder.getAdapterPosition() > 0) {
                        Category category = mItems.get(holder.getAdapterPosition() - NUM_EXTRA_VIEWS_ADDED_WITHOUT_FOOTER);
                        if (category.isPlaystoreApp()) {
                            if (!TextUtils.isEmpty(category.getOptionalVar())) {
                                try {
                                    Tools.openMarketWithReferrer(category.getOptionalVar(), mContext, Tools.getAppPackageName(mContext));
                                    Toast.makeText(mContext, mContext.getString(R.string.message_open_market), Toast.LENGTH_SHORT).show();
                                    // The cast requires the adapter's context to be a
                                    // MainActivity. If it is not, the exception is swallowed after
                                    // the toast has already appeared.
                                    MainApplication.getInstance().onPromoClicked("promo_inside_home", category.getType(), category.getOptionalVar(), ((MainActivity) mContext).awsAnalytics, mContext);
                                } catch (Exception ex) {

                                }
                            }
                        } else if (category.isWebsite()) {
                            if (!TextUtils.isEmpty(category.getOptionalVar())) {
                                try {
                                    Tools.openInExternalBrowser(mContext, category.getOptionalVar());
                                    Toast.makeText(mContext, mContext.getString(R.string.message_open_website), Toast.LENGTH_SHORT).show();
                                    MainApplication.getInstance().onPromoClicked("promo_inside_home", category.getType(), category.getOptionalVar(), ((MainActivity) mContext).awsAnalytics, mContext);
                                } catch (Exception ex) {

                                }
                            }
                        } else if (category.isDishType() || TextUtils.isEmpty(category.getOptionalVar())) {
                            // Open url using the RecipeListActivity
                            RecipeListActivity.openWithUrl(mContext, category.getRecipesUrl(), category.getTitle());
                        }
                    }
                }
            });
        }
        return holder;
    }

    /**
     * Only category cards reach the lookup; the three fixed rows return early.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (takesOneRow(position)) {
            return;
        }
        Category item = mItems.get(position - NUM_EXTRA_VIEWS_ADDED_WITHOUT_FOOTER);
        int imageRes = getDrawableFromUrl(item.getImageUrl());
        if (imageRes != 0) {
            // load from local image
            Glide.with(mContext)
                    .load(imageRes).listener(new RequestListener<Integer, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The loading indicator is hidden only on success. On failure it stays
                    // visible, and returning false lets Glide handle the error in its usual way.
                    holder.loadingImageLayout.setVisibility(View.GONE);// hide loading indicator
                    return false;
                }
            })
                    .into(holder.categoryIcon);
        } else {
            // load from web
            Glide.with(mContext)
                    .load(item.getImageUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.loadingImageLayout.setVisibility(View.GONE);// hide loading indicator
                    return false;
                }
            })
                    .into(holder.categoryIcon);
        }

        holder.categoryTitle.setText(item.getTitle());
    }

    /**
     * Method to obtain the local drawable resource named like the file in the url
     *
     * @return the resource id, or 0 if there is no such drawable
     */
    private int getDrawableFromUrl(String url) {
        // Example: ".../images/pasta.png" yields "pasta", which is looked up as a drawable in the
        // app's package. A null URL, or a last segment with no ".", throws and falls through to 0.
        try {
            String name = url.substring(url.lastIndexOf('/') + 1, url.length());
            name = name.substring(0, name.lastIndexOf('.'));

            // first try to find image in local drawables
            int res = mContext.getResources().getIdentifier(name, "drawable", Tools.getAppPackageName(mContext));

            if (res != 0) {
                return res;// image exists on the local files
            }
        } catch (Exception ex) {
        }
        Log.d("JJJ", "image not on local" + url);
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked before the switch. With an empty list the footer sits at position
        // 2, which would otherwise be classed as a badge.
        if (isFooterPosition(position)) {
            return ITEM_VIEW_TYPE_FOOTER;
        }
        switch (position) {
            case 0:
                return ITEM_VIEW_TYPE_HEADER;
            case 1:
                return ITEM_VIEW_TYPE_LABEL;
            default:
                return ITEM_VIEW_TYPE_BADGE;
        }
    }

    private boolean isFooterPosition(int pos) {
        // The footer is the last row, at position size + 2.
        return ((mItems != null) && (mItems.size() + NUM_EXTRA_VIEWS_ADDED - 1 == pos));
    }

    @Override
    public int getItemCount() {
        return mItems.size() + NUM_EXTRA_VIEWS_ADDED;
    }

    /**
     * Holders wrapping the header, footer or label may not contain these ids; the fields are used
     * only for category cards.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final CategoriesGridAdapter adapter;
        public LinearLayout loadingImageLayout;
        public ImageView categoryIcon;
        public TextView categoryTitle;

        public ViewHolder(CategoriesGridAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            categoryIcon = (ImageView) view.findViewById(R.id.categoryImg);
            categoryTitle = (TextView) view.findViewById(R.id.categoryTitleTxt);

            loadingImageLayout = (LinearLayout) view.findViewById(R.id.loadingImageLyt);
        }
    }
}
