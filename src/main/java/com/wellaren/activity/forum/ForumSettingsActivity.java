package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's settings screen; it has no settings of its own yet.
 */
public class ForumSettingsActivity extends AppCompatActivity
{
}
