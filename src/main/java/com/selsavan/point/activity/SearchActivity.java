/*
 * Submits search text to QuickActions.openSearchOrUrl and keeps a newest-first, duplicate-free
 * history stored under "search_history". historyList holds the full history, and suggestionList
 * holds at most five of its entries. refreshSuggestions rebuilds suggestionList whenever the input
 * or the history changes, choosing entries that start with the typed text or the first five when
 * the input is empty. HistoryAdapter renders suggestionList and adds a trailing row that clears
 * the whole history. A search is submitted by the keyboard's search action, by tapping a row, or
 * when the EyeProtectLayer listener reports the keyboard closing. That listener is attached only
 * between onResume and onPause.
 */
package com.selsavan.point.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseToolbarActivity;
import app.util.QuickActions;
import app.util.TouchFeedback;
import app.util.ViewFinder;

import com.selsavan.point.MyApplication;
import com.selsavan.point.db.DataSave;
import com.selsavan.point.layer.DialogLayer;
import com.selsavan.point.layer.EyeProtectLayer;
import com.evrarel.touchmaster.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The EyeProtectListener is registered in onResume and removed in onPause, so keyboard changes are
 * only handled while this screen is in the foreground.
 */
public class SearchActivity extends BaseToolbarActivity implements EyeProtectLayer.EyeProtectListener {
    private EditText searchInput;//搜索框
    private ImageView clearButton;//清除
    private RecyclerView recyclerView;//搜索历史列表
    private HistoryAdapter adapter;//历史列表
    /**
     * The most recent search is at index 0, and this list mirrors what is persisted under
     * "search_history".
     */
    private List<String> historyList = new ArrayList<>();//历史列表
    /**
     * The adapter reads this list directly, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<String> suggestionList = new ArrayList<>();//搜索建议

    /**
     * 提交搜索内容
     *
     * @param inputString:搜索内容
     */
    private boolean submitSearch(String inputString) {
        // Returning false for empty input lets onEditorAction leave the IME action unconsumed,
        // while true marks it handled.
        if (TextUtils.isEmpty(inputString)) {
            return false;
        }
        // The field is cleared before saveHistory so that its refresh reads "" and shows the
        // latest five entries, with the new one first. Because the field is then empty, a later
        // keyboard-closed callback finds nothing to submit.
        searchInput.setText("");
        saveHistory(inputString);
        DialogLayer.getInstance().dismissAll();
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        QuickActions.openSearchOrUrl(inputString);
        return true;
    }

    /**
     * 加载历史记录
     */
    private void loadHistory() {
        // Clearing first prevents duplicates if the history is loaded again, and a null stored
        // list leaves the history empty.
        historyList.clear();
        DataSave shared = DataSave.getDefault();
        List<String> saveList = shared.getStringList("search_history");
        if (saveList != null) {
            historyList.addAll(saveList);
        }
        // A null filter shows the first five history entries.
        refreshSuggestions(null);
    }

