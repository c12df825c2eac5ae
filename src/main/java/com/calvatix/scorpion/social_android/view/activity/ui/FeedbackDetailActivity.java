/*
 * Shows one feedback question with its reply thread and lets the user add a reply. The title comes
 * from the launching Intent. The content and comments are fetched by POSTing the "questionId"
 * extra, and a resultCode of 0 fills the content view and a list of comments. A reply is entered
 * in an input dialog and sent in a second POST with the text, the session token and the same
 * question id. On success the detail is loaded again so the new reply appears. Both requests are
 * queued only when a network is available.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.CommentBean;
import com.calvatix.scorpion.social_android.bean.CommentDetail;
import com.calvatix.scorpion.social_android.bean.FeedbackReply;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedbackDetailActivity extends Base3Activity{
    /**
     * Assigned in bindViews and written from the load callback. onCreate calls bindViews before
     * loadFeedbackDetail, so the field is set before any request goes out.
     */
    private TextView questionContentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_detail);
        configureTitleBar("问题详情", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackDetailActivity.this.finish();
            }
        });
        bindViews();
        loadFeedbackDetail();
    }

    private void loadFeedbackDetail(){
        HttpRequest<ClientResponse<CommentBean>> request = new HttpRequest<>("https://api.social.example/api/questionFeekBack/load", new HttpServiceListener<ClientResponse<CommentBean>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<CommentBean> data) {
                onDetailLoaded(data);
            }

            // Helper inside the listener, not an override. Any resultCode other than 0 leaves the
            // screen unchanged and shows nothing.
            public void onDetailLoaded(ClientResponse<CommentBean> response) {
                if (response.getResultCode() == 0) {
                    questionContentView.setText("内容详情:" + response.getData().getContent());
                    // The list and its adapter are rebuilt on every load, including the reload
                    // after a reply, so a fresh adapter replaces the earlier one.
                    final List<CommentDetail> comments = response.getData().getComments();

                    ListView commentListView = (ListView) findViewById(R.id.comment_list);

                    // An empty comment list hides the ListView entirely instead of leaving an
                    // empty area.
                    if (comments.size() > 0) {
                        commentListView.setVisibility(View.VISIBLE);
                        commentListView.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return comments.size();
                            }

                            @Override
                            public Object getItem(int position) {
                                return comments.get(position);
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Rows are recycled. A new row is inflated, and its three
                                // TextViews are cached in a ViewHolder tag, only when convertView
                                // is null. Otherwise the cached holder is reused and the
                                // findViewById lookups are skipped.
                                ViewHolder viewHolder;
                                if (convertView == null) {
                                    convertView = LayoutInflater.from(FeedbackDetailActivity.this).inflate(R.layout.question_list_item, null);
                                    viewHolder = new ViewHolder();
                                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.reply_user_name);
                                    viewHolder.contentView = (TextView) convertView.findViewById(R.id.reply_content);
                                    viewHolder.timeView = (TextView) convertView.findViewById(R.id.reply_time);
                                    convertView.setTag(viewHolder);
                                } else {
                                    viewHolder = (ViewHolder) convertView.getTag();
                                }
                                viewHolder.nameView.setText(comments.get(position).getUserName());
                                viewHolder.contentView.setText(comments.get(position).getContent());
                                // createTime is treated as epoch milliseconds and formatted in the
                                // device time zone. For example, 0 shows as 1970-01-01 08:00:00 on
                                // a UTC+8 device. When it is null, the time text is not set.
                                if (comments.get(position).getCreateTime() != null) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String time = formatter.format(new Date(comments.get(position).getCreateTime()));
                                    viewHolder.timeView.setText(time);
                                }
                                return convertView;
                            }

                            class ViewHolder {
                                private TextView nameView;
                                private TextView contentView;
                                private TextView timeView;
                            }
                        });
                    } else {
                        commentListView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer errorCode, String message) {
                // A transport failure only shows a short toast, and the screen keeps whatever it
                // last displayed.
                Toast.makeText(FeedbackDetailActivity.this, "获取详情失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

        // The id falls back to -1 when the Intent has no "questionId", and that -1 is sent to the
        // server unchanged.
        request.setParam("id", getIntent().getLongExtra("questionId", -1));
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<CommentBean>>() {}));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        // Without a network the request is never queued, so the page shows only the title bound
        // from the Intent.
        if (AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(request, this);
        } else {
            Toast.makeText(this, "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews(){

        TextView questionTitleView = (TextView) findViewById(R.id.question_title);
        questionContentView = (TextView) findViewById(R.id.question_content);
        findViewById(R.id.comment_list);

        // The title comes straight from the Intent and is not part of the loaded response.
        questionTitleView.setText(getIntent().getStringExtra("questionTitle"));

        findViewById(R.id.send_new_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddReplyDialog();
            }
        });
    }

    private void showAddReplyDialog(){

        DialogUtility.input(this,
                "添加最新回复", "请输入回复内容",
                new DialogUtility.InputListener() {
                    @Override
                    public void onOkClick(EditText inputView, DialogInterface dialog, int which) {
                        // The text is read before the dialog is dismissed and is submitted exactly
                        // as entered, including an empty string.
                        String content = inputView.getText().toString();

                        dialog.dismiss();
                        submitReply(content);

                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog, and nothing is sent.
                        dialog.dismiss();
                    }
                });
    }

    private void submitReply(String content){
        HttpRequest<ClientResponse<FeedbackReply>> request = new HttpRequest<>("https://api.social.example/api/questionFeekBack/saveComments", new HttpServiceListener<ClientResponse<FeedbackReply>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<FeedbackReply> data) {
                onSubmitResult(data);
            }

            public void onSubmitResult(ClientResponse<FeedbackReply> response) {
                if (response.getResultCode() == 0) {
                    DialogUtility.alert(FeedbackDetailActivity.this, "添加回复成功");
                    // Reloading runs the full detail request again, so the list shows the server's
                    // copy including the new reply.
                    loadFeedbackDetail();
                } else {
                    // The server message must equal "token is error" exactly to be treated as an
                    // invalid session. Any other message, possibly null, is shown unchanged in an
                    // alert.
                    if (response.getMessage() != null && response.getMessage().equals("token is error")) {
                        //token错误，重新登录
                        DuplicateLoginError.handle(FeedbackDetailActivity.this);
                    } else {
                        DialogUtility.alert(FeedbackDetailActivity.this, response.getMessage());
                    }
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer errorCode, String message) {
                DialogUtility.alert(FeedbackDetailActivity.this, "网络请求出错，请稍后重试。");
                LogUtility.e("添加评论error：" + message);
            }
        });

        request.setParam("content", content);
        // The token is read from AppSingleton when the reply is sent; the detail load sends no
        // token.
        request.setParam("token", AppSingleton.getInstance().getToken());
        // parentId ties the reply to the question on screen and uses the same -1 fallback as the
        // load request.
        request.setParam("parentId", getIntent().getLongExtra("questionId", -1));
        request.setParam("clientType", "Android");
        request.setPostType(HttpRequest.PostType.RAW);

        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<FeedbackReply>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        // Without a network an alert is shown and the typed reply is dropped, because it was only
        // held in the dialog.
        if (AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(request, this);
        } else {
            DialogUtility.alert(this, "您的网络状况不佳，请检查后重试");
        }

    }
}
