/*
 * Groups the protocol types used by login: marker interfaces for logout, proxy query, heartbeat
 * and handshake, a kick-off interface exposing a command and subcommand pair, and a request
 * holder.
 */
package com.tencent.qt.sns.login.loginmanager;

public abstract interface ProtoFactory
{
  public static abstract interface KickOffProto
  {
    /**
     * QTXAuthorizeManager compares incoming broadcasts against this command and subcommand pair to
     * detect a kick-off.
     */
    public abstract int getCommand();

    public abstract int getSubcommand();
  }

  public static abstract interface LogoutProto
  {
  }

  public static abstract interface QueryProxyProto
  {
  }

  public static abstract interface HeartbeatProto
  {
  }

  public static abstract interface HandsharkProto
  {
  }

  public static class StResponse
  {
  }

  public static class ProtoRequest
  {
    public int command;
    public int subcmd;
    public byte[] data;

    /**
     * The given data array is stored as is, without copying.
     */
    public ProtoRequest(int command, int subcmd, byte[] data)
    {
      this.command = command;
      this.subcmd = subcmd;
      this.data = data;
    }
  }
}
