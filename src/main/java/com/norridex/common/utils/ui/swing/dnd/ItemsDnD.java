package com.norridex.common.utils.ui.swing.dnd;

import com.norridex.common.utils.io.StreamCopier;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.ItemIdentifier;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class ItemsDnD extends DropTarget { // threading: assume used in event dispatching thread
    public static final DataFlavor cumulusRecordsFlavor = new DataFlavor("application/x-canto-cumulus-records-dnd;class=java.io.InputStream",
        "Canto Cumulus - Records DnD" );
    public static final DataFlavor cumulusCategoriesFlavor = new DataFlavor("application/x-canto-cumulus-categories-dnd;class=java.io.InputStream",
        "Canto Cumulus - Categories DnD" );

    static {
        ((SystemFlavorMap)SystemFlavorMap.getDefaultFlavorMap()).addFlavorForUnencodedNative(
                "JAVA_DATAFLAVOR:CantoCumulusRecordIDList", cumulusRecordsFlavor);
        ((SystemFlavorMap)SystemFlavorMap.getDefaultFlavorMap()).addFlavorForUnencodedNative(
                "JAVA_DATAFLAVOR:CantoCumulusCategoryIDList", cumulusCategoriesFlavor);
    }

    /**
     * DropTarget for swing components that allows drops of items (items from categories and/or records from a catalog,
     *  depending on dataFlavors).
     * @param component The swing component to be turned into a drop target.
     * @param supportedFlavors The data flavors of dragged items which are supported for the drop.
     *  If you want to support dropping records from a catalog, use RecordsDnD, and if you want to
     *  support dropping items from categories, use CategoriesDnD. If you want to support dropping from both, manually
     *  add both data flavors to the supportedFlavors.
     * @param dropHandler The handler which will be called on the event dispatching thread if an item was actually dropped.
     * @throws HeadlessException When in a headless state, which is the case in a server application for example.
     */
    public ItemsDnD(Component component, final java.util.Set<DataFlavor> supportedFlavors, final ItemDropHandler dropHandler) throws HeadlessException {
        super(component, new DropTargetListener() {
            public void dragEnter(DropTargetDragEvent dtde) {
                // Checked only on enter; dragOver and dropActionChanged never reject, and drop
                // checks again.
                if (!isDragAcceptable(dtde)) dtde.rejectDrag();
            }

            public void dragOver(DropTargetDragEvent dtde) {
            }

            public void dropActionChanged(DropTargetDragEvent dtde) {
            }

            public void dragExit(DropTargetEvent dte) {
            }

            public void drop(final DropTargetDropEvent dtde) {
                if (!isDropAcceptable(dtde)) {
                    dtde.rejectDrop();
                    return;
                }
                // AWT requires acceptDrop before getTransferData, otherwise reading the data
                // fails.
                dtde.acceptDrop(dtde.getDropAction());
                Transferable t = dtde.getTransferable();
                // Non-null here because isDropAcceptable passed; if both flavors are offered, the
                // HashSet iteration order decides which one is read.
                final DataFlavor acceptedDataFlavor = getAcceptedDataFlavor(dtde);
                boolean supported = t.isDataFlavorSupported(acceptedDataFlavor);
                boolean dropSucceeded = false;
                if (supported) {
                    try {
                        Object data = t.getTransferData(acceptedDataFlavor);
                        if (data instanceof InputStream) {
                            InputStream is = (InputStream) data;
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            StreamCopier.copySecure(is, bos);
                            // Decoded with the platform default charset.
                            String catalogRecIDList = bos.toString();
                            final Set<ItemIdentifier> droppedIDs = new HashSet<>();
                            // Payload is "catalogID:itemID" pairs separated by commas, e.g.
                            // "3:17,3:42" gives two identifiers (3,17) and (3,42).
                            StringTokenizer tokenizer = new StringTokenizer(catalogRecIDList, ",");
                            while (tokenizer.hasMoreTokens()) {
                                // A token without ':' or with non-numeric parts throws here and is
                                // skipped; the remaining tokens are still read.
                                try {
                                    String catalogRecID = tokenizer.nextToken();
                                    int catalogID = Integer.parseInt(catalogRecID.substring(0, catalogRecID.indexOf(':')));
                                    int catalogRecCatIDInt = Integer.parseInt(catalogRecID.substring(catalogRecID.indexOf(':') + 1));
                                    droppedIDs.add(new ItemIdentifier(catalogID, catalogRecCatIDInt));
                                } catch (Exception e) {/*continue*/}
                            }
                            dropSucceeded = true;
                            // The handler is not called when no token could be parsed, and not
                            // inside this drop callback.
                            if (!droppedIDs.isEmpty())
                                ComponentHelper.invokeLaterLaterOnEventDispatchThread(new Runnable() {
                                    public void run() {
                                        // Identity comparison holds because acceptedDataFlavor is
                                        // an element of supportedFlavors, i.e. one of the static
                                        // instances.
                                        dropHandler.drop(acceptedDataFlavor==cumulusCategoriesFlavor, droppedIDs);
                                    }
                                });
                        }
                    } catch (Exception e) {
                        // Read and parse failures are only printed; the drop is completed below
                        // as failed.
                        e.printStackTrace();
                    }
                }
                // Reached on every path after acceptDrop, including unsupported data and read
                // errors.
                dtde.dropComplete(dropSucceeded);
            }

            // First flavor in supportedFlavors' iteration order that the drop offers, or null if
            // none.
            private DataFlavor getAcceptedDataFlavor(DropTargetDropEvent dtde) {
                for (DataFlavor dataFlavor : supportedFlavors) {
                    if (dtde.isDataFlavorSupported(dataFlavor)) {
                        return dataFlavor;
                    }
                }
                return null;
            }

            public boolean isDropAcceptable(DropTargetDropEvent dtde) {
                return getAcceptedDataFlavor(dtde) != null;
            }

            public boolean isDragAcceptable(DropTargetDragEvent dtde) {
                for (DataFlavor dataFlavor : supportedFlavors) {
                    if (dtde.isDataFlavorSupported(dataFlavor)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
