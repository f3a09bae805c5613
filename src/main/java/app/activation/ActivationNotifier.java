/*
 * Routes each notification to the matching ActivationListener callback by checking the runtime
 * type of the first argument.
 */
package app.activation;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfo;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

import common.ListenerNotifier;

/**
 * 用户信息刷新监听器的通知类.
 */

public class ActivationNotifier extends ListenerNotifier<ActivationListener> {
    public ActivationNotifier(boolean autoClean) {
        super(autoClean);
    }

    @Override
    public void dispatch(ActivationListener listener, Object[] args) {
        // Only args[0] is inspected. A payload that is neither UserInfo nor AuditInfo, including
        // null, reaches no callback.
        if (args[0] instanceof UserInfo) {
            listener.onUserInfo((UserInfo) args[0]);
        }else if (args[0] instanceof AuditInfo){
            listener.onAuditInfo((AuditInfo) args[0]);
        }
    }
}
