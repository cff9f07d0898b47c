/*
 * Feeds an author list page: the initial JSON response is read into one Authors object and wrapped
 * in a single HotAuthorItemData row. Once the activity is created, it sets the list divider height
 * and wires a search box, a search icon and a cancel button from the caller's layout. A search
 * from the keyboard or the icon empties the list, builds a "searchauthor_v1" request URL with the
 * keyword, stores it in the activity's intent and loads it. The anonymous parser turns each
 * returned AuthorData into an AuthorItemData and appends the rows to the list.
 */
package cn.zendarel.book.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.book.datamodule.AuthorData;
import cn.zendarel.book.datamodule.Authors;
import cn.zendarel.book.itemdata.AuthorItemData;
import cn.zendarel.book.itemdata.HotAuthorItemData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

/**
 * 全部作者页面
 */
public class AllBookAuthorDataFactory extends AbstractJsonListDataFactory
{
	/**
	 * Query parameter names used when building the search URL in searchAuthor.
	 */
	private final String KEYWORD = "keyword";
	private final String REQUESTID = "requestid";

	/**
	 * Looked up by id in initView, so they stay null until onActivityCreate has run.
	 */
	EditText searchText;
	ImageButton cancelAction;
	private ImageView imageviewSearchAuthor;

	public AllBookAuthorDataFactory(Activity callerActivity,
			Collection initialItems)
	{
		super(callerActivity, initialItems);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jsonreader)
			throws UniformErrorException, IOException, Exception
	{
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		Authors allAuthor = new Authors();
		jsonreader.readObject(allAuthor);
		// The whole author set becomes one row rather than one row per author; when items is
		// absent this response adds no rows.
		if (allAuthor.items != null)
		{
			datas.add(new HotAuthorItemData(mCallerActivity, allAuthor));
		}
		return datas;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState)
	{
		super.onActivityCreate(savedInstanceState);
		// Only the divider height depends on a ListBrowserActivity host; initView runs either way
		// and dereferences the three looked-up views without null checks.
		if (mCallerActivity instanceof ListBrowserActivity)
		{
			ListBrowserActivity activity = (ListBrowserActivity) mCallerActivity;
			activity.getListView().setDividerHeight(
					(int) mCallerActivity.getResources().getDimension(
							R.dimen.chart_histogram_gap_line));
		}
		initView();
	}

	private void initView()
	{
		searchText = (EditText) mCallerActivity
				.findViewById(R.id.search_author_text);
		cancelAction = (ImageButton) mCallerActivity
				.findViewById(R.id.cancel_action);
		imageviewSearchAuthor = (ImageView) mCallerActivity
				.findViewById(R.id.imagesearchAuthor);
		// Shows a search action on the soft keyboard, which the listener below handles.
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchText
				.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						// The action is reported as consumed only for a non-blank word; blank
						// input returns false and starts no search.
						boolean isKeyDown = false;
						final String searchWord = v.getText().toString()
								.trim();
						if (Utils.isEmpty(searchWord))
						{
						} else
						{
							isKeyDown = true;
							// searchAuthor empties and refills the list view, so it is run on the
							// UI thread.
							mCallerActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									searchAuthor(searchWord);
								}
							});
						}
						return isKeyDown;
					}
				});
		cancelAction.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCallerActivity.finish();
			}
		});
		imageviewSearchAuthor.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// This path trims only for the emptiness check and passes the untrimmed text on,
				// while the keyboard path passes the trimmed word.
				if (searchText.getText().toString() == null
						|| searchText.getText().toString().trim().length() <= 0)
				{
					Toast.makeText(mCallerActivity, "请输入关键字",
							Toast.LENGTH_SHORT).show();
				} else
				{
					searchAuthor(searchText.getText().toString());
				}
			}
		});
	}

	/**
	 * Replaces the current rows with search results for word. The list is emptied first so results
	 * never mix with earlier rows, and the caller is cast to ListBrowserActivity.
	 */
	private void searchAuthor(String word)
	{
		DataLoader loader = DataLoader.getDefault(mCallerActivity);
		IHttpHeaderMaker httpHeaderMaker = MiguApplication
				.getDefaultHttpHeaderMaker(mCallerActivity);
		Intent intent = mCallerActivity.getIntent();
		((ListBrowserActivity) mCallerActivity).emptyListView();
		String url = UriBuilder.buildPPSUri(
				mCallerActivity,
				new BasicNameValuePair[] {
						new BasicNameValuePair(REQUESTID, "searchauthor_v1"),
						new BasicNameValuePair(KEYWORD, word) }).toString();
		// The URL is written into the activity's intent both as the "url" extra and through
		// IntentUtil.setContentUrl, so later reads of that intent see the search request instead
		// of the original one.
		intent.putExtra("url", url);
		IntentUtil.setContentUrl(intent, url);
		loader.loadUrl(url, (String) null, httpHeaderMaker,
				new JsonBaseParser(mCallerActivity)
				{

					@Override
					protected boolean parseJsonData(JsonObjectReader reader,
							String dataSourceToken,
							boolean notifyActivityOnResultReceived)
							throws UniformErrorException
					{
						// A null reader adds nothing, leaving the list empty after emptyListView.
						if (reader != null)
						{
							try
							{
								ListBrowserActivity activity = (ListBrowserActivity) AllBookAuthorDataFactory.this.mCallerActivity;
								List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
								Authors allAuthor = new Authors();
								reader.readObject(allAuthor);
								if (allAuthor.items != null)
								{
									for (AuthorData author : allAuthor.items)
									{
										datas.add(new AuthorItemData(
												AllBookAuthorDataFactory.this.mCallerActivity, author));
									}
								}
								// The end-of-list hint is added when paging info is missing or
								// totalPage is 1; with totalPage 3 no hint is added.
								if (allAuthor.pageInfo == null
										|| (allAuthor.pageInfo != null && allAuthor.pageInfo.totalPage == 1))
								{
									datas.add(new ListDownToBottomHintItem(
											AllBookAuthorDataFactory.this.mCallerActivity));
								}
								activity.addListView(datas, true);
							} catch (UniformErrorException e)
							{
								throw e;
							} catch (Exception e)
							{
								e.printStackTrace();
							}

						}
						return false;
					}
				});
	}
}
