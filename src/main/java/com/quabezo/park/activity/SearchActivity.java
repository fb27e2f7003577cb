/*
 * Runs a place search screen that takes typed or spoken input, shows suggestions, and keeps a
 * history of picked places. The launching intent must carry extras holding city and isVoice. With
 * isVoice set, dictation opens at once; otherwise the saved history is listed. Each non-empty text
 * change asks Baidu SuggestionSearch for matches, and onGetSuggestionResult fills the shared items
 * list behind the LocationAdapter. Dictation results reach printResult, which rewrites the search
 * box, and that rewrite in turn triggers suggestions. Picking a row saves it to history if it is
 * new, then returns name, longitude and latitude in a RESULT_OK intent.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.quabezo.park.R;
import com.quabezo.park.adapter.LocationAdapter;
import com.quabezo.park.model.ParkingLot;
import com.quabezo.park.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements OnGetSuggestionResultListener{

	private AutoCompleteTextView keyWorldsView = null;
    private final ArrayAdapter<String> sugAdapter = null;
    private SuggestionSearch mSuggestionSearch = null;
    private String mCity="武汉";

    private ListView listIncidents = null;
    /**
     * Both history and suggestions fill this one list, and onItemClick uses the clicked row
     * position as an index into it.
     */
    private final List<ParkingLot> items = new ArrayList<ParkingLot>();
    private LocationAdapter ila;
    ImageView img_bottom;
    LinearLayout ll_clearAll;
    private SpeechRecognizer mIat;// 语音听写对象
	private RecognizerDialog mIatDialog;// 语音听写UI
	private SharedPreferences mSharedPreferences;// 缓存
	/**
	 * Insertion order is kept, so joining the values follows the order in which fragments arrived.
	 * Because entries are keyed by sn, a repeated sn replaces its earlier text in place.
	 */
	private final HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();// 用HashMap存储听写结果
	public static final String PREFER_NAME = "com.iflytek.setting";
    /**
     * Holds the return code of the last startListening call; 0 means it started.
     */
    int ret = 0;
    private final String mEngineType = "cloud";
    boolean isVoice=false;
    @Override
    protected int setLayoutId() {
        return R.layout.baidu_search;
    }

    @Override
    protected void initViews() {
    	// getExtras() is used without a null check, so this screen must be started with extras.
    	Bundle bundle=getIntent().getExtras();
    	mCity = bundle.getString("city");
    	isVoice=bundle.getBoolean("isVoice");
        img_bottom=(ImageView) findViewById(R.id.img_bottom);
        ll_clearAll=(LinearLayout) findViewById(R.id.clearAll);
        ll_clearAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				SharedPreferences sp = getSharedPreferences("searchHistroy",
						MODE_PRIVATE);  
				SharedPreferences.Editor editor = sp.edit();
				// Clearing the whole searchHistroy file and then calling getHistory finds an empty
				// string, which empties the adapter.
				editor.clear();
				editor.commit();
				getHistory();

			}
		});
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageView btn_voice_input = (ImageView) findViewById(R.id.btn_voice_input);
		btn_voice_input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openVoice();
			}

		});

    }

    @Override
    protected void initDatas() {
    	layoutTitle.setVisibility(View.GONE);
		// initVoice must run before initSearch, because initSearch may call openVoice, which needs
		// mIat, mIatDialog and mSharedPreferences.
		initVoice();
    	initSearch();
    }

    @Override
    protected void initListeners() {

    }

    public void initVoice(){

		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		SpeechUtility.createUtility(SearchActivity.this, "appid=" + "YOUR_IFLYTEK_APPID");
		mIat = SpeechRecognizer.createRecognizer(SearchActivity.this, mInitListener);
		mIatDialog = new RecognizerDialog(SearchActivity.this, mInitListener);
		mSharedPreferences = getSharedPreferences(PREFER_NAME, MODE_PRIVATE);
	}
    public void openVoice(){
		// Clearing the box and the stored fragments means the text built later comes only from
		// this session. The empty text does not trigger a suggestion request.
		keyWorldsView.setText(null);
		mIatResults.clear();
		// 设置参数
		setParam();
		// This preference picks the dialog mode or the listener-driven mode, and it defaults to
		// the dialog.
		boolean isShowDialog = mSharedPreferences.getBoolean(getString(R.string.pref_key_iat_show), true);
		if (isShowDialog) {
			// 显示听写对话框
			mIatDialog.setListener(mRecognizerDialogListener);
			mIatDialog.show();
			Toast.makeText(SearchActivity.this, getString(R.string.text_begin), Toast.LENGTH_SHORT).show();
		} else {
			// 不显示听写对话框
			ret = mIat.startListening(mRecognizerListener);
			if (ret != 0) {
				Toast.makeText(SearchActivity.this,"听写失败,错误码：" + ret, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SearchActivity.this, getString(R.string.text_begin), Toast.LENGTH_SHORT).show();
			}
		}
	}

    private final InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Any nonzero init code is shown as a toast; zero passes silently.
			if (code != 0) {
				Toast.makeText(SearchActivity.this, "初始化失败，错误码："+code, Toast.LENGTH_SHORT).show();
			}
		}
	};
	public void setParam()
	{
		// 清空参数
		mIat.setParameter("params", null);
		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		// Only "en_us" selects English. Every other stored value, including the default
		// "mandarin", selects zh_cn and is sent as the accent.
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}


		// These values are read from preferences as strings, with the given defaults, and passed
		// to the recognizer unchanged.
		mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));

		mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));

		mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "0"));

		mIat.setParameter("audio_format","wav");
		// Each session's audio is written as wav to msc/iat.wav under external storage.
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
	}
	/**
	 * 听写UI监听器
	 */
	private final RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			// Every partial result is handled the same way, and isLast is not checked.
			printResult(results);

		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			Toast.makeText(SearchActivity.this, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
		}

	};
	private final RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			Toast.makeText(SearchActivity.this, "开始说话", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SpeechError error) {
			Toast.makeText(SearchActivity.this, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEndOfSpeech() {
			Toast.makeText(SearchActivity.this, "结束说话", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Toast.makeText(SearchActivity.this, "当前正在说话，音量大小：" + volume, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	/**
	 * Each result is parsed twice: once by JsonParser for its text, and once here for its sn. If
	 * the second parse fails, sn stays null and the fragment is stored under the null key. The box
	 * then shows all fragments joined in arrival order, with the cursor at the end. Example: "A"
	 * under sn 1 and "B" under sn 2 give "AB"; a later "C" under sn 2 gives "AC".
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的 sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		keyWorldsView.setText(resultBuffer.toString());
		keyWorldsView.setSelection(keyWorldsView.length());
	}
    public void initSearch(){
    	mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        keyWorldsView = (AutoCompleteTextView) findViewById(R.id.searchkey);
        keyWorldsView.requestFocus();

        /**
         * 当输入关键字变化时，动态更新建议列表
         */
        keyWorldsView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {

            	// Empty text, as after a clear or a dictation reset, sends no request and leaves
            	// the history widgets as they are.
            	if (cs.length() <= 0) {
                    return;
                }
            	img_bottom.setVisibility(View.GONE);
            	ll_clearAll.setVisibility(View.GONE);

                // 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(cs.toString()).city(sp.getData("CITY","武汉")));
            }
        });

        listIncidents = (ListView) findViewById(R.id.view_incidents);
        listIncidents.setDividerHeight(1);
		ila = new LocationAdapter(SearchActivity.this);
		listIncidents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int positions, long id) {

				Intent intent = new Intent();
				ParkingLot pLot = items.get(positions);

				SharedPreferences sp = getSharedPreferences("searchHistroy",
						MODE_PRIVATE);
				String save_Str=sp.getString("history", "");
				// Each entry is name,address,lng,lat, and entries end with "#". A "," or "#" in the
				// name or address is saved as "，" or "＃", since those two are the separators when
				// the entries are read back.
				String text=pLot.getName().replace(",", "，").replace("#", "＃")+","+pLot.getAddress().replace(",", "，").replace("#", "＃")+","+pLot.getLng()+","+pLot.getLat();
					// An entry is a duplicate only if it exactly matches one saved entry. New
					// entries go at the end, so history runs oldest first. An empty history splits
					// into one empty string, which never matches.
					String[] hisArrays = save_Str.split("#");
					boolean isExist=false;
					for (int i = 0; i < hisArrays.length; i++) {

					if (hisArrays[i].equals(text)) {
						isExist=true;

					}

					}if(!isExist){
						StringBuilder sb = new StringBuilder(save_Str);
						sb.append(text+"#");
						sp.edit().putString("history", sb.toString()).commit();
					}

				intent.putExtra("keyWord",pLot.getName());
				// The coordinates are returned as strings built with +"", so the receiving screen
				// has to parse them.
				intent.putExtra("keyLng", pLot.getLng()+"");
				intent.putExtra("keyLat", pLot.getLat()+"");
				setResult(RESULT_OK,intent);
				finish();

			}
		});
		if(isVoice){
			openVoice();
		}else{
			getHistory();
		}
    }
    public void getHistory(){

		SharedPreferences sp = getSharedPreferences("searchHistroy",
				MODE_PRIVATE);
		String save_history=sp.getString("history", "");
		// An empty history only clears the adapter. The list's adapter is not replaced.
		if(save_history.equals("")){
			ila.removeItems();
			ila.notifyDataSetChanged();


		}else{
			String[] hisArrays = save_history.split("#");
			// 每条记录：名称，地址，经度，纬度
			for (int i = 0; i < hisArrays.length; i++) {
				ParkingLot pLot=new ParkingLot();
				// Each entry must split into at least four parts. Saving swaps the separators
				// inside the name and address for full-width ones, which keeps the fields aligned.
				String[] hisItems = hisArrays[i].split(",");
				pLot.setName(hisItems[0]);
				pLot.setAddress(hisItems[1]);
				pLot.setLng(Double.parseDouble(hisItems[2]));
				pLot.setLat(Double.parseDouble(hisItems[3]));
				items.add(pLot);

			}
			ila.removeItems();
			ila.setListItems(items);
			listIncidents.setAdapter(ila);
			ila.notifyDataSetChanged();

		}
    }

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A null result or a null suggestion list is ignored, so whatever rows are currently shown
		// stay in place.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
				ila.removeItems();
				// 获取在线建议检索结果
				for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
					// Only suggestions with key, city, district and point all set become rows. The
					// address is city and district joined with no separator, for example "武汉市" and
					// "洪山区" give "武汉市洪山区".
					if (info.key != null&&info.city!=null&&info.district!=null&&info.pt!=null) {
						ParkingLot pLot=new ParkingLot();
						pLot.setName(info.key);
						String addString=info.city+info.district;
						pLot.setAddress(addString);
						pLot.setLat(info.pt.latitude);
						pLot.setLng(info.pt.longitude);
						items.add(pLot);
					}
				}
				ila.setListItems(items);
				listIncidents.setAdapter(ila);
				ila.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// 退出时释放连接
		mIat.cancel();
		mIat.destroy();
		mSuggestionSearch.destroy();
	}
}
