package com.norridex.cumulus.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Wrapper of a list pack whose entries are wrapped on demand and registered under a String key
 * and their position. savePack writes each registered wrapper back at its position.
 */
public class ListPackWrapper extends RecordPackWrapper {

    /** Keys are reduced to hashCode() (0 for a null key); the two maps are exact inverses. */
    private Map<Integer, Integer> pos2id = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> id2pos = new HashMap<Integer, Integer>();

    protected ListPackWrapper(JPack coreData) {
        super(coreData != null ? coreData : JPack.newListPack());
    }

    protected void register(String key, int pos, RecordPackWrapper wrapper) {
        int id = Objects.hashCode(key);
        super.register(id, wrapper);
        pos2id.put(pos, id);
        id2pos.put(id, pos);
    }

    protected boolean isRegistered(String key) {
        return get(Objects.hashCode(key)) != null;
    }

    protected RecordPackWrapper getPackWrapper(String key) {
        return getPackWrapper(Objects.hashCode(key));
    }

    /**
     * Appends the pack and returns its position.
     */
    protected int append(JPack pack) {
        int pos = coreData.countItems();
        coreData.putPackageAt(pack, pos);
        return pos;
    }

    /**
     * Removes the entry with the given key; the entries after it move down one position. An
     * unknown key does nothing.
     */
    protected void remove(String key) {
        int id = Objects.hashCode(key);
        Integer pos = id2pos.remove(id);
        if (pos == null)
            return;
        deregister(id);
        pos2id.remove(pos);
        coreData.deleteItemAt(pos);
        Map<Integer, Integer> newPos2Id = new HashMap<Integer, Integer>();
        for (Map.Entry<Integer, Integer> entry : pos2id.entrySet()) {
            int p = entry.getKey() > pos ? entry.getKey() - 1 : entry.getKey();
            newPos2Id.put(p, entry.getValue());
            id2pos.put(entry.getValue(), p);
        }
        pos2id = newPos2Id;
    }

    @Override
    protected JPack savePack() {
        for (Map.Entry<Integer, ObjContainer> entry : objRegister.entrySet()) {
            Integer pos = id2pos.get(entry.getKey());
            ObjContainer objContainer = entry.getValue();
            if (pos == null || objContainer.isPack())
                continue;
            coreData.deleteItemAt(pos);
            coreData.putPackageAt(objContainer.getPackWrapper().getPack(), pos);
        }
        return coreData;
    }
}
