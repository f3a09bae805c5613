/*
 * Holds a user's buy channel, channel source, user type and junior user type as public mutable
 * fields, plus a flag for whether the identity was fetched. Each field starts with a default that
 * stays until its setter runs. The setters only assign their field and do not call the change
 * hooks.
 */
package channel;

/**
 * 已废弃
 */
@Deprecated
public class ChannelInfo {
    public String buyChannel = "unknown_buychannel";
    public String channelFrom = "un_known";
    public String userType = "organic";
    /**
     * Stays -1 until setJuniorUserType is called.
     */
    public int juniorUserType = -1;
    public boolean identityFetched = false;

    public String getBuyChannel(){
        return buyChannel;
    }

    public void setBuyChannel(String buyChannel) {
        this.buyChannel = buyChannel;
    }

    public void setChannelFrom(String channelFrom) {
        this.channelFrom = channelFrom;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setJuniorUserType(int juniorUserType) {
        this.juniorUserType = juniorUserType;
    }

    public void setIdentityFetched(boolean identityFetched) {
        this.identityFetched = identityFetched;
    }

    public void onChannelChanged(String newChannel) {
    }

    public void onUserTypeChanged(String newUserType) {
    }

    @Override
    public String toString() {
        // Prints every field in one line, each value in square brackets.
        return "buyChannel:["+buyChannel+"]channelFrom:["+channelFrom+"]UserType:["+userType+"]" +
                "JuniorUserType:["+juniorUserType+"]，是否成功获取用户身份 :" + identityFetched;
    }
}
