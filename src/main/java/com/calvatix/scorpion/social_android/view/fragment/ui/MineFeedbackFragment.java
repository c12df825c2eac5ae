/*
 * Shows the user's past feedback as a list of titles and sends new feedback to the server.
 * onViewCreated loads the list once, wires the submit button, and reloads the same list on each
 * pull-to-refresh. The list response is turned into CommentBean items, and their titles feed a
 * simple ArrayAdapter. Tapping a row opens FeedbackDetailActivity with that row's title and id.
 * Both the list request and the submit request are sent as raw JSON, and neither is queued when
 * the network check fails, in which case a toast is shown instead.
 */
package com.calvatix.scorpion.social_android.view.fragment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.CommentBean;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.view.activity.ui.FeedbackDetailActivity;
import com.calvatix.scorpion.social_android.view.fragment.BaseFragment;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 提交问题反馈及查看历史反馈消息的页面。
 */

public class MineFeedbackFragment extends BaseFragment {

    /**
     * Its adapter and click listener are replaced on every successful non-empty load, so each tap
     * always reads the data from the latest load.
     */
    private ListView questionList;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Kept as fields so the submit response handler can clear both inputs after a successful save.
     */
    private AppCompatEditText titleInput;
    private AppCompatEditText contentInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_mine_feedback,container,false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        questionList = (ListView) view.findViewById(R.id.question_list);

        refreshLayout = view.findViewById(R.id.feedback_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorGreen, R.color.colorOrange, android.R.color.holo_red_light);
        // The first load runs before the refresh listener is set. Both the first load and later
        // pulls pass the same root view, which the response handler uses to toggle the hint and
        // empty-data views.
        loadFeedbackList(view);
        bindCommitButton(view);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Called on each swipe; the response handler stops the spinner again.
                loadFeedbackList(view);
            }
        });
    }

    /**
     *
     * 加载“我的问题反馈”列表。
     */
    private void loadFeedbackList(final View view) {
        HttpRequest<ClientResponse<List<CommentBean>>> request = new HttpRequest<>(
                "https://api.example/api/questionFeekBack/list", new HttpServiceListener<ClientResponse<List<CommentBean>>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<List<CommentBean>> clientResponse) {
                handleResponse(clientResponse);
            }

            public void handleResponse(ClientResponse<List<CommentBean>> clientResponse) {
                // The spinner is stopped before the result code is checked, so it also stops when
                // the server returns a non-zero code.
                if(refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // For a non-zero result code nothing else changes: the old list stays on screen
                // and no message is shown.
                if(clientResponse.getResultCode() == 0){
                    final List<String> titles = new ArrayList<String>();
                    // 获取列表
                    final List<CommentBean> data = clientResponse.getData();

                    if(data.size() > 0){
                        view.findViewById(R.id.mine_question_hint).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.null_data_tip).setVisibility(View.GONE);
                        view.findViewById(R.id.null_data_tip_image).setVisibility(View.GONE);
                        // 遍历作为ListView的数据原

                        for (CommentBean item: data) {
                            // titles is filled in the same order as data, so one list position
                            // indexes both lists.
                            titles.add(item.getTitle());
                        }
                        //adapter负责将List的item绑定到UI
                        ArrayAdapter adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, titles);
                        //问题列表绑定数据
                        questionList.setAdapter(adapter);
                        //设置问题项点击监听器
                        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            // Position maps straight into both lists; for example, tapping the
                            // third row gives position 2, which sends titles.get(2) and
                            // data.get(2).getId().
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //打开反馈详情页，传递问题标题和id
                                startActivity(new Intent(getContext(), FeedbackDetailActivity.class)
                                        .putExtra("questionTitle", titles.get(position))
                                        .putExtra("questionId",data.get(position).getId()));
                            }
                        });
                    } else {
                        // An empty result hides the "my questions" hint and shows the empty-data
                        // text and image instead. The list's adapter is dropped, so no earlier
                        // items stay on screen.
                        questionList.setAdapter(null);
                        view.findViewById(R.id.mine_question_hint).setVisibility(View.GONE);
                        view.findViewById(R.id.null_data_tip).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.null_data_tip_image).setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void callHttpServiceDidFail(Integer errorCode, String errorMsg) {
                if(refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // The message appends errorMsg as passed to the failure callback.
                Toast.makeText(getActivity(), "获取列表失败。" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        // The anonymous TypeReference subclass keeps the full generic type, so Jackson can build
        // ClientResponse<List<CommentBean>> and not a raw map.
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<List<CommentBean>>>() {}));
        request.putHeader("Content-Type","application/json;charset=UTF-8");
        // RAW post type goes with the JSON content-type header set just above.
        request.setPostType(HttpRequest.PostType.RAW);

        // When the check fails the request is never queued, so neither listener callback runs for
        // this call.
        if (AndroidNetworkUtility.isNetworkAvailable(getContext())) {
            RequestCenter.addRequest(request,this);
        } else {
            Toast.makeText(getContext(), "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    //绑定“提交“按钮，负责将问题上传到服务器
    private void bindCommitButton(final View view) {
        // The inputs are looked up once here and stored in fields that submitFeedback's handler
        // also uses.
        CardView commitButton = view.findViewById(R.id.action_commit_new_comment);
        titleInput = view.findViewById(R.id.title_input);
        contentInput = view.findViewById(R.id.content_input);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleInput.getText().toString();
                String content = contentInput.getText().toString();

                // TextUtils.isEmpty is true only for null or zero length, so a title or content
                // made only of spaces still passes.
                if(TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    Toast.makeText(getContext(), "标题或内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Nothing disables the button while a request is in flight, so each tap that
                // passes the check queues its own save.
                submitFeedback(title, content);
            }
        });
    }

    /**
     * Posts the title, content and session token, then reports the outcome with toasts.
     */
    private void submitFeedback(String title, String content) {
        HttpRequest<ClientResponse<CommentBean>> request = new HttpRequest<>(
                "https://api.example/api/questionFeekBack/save", new HttpServiceListener<ClientResponse<CommentBean>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<CommentBean> clientResponse) {
                handleResponse(clientResponse);
            }

            public void handleResponse(ClientResponse<CommentBean> clientResponse) {
                // A successful save clears both inputs but does not reload the list; the new entry
                // appears after the next load.
                if(clientResponse.getResultCode() == 0){
                    Toast.makeText(getContext(), "提交成功！", Toast.LENGTH_SHORT).show();
                    titleInput.setText(null);
                    contentInput.setText(null);
                } else if (clientResponse.getMessage() != null && clientResponse.getMessage().equals("token is error")) {
                    // token 失效，按重复登录处理
                    DuplicateLoginError.handle(getContext());
                } else {
                    // Any other non-zero code shows the server's message as the toast text.
                    Toast.makeText(getContext(), clientResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer errorCode, String errorMsg) {
                // A transport failure gets a fixed message; errorCode and errorMsg are not shown.
                Toast.makeText(getContext(), "提交失败,网络错误", Toast.LENGTH_SHORT).show();
            }
        });
        request.setParam("title", title);
        request.setParam("content", content);
        // The token is read from AppSingleton when the request is built, so it is the value
        // current at the moment of submitting.
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setParam("clientType", "Android");
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<CommentBean>>() {}));
        request.putHeader("Content-Type","application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        // As with the list request, an unavailable network only shows a toast, and the inputs keep
        // their text.
        if (AndroidNetworkUtility.isNetworkAvailable(getContext())) {
            RequestCenter.addRequest(request,this);
        } else {
            Toast.makeText(getContext(), "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }
}
