/*
 * Defines the callbacks through which the tracker delivers refreshed user information and audit
 * information.
 */
package app.activation;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfo;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

/**
 * 接收用户信息刷新的监听类.
 *
 */

public interface ActivationListener {

    void onUserInfo(UserInfo userInfo);

    void onAuditInfo(AuditInfo auditInfo);
}
