/*
 * Shows a paged, searchable list of a server folder's files and downloads a tapped file to
 * external storage before handing it to a viewer app. onActivityCreated reads the ids, scans
 * installed packages in the background, prepares the cache directory, dialog and share template,
 * then calls sendDocumentReq. Each request runs on a worker thread and reports a message code to
 * handler, whose handleMessage merges the page into allLists, rebinds the list through initData
 * and resets the pull widget. pageNo, curPageNo and isRefresh are shared by the pull callbacks,
 * the worker thread and the handler, and decide which page is fetched and whether the list is
 * replaced.
 */
package com.alvotia.julp.fragment.data;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.YtCore;
import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;
import cn.bidaround.ytcore.util.YtToast;

import com.alvotia.julp.R;
import com.alvotia.julp.adapter.DataAdapter;
import com.alvotia.julp.aysnc.AsyncDownData;
import com.alvotia.julp.base.BaseFragment;
import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.bean.AppInfo;
import com.alvotia.julp.bean.FileBean;
import com.alvotia.julp.widget.refresh.PullToRefreshBase;
import com.alvotia.julp.widget.refresh.PullToRefreshListView;
import com.alvotia.julp.widget.toast.MyToast;
import com.alvotia.julp.widget.utils.Constants;
import com.alvotia.julp.widget.utils.DateTimeHelper;
import com.alvotia.julp.widget.utils.OpenFiles;
import com.alvotia.julp.widget.utils.StringHelper;
import com.alvotia.julp.widget.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list, search box, dialogs and share template are all looked up from getView() in
 * onActivityCreated, so none of these fields is usable before that callback has run.
 */
public class DataFragment extends BaseFragment {

	/**
	 * Created in initData the first time a page arrives, bound to allLists; the search box later
	 * swaps its backing list.
	 */
	private DataAdapter adapter; //数据适配器对象 
	
	private InputMethodManager inputMethodManager; //输入法管理对象
	private EditText query; // 查询输入框
	private ImageButton clearSearch; // 一键清除按钮  
	
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	/**
	 * Formats the "last updated" label of the pull widget as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * Holds the most recent page parsed on the worker thread; it is replaced, not appended to, on
	 * each successful response, and handleMessage copies it into allLists.
	 */
	private ArrayList<FileBean> documentList = new ArrayList<FileBean>(); // 服务器获取的资料列表
	/**
	 * Every page loaded so far, in arrival order; it backs the adapter and is what the search
	 * filter scans. A pull-down refresh or a tap on the reload panel empties it.
	 */
	private ArrayList<FileBean> allLists = new ArrayList<FileBean>(); // 所有的资料数据
	/**
	 * Cleared and refilled on every text change with the allLists entries whose name contains the
	 * typed text.
	 */
	private ArrayList<FileBean> searchList = new ArrayList<FileBean>(); // 模糊查询数据
	
	/**
	 * Folder and customer ids come from the fragment arguments; a missing key makes
	 * Bundle.getString return null and replace the empty default.
	 */
	private String forderId = "";
	private String customerId = "";
	/**
	 * Used only as a parser: its toParse turns the raw response into the page list.
	 */
	FileBean fileBean = new FileBean();
	
	/**
	 * Directory under external storage where downloads are cached; stays empty when storage was
	 * not mounted at start-up.
	 */
	String savePath = "";
	File saveFileDir = null;
	File saveFile = null;
	String fileUrl = "";
	/**
	 * Set on the package-scan thread when the expected package is found; a tap on a row checks it
	 * before any download, and openCurFile checks it for document types.
	 */
	boolean isHaveWPS = false;
	/**
	 * Reused for the encoded download URL of the last tapped row.
	 */
	StringBuffer urlBuffer = new StringBuffer();
	String wpsPackName = "";
	
	Dialog openDialog;
	LayoutInflater mInflater;
	View fileprogressView;
	
