/*
 * Shows a forum module's account screen as two list cards, one with account actions and one with
 * forum links, plus an optional action-bar search. When the activity is created, the fragment
 * reads the module id, fetches the account from the forum manager, hides both cards and starts
 * LoadAccountTask. That task loads whatever config or user is missing on a background thread, then
 * builds fresh card providers whose items follow the account state at that moment, shows the cards
 * and fades out the progress bar. The refresh menu item and an activity result with request code
 * 111 run the same load again. Card items open activities keyed by the module id, and sign out
 * clears the user and stored credentials before ClearCacheTask signs out and resets the manager's
 * session.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ErrorReporter;
import com.wellaren.common.ThemeType;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.util.BackgroundTask;
import com.ccna.security.answers.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own search listener; onCreateOptionsMenu registers it for query submission and close
 * only when the search item is shown.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
	/**
	 * Set in onCreate and read by every later callback and inner class, so onCreate must run
	 * before anything else here.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the fragment arguments in onActivityCreated; passed to the manager calls and as
	 * the ARG_MODULE_ID extra of each launched activity.
	 */
	protected long moduleId;

	/**
	 * Holds the most recent load so the refresh handler can check its status and avoid starting a
	 * second load while one is running.
	 */
	private LoadAccountTask loadTask;

	/**
	 * Single instance read by both card providers when they build their items, and stripped of its
	 * user on sign out.
	 */
	private ForumAccount account;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	private SearchView searchView;
	/**
	 * Stays null until the options menu is built; onQueryTextSubmit collapses it after a search.
	 */
	protected MenuItem searchItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast requires the application object to be an ApplicationContext, since the theme,
		// forum manager and credential store are all reached through it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only the exact string "DARK" selects the dark layout; any other value, including a
		// different case, falls through to the light one.
		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
		{
			// Inflated with a null parent, so the root layout's own layout params are not applied
			// against the container.
			return inflater.inflate(R.layout.forum_account_dark, null);
		}
		else
		{
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the key is missing, so the fragment must be created with
		// this argument to address a real module.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumManager.getForumAccount(moduleId);

		// setup cards
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until the first load finishes, so no half-built card is ever
		// visible.
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// A new load starts on every activity creation; no saved state is used to skip it.
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// The menu must be inflated before the refresh and search items can be looked up below.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try
		{
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			// Get the SearchView and set the searchable configuration
			searchItem = menu.findItem(R.id.menu_search);

			// search is only offered in the main activity, to signed-in users or where guests may search
			if (!account.allowsGuestSearch() && !account.isSignedIn() || !(getActivity() instanceof MainActivity))
			{
				// Returning here also skips the icon choice below, so the refresh item keeps the
				// icon from the menu resource whenever search is hidden.
				searchItem.setVisible(false);
				return;
			}

			searchItem.setVisible(true);
			// The cast requires the menu item's action view to be the support SearchView.
			searchView = (SearchView) searchItem.getActionView();
			try
			{
				searchView.setIconifiedByDefault(true); // Do iconify the widget; do not expand by default
				searchView.setQueryHint(this.getString(R.string.search_hint));
				SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
				// Without a SearchManager the view gets no searchable info, but the listeners
				// below are still registered.
				if (null != searchManager)
				{
					SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
					searchView.setSearchableInfo(info);
				}
				// A failure while configuring the search view is logged here and does not stop the
				// icon choice that follows.
				searchView.setOnQueryTextListener(this);
				searchView.setOnCloseListener(this);
			}
			catch (Exception ex)
			{
				ErrorReporter.log(ex);
			}

			// A white contrast color means the action bar is dark, so white icons are used,
			// otherwise black. A malformed color string makes parseColor throw, which the outer
			// catch logs, leaving the default icons.
			if (ThemeType.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE)
			{
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
				searchItem.setIcon(R.drawable.ic_search_white_24dp);
			}
			else
			{
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
				searchItem.setIcon(R.drawable.ic_search_black_24dp);
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_refresh)
		{
			// A refresh tap during a running load is ignored; the tap is still passed to the
			// superclass below.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)
			{
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
		}
		// The superclass result is returned even when the refresh was handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code triggers a reload; results for any other code leave the cards as
		// they are.
		if (requestCode == 111)
		{
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	/**
	 * Loads on a background thread; onPreExecute shows the progress bar and onPostExecute rebuilds
	 * both cards from the account.
	 */
	private final class LoadAccountTask extends BackgroundTask
	{

		@Override
		protected Object doInBackground()
		{
			// onPostExecute rebuilds the cards whether this returns true or false.
			return loadAccount();
		}

		/**
		 * Loads only the missing pieces: config when it is null and the user when it is null.
		 * Values already present are kept, so with both set a refresh makes no manager calls.
		 */
		private Boolean loadAccount()
		{
			try
			{
				if (account.config == null)
				{
					appContext.forumManager.loadConfig(moduleId);
				}
				if (account.user == null)
				{
					// sign in with the stored credentials when there is no session
					if (!appContext.forumManager.hasSession())
					{
						// Credentials come from the store keyed by this account; the sign-out
						// dialog writes null into both entries.
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.signIn(username, password);
					}
					// The user is loaded whether or not a sign-in was attempted just above.
					appContext.forumManager.loadUser(moduleId);
				}
				return true;
			}
			catch (Exception ex)
			{
				// Any failure is logged and reported as false; the cards are then built from
				// whatever state the account already holds.
				ErrorReporter.log(ex);
				return false;
			}
		}

		@Override
		protected void onPreExecute()
		{
			try
			{
				// getView can be null if the view is gone; the resulting exception is caught and
				// logged rather than crashing the task.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			}
			catch (Exception ex)
			{
				ErrorReporter.log(ex);
			}
		}

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// Skips binding once the fragment is detached, because getString and getActivity used
			// by the providers need an attached fragment.
			if (!isAdded())
			{
				return;
			}

			// bind account card
			AccountCardProvider accountCardProvider = new AccountCardProvider(appContext);
			// A new provider is built on every load, and init calls the header, card and children
			// overrides, so the item list reflects the current sign-in state.
			accountCardProvider.init();
			// The first bind attaches the card with setCard; later loads swap it in with
			// replaceCard.
			if (null == accountCard.getCard())
			{
				accountCard.setCard(accountCardProvider);
			}
			else
			{
				accountCard.replaceCard(accountCardProvider);
			}
			accountCard.setVisibility(View.VISIBLE);

			// bind forum card
			ForumLinksCardProvider forumLinkCardProvider = new ForumLinksCardProvider(appContext);
			forumLinkCardProvider.init();
			if (null == forumCard.getCard())
			{
				forumCard.setCard(forumLinkCardProvider);
			}
			else
			{
				forumCard.replaceCard(forumLinkCardProvider);
			}
			forumCard.setVisibility(View.VISIBLE);
			
			try
			{
				if (getView() != null)
				{
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// The listener hides the bar when the fade ends, so it disappears after the
					// animation instead of snapping away.
					outAnimation.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(outAnimation);
				}
			}
			catch (Exception ex)
			{
				ErrorReporter.log(ex);
			}
		}

		/**
		 * Keeps the progress bar handed in so the bar can be set to GONE once the fade-out
		 * animation ends.
		 */
		final class HideProgressListener implements Animation.AnimationListener
		{
			private ProgressBar progressBar;

			public HideProgressListener(ProgressBar progressBar)
			{
				this.progressBar = progressBar;
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		}
	}

	/**
	 * Builds the account card: a header with the user name and avatar, and rows of actions chosen
	 * by sign-in state and forum support.
	 */
	public final class AccountCardProvider extends CardWithList
	{

		private List<ListObject> items;
		
		public AccountCardProvider(Context context)
		{
			super(context);
		}

		@Override
		protected CardHeader initCardHeader()
		{
			AccountHeaderCard headerCard = new AccountHeaderCard(getContext());
			
			// The user name is used only when signed in and non-empty; otherwise the header gets
			// the generic title and iconUrl stays null, so the default avatar is shown.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName))
			{
				headerCard.setTitle(account.user.userName);				
				headerCard.iconUrl = account.user.avatarUrl;
			}
			else
			{
				headerCard.setTitle(getString(R.string.account));
			}

			return headerCard;
		}

		@Override
		protected void initCard()
		{
			setShadow(false);
		}

		@Override
		protected List<ListObject> initChildren()
		{
			// Rows are added in a fixed order. Signed out with sign-up enabled gives sign in and
			// sign up; signed in with messages supported but not conversations gives messages,
			// profile and sign out.
			items = new ArrayList<ListObject>();

			// sign in
			if (!account.isSignedIn())
			{
				AccountItemCard signInCard = new AccountItemCard(this);
				signInCard.title = getString(R.string.sign_in);
				signInCard.action = "SIGNIN";
				signInCard.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signInCard);
			}

			// sign up
			if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
					&& account.config.signUpEnabled.equals("1"))
			{
				// Needs a loaded config whose signUpEnabled is exactly "1"; a null config, a null
				// flag or any other string hides this row.
				AccountItemCard signUpCard = new AccountItemCard(this);
				signUpCard.title = getString(R.string.sign_up);
				signUpCard.action = "SIGNUP";
				signUpCard.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signUpCard);
			}
			
			// messages
			if (account.isSignedIn() && account.supportsMessages())
			{
				AccountItemCard replyMessageCard = new AccountItemCard(this);
				replyMessageCard.title = getString(R.string.messages);
				replyMessageCard.action = "MESSAGE";
				replyMessageCard.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(replyMessageCard);
			}

			// conversations
			if (account.isSignedIn() && account.supportsConversations())
			{
				AccountItemCard conversationCard = new AccountItemCard(this);
				conversationCard.title = getString(R.string.conversations);
				conversationCard.action = "CONVERSATION";
				conversationCard.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(conversationCard);
			}
			
			// profile
			if (account.isSignedIn())
			{
				AccountItemCard profileCard = new AccountItemCard(this);
				profileCard.title = getString(R.string.profile);
				profileCard.action = "PROFILE";
				profileCard.iconRes = R.drawable.ic_account_circle_grey600_48dp;				
				items.add(profileCard);
			}
						
			// sign out
			if (account.isSignedIn())
			{
				AccountItemCard signOutCard = new AccountItemCard(this);
				signOutCard.title = getString(R.string.sign_out);
				signOutCard.action = "SIGNOUT";
				signOutCard.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signOutCard);
			}

			return items;			
		}

		@Override
		public View setupChildView(ListObject listObject, View view)
		{
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView valueView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);
			AccountItemCard itemCard = (AccountItemCard) listObject;
			labelView.setText(itemCard.title);
			valueView.setText(itemCard.value);
			iconView.setImageResource(itemCard.iconRes);
			// Every row icon gets the same tint with alpha 200, whatever its drawable.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

	    @Override
	    public int getChildLayoutId()
	    {
	        // Both row layouts must provide row_label, row_value and icon, since setupChildView
	        // looks these up without checking for null.
	        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
	        {
	            return R.layout.forum_account_cardwithlist_item_dark;
	        }
	        else
	        {
	            return R.layout.forum_account_cardwithlist_item_light;
	        }	    
	    }
	    
	    /**
	     * Header that shows an avatar from iconUrl, or a bundled default avatar chosen by theme
	     * when no URL is set.
	     */
	    public final class AccountHeaderCard extends CardHeader
	    {
	        public String iconUrl;

	        public AccountHeaderCard(Context context)
	        {
	            super(context, R.layout.forum_account_cardwithlist_header_main);
	        }

	        @Override
	        public void setupInnerViewElements(View view)
	        {
	            //Retrieve elements
	            if (view != null)
	            {
	            	SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	                if (sdv != null)
	                {
	                    try
	                    {
	                    	// An empty URL loads the theme's bundled default avatar; otherwise the
	                    	// URL string is parsed and requested.
	                    	if (TextUtils.isEmpty(iconUrl))
	                    	{
			                    if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
			                    {			                    	
			                        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
			                        		.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
			                        controllerBuilder.setAutoPlayAnimations(false); // Disable animations
			        				// Passing the old controller lets the image library reuse it
			        				// when the header is bound again.
			        				sdv.setController(controllerBuilder.setOldController(sdv.getController()).build());
		                    	}
		                    	else
		                    	{
					                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
					                		.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
			                        controllerBuilder.setAutoPlayAnimations(false); // Disable animations
			        				sdv.setController(controllerBuilder.setOldController(sdv.getController()).build());
		                    	}
				            }
	                    	else
	                    	{
	                    		PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
	                    				.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
				                controllerBuilder.setAutoPlayAnimations(false); // Disable animations
	                    		sdv.setController(controllerBuilder.setOldController(sdv.getController()).build());
	                    	}
	                    }
	                    catch (Exception ex)
	                    {
	                        ErrorReporter.log(ex);
	                    }					
	                }
	                
	                TextView titleView = (TextView) view.findViewById(R.id.card_header_title);

	                if (titleView != null)
	                {
	                    // mTitle is the value given to setTitle in initCardHeader.
	                    titleView.setText(mTitle);
	                    if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
	                    {
	                    	titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
	                    }
	                    else
	                    {
	                    	titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
	                    }
	                }
	            }
	        }
	    }	    
	    
		/**
		 * One account row; action selects what the click listener does, and title, value and
		 * iconRes feed setupChildView.
		 */
		public final class AccountItemCard extends DefaultListObject
		{
			public String title;
			public String value;
			public int iconRes;
			public String action;

			public AccountItemCard(Card parent)
			{
				super(parent);

				// Activities started from the application context need FLAG_ACTIVITY_NEW_TASK,
				// which is why each branch below adds it.
				setOnItemClickListener(new OnItemClickListener()
				{

					@Override
					public void onItemClick(ListObject card)
					{
						AccountItemCard itemCard = (AccountItemCard) card;

						// Every row built in initChildren sets action, so equals is called on a
						// non-null string.
						if (itemCard.action.equals("MESSAGE"))
						{
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						}
						else if (itemCard.action.equals("CONVERSATION"))
						{
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						}
						else if (itemCard.action.equals("SETTINGS"))
						{
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						}						
						else if (itemCard.action.equals("PEOPLE"))
						{
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						}
						else if (itemCard.action.equals("PROFILE"))
						{
							// Sign-in state is checked again at click time because it may have
							// changed since the card was built.
							if (account.isSignedIn())
							{
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								appContext.startActivity(intent);
							}
						}
						else if (itemCard.action.equals("SIGNIN"))
						{
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the host activity with request code 3, so the result
							// goes to that activity's onActivityResult.
							getActivity().startActivityForResult(intent, 3);
						}
						else if (itemCard.action.equals("SIGNUP"))
						{
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the host activity with request code 7.
							getActivity().startActivityForResult(intent, 7);
						}
						else if (itemCard.action.equals("SIGNOUT"))
						{
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// The local user and stored credentials are cleared at
											// once, before the background sign-out; the drawer
											// refresh below also runs without waiting for that
											// task.
											account.user = null;

											appContext.credentialStore.setUserName(account, null);
											appContext.credentialStore.setPassword(account, null);

											// Runs the manager's sign-out off the UI thread.
											ClearCacheTask clearCacheTask = new ClearCacheTask();
											clearCacheTask.execute();

											if (getActivity() instanceof MainActivity)
											{
												((MainActivity) getActivity()).refreshDrawer();
											}
										}
									}).setNegativeButton(getString(R.string.no), null).show();

						}
					}
				});
			}
		}
	}

	/**
	 * Builds the forum card with a people row when members may be listed and a statistics row.
	 */
	public final class ForumLinksCardProvider extends CardWithList
	{

		private List<ListObject> items;

		public ForumLinksCardProvider(Context context)
		{
			super(context);
		}
		
		@Override
		protected CardHeader initCardHeader()
		{
			ForumHeaderCard headerCard = new ForumHeaderCard(getContext());
			headerCard.setTitle(getString(R.string.forum));
			return headerCard;
		}

		@Override
		protected void initCard()
		{
			setShadow(false);
		}

		@Override
		protected List<ListObject> initChildren()
		{
			items = new ArrayList<ListObject>();

			// people
			if (account.config != null && !account.isMemberListHidden()
					&& (account.config.guestViewMembers != null && account.config.guestViewMembers.equals("1") || account.isSignedIn()))
			{
				// Shown only when config is loaded, the member list is not hidden, and either
				// guests may view members ("1") or the user is signed in. With guestViewMembers
				// "0" and no session the row is left out.
				ForumLinkCard linkCard = new ForumLinkCard(this);
				linkCard.title = getString(R.string.people);
				linkCard.action = "PEOPLE";
                linkCard.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(linkCard);
			}

			// Statistics
			ForumLinkCard linkCard = new ForumLinkCard(this);
			linkCard.title = getString(R.string.statistics);
			linkCard.action = "STATISTICS";
			linkCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(linkCard);

			return items;
		}

		@Override
		public View setupChildView(ListObject listObject, View view)
		{
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView valueView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);
			ForumLinkCard linkCard = (ForumLinkCard) listObject;
			labelView.setText(linkCard.title);
			valueView.setText(linkCard.value);
			iconView.setImageResource(linkCard.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

	    @Override
	    public int getChildLayoutId()
	    {
	        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
	        {
	            return R.layout.forum_account_cardwithlist_item_dark;
	        }
	        else
	        {
	            return R.layout.forum_account_cardwithlist_item_light;
	        }
	    }
	    
		/**
		 * Same header layout as the account card, but initCardHeader never sets iconUrl, so the
		 * icon view is hidden.
		 */
		public final class ForumHeaderCard extends CardHeader
	    {
	        public String iconUrl;

	        public ForumHeaderCard(Context context)
	        {
	            super(context, R.layout.forum_account_cardwithlist_header_main);
	        }

	        @Override
	        public void setupInnerViewElements(View view)
	        {
	            //Retrieve elements
	            if (view != null)
	            {
	            	SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	                if (sdv != null)
	                {
	                    if (TextUtils.isEmpty(iconUrl))
	                    {
	                        sdv.setVisibility(View.GONE);
	                    }
	                    else
	                    {
	                        try
	                        {
	                            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
	                            		.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
	                            controllerBuilder.setAutoPlayAnimations(false); // Disable animations
	        					sdv.setController(controllerBuilder.setOldController(sdv.getController()).build());
	                        }
	                        catch (Exception ex)
	                        {
	                            ErrorReporter.log(ex);
	                        }
	                    }
	                }
	                
	                TextView titleView = (TextView) view.findViewById(R.id.card_header_title);

	                if (titleView != null)
	                {
	                    titleView.setText(mTitle);
	                    if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
	                    {
	                    	titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
	                    }
	                    else
	                    {
	                    	titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
	                    }
	                }
	            }
	        }
	    }	    
	    
		public final class ForumLinkCard extends DefaultListObject
		{
			public String title;
			public String value;
			public int iconRes;
			public String action;

			public ForumLinkCard(Card parent)
			{
				super(parent);
				
				setOnItemClickListener(new OnItemClickListener()
				{

					@Override
					public void onItemClick(ListObject card)
					{
						ForumLinkCard linkCard = (ForumLinkCard) card;

						// Opens the statistics or people activity with the module id; any other
						// action does nothing.
						if (linkCard.action.equals("STATISTICS"))
						{
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						}
						else if (linkCard.action.equals("PEOPLE"))
						{
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(intent);
						}						
					}
				});
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// The query is passed along with the module id; the new-task flag is needed because the
		// application context starts the activity.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);

		// Collapses the action view so the search box closes after submitting.
		searchItem.collapseActionView();
		// Returning true marks the query as handled, so the SearchView does not run its default
		// search intent.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// False leaves text changes to the SearchView's default handling.
		return false;
	}

	@Override
	public boolean onClose()
	{
		// False lets the SearchView clear and iconify itself as usual on close.
		return false;
	}	
	
	/**
	 * Signs out on a background thread and then resets the forum manager's current session and
	 * user.
	 */
	private final class ClearCacheTask extends BackgroundTask
	{
		private boolean signedOut;

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Object doInBackground()
		{
			// The session and user fields below are cleared whatever signOut returns.
			signedOut = appContext.forumManager.signOut(moduleId);

			// reset forum
			appContext.forumManager.currentSession = null;
			appContext.forumManager.currentUser = null;

			return null;
		}

		@Override
		protected void onCancelled()
		{

		}

		@Override
		protected void onPostExecute(Object result)
		{
			try
			{
				// Only checks that the fragment is still attached; nothing else is updated after
				// sign-out.
				if (isAdded() == false)
				{
					return;
				}
			}
			catch (Exception ex)
			{
				ErrorReporter.log(ex);
				return;
			}
		}
	}
}
