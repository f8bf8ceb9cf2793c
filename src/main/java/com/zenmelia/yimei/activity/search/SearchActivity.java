/*
 * Lets the user type a search keyword and choose whether to look for doctors, hospitals or
 * services, then opens SearchResultActivity with a map holding "type" and "keyword". Pressing
 * Enter sends the type "0", which the result screen treats as a doctor search with its type tabs
 * shown. Tapping one of the three suggestion rows sends that row's own type. A text watcher hides
 * the suggestion panel while the box is blank and rewrites the three row labels with the current
 * text on every edit.
 */
package com.zenmelia.yimei.activity.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    private TextView tv_doctor,tv_hospital,tv_service;
    private LinearLayout ll_search;
    /**
     * One map is reused for every jump, so each jump overwrites both keys before calling
     * JumpToActivity.
     */
    private Map<String,String> data;

    public SearchActivity() {
        super(R.layout.act_search);
    }

    @Override
    public void findView() {
        initTitleBar("搜索");
        et_search = (EditText) findViewById(R.id.et_search);
        tv_doctor = (TextView) findViewById(R.id.tv_search_doctor);
        tv_hospital = (TextView) findViewById(R.id.tv_search_hos);
        tv_service = (TextView) findViewById(R.id.tv_search_service);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
    }

    @Override
    public void initViews() {
        data = new HashMap<>();
        // Gives the soft keyboard a search action; the key listener below reacts to Enter
        // key-down.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event is handled, so one press opens the result screen once
                // instead of once for down and again for up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Whitespace-only input counts as empty, but the keyword sent is the untrimmed
                    // text.
                    if(TextUtils.isEmpty(et_search.getText().toString().trim())){
                        showToast("请输入搜索内容");
                    }else{
                        // "0" means no category was picked; SearchResultActivity then starts on
                        // doctors and shows its tab bar.
                        data.put("type","0");
                        data.put("keyword",et_search.getText().toString());
                        JumpToActivity(SearchResultActivity.class,data);
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The soft keyboard is hidden after the jump, but only when the input
                        // method reports itself active.
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    // Returning true consumes Enter, including on empty input, so the EditText
                    // does not handle it as well.
                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trim here keeps the panel hidden for spaces alone, matching the Enter check.
                if(TextUtils.isEmpty(et_search.getText().toString().trim())){
                    ll_search.setVisibility(View.GONE);
                }else{
                    ll_search.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Labels are refreshed after every change, even while the panel is hidden, so they
                // are current once it appears.
                changeSearch(et_search.getText().toString());
            }
        });
        tv_doctor.setOnClickListener(this);
        tv_hospital.setOnClickListener(this);
        tv_service.setOnClickListener(this);
    }

    private void changeSearch(String text){
        tv_doctor.setText("搜索关于“"+ text +"”的医生");
        tv_hospital.setText("搜索关于“"+ text +"”的医院");
        tv_service.setText("搜索关于“"+ text +"”的服务");
    }

    @Override
    public void onClick(View v) {
        // Each row sends its own type string; these strings must match the ones
        // SearchResultActivity compares against.
        switch (v.getId()) {
            case R.id.tv_search_doctor:
                data.put("type","doctor");
                data.put("keyword",et_search.getText().toString());
                JumpToActivity(SearchResultActivity.class,data);
                break;
            case R.id.tv_search_hos:
                data.put("type","hospital");
                data.put("keyword",et_search.getText().toString());
                JumpToActivity(SearchResultActivity.class,data);
                break;
            case R.id.tv_search_service:
                data.put("type","service");
                data.put("keyword",et_search.getText().toString());
                JumpToActivity(SearchResultActivity.class,data);
                break;
        }
    }
}
