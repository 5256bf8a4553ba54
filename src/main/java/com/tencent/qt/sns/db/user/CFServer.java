/*
 * Holds a server id and name, with HELPER as its table mapping and a static servers list shared
 * across callers.
 */
package com.tencent.qt.sns.db.user;

import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.db.chat.TableHelper;

import java.util.List;

public class CFServer {

    public static final TableHelper<CFServer> HELPER = new CFServerTableHelper();

    private int id;

    private String name;

    public static List<CFServer> servers;

    public CFServer() {
    }

    public CFServer(int id, String name, String belong) {
        this.id = id;
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "LOLServer [id=" + id + ", name=" + name;
    }

    /**
     * Returns the shared static list as is, the same object every caller sees, and null until
     * something assigns it.
     */
    public static List<CFServer> getServers() {
        if (CollectionUtils.isEmpty(servers)) {
        }
        return servers;
    }

}
