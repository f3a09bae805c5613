package app.activation;

import android.content.Context;

import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

/** 买量用户归因 API. */

public interface TrackerApi {
  // 跟踪自定义事件.
  void track(Event event);
  // 获取全局实例.
  TrackerApi instance = BuyTrackerImpl.getInstance();
  /**
   * 初始化
   */
  void init(Context context, InitParam initParam);

  /**
   * 添加用户结果监听类
   */
  void addListener(ActivationListener listener);

  /**
   * 重新刷新一次用户信息
   */
  void refresh();

  /**
   * 获取本地缓存的用户信息
   */
  UserInfo getUserInfo();

  /**
   * 激活用户
   */
  void activate();
}
