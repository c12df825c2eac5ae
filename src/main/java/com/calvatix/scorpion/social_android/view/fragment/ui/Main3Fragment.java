/*
 * Home screen fragment that restores login state from SharedPreferences into AppSingleton and
 * shows the user's name, a login button, a collapsing app bar, a paged notice banner with previous
 * and next buttons, and a grid of menu entries that open other activities. onCreateView and
 * onResume both call loadLoginState; when an id number is stored, it asks UserPresenter for user
 * info. The presenter answers through the IUserInfoView callbacks. showUserInfo then fetches
 * recent news over HTTP and rebuilds the banner from it. A token error leads to logOut, which
 * clears the stored preferences and the AppSingleton fields and then rebuilds the views.
 */
package com.calvatix.scorpion.social_android.view.fragment.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.SimpleFragmentPagerAdapter;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.presenter.UserPresenter;
import com.calvatix.scorpion.social_android.util.OthersUtils;
import com.calvatix.scorpion.social_android.view.IUserInfoView;
import com.calvatix.scorpion.social_android.view.activity.ScheduleQueryActivity;
import com.calvatix.scorpion.social_android.view.activity.VerifyIdNumberActivity;
import com.calvatix.scorpion.social_android.view.activity.design.AppBarStateChangeListener;
import com.calvatix.scorpion.social_android.view.activity.ui.ChooseAuthTypeActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.ChoosePayTypeActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.FeedbackActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.IntegratedQueryActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.JoinInsuranceActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.LawsActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.PayEvidenceActivity;
import com.calvatix.scorpion.social_android.view.fragment.BaseFragment;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.util.ArrayList;
import java.util.List;

public class Main3Fragment extends BaseFragment implements View.OnClickListener, IUserInfoView {
  private View rootView;
  /**
   * Index of the banner page on screen: onPageSelected keeps it in step with swipes, and the
   * previous and next buttons step it by one.
   */
  private int currentPage = 0;
  private TextView previousButton;
  private TextView nextButton;
  private ViewPager viewPager;
  /**
   * Created with this fragment as its IUserInfoView, so the presenter's results come back through
   * showUserInfo, onTokenError and logOut below.
   */
  private UserPresenter userPresenter = new UserPresenter(this);
  /**
   * Avatar height scaled by how far the app bar is open; it is recomputed on each offset change
   * and only logged here.
   */
  private int scaledAvatarHeight;

  private TextView userNameView;
  private TextView checkoutButton;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    // Inflates only on the first call of this instance; later calls reuse the view kept in
    // rootView.
    if (null == this.rootView) {

      this.rootView = inflater.inflate(R.layout.fragment_main3, container, false);
    }
    // Runs on every onCreateView, including when rootView is reused, so login state and the labels
    // are read again each time the view is recreated.
    this.loadLoginState(getContext());

    this.initViews();

