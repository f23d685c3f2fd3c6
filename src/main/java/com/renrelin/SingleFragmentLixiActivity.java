package com.renrelin;

/**
 * Host of the lixi screens.
 */
public class SingleFragmentLixiActivity extends SingleFragmentActivity {
}
