/*
 * Keeps a lookup from game area id to area name. requestServerNames stores the context and sends a
 * fixed binary request through the network engine, and the reply arrives in onMessage, where
 * parseServerNames reads each id and name entry. cacheServer puts every entry with a nonzero id
 * into serversById and appends new ones to the server list and the database. That list is filled
 * lazily by getServers from the database, or from CFServer.getServers when the database is empty,
 * using the stored context, so requestServerNames must run before a reply is handled. getAreaName
 * answers only from serversById.
 */
package com.tencent.qt.sns.profile;

import android.content.Context;
import android.util.SparseArray;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.sns.db.user.CFServer;
import com.tencent.qt.sns.db.user.CFServerDao;
import com.tencent.qt.sns.utils.InBuffer;
import com.tencent.qt.sns.utils.OutBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FAreaNameManager implements MessageHandler {
    private static FAreaNameManager instance;

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized FAreaNameManager getInstance() {
        if (instance == null) {
            instance = new FAreaNameManager();
        }
        return instance;
    }

    private FAreaNameManager() {
    }

    private Context context;
    private List<CFServer> servers;

    /**
     * Appends to servers rather than replacing it, and is reached through getServers, which
     * creates the list first. Saved entries come from the database; only when none exist are the
     * entries from CFServer.getServers added and written back, so later loads find them in the
     * database.
     */
    public void loadServers() {
        CFServerDao serverDao = new CFServerDao(context);
        servers.addAll(serverDao.findAll());
        if (CollectionUtils.isEmpty(servers)) {
            List<CFServer> localServers = CFServer.getServers();
            if (localServers != null) {
                servers.addAll(localServers);
                serverDao.saveAll(localServers);
            }
        }
    }

    /**
     * Creates and loads the list on first use only; once servers is non-null, later calls return
     * the same list.
     */
    private List<CFServer> getServers() {
        if (servers == null) {
            servers = new ArrayList<CFServer>();
            loadServers();
        }
        return servers;
    }

    /**
     * Filled only by cacheServer from received replies, not from the database list, so getAreaName
     * returns "" for any id not yet seen in a reply.
     */
    private SparseArray<CFServer> serversById = new SparseArray<CFServer>();

    /**
     * Returns false when sendRequest reports -1 or writing the buffer throws, true otherwise. The
     * context kept here is the one later used for every database access.
     */
    public boolean requestServerNames(Context context) {
        this.context = context;
        try {
            // Header fields are written as fixed values; parseServerNames checks its reply against
            // a matching layout.
            OutBuffer buf = new OutBuffer();
            buf.writeInt(0x6cL);
            buf.writeInt(0x2a31L);
            buf.writeInt(0x201e01L);
            buf.writeInt(0x1L);
            buf.writeInt(0xd4L);
            buf.writeByte(0);
            buf.writeBytes(null);

            byte[] data = buf.toByteArray();
            // Sent as command 0x22a, subcommand 1; parseServerNames accepts only subcommand 1.
            if (NetworkEngine.shareEngine().sendRequest(0x22a, 1, data, this) == -1) {
                return false;
            }
            return true;
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }
        return false;
    }

    public String getAreaName(int areaId) {
        CFServer result = serversById.get(areaId);
        return result == null ? "" : result.getName();
    }

    @Override
    public boolean match(int cmd, int subcmd, int context) {
        return false;
    }

    @Override
    public void onMessage(Request request, Message message) {
        parseServerNames(message);
    }

    @Override
    public void onTimeout(Request request) {

    }

    private boolean parseServerNames(Message message) {
        // Only subcommand 1 is handled and any other message is ignored; the method returns false
        // on every path.
        if (message.subcmd == 1) {
            try {
                InBuffer buf = new InBuffer(message.payload);
                // The reply starts with four ints: an inner command and subcommand, then two
                // values read only to advance the buffer.
                int cmd = (int) buf.readInt();
                int subcmd = (int) buf.readInt();
                buf.readInt();
                buf.readInt();

                TLog.log("CFAreaNameManager","recv cross cmd = " + cmd + " , subcmd = "
                        + subcmd);

                if (cmd == 0x6c && subcmd == 0x2a32) {
                    buf.readInt();
                    // After one more skipped int, the type must equal 0xd4, the same value written
                    // last in the request header, before any entries are read.
                    long type = buf.readInt();
                    if (type == 0xd4L) {
                        // Each entry is read as an int area id, a skipped int and a byte array
                        // that is decoded as UTF-8 for the name.
                        int maxGroupNum = buf.readByte();
                        boolean flag = false;
                        for (int i = 0; i < maxGroupNum; i++) {
                            int areaId = (int) buf.readInt();
                            buf.readInt();
                            byte[] nameBytes = buf.readByteArray();
                            CFServer server = new CFServer();
                            server.setId(areaId);
                            server.setName(new String(nameBytes, "utf-8"));

                            // Entries with id 0 are dropped and never reach the map, list or
                            // database.
                            if (server.getId() != 0) {
                                if (cacheServer(server)) {
                                    flag = true;
                                }
                            }
                        }
                    }
                }

            } catch (IOException e) {
                TLog.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Returns true only for an id not already in the server list; such a server is added to the
     * list and inserted into the database. For both new and known ids the map takes the entry only
     * when it has none for that id, so the first name received for an id is kept.
     */
    private boolean cacheServer(CFServer server1) {
        boolean result = true;
        for (CFServer server : getServers()) {
            if (server.getId() == server1.getId()) {
                result = false;
                break;
            }
        }
        if (result) {
            if (serversById.get(server1.getId()) == null) {
                serversById.put(server1.getId(), server1);
            }
            getServers().add(server1);
            new CFServerDao(context).insert(server1);
        } else {
            if (serversById.get(server1.getId()) == null) {
                serversById.put(server1.getId(), server1);
            }
        }

        return result;
    }
}
