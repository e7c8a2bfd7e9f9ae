package com.raltarel.hardware.wireless;

import com.raltarel.connection.CommandException;
import com.raltarel.network.Connection;

public class WirelessManager {

  private Connection conn;

  public WirelessManager( Connection conn ) {
    this.conn = conn;
  }

  /**
   * Sends "WLT ON" and then, only if that answer starts with N, repeatedly asks "WLT SIGN" until
   * an answer starts with Y. It returns the text after that answer's last space. It returns null
   * when the first answer is not N or when maxTimeToWait milliseconds pass without a Y.
   */
  public String learn( int port, long maxTimeToWait ) throws CommandException {
    long start = System.currentTimeMillis();
    boolean hasTimedOut = false;
    boolean isDone = false;
    byte[] ans = conn.getCommandAnswer("WLT ON " + port);

    if ( ans[0] == 'N' ) {
      while( !hasTimedOut && !isDone ) {
        String answer = conn.getStringCommandAnswer("WLT SIGN " + port);
        if ( answer.startsWith("Y") ) {
          return answer.substring( answer.lastIndexOf( ' ' )+1 );
        } else {
          // The deadline is measured from before the first command, so the time spent on WLT ON
          // counts toward the timeout.
          hasTimedOut = ( System.currentTimeMillis() >= ( start + maxTimeToWait ) );
        }
      }          
    }

    return null;
  }

}