    return this.rootView;
  }

  /**
   * Logged-in status depends only on the stored id number, not on the token: the token is copied
   * into AppSingleton even when it is null. A null or empty id number marks the user as logged out
   * and skips the user info request.
   */
  private void loadLoginState(Context context) {
    SharedPreferences tokenPreference = this.getContext().getSharedPreferences("token_preference", Context.MODE_PRIVATE);
    String token = tokenPreference.getString("token", null);
    AppSingleton.getInstance().setToken(token);
    SharedPreferences userIdPreference = context.getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE);
    String userIdNumber = userIdPreference.getString("userIdNumber", null);
    if (!TextUtils.isEmpty(userIdNumber)) {
      AppSingleton.getInstance().setIdNumber(userIdNumber);
      AppSingleton.getInstance().setLoggedIn(true);
      // The presenter's result arrives later through showUserInfo, so the name label is not set
      // here.
      this.userPresenter.loadUserInfo();
    } else {
      AppSingleton.getInstance().setLoggedIn(false);
    }
  }

  /**
   * Wires the app bar, the user area, a default one-page banner and the menu. It runs on first
   * creation and again from logOut, so every step must work on a view that was already set up.
   */
  private void initViews() {
    AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.index_app_bar);
    final ImageView actionHome = (ImageView) rootView.findViewById(R.id.action_home);
    final ImageView userAvatar = (ImageView) rootView.findViewById(R.id.index_user_avatar);
    appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
      @Override
      public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {

        // Only the fully expanded and fully collapsed states change visibility; intermediate
        // states keep whatever was set last. viewPager is read when the event fires, and by then
        // setupNoticeBanner (called later in this method) has assigned it.
        if(state == State.EXPANDED) {

          actionHome.setVisibility(View.GONE);
          userAvatar.setVisibility(View.VISIBLE);
          viewPager.setVisibility(View.VISIBLE);
        } else if (state == State.COLLAPSED) {

          actionHome.setVisibility(View.VISIBLE);
          userAvatar.setVisibility(View.GONE);
          viewPager.setVisibility(View.GONE);
        }

        // Worked example: app bar bottom 300, app bar height 600, avatar height 120 gives 300 *
        // 120 / 600 = 60.0, truncated to 60. The float cast makes the whole expression use float
        // arithmetic before the final cast to int.
        scaledAvatarHeight = (int) ((float)Math.abs(appBarLayout.getBottom()) * userAvatar.getHeight() / appBarLayout.getHeight());
        LogUtility.e("verticalOffset:" + verticalOffset + ",centerAvatar.getHeight():" + userAvatar.getHeight() +",centerAvatarCalHeight:" + scaledAvatarHeight);
      }
    });

    this.initUserNameAndCheckout();

    // This single welcome page is the banner until loadRecentNews succeeds and replaces it with a
    // larger list.
    List<Fragment> VPages = this.buildPageFragments();

    this.setupNoticeBanner(VPages);

    this.bindMenuClicks();
  }

  private List<Fragment> buildPageFragments() {

    List<Fragment> VPages = new ArrayList<>();
    VPages.clear();
    VPages.add(PlaceholderFragment.newInstance("欢迎使用阳光人社app"));

    return VPages;
  }

  /**
   * The button always opens VerifyIdNumberActivity; login state only changes its label. When the
   * user is logged in, the name text is not set here, because showUserInfo sets it before calling
   * this method.
   */
  private void initUserNameAndCheckout() {
    this.userNameView = (TextView) this.rootView.findViewById(R.id.index_user_name);
    this.checkoutButton = (TextView) this.rootView.findViewById(R.id.checkout_user);
    this.checkoutButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        Main3Fragment.this.startActivity(new Intent(Main3Fragment.this.getContext(), VerifyIdNumberActivity.class));
      }
    });

    if (!AppSingleton.getInstance().getLoggedIn()) {
      this.userNameView.setText("您还未登录");
      this.checkoutButton.setText("登录");
    } else {
      this.checkoutButton.setText("换人登录");
    }

  }

  /**
   * Installs a fresh adapter for the given pages and resets the arrow buttons. It is called from
   * initViews with the default page and again from the news response with the full list. Previous
   * starts hidden because a new adapter shows page 0.
   */
  private void setupNoticeBanner(final List<Fragment> VPages) {
    this.rootView.findViewById(R.id.action_home).setVisibility(View.GONE);
    this.rootView.findViewById(R.id.action_menu).setVisibility(View.GONE);
    this.viewPager = (ViewPager) this.rootView.findViewById(R.id.main_notice_recycler);

    this.previousButton = (TextView) this.rootView.findViewById(R.id.action_previous);
    this.previousButton.setVisibility(View.GONE);
    this.nextButton = (TextView) this.rootView.findViewById(R.id.action_next);
    // With a single page there is nothing to move to, so next stays hidden; with two or more it is
    // shown for page 0.
    if (VPages.size() < 2) {
      this.nextButton.setVisibility(View.GONE);
    } else {
      this.nextButton.setVisibility(View.VISIBLE);
    }

    SimpleFragmentPagerAdapter pageAdapter = new SimpleFragmentPagerAdapter(this.getChildFragmentManager(), VPages);
    this.viewPager.setAdapter(pageAdapter);
    // a new adapter starts at the first page
    this.currentPage = 0;

    this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {

        // Example with 3 pages: position 0 hides previous and shows next, position 1 shows both,
        // and position 2 shows previous and hides next. The arrows are therefore visible only when
        // a neighbouring page exists.
        Main3Fragment.this.previousButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        Main3Fragment.this.nextButton.setVisibility(position == VPages.size() - 1 ? View.GONE : View.VISIBLE);
        // Syncing here makes a button press after a swipe step from the page actually shown, not
        // from the last button position.
        Main3Fragment.this.currentPage = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    this.previousButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // setCurrentItem triggers onPageSelected, which reassigns currentPage and updates both
        // arrows. Since previous is hidden on page 0, this click only happens when a lower page
        // exists.
        currentPage -= 1;
        viewPager.setCurrentItem(currentPage);
      }
    });
    this.nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Next is hidden on the last page, so this click only happens when a higher page exists.
        currentPage += 1;
        viewPager.setCurrentItem(currentPage);
      }
    });
  }

  /**
   * All eleven menu views share this fragment as their listener and are told apart by view id in
   * onClick.
   */
  private void bindMenuClicks() {

    this.rootView.findViewById(R.id.action_menu_new_user).setOnClickListener(this);
    this.rootView.findViewById(R.id.action_menu_query).setOnClickListener(this);
    this.rootView.findViewById(R.id.action_menu_user_auth).setOnClickListener(this);
    this.rootView.findViewById(R.id.action_menu_user_pay).setOnClickListener(this);
    this.rootView.findViewById(R.id.action_menu_job_info).setOnClickListener(this);
    this.rootView.findViewById(R.id.action_menu_help_user).setOnClickListener(this);
    this.rootView.findViewById(R.id.action_menu_job_train).setOnClickListener(this);
    this.rootView.findViewById(R.id.action_menu_policy).setOnClickListener(this);
    this.rootView.findViewById(R.id.action_menu_feedback).setOnClickListener(this);
    this.rootView.findViewById(R.id.action_menu_user_medicine_reimburse).setOnClickListener(this);
    this.rootView.findViewById(R.id.action_menu_user_medicine_evidence).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Query, authentication, medicine reimbursement and medicine evidence open only when
    // OthersUtils.checkLogin returns true. New user, payment, policy and feedback open directly.
    // Job info, help and job training only show an alert whose button dismisses it. Any other id
    // does nothing.
    switch (v.getId()) {
      case R.id.action_menu_new_user:
        this.startActivity(new Intent(getContext(), JoinInsuranceActivity.class));
        break;
      case R.id.action_menu_query:
        if (OthersUtils.checkLogin(getContext(), null)) {
          this.startActivity(new Intent(getContext(), IntegratedQueryActivity.class));
        }
        break;
      case R.id.action_menu_user_auth:
        if (OthersUtils.checkLogin(getContext(), null)) {
          this.startActivity(new Intent(getContext(), ChooseAuthTypeActivity.class));
        }
        break;
      case R.id.action_menu_user_pay:
        this.startActivity(new Intent(getContext(), ChoosePayTypeActivity.class));
        break;
      case R.id.action_menu_user_medicine_reimburse:
        if (OthersUtils.checkLogin(getContext(), null)) {
          this.startActivity(new Intent(getContext(), ScheduleQueryActivity.class));
        }
        break;
      case R.id.action_menu_user_medicine_evidence:
        if (OthersUtils.checkLogin(getContext(), null)) {
          this.startActivity(new Intent(getContext(), PayEvidenceActivity.class));
        }
        break;
      case R.id.action_menu_job_info:

        DialogUtility.alert(this.getContext(), "提示", "很抱歉，该功能暂未开通。", "知道了", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        break;
      case R.id.action_menu_help_user:

        DialogUtility.alert(this.getContext(), "提示", "很抱歉，该功能暂未开通。", "知道了", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        break;
      case R.id.action_menu_job_train:

        DialogUtility.alert(this.getContext(), "提示", "很抱歉，该功能暂未开通。", "知道了", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        break;
      case R.id.action_menu_policy:
        this.startActivity(new Intent(getContext(), LawsActivity.class));
        break;
      case R.id.action_menu_feedback:
        this.startActivity(new Intent(getContext(), FeedbackActivity.class));
        break;
    }
  }

  /**
   * isAdded guards getContext, which returns null when the fragment is not attached to an
   * activity.
   */
  @Override
  public void onTokenError() {

    if(this.isAdded()) {

      DuplicateLoginError.handle(getContext());
    }
  }

  @Override
  public void logOut() {

    DuplicateLoginError.handle(getContext());

    SharedPreferences tokenPreference = this.getContext().getSharedPreferences("token_preference", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = tokenPreference.edit();
    // In SharedPreferences, putString with a null value removes the key, so later reads get their
    // default. apply writes asynchronously.
    editor.putString("token", null);
    editor.apply();

    SharedPreferences userIdPreference = this.getContext().getSharedPreferences("user_id_preference", Context.MODE_PRIVATE);
    SharedPreferences.Editor userIdEditor = userIdPreference.edit();
    userIdEditor.putInt("userStatus", -1);
    userIdEditor.putBoolean("isDb", true);
    userIdEditor.apply();

    SharedPreferences baseUserInfoPreference = this.getContext().getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE);
    SharedPreferences.Editor baseUserInfoEditor = baseUserInfoPreference.edit();
    baseUserInfoEditor.putString("userName", null);
    baseUserInfoEditor.putString("userIdNumber", null);
    baseUserInfoEditor.putString("userPhoneNumber", null);
    baseUserInfoEditor.apply();

    SharedPreferences employee = this.getContext().getSharedPreferences("employee_preference", Context.MODE_PRIVATE);
    SharedPreferences.Editor employeeEditor = employee.edit();
    employeeEditor.putString("employee_level", "-1");
    employeeEditor.apply();

    AppSingleton.getInstance().setToken(null);
    AppSingleton.getInstance().setUser(null);
    AppSingleton.getInstance().setAccountInfo(null);
    AppSingleton.getInstance().setLoggedIn(false);
    AppSingleton.getInstance().setSocialCardInfo(null);

    // loggedIn was set to false just above, so the rebuilt views show the logged-out label and the
    // default one-page banner.
    this.initViews();
  }

  @Override
  public void showUserInfo(UserBaseInfo userBaseInfo) {
    SharedPreferences userNamePreference = this.getContext().getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE);
    String userName = userNamePreference.getString("userName", null);
    userBaseInfo.setUserName(userName);
    String token = AppSingleton.getInstance().getToken();
    userBaseInfo.setToken(token);
    // Only logs whether the token is present, never its value.
    LogUtility.d("token------->>>>" + (TextUtils.isEmpty(token) ? "empty" : "present"));
    AppSingleton.getInstance().setUserBaseInfo(userBaseInfo);

    this.userNameView.setText(userName);

    this.loadRecentNews();
    this.initUserNameAndCheckout();
    // This check runs after the news request has already been queued.
    if(TextUtils.isEmpty(token)) {

      DuplicateLoginError.handle(this.getContext());
    }
  }

  /**
   * Sends the token as a raw JSON body to the recent-news endpoint and rebuilds the banner from
   * the reply. Nothing is sent when the network is unavailable; a short toast is shown instead and
   * the banner stays as it was.
   */
  private void loadRecentNews() {

    HttpRequest<ClientResponse<List<String>>>
            httpRequest = new HttpRequest<ClientResponse<List<String>>>("https://server.example/api/user/getMyRecentNews", new HttpServiceListener() {
      @Override
      public void callHttpServiceDidDone(Object resultSender) {
        ClientResponse<List<String>> newsResponse = (ClientResponse<List<String>>) resultSender;
        handleRecentNews(newsResponse);
      }

      public void handleRecentNews(ClientResponse<List<String>> recentNews) {

        // Result code 0 means success. The list is saved in AppSingleton and the banner becomes
        // one greeting page plus one page per news string. For example, two news items give three
        // pages, with next visible on page 0.
        if (recentNews.getResultCode() == 0) {

          AppSingleton.getInstance().setSelectedItems(recentNews.getData());
          List<Fragment> VPages = new ArrayList<>();
          VPages.clear();
          VPages.add(PlaceholderFragment.newInstance(AppSingleton.getInstance().getUserBaseInfo().getUserName() + ",欢迎来到办公大厅！"));
          for(String news : recentNews.getData()) {

            VPages.add(PlaceholderFragment.newInstance(news));
          }

          Main3Fragment.this.setupNoticeBanner(VPages);
        } else {

          // The null check comes before equals so a reply with no message goes to the alert branch
          // instead of throwing. Only this exact message triggers logout.
          if(recentNews.getMessage() != null && recentNews.getMessage().equals("token is error")) {

            Main3Fragment.this.logOut();
          } else {

            DialogUtility.alert(Main3Fragment.this.getContext(), recentNews.getMessage());
          }
        }
      }

      @Override
      public void callHttpServiceDidFail(Integer code, String message) {

        // On failure the banner keeps its current pages; only a toast is shown.
        Toast.makeText(Main3Fragment.this.getContext(), "对不起，请求您的最新动态失败...", Toast.LENGTH_SHORT).show();
      }
    });
    // The anonymous TypeReference subclass keeps the full generic type, so Jackson can build
    // ClientResponse with a List of String inside.
    httpRequest.setJsonResolver(new JsonResolver(new TypeReference<ClientResponse<List<String>>>() {}));
    httpRequest.setParam("token", AppSingleton.getInstance().getToken());
    httpRequest.setPostType(HttpRequest.PostType.RAW);
    httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
    if(AndroidNetworkUtility.isNetworkAvailable(getContext())) {
      RequestCenter.addRequest(httpRequest, this);
    } else {

      Toast.makeText(getContext(), "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-reads login state on every resume, so changes to the stored id number made while away
    // take effect. On first display this runs right after onCreateView, so when an id number is
    // stored the user info request is made twice.
    this.loadLoginState(this.getContext());
  }
}
