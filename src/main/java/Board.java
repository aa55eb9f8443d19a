import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * One save slot at a time in a RecordStore: the ints written between openStore and closeStore
 * become the store's single record, replacing the previous save; readInt returns them in the
 * order they were written.
 */
public final class Board {
  private RecordStore store;
  private ByteArrayOutputStream written;
  private DataOutputStream out;
  private DataInputStream in;

  /** Returns false when the store does not exist and create is false, or cannot be opened. */
  public boolean openStore(String name, boolean create) {
    try {
      store = RecordStore.openRecordStore(name, create);
      written = new ByteArrayOutputStream();
      out = new DataOutputStream(written);
      in = null;
      if (store.getNumRecords() > 0) {
        in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      }
      return true;
    } catch (Exception e) {
      store = null;
      return false;
    }
  }

  public void writeInt(int value) {
    try {
      out.writeInt(value);
    } catch (Exception e) {
    }
  }

  /** Reads the next int of the save; a save that is short of it gives 0. */
  public int readInt() {
    try {
      return in.readInt();
    } catch (Exception e) {
      return 0;
    }
  }

  public void closeStore() {
    try {
      byte[] data = written.toByteArray();
      if (data.length > 0) {
        if (store.getNumRecords() > 0) {
          store.setRecord(1, data, 0, data.length);
        } else {
          store.addRecord(data, 0, data.length);
        }
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
    store = null;
  }
}
