package com.alrerix.uc.common;

import com.alrerix.uc.adconfig.AdPlacement;
import com.alrerix.uc.data.InitResult;

import java.util.List;

/**
 * Keeps what the SDK's init and login hand over: the init result, the ad placements and the
 * logged-in user's id (null before login).
 */
public class AppSession {
    private static final AppSession instance = new AppSession();
    private InitResult initResult;
    private List<AdPlacement> adParams;
    private String user;

    public static AppSession getInstance() {
        return instance;
    }

    public InitResult getInitResult() {
        return initResult;
    }

    public void setInitResult(InitResult initResult) {
        this.initResult = initResult;
    }

    public List<AdPlacement> getAdParams() {
        return adParams;
    }

    public void setAdParams(List<AdPlacement> adParams) {
        this.adParams = adParams;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
