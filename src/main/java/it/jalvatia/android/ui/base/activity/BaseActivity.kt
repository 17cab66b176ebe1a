package it.jalvatia.android.ui.base.activity

import androidx.appcompat.app.AppCompatActivity

/** Base of the program's plain screens. */
abstract class BaseActivity : AppCompatActivity()