	/**
	 * isRefresh marks a pull-down so the next successful page replaces allLists instead of
	 * extending it. pageNo is the page requested next; curPageNo is the value pageNo had after the
	 * last success, so a failed request can roll pageNo back to it. Trace: pageNo 1, success gives
	 * pageNo 2 and curPageNo 2; a failed pull-down that set pageNo to 1 is restored to 2.
	 */
	boolean isRefresh = false;
	int curPageNo = 0;
	int pageNo = 1;
	
	private View search_bar;
	//无数据页面或者发生错误页面
	ProgressBar progressBar;
	TextView progressTitle;
	RelativeLayout reloadLayout;
	TextView reloadText;
	View progressView;
	
	// 自定义提示框类
	MyToast myToast;
	
	// 分享框及内容
	private YtTemplate template;
	private ShareData shareData;
	YtCore ytCore;
	// 积分系统
	private boolean usePointSys = false;
	// 分享时是否保留分享框
	private boolean isShowSharePop = false;
	
    /**
     * 刷新列表时间
     */
	private String formatDateTime(long time) {
		// A zero timestamp yields an empty label instead of the epoch time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
	/**
	 * Stamped after every handler message, whether the request succeeded or not.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
    
    /**
     * Called after each successful page. The first call builds the adapter over allLists (skipped
     * while the fragment is detached); later calls hand it the same list again and notify it. Both
     * click listeners are reattached on every call, each replacing the one set before.
     */
    private void initData() {
		if (adapter == null) {
			if(getActivity() != null) {
				adapter = new DataAdapter(getActivity(), allLists);
				mListView.setAdapter(adapter);
			}
		} else {
			adapter.setCityList(allLists);
			adapter.notifyDataSetChanged();
		}
		
		// With fewer than five rows there is nothing to scroll, so the load-more footer is
		// removed; a first page of 3 files hides it.
		if (adapter != null && adapter.getCount() < 5) {
			mPullListView.removeFootView();
		} 
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tap needs both mounted external storage and the scanned package, even for file
				// types that openCurFile would open with another app.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
					if (isHaveWPS) {
						// urlBuffer is a field reused on every click, so it must be emptied before
						// the URL is rebuilt.
						urlBuffer.delete(0, urlBuffer.length());  
						
						// Rebuilds the URL segment by segment, encoding with UTF-8 only the
						// segments StringUtils.isHanZi accepts and rejoining with "/". count is
						// the 1-based index, so every segment but the last gets a trailing slash:
						// "docs/资料.doc" splits into 2 parts and becomes "docs/" plus the encoded
						// name. Because String.split drops trailing empty strings, a URL ending in
						// "/" comes back without that slash.
						fileUrl = allLists.get(arg2).getFilesUrl();
						String[] urlParts = fileUrl.split("/");
						int count = 0;
						for (int i = 0; i < urlParts.length; i++) {
							count ++;
							if(StringUtils.isHanZi(urlParts[i])){
								try {
									String temUrl =	URLEncoder.encode(urlParts[i], "utf-8");
									if (count < urlParts.length) {
										urlBuffer.append(temUrl + "/");
									} else {
										urlBuffer.append(temUrl);
									}
								} catch (UnsupportedEncodingException e) {
									// If encoding fails, that segment is left out of urlBuffer
									// entirely.
									e.printStackTrace();
								}
							} else {
								if (count < urlParts.length) {
									urlBuffer.append(urlParts[i] + "/");
								} else {
									urlBuffer.append(urlParts[i]);
								}
							}
						}
                        // The cached copy is named with a leading dot inside savePath. The
                        // canonical-path check refuses names that resolve elsewhere: a name of
                        // "a/../../b" becomes ".a/../../b", which resolves to a sibling of the
                        // TEXT directory and is refused.
                        File targetFile = new File(savePath + "/" + "."+  allLists.get(arg2).getFilesName());
						if (!isInsideSaveDir(targetFile)) {
							showToast("对不起，这不是文件！");
							return;
						}
						saveFile = targetFile;
						// An empty file is created before the download starts, which is why an
						// existing zero-length file below is treated as an unfinished download and
						// fetched again.
						if(!saveFile.exists()){
							try {
								saveFile.createNewFile();
								if(isConnNet(DataFragment.this)){
									// AsyncDownData gets this fragment and the target file; the
									// waiting dialog stays up until setDialogDismiss is called.
									AsyncDownData asyncDown = new AsyncDownData(DataFragment.this);
									asyncDown.setFilePath(saveFile);
									asyncDown.execute(urlBuffer.toString());
									openDialog.show();
								} else {
									showToast("请检查您的网络~");
								}
							} catch (Exception e) {
								e.printStackTrace(); 
							}
						} else {
							// 防止下载过程中保存一个空文件，用户退出再进入直接读取
							if(saveFile.length() != 0){
								showToast("正在打开中...");
								openCurFile();
							} else {
								if(isConnNet(DataFragment.this)){
									AsyncDownData asyncDown = new AsyncDownData(DataFragment.this);
									asyncDown.setFilePath(saveFile);
									asyncDown.execute(urlBuffer.toString());
									openDialog.show();
								} else {
									showToast("请检查您的网络~");
								}
							}
						}
					} else {
						showToast("请先安装WPS Office官方普通版~");
					}
				} else {
					showToast("抱歉，您的SD卡不可用");
				}
			}
		}); 
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only title, text and target URL change per row; the description, image and
				// publish time set in initShareData are kept. The target URL carries the row's
				// files id.
				if(shareData != null) {
					shareData.setTitle("推荐您查看《" + allLists.get(arg2).getFilesName() + "》");
					shareData.setText(allLists.get(arg2).getFilesName());
					shareData.setTargetUrl(Constants.WEB_BASE_URL + "h5/h5_shareFiles.action?filesId=" + allLists.get(arg2).getFilesId());
				}
				showTemplate(0);
				// Returning true consumes the long press so the normal item click does not also
				// fire.
				return true;
			}
		});
	}
    
    /**
     * Resolves both the cache directory and the candidate file to canonical paths and accepts the
     * file only when its path starts with the directory plus a separator. The separator matters:
     * without it a file under ".../TEXT2" would match a base of ".../TEXT". Any IOException while
     * resolving counts as outside.
     */
    private boolean isInsideSaveDir(File file) {
		try {
			String base = new File(savePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
    
    /**
     * Reached when a page came back empty or with status "200". With rows already shown it keeps
     * them and only reports there is no more; with none it hides the list and shows the reload
     * panel.
     */
    private void showCourseNoData() {
		if (allLists != null && allLists.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			if (allLists.size() < 5) {
				mPullListView.removeFootView();
			}
			showToast("没有更多数据");
		} else {
			mListView.setVisibility(View.GONE);
			showNoData("亲~暂没有数据~查看其它功能吧~");
		}
	}
    
    /**
     * The reload panel serves as both the empty and the error screen; tapping it restarts from
     * page 1 (see initIncludeErrorView).
     */
    private void showNoData(String message) {
    	reloadLayout.setVisibility(View.VISIBLE);
    	reloadText.setText(message);
	}
	/**
	 * Receives the worker thread's result codes so view changes happen on the handler's thread,
	 * not the network thread. 1000 follows status "100", 1001 follows "200", 1002 any other status
	 * or an unreadable or empty response, and 2001 a missing connection.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// A non-empty page advances paging: pageNo 2 becomes 3 and curPageNo 3, so the
				// next pull-up asks for page 3. An empty page leaves both counters unchanged.
				if (documentList != null && documentList.size() > 0) {
					pageNo++;
					curPageNo = pageNo;
					// A pull-down set isRefresh, so the old rows are dropped only once replacement
					// data has arrived; a failed refresh leaves them on screen.
					if (isRefresh) {
						allLists.clear();
						isRefresh = false;
					}
					allLists.addAll(documentList);
					initData();
				} else {
					showCourseNoData();
				}
				break;
			case 1001:
				showCourseNoData();
				break;
			case 1002:
				// Server and network errors show a toast when rows are already visible and the
				// full-screen reload panel otherwise.
				if(allLists.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					showToast("服务器正忙~请稍后重试！");
				}else {
					mListView.setVisibility(View.GONE);
					showNoData("服务器正忙~请稍后重试！");
				}
				break;
			case 2001:
				if(allLists.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					showToast("亲~网络不给力~稍后重新加载~");
				}else {
					mListView.setVisibility(View.GONE);
					showNoData("亲~网络不给力~稍后重新加载~");
				}
				break;
			}
			// This tail runs after every message, including the 2000 sent by the package scan: it
			// hides the loading view, stamps the time, re-enables both pull directions and ends
			// both refresh animations.
			progressView.setVisibility(View.GONE);
			setLastUpdateTime();
			mPullListView.setPullLoadEnabled(true);  //上拉加载
			mPullListView.setPullRefreshEnabled(true); //下拉刷新
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_data, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle mBundle = getArguments();
		if(mBundle != null) {
			forderId = mBundle.getString("forderId");
			customerId = mBundle.getString("customerId");
		}
		
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);   
		
		// 检测手机上是否有WPS软件
		try {
			// The package scan runs on its own thread; its result lands only in isHaveWPS and
			// wpsPackName, which taps read later.
			new Thread(checkRun).start();
		} catch (Exception e) {
		}
		
		initOpenFileDialog();
		// The cache directory is created up front so later createNewFile calls have a parent; when
		// storage is unmounted savePath stays empty and taps are refused by their own mount check.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// 下载后存储的文件夹
			savePath = Environment.getExternalStorageDirectory() + "/weikeJulp/Cache/TEXT";
			saveFileDir = new File(savePath);
			if (!saveFileDir.exists()) {
				saveFileDir.mkdirs();
			}
		} else {
			showToast("抱歉，您的SD卡不可用");
		}
		
		// Order matters: the loading view, share data, template and list must all exist before
		// sendDocumentReq, since the handler touches progressView and mPullListView and a long
		// press uses shareData and template.
		initIncludeErrorView();
		myToast = MyToast.getInstance();
		
		initShareData();
		initTemplate();
		initView();
		sendDocumentReq();
		
	}
	
	private void initView() {
		
		search_bar = getView().findViewById(R.id.search_bar);
		search_bar.setVisibility(View.GONE);
		
		mPullListView = (PullToRefreshListView) getView().findViewById(R.id.data_listview);
		mPullListView.setPullLoadEnabled(true);  //上拉加载
		// Loading more is driven by the pull-up gesture, not by scrolling to the end.
		mPullListView.setScrollLoadEnabled(false);
		mListView = mPullListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(getActivity().getResources().getDrawable(R.drawable.layout_pressed_selector));
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts at page 1 and flags the result to replace the list; a
				// pull-up keeps pageNo, which already points at the next page.
				pageNo = 1;
				isRefresh = true;
				sendDocumentReq();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				sendDocumentReq();
			}

		});
		
		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer is dropped once the last row is visible, e.g. first visible 10 plus 5
				// visible equals 15 total.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					mPullListView.removeFootView();
				}
			}
		});
		
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏输入法   
				if(getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){  
					// Only a focused view gives a window token to hide the keyboard from; with no
					// focus nothing is done.
					if(getActivity().getCurrentFocus() != null) {
						inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}  
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work.
				return false;
			}
		});
		
		query = (EditText) getView().findViewById(R.id.query); 
		clearSearch = (ImageButton) getView().findViewById(R.id.search_clear);
		
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 在查询之前清空
				searchList.clear();
				// Filtering is a case-sensitive substring match over allLists, rebuilt from
				// scratch on each change; typing "报" keeps every name containing it. Emptying the
				// box hands the adapter allLists again.
				if(!StringHelper.isNullOrEmpty(s + "") && s.length() > 0) {
					for (int i = 0; i < allLists.size(); i++) {
						if(allLists.get(i).getFilesName().contains(s)) {
							searchList.add(allLists.get(i));   // 添加匹配的对象到列表    						
						}
					}
					
					if(adapter != null){
						adapter.setCityList(searchList);
					}
				} else {
					if(adapter != null){
						adapter.setCityList(allLists);
					}
				}
				
				if(s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty value, which restores
				// allLists and hides this button.
				query.getText().clear();
			}
		});
	}
	
	private void initIncludeErrorView() {
		progressView = getView().findViewById(R.id.error_layout);
		// The loading view starts visible and is hidden by the handler's tail after the first
		// response.
		progressView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		
		reloadLayout = (RelativeLayout) getView().findViewById(R.id.layout_reload);
		reloadText = (TextView) getView().findViewById(R.id.reload_text);
		reloadLayout.setVisibility(View.GONE);
		reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Retrying restarts from page 1 with an emptied list, so the response is appended
				// to nothing.
				pageNo = 1;
				if (allLists != null) {
					allLists.clear();
				}
				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendDocumentReq();
			}
		});
	}
	
	/**
	 * 发送获取文件的请求
	 */
	private void sendDocumentReq(){
    	// Without a connection no thread is started; pageNo is rolled back and 2001 is sent at
    	// once.
    	if(isConnNet(DataFragment.this)){
    		new Thread() {
				@Override
				public void run() {
					// Runs off the main thread because HttpPostHelper.download returns the
					// response directly; the request body is one "params" field holding the JSON
					// from initParams, built with pageNo as it is at that moment.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",initParams(customerId, "android")));
					String result = HttpPostHelper.download("getFilesByForderId", params);
					if(!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							String code = json.optString("status");
							// Only status "100" carries a page; "200" leads to the no-data path,
							// and every other status, a JSON error or an empty response rolls
							// pageNo back to curPageNo and reports 1002.
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								if(documentList.size() > 0){
									documentList.clear();
								}
								// documentList is replaced by the parsed list here on the worker
								// thread, and the handler reads it once the message arrives.
								documentList = fileBean.toParse(result);
								handler.sendEmptyMessage(1000);
							}else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								handler.sendEmptyMessage(1001);
							}else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								pageNo = curPageNo;
								handler.sendEmptyMessage(1002);
							} else {
								pageNo = curPageNo;
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pageNo = curPageNo;
							handler.sendEmptyMessage(1002);
						}
					} else {
						pageNo = curPageNo;
						handler.sendEmptyMessage(1002);
					}
				}
    			
    		}.start();
    		
    	}else{
    		pageNo = curPageNo;
    		handler.sendEmptyMessage(2001);
    	}
    }
	
	/**
     * 初始化参数
     * @param customerId
     * @param mobileType
     * @return
     */
    private String initParams(String customerId ,String mobileType){
    	// Body fields: forderId from the field, customerId from the argument, pageNum from the
    	// current pageNo, and the given mobile type.
    	JSONObject  object = new JSONObject();
    	try {
			object.put("forderId", forderId);
			object.put("customerId", customerId);
			object.put("pageNum", pageNo);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return object.toString();
    }
    
    /**
     * 创建打开文件的等待框   	
     */
    private void initOpenFileDialog() {
    	// The dialog spans the full screen width; the back key cancels it but a touch outside does
    	// not.
    	fileprogressView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_open_file,null,false);
    	openDialog = new Dialog(getActivity(),R.style.dialog);
    	openDialog.setContentView(fileprogressView);
    	openDialog.setCancelable(true);
    	openDialog.setCanceledOnTouchOutside(false);
    	WindowManager m = getActivity().getWindowManager();  
    	Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
    	WindowManager.LayoutParams p =openDialog.getWindow().getAttributes();  //获取对话框当前的参数值  
    	p.width = d.getWidth(); //宽度设置为屏幕宽度  
    	openDialog.getWindow().setAttributes(p);  //设置生效  

    }

    /** 
    * 接受异步请求获取文件的反馈后所做的操作 
    * @param isSuccess 
    */
    public void setDialogDismiss(boolean isSuccess){
    	// Closes the waiting dialog and opens the cached file only on success; on failure nothing
    	// is opened, and a later tap downloads again if the file is still empty.
    	openDialog.dismiss();
    	if(isSuccess){
    		openCurFile();
    	}
    }
    
	/**
	 * Any exception in the scan, such as a NullPointerException when getActivity() returns null
	 * after detaching, is dropped, leaving isHaveWPS as it was.
	 */
	Runnable checkRun = new Runnable(){
    	@Override
    	public void run(){
    		try {
    			checkWPSisExists();
			} catch (Exception e) {
			}
    	}
    };
	
    /**
     * Walks every installed package and flags a match on the exact package name; a match also
     * posts 2000 to the handler.
     */
    private void checkWPSisExists(){
        ArrayList<AppInfo> appList=new ArrayList<AppInfo>();
        List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
        PackageManager pack = getActivity().getPackageManager();
        for(int i=0;i<packages.size();i++) {
            PackageInfo packageInfo = packages.get(i);
            AppInfo tmpInfo =new AppInfo();
            tmpInfo.appName = packageInfo.applicationInfo.loadLabel(pack).toString();
            tmpInfo.packageName = packageInfo.packageName;
            tmpInfo.versionName = packageInfo.versionName;
            tmpInfo.versionCode = packageInfo.versionCode; 
            appList.add(tmpInfo);
            if(tmpInfo.packageName.equals("cn.wps.moffice_eng")){
            	isHaveWPS = true;
            	wpsPackName = tmpInfo.packageName;
            	handler.sendEmptyMessage(2000);
            }
        }
    	
    }
	/**
 	 * Matches file name's ending with an element in a string  Array 
 	 */
 	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {

 		// Stops at the first suffix that matches; an empty array gives false. The check is
 		// case-sensitive, so ".PDF" does not match ".pdf".
 		boolean result = false;
 		for (String aEnd : fileEndings) {

 			if (checkItsEnd.endsWith(aEnd)){
 				result = true;
 				break;
 			}
 		}

 		return result;
 	}
 	
 	/** * 打开文件所做的操作 */
	private void openCurFile(){
		// The suffix checks run in a fixed order and the first match wins, so a suffix listed in
		// two resource arrays takes the earlier branch. fileName is the full path, whose end is
		// the file name. Document types go to the scanned package only when it was found; images,
		// packages, audio and video use OpenFiles intents.
		if(saveFile != null ){
			if(saveFile.isFile()){
				String fileName = saveFile.toString();
				Intent intent;
				if(checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingImage))) {
                    intent = OpenFiles.getImageFileIntent(saveFile); 
 					startActivity(intent); 
 				}else if(checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWebText))) {
 					if(isHaveWPS){
						openWPS();
	 				}else{
	 					showToast("请先安装WPS Office官方普通版~");
	 				}
 				}else if(checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPackage))) {
 					intent = OpenFiles.getApkFileIntent(saveFile); 
 					startActivity(intent); 
 				}else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingAudio))) { 
 					intent = OpenFiles.getAudioFileIntent(saveFile); 
 					startActivity(intent); 
 				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingVideo))) { 
 					intent = OpenFiles.getVideoFileIntent(saveFile); 
 					startActivity(intent); 
 				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingText))) { 
 					if(isHaveWPS){
						openWPS();
	 				}else{
	 					showToast("请先安装WPS Office官方普通版~");
	 				}
 				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPdf))) { 
 					if(isHaveWPS){
						openWPS();
	 				}else{
	 					showToast("请先安装WPS Office官方普通版~");
	 				}
 				}else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWord))) { 
 					if(isHaveWPS){
 						openWPS();
	 				}else{
	 					showToast("请先安装WPS Office官方普通版~");
	 				}
 				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingExcel))) {
 					if(isHaveWPS){
						openWPS();
	 				}else{
	 					showToast("请先安装WPS Office官方普通版~");
	 				}
 				} else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPPT))) { 
 					if(isHaveWPS){
						openWPS();
	 				}else{
	 					showToast("请先安装WPS Office官方普通版~");
	 				}
 				} else{ 
 					showToast("无法打开，请安装相应的软件！"); 
 				} 
			}else{
				showToast("对不起，这不是文件！"); 
			}
		}else{
			showToast("对不起，这不是文件！"); 
		}
	}
	
	/**
	 * Starts a fixed activity class inside the scanned package with a file Uri; any failure to
	 * start it is swallowed, so the user sees nothing.
	 */
	private void openWPS(){
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("OpenMode", "ReadOnly");  //以只读模式打开文件
			bundle.putBoolean("ClearBuffer", true); //清理打开记录
			bundle.putBoolean("ClearTrace", true); //清除使用该软件时生成的记录
			
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
	        intent.setAction(Intent.ACTION_VIEW);
	        intent.setClassName(wpsPackName, "cn.wps.moffice.documentmanager.PreStartActivity2");
	        Uri uri = Uri.fromFile(saveFile);
	        intent.setData(uri);
	        intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 显示分享的菜单 
	 * @param id 模板类型
	 */
	private void showTemplate(int id) {
		// Type and hasAct flag are set on every show because the same template object is reused
		// for all rows.
		template.setTemplateType(id); // 设置模板类型
		template.setHasAct(usePointSys);
		template.show();
	}
	
	/**
	 * 初始化分享内容
	 */
	@SuppressLint("SimpleDateFormat")
	private void initShareData() {
		// Must run before initTemplate, which passes shareData to the template.
		shareData = new ShareData();
		// 设置通知所有平台是否分享的是应用
		shareData.setAppShare(false);
		// 分享内容
		shareData.setDescription("交大学习平台");
		// 分享标题 
		shareData.setTitle("推荐您使用交大学习平台");
		// 分享文字
		shareData.setText("");
		// 分享图片
		shareData.setImage(3, String.valueOf(R.drawable.logo_new));
		// 发布时间
		shareData.setPublishTime(DateTimeHelper.systemTimeNYRNew());
		shareData.setTargetId(String.valueOf(100));
		// target URL.
		shareData.setTargetUrl(Constants.BRE_BASE_URL + "system/weixin/sanQinLink.jsp");
	}
	
	private void initTemplate() {
		// 此处设置分享内容，供用户快捷分享
		template = new YtTemplate(this.getActivity(), 1, usePointSys);
		template.setShareData(shareData);
		// Results of every share arrive through listener below.
		template.addListeners(listener);
	}
	
	/**
	 * Success, error and cancel each show a custom toast and log the platform name; onPreShare
	 * closes the share panel unless isShowSharePop is set, and that field stays false in this
	 * class.
	 */
	YtShareListener listener = new YtShareListener() {

		@Override
		public void onSuccess(YtPlatform platform, String orderId) {
			myToast.showToast(DataFragment.this.getActivity(), "分享成功咯~", R.drawable.smile);
			Log.w("YouTui", platform.getName());
		}
		
		@Override
		public void onPreShare(YtPlatform platform) {
			if (!isShowSharePop) {
				YtTemplate.dismiss();
			}
			YtToast.showS(DataFragment.this.getActivity(), "正在分享...");
			Log.w("YouTui", platform.getName());
		}
		

		@Override
		public void onError(YtPlatform platform, String error) {
			myToast.showToast(DataFragment.this.getActivity(), "分享错误勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
			Log.w("YouTui", error);
		}

		@Override
		public void onCancel(YtPlatform platform) {
			myToast.showToast(DataFragment.this.getActivity(), "分享取消勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
		}

		
	};
}
