// Stand-in for the ad SDK's express ad (banner or interstitial): a solid placeholder of the slot's size.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private final AdSlot slot;
    private final View view;
    private ExpressAdInteractionListener listener;
    private Dialog dialog;

    TTNativeExpressAd(Context context, AdSlot slot, int color) {
        this.slot = slot;
        this.view = TTAdNative.placeholder(context, color);
        view.setLayoutParams(new ViewGroup.LayoutParams(slot.width, slot.height));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Rendering always succeeds and onAdShow is never called in this stub, whereas the real SDK
     * renders the ad's content and reports when it is shown.
     */
    public void render() {
        TTAdNative.post(() -> listener.onRenderSuccess(view, slot.width, slot.height), 0);
    }

    public View getExpressAdView() {
        return view;
    }

    public void showInteractionExpressAd(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(view, view.getLayoutParams());
        dialog.setOnDismissListener(d -> {
            if (listener instanceof AdInteractionListener) {
                TTAdNative.post(((AdInteractionListener) listener)::onAdDismiss, 0);
            }
        });
        dialog.show();
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String message, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
