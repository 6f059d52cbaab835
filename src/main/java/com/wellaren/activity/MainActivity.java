/*
 * Builds the main screen from the shared ApplicationContext: the action bar takes the theme
 * colour, and the drawer lists the module names in the same order as dataManager.modules. Picking
 * a row closes the drawer and swaps the matching module's fragment into R.id.content: a forum
 * account screen for type "Forum", and a web screen for any other type. Sign-in and sign-up
 * results are passed on to whichever fragment is shown.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ccna.security.answers.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the app data's modules in a drawer, the picked module's screen beside it.
 */
public class MainActivity extends AppCompatActivity
{
	/**
	 * Set in onCreate before any listener can fire; every module lookup here goes through its
	 * dataManager.
	 */
	private ApplicationContext appContext;
	private DrawerLayout drawer;
	private ListView drawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The manifest must name ApplicationContext as the application class, or this cast throws
		// ClassCastException.
		appContext = (ApplicationContext) getApplicationContext();
		setContentView(R.layout.activity_main);
		// Color.parseColor throws IllegalArgumentException for a string it can't read, so a bad
		// theme colour in the app data stops this screen from opening.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)));

		drawer = (DrawerLayout) findViewById(R.id.drawer);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position is used directly as an index into modules, which holds only because
				// refreshDrawer builds the adapter from that list in the same order.
				showModule(appContext.dataManager.modules.get(position));
				drawer.closeDrawers();
			}
		});
		// The menu of the shown screen can change with its state, so it is built again when the drawer closes.
		drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
		{
			@Override
			public void onDrawerClosed(View drawerView)
			{
				supportInvalidateOptionsMenu();
			}
		});
		refreshDrawer();

		// After recreation the fragment manager restores the fragment that was shown, so the first
		// module is only shown on a fresh start; showing it again would replace the user's choice.
		if (savedInstanceState == null)
		{
			// Requires at least one module; an empty list throws IndexOutOfBoundsException here.
			showModule(appContext.dataManager.modules.get(0));
		}
	}

	/**
	 * Fills the drawer with the modules again, and rebuilds the menu.
	 */
	public void refreshDrawer()
	{
		List<String> names = new ArrayList<String>();
		for (Module module : appContext.dataManager.modules)
		{
			names.add(module.name);
		}
		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		supportInvalidateOptionsMenu();
	}

	private void showModule(Module module)
	{
		Fragment fragment;
		Bundle arguments = new Bundle();
		// The match is exact and case-sensitive, so any other type value, including "forum", opens
		// a web screen.
		if (module.type.equals("Forum"))
		{
			fragment = new ForumAccountFragment();
			// The two fragment kinds read their module id under different argument keys, so each
			// branch must use its own key.
			arguments.putLong("ARG_MODULE_ID", module.id);
		}
		else
		{
			fragment = new WebFragment();
			arguments.putLong("ModuleId", module.id);
		}
		fragment.setArguments(arguments);
		// replace removes whatever fragment is in R.id.content, so only one module's screen is
		// kept at a time.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home button in the action bar opens the drawer from the start edge.
		if (item.getItemId() == android.R.id.home)
		{
			drawer.openDrawer(GravityCompat.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The results of sign in (3) and sign up (7) reach the shown screen as request 111.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3 || requestCode == 7)
		{
			// Null when no module screen has been added yet, in which case the result is dropped.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
			if (fragment != null)
			{
				fragment.onActivityResult(111, resultCode, data);
			}
		}
	}
}
