/*
 * Table model with two columns, the entry type and its display name, holding one row per user or
 * role entry. Alongside the row list it keeps a map from unique ID to entry for lookups by ID.
 * Adding an entry shows its ID at once, then resolves the readable name against the server on a
 * separate thread. It posts the result back to the Swing event thread and refreshes the table.
 */
package com.norridex.common.utils.ui.swing.widgets.actiontable.tablemodels.listofusersandroles;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableRenderingHints;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.fieldvalue.UserUIDFieldValue;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class UserRolesTableModel extends DefaultTableModel<UserRolesListEntry>
{
  /**
   * Shared by the default column labels and the renderer hint, which read the same type-label key.
   */
  private final static BundleHelper bundleHelper = BundleHelper.getInstance(UserRolesTableModel.class.getClassLoader(), "javautils");

  private Server server;
  /**
   * Kept in step with the row list by the add and remove methods below. A second entry with the
   * same ID replaces the first in this map.
   */
  private Map<String, UserRolesListEntry> dataMap = new HashMap<String, UserRolesListEntry>();


  /**
   * Takes both column labels from the bundle. Use the three-argument constructor to supply your
   * own.
   */
  public UserRolesTableModel(Server server)
  {
    this(server,
      bundleHelper.getStringFromBundle("com.norridex.tablemodel.listofusersandroles.column.type.label"),
      bundleHelper.getStringFromBundle("com.norridex.tablemodel.listofusersandroles.column.name.label"));
  }


  public UserRolesTableModel(Server server, String type, String label)
  {
    super(new String[]{type, label});
    this.server = server;
  }

  /**
   * Column 0 returns the Type enum so that the type renderer can draw it. Column 1 returns the
   * current display name, which may still be the raw ID while the lookup runs.
   */
  public Object getValueAtInternal(UserRolesListEntry userRolesListEntry, int col)
  {
    switch (col)
    {
      case 0: return userRolesListEntry.getType();
      case 1: return userRolesListEntry.getDisplayName();
      default: return null;
    }
  }

  public Class getColumnClassInternal(int col)
  {
    switch (col)
    {
      case 0: return UserRolesListEntry.Type.class;
      case 1: return String.class;
      default: return Object.class;
    }
  }

  /**
   * Returns null when no entry with this ID has been added, or after it has been removed.
   */
  public UserRolesListEntry getUserRolesListEntry(String uid)
  {
    return dataMap.get(uid);
  }

  /**
   * Puts the entry into the table at once and fills in its display name later. If the lookup
   * throws a CumulusException, the name stays as the unique ID.
   */
  public void addUserRolesListEntry(final UserRolesListEntry userRolesListEntry)
  {
    // Placeholder, so the name column is not empty while the background lookup runs.
    userRolesListEntry.setDisplayName(userRolesListEntry.getUniqueID());

    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          final String displayName = UserUIDFieldValue.getDisplayString(server, userRolesListEntry.getUniqueID());
          // The entry's name is set and the table refreshed on the Swing event thread.
          // fireTableDataChanged repaints every row, not just this one.
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              userRolesListEntry.setDisplayName(displayName);
              fireTableDataChanged();
            }
          });
        }
        catch (CumulusException e)
        {
        }
      }
    }).start();

    // These run right after the thread starts. The later callback changes the same entry object,
    // so the row shows the resolved name.
    dataMap.put(userRolesListEntry.getUniqueID(), userRolesListEntry);
    super.addElement(userRolesListEntry);
  }

  /**
   * Removal from the map uses the ID. Removal from the row list relies on the entry's equals,
   * which also compares only IDs.
   */
  public void removeUserRolesListEntry(UserRolesListEntry selectedEntry)
  {
    dataMap.remove(selectedEntry.getUniqueID());
    super.removeElement(selectedEntry);
  }

  public TableRenderingHints getTableRenderingHints()
  {
    return new TableRenderingHints()
    {
      public double[] getColumnsResizeWeight()
      {
        // A weight of 0.0 keeps the type column at its size, while 1.0 gives all spare width to
        // the name column.
        return new double[] { 0.0, 1.0 };
      }

      public TableRendererEditor[] getTableRendererEditors()
      {
        return new TableRendererEditor[] { new TableRendererEditor(bundleHelper.getStringFromBundle("com.norridex.tablemodel.listofusersandroles.column.type.label"), new EntryTypeCellRenderer()) };
      }
    };
  }
}