    /**
     * 初始化搜索视图
     */
    private void initViews() {
        searchInput = (EditText) ViewFinder.findActivityView(this, R.id.et_search);
        searchInput.setHint(" " + getString(R.string.str_search));
        /**
         * 给输入框添加键盘监听事件
         */
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int imeCode, KeyEvent keyEvent) {
                // Only the search IME action submits. Any other action returns false and is left
                // to the default handling.
                if (imeCode == EditorInfo.IME_ACTION_SEARCH) {
                    String inputString = searchInput.getText().toString();
                    return submitSearch(inputString);
                }
                return false;
            }
        });

        /**
         * 给输入框添加文本输入变化的监听事件
         */
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the clear button while keeping its layout space, so the
                    // input does not shift as the text empties.
                    clearButton.setVisibility(View.INVISIBLE);
                }
                // Every edit rebuilds the suggestions from the full history using the new text as
                // a prefix.
                refreshSuggestions(s.toString());
            }
        });
        /**
         * 给删除按钮添加效果
         */
        clearButton = (ImageView) ViewFinder.findActivityView(this, R.id.iv_search_clean);
        TouchFeedback.applyRipple(clearButton);
        //点击删除置空输入框
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        /**
         * 配置搜索建议的layout
         */
        recyclerView = (RecyclerView) ViewFinder.findActivityView(this, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before loadHistory runs, because refreshSuggestions calls
        // notifyDataSetChanged on it.
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);

        /**
         * 使打开界面时就可以弹出键盘
         */
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, 0);
            }
        }, 500);
    }

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On screen off, the keyboard is hidden with flag 0.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (searchInput != null) {
                    InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
            }
        }
    };

    /**
     * 注册息屏广播
     *
     * @param register：true,注册，false，解注册
     */
    private void registerScreenOffReceiver(boolean register) {
        // Failures such as unregistering a receiver that is not registered are caught and only
        // logged.
        try {
            if (register) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenOffReceiver, filter);
            } else {
                unregisterReceiver(screenOffReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存历史记录，放在首位
     *
     * @param inputString:保存的文本串
     */
    private void saveHistory(String inputString) {
        // At most one equal entry is removed, and the loop stops at the first match. Because every
        // save removes its earlier copy, the list never holds duplicates. For example, [b, a, c]
        // becomes [a, b, c] after saving "a".
        for (Iterator<String> iterator = historyList.iterator(); iterator.hasNext(); ) {
            String historyItem = iterator.next();
            if (TextUtils.equals(historyItem, inputString)) {
                iterator.remove();
                break;
            }
        }
        historyList.add(0, inputString);
        DataSave shared = DataSave.getDefault();
        // The whole list is written back on every save, and the suggestions are then rebuilt from
        // the current field text.
        shared.putStringList("search_history", historyList);
        refreshSuggestions(searchInput.getText().toString());
    }

    /**
     * 搜索历史列表视图的holder，内容为搜索文本和清除按钮
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * The tag on this layout holds the row's history text, or null for the clear-all row, and
         * onClick uses it to tell the two apart.
         */
        View itemLayout;//历史记录layout
        View itemContentLayout;//历史记录layout里面是textView
        TextView historyText;//历史记录文本
        TextView cleanText;//清除按钮

        public HistoryViewHolder(View itemView) {
            super(itemView);
            itemLayout = ViewFinder.findChildView(itemView, R.id.layout_search_item);
            itemContentLayout = ViewFinder.findChildView(itemView, R.id.layout_search_item_content);
            historyText = (TextView) ViewFinder.findChildView(itemView, R.id.tv_search_history);
            cleanText = (TextView) ViewFinder.findChildView(itemView, R.id.tv_clean_history);
        }
    }

    /**
     * 历史记录adapter
     */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> implements View.OnClickListener {
        @Override
        public int getItemCount() {
            // One extra row is added for clear-all, but only when there are suggestions: for
            // example, 3 suggestions give 4 rows, and 0 give 0 rows, hiding the clear row too.
            if (suggestionList.size() > 0) {
                return suggestionList.size() + 1;

            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            // The position equal to the suggestion count is the trailing clear-all row. Its null
            // tag marks it, and its text content is hidden.
            if (position == suggestionList.size()) {
                holder.itemLayout.setTag(null);
                holder.itemContentLayout.setVisibility(View.INVISIBLE);
                holder.cleanText.setVisibility(View.VISIBLE);
            } else {
                String historyItem = suggestionList.get(position);
                holder.historyText.setText(historyItem);
                // The tag carries the exact text that onClick will submit.
                holder.itemLayout.setTag(historyItem);
                holder.itemContentLayout.setVisibility(View.VISIBLE);
                holder.cleanText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.rv_item_search_history, null);
            HistoryViewHolder holder = new HistoryViewHolder(view);
            TouchFeedback.applyRipple(holder.itemLayout);
            // The adapter itself is the one click listener for all rows and decides the action
            // from the clicked view's tag.
            holder.itemLayout.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onClick(View view) {
            String clickHistory = (String) view.getTag();
            // An empty tag can only come from the clear-all row, since submitSearch never saves
            // empty text. That row clears both lists and stores the empty history.
            if (TextUtils.isEmpty(clickHistory)) {
                historyList.clear();
                suggestionList.clear();
                DataSave.getDefault().putStringList("search_history", historyList);
                notifyDataSetChanged();
            } else {
                // Tapping a suggestion submits it, which moves it to the front of the history.
                submitSearch(clickHistory);
            }
        }
    }

    /**
     * 刷新搜索建议
     *
     * @param searchText：需要刷新的搜索字段
     */
    private void refreshSuggestions(String searchText) {
        // The suggestions are capped at five. With text, only case-sensitive prefix matches are
        // kept: history [apple, app, banana] with input "ap" gives [apple, app].
        suggestionList.clear();
        if (TextUtils.isEmpty(searchText)) {
            for (String historyItem : historyList) {
                suggestionList.add(historyItem);
                if (suggestionList.size() >= 5) {
                    break;
                }
            }
        } else {
            for (String historyItem : historyList) {
                if (historyItem.startsWith(searchText)) {
                    suggestionList.add(historyItem);
                    if (suggestionList.size() >= 5) {
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        initToolbarTitle(R.string.search);
        // The history is loaded after initViews so the adapter exists when refreshSuggestions
        // notifies it.
        loadHistory();
        registerScreenOffReceiver(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerScreenOffReceiver(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EyeProtectLayer.getInstance().removeEyeProtectListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EyeProtectLayer.getInstance().addEyeProtectListener(this);
    }

    @Override
    public void onKeyboardChanged(boolean enable) {
        // Closing the keyboard submits whatever is typed. Empty input is ignored by
        // submitSearch.
        if (!enable) {
            String inputString = searchInput.getText().toString();
            submitSearch(inputString);
        }
    }
}
