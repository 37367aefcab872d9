/*
 * A dialog that shows the user's stored point total, three fixed reward tiers, up to three banner
 * images and one promo text, each taken from static fields on StartActivity. Each banner or text
 * whose value is non-empty gets a click handler. That handler opens its configured link and then
 * adds 3 to the "diem" preference when that preference holds a number. Each lookup sits in its own
 * try block, so a bad value leaves only its own view unset. The whole layout and the rate button
 * both call openAppStore.
 */
package com.garnorio.docbao;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class RewardDialogFragment extends DialogFragment {
    /**
     * Holds only the most recently created dialog. The close button dismisses its own dialog.
     */
    public static RewardDialogFragment instance;

    /**
     * Each call replaces the static instance with the newly created dialog.
     */
    public static RewardDialogFragment newInstance() {

        instance = new RewardDialogFragment();

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view itself.
        View rootView = inflater.inflate(R.layout.dialogqua, container,
                false);
        ImageView imgclose = rootView.findViewById(R.id.imgclosef);
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from dismiss is ignored, so a failed close leaves the dialog
                    // open without crashing.
                    dismiss();
                } catch (Exception e) {

                }
            }
        });
        TextView txttongdiem = rootView.findViewById(R.id.txttongdiem);
        try {
            // The total is only written when the "diem" preference is present; otherwise the text
            // from the layout stays.
            if (AppUtils.getPref(getContext(), "diem") != null && AppUtils.getPref(getContext(), "diem") != "") {
                txttongdiem.setText("Tổng điểm hiện tại : " + AppUtils.getPref(getContext(), "diem"));
            }
        } catch (Exception e) {

        }


        TextView txtmaso = rootView.findViewById(R.id.txtmaso);
        // The three tier texts are fixed strings and do not depend on the stored total.
        txtmaso.setText("Tổng điểm = 100 nhận được ngay thẻ cào 50k");

        TextView txtmaso2 = rootView.findViewById(R.id.txtmaso2);
        txtmaso2.setText("Tổng điểm = 200 nhận được ngay thẻ cào 100k");

        TextView txtmaso3 = rootView.findViewById(R.id.txtmaso3);
        txtmaso3.setText("Tổng điểm = 1000 nhận được ngay thẻ cào 500k");
        ImageView ungdung1 = rootView.findViewById(R.id.ungdung1);
        try {
            // Image URL topBannerImageUrl opens topBannerLink. Likewise 9 opens 10, 11 opens 12, and
            // text 13 opens 8. A null config value throws inside this try, so that view gets no
            // listener.
            if (!StartActivity.topBannerImageUrl.equalsIgnoreCase("") && !StartActivity.topBannerImageUrl.equalsIgnoreCase(null)) {
                Picasso.with(getContext()).load(StartActivity.topBannerImageUrl).into(ungdung1);
                ungdung1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The link opens first, and the points are only added afterwards.
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(StartActivity.topBannerLink)));

                        try {
                            if (AppUtils.getPref(getContext(), "diem") != null && AppUtils.getPref(getContext(), "diem") != "") {
                                // For example, a stored "12" becomes 15 and is saved as "15". A
                                // value that is not a number makes parseInt throw, which is
                                // caught, so the preference stays unchanged.
                                int diem = Integer.parseInt(AppUtils.getPref(getContext(), "diem")) + 3;
                                AppUtils.setPref(getContext(), "diem", diem + "");
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {

        }

        ImageView ungdung2 = rootView.findViewById(R.id.ungdung2);
        try {
            // Same pattern as the first banner, with the middle image and link.
            if (!StartActivity.middleBannerImageUrl.equalsIgnoreCase("") && !StartActivity.middleBannerImageUrl.equalsIgnoreCase(null)) {
                Picasso.with(getContext()).load(StartActivity.middleBannerImageUrl).into(ungdung2);

                ungdung2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(StartActivity.middleBannerLink)));
                        try {
                            if (AppUtils.getPref(getContext(), "diem") != null && AppUtils.getPref(getContext(), "diem") != "") {
                                int diem = Integer.parseInt(AppUtils.getPref(getContext(), "diem")) + 3;
                                AppUtils.setPref(getContext(), "diem", diem + "");
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {

        }
        ImageView ungdung3 = rootView.findViewById(R.id.ungdung3);
        try {
            // Same pattern again, with the bottom image and link.
            if (!StartActivity.bottomBannerImageUrl.equalsIgnoreCase("") && !StartActivity.bottomBannerImageUrl.equalsIgnoreCase(null)) {
                Picasso.with(getContext()).load(StartActivity.bottomBannerImageUrl).into(ungdung3);

                ungdung3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(StartActivity.bottomBannerLink)));

                        try {
                            if (AppUtils.getPref(getContext(), "diem") != null && AppUtils.getPref(getContext(), "diem") != "") {
                                int diem = Integer.parseInt(AppUtils.getPref(getContext(), "diem")) + 3;
                                AppUtils.setPref(getContext(), "diem", diem + "");
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {

        }


        TextView caunoithuong = rootView.findViewById(R.id.caunoithuong);
        try {
            // The promo text opens topBannerLink, the same target as the first banner, and adds
            // the same 3 points.
            if (!StartActivity.rewardLinkText.equalsIgnoreCase("") && !StartActivity.rewardLinkText.equalsIgnoreCase(null)) {
                caunoithuong.setText(StartActivity.rewardLinkText);

                caunoithuong.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(StartActivity.topBannerLink)));

                        try {
                            if (AppUtils.getPref(getContext(), "diem") != null && AppUtils.getPref(getContext(), "diem") != "") {
                                int diem = Integer.parseInt(AppUtils.getPref(getContext(), "diem")) + 3;
                                AppUtils.setPref(getContext(), "diem", diem + "");
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Exception e) {

        }
        // Tapping anywhere on the dialog body goes to openAppStore, just like the button.
        LinearLayout rateLayout = rootView.findViewById(R.id.fragqua);
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStore();

            }
        });

        // Same action as tapping the layout.
        Button rateButton = rootView.findViewById(R.id.btquago);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStore();

            }
        });

        return rootView;


    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shared by the layout and the button. When topBannerImageUrl is set, it opens topBannerLink.
     * Otherwise it opens this app's own store page, first through the market scheme and then
     * through the web page if no app handles that.
     */
    public void openAppStore() {
        // link vao app
        if (!TextUtils.isEmpty(StartActivity.topBannerImageUrl)) {
            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(StartActivity.topBannerLink)));
        } else {

            Uri uri = null;
            // The package name comes from the context, so the store page is for whichever app is
            // running this dialog.
            final String appPackageName = getContext().getPackageName();
            try {
                // read from market
                uri = Uri.parse("market://details?id=" + appPackageName);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException anfe) {
                // read from google play
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

}
