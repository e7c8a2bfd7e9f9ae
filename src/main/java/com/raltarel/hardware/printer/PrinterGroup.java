/*
 * Declares read access to a printer group's protocol, id, ticket-roll and timing values, along
 * with the logging and stop-when-empty switches.
 */
package com.raltarel.hardware.printer;

public interface PrinterGroup {

  public String getProtocol();
  public int getSubId();
  public int getTicketRollSize();
  public int getTicketWarnLevel();
  public int getDelayTime();
  public int getCardButtonDelay();
  public int getButtonAvailableTime();
  public boolean isLoggingUnconnected();
  public void logUnconnected( boolean log );
  public boolean setStopWhenEmpty( boolean stopWhenEmpty );

}
