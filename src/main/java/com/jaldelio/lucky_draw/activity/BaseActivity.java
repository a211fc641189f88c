/*
 * An empty Activity subclass that shared screens such as ChestActivity extend.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
