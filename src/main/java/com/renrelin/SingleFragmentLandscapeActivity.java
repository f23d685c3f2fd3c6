package com.renrelin;

/**
 * Host that shows its fragment in landscape (see the manifest).
 */
public class SingleFragmentLandscapeActivity extends SingleFragmentActivity {
}
