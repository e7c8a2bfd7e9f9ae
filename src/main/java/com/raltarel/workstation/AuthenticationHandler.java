package com.raltarel.workstation;

/**
 * Interface for handling authentication of agents. The getLoginCode() call is required and should be properly populated.
 */
public interface AuthenticationHandler {
    /**
     * Login code of the agent; implementations must return a populated value.
     */
    int getLoginCode();
}
