/*
 * Carries one database mirroring operation (a task type, a table type, a record name and ID, and
 * an optional JPack payload) and serializes it by hand through Externalizable. writeExternal and
 * readExternal must stay in step: four fixed fields, then a byte count, then that many payload
 * bytes. The getters expose the fields read-only, and toString builds its summary once and caches
 * it.
 */
package com.norridex.cumulus.server.esp.modules.dbmirror;

import com.norridex.cumulus.utils.JPack;

import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MirroringTask implements Externalizable {

    private static final long serialVersionUID = -2038552611362048653L;

    /**
     * Values for taskType; neither the constructor nor readExternal restricts the field to them.
     */
    public static final int TASK_TYPE_ADD_ENTRY = 0;
    public static final int TASK_TYPE_UPDATE_ENTRY = 1;
    public static final int TASK_TYPE_DELETE_ENTRY = 2;
    public static final int TASK_TYPE_PREPARE_DB = 3;
    public static final int TASK_TYPE_PREPARE_DB_FINISHED = 4;

    public static final int TABLE_TYPE_MASTER_TABLE = 0;
    public static final int TABLE_TYPE_MISC_TABLE = 1;
    public static final int TABLE_TYPE_CUE_TABLE = 2;

    private int taskType;
    private String recordName;
    private int recordID;
    private int tableType;
    private JPack data;
    private String display = null;

    /**
     * Externalizable deserialization needs this public no-argument constructor: it creates the
     * object here and then calls readExternal to fill the fields.
     */
    public MirroringTask() {

    }

    MirroringTask(int taskType, int tableType, String recordName, int recordID, JPack data) {
        this.taskType = taskType;
        this.tableType = tableType;
        this.data = data;
        this.recordID = recordID;
        this.recordName = recordName;
    }

    public int getTaskType() {
        return taskType;
    }

    public JPack getData() {
        return data;
    }

    public int getRecordID() {
        return recordID;
    }

    public String getRecordName() {
        return recordName;
    }

    public int getTableType() {
        return tableType;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        taskType = in.readInt();
        tableType = in.readInt();
        recordName = in.readUTF();
        recordID = in.readInt();

        int dataBufLength = in.readInt();
        byte[] coreData = new byte[dataBufLength];
        int offset = 0;
        // read may return fewer bytes than asked, so the loop continues until the whole length is
        // filled; e.g. length 10 with a first read of 6 leaves offset 6 and 4 bytes to go. A
        // negative result means the stream ended early.
        while (dataBufLength > 0) {
            int read = in.read(coreData, offset, dataBufLength);
            if (read < 0) {
                throw new EOFException();
            }
            offset += read;
            dataBufLength -= read;
        }
        // An empty payload leaves data unset (null on a freshly constructed object), so a null and
        // a zero-length payload both read back as null.
        if (coreData.length > 0) {
            data = new JPack(coreData);
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {

        out.writeInt(taskType);
        out.writeInt(tableType);
        // writeUTF rejects a null recordName, so it must be set before writing.
        out.writeUTF(recordName);
        out.writeInt(recordID);
        if (data != null) {
            byte[] data = this.data.getData();
            out.writeInt(data.length);
            out.write(data);
        } else {
            out.writeInt(0);
        }
    }

    public String toString() {
        if (display == null) {
            display =
                    "MirroringTask[" +
                            "taskType=" + taskType +
                            ", recordName=" + recordName +
                            ", recordID=" + recordID +
                            ", dataSize=" + ((data != null) ? data.getDataSize() : 0) +
                            "]";
        }
        return display;
    }
}
