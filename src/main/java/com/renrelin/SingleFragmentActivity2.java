package com.renrelin;

/**
 * Host of balance.BalanceCheckFragment, opened from alarms and the USSD accessibility service in a task of its own (see the manifest).
 */
public class SingleFragmentActivity2 extends SingleFragmentActivity {
}
