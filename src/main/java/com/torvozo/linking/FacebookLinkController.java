/*
 * Link controller that also needs a hosting fragment and forwarded activity results to finish its
 * sign-in.
 */
package com.torvozo.linking;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public interface FacebookLinkController extends LinkController {

    public void setFragment(Fragment fragment);
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

}
