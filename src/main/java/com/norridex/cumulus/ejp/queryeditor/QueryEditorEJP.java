/*
 * Extends the host application with a query editor: it takes over the two find menu commands and
 * answers scripting commands about query conditions. Each menu command opens one find dialog per
 * collection window, unless Shift is held, in which case the previous handler runs instead.
 * Dialogs are cached by collection window ID, and the cache entry is dropped when either the
 * dialog or its collection window closes. A scripting command is hex text holding a packed
 * condition configuration. It is answered with a display string, a query string, or the
 * hex-encoded result of an interactive editor dialog.
 */
package com.norridex.cumulus.ejp.queryeditor;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ejp.queryeditor.dialog.QueryEditorDialog;
import com.norridex.cumulus.ejp.queryeditor.findwindow.FindWindowDialog;
import com.norridex.cumulus.prefs.QueryCondition;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.ui.events.CollectionWindowEventObject;
import com.norridex.cumulus.ui.events.CollectionWindowListener;
import com.norridex.cumulus.utils.Hex;
import com.norridex.cumulus.utils.JPack;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class QueryEditorEJP extends AbstractEJP {

  private static final String EJP_ID = QueryEditorEJP.class.getName() ;

  /**
   * Maps a collection window ID to its open find dialog, so a repeated menu command brings the
   * existing dialog to front instead of opening a second one.
   */
  private Map<Integer,FindWindowDialog> windowCache = new HashMap<Integer, FindWindowDialog>();

  @Override
  public void initialize(EJPContext context) {
    // The superclass setup runs first, so the context is in place before any handler is installed.
    super.initialize(context);

    // "Find records" menu command
    MenuItem menuEntry = Application.getInstance().getMenuBar().findMenuItem( Application.MENUITEM_ID_FIND_FIND );

    if ( menuEntry != null ){
      // Captured so that Shift+menu can still reach the built-in find behaviour this plugin
      // replaces.
      final ActionHandler oldHandler = menuEntry.getActionHandler();

      menuEntry.setActionHandler( new ActionHandler() {

        public void handleAction(ActionEvent event) {
           // Shift held delegates to the previous handler; any other modifier state opens this
           // plugin's dialog in record mode.
           if ( (event.getModifiers() & ActionEvent.SHIFT_MASK) != 0 ){
             oldHandler.handleAction( event );
           } else {

             showFindWindowDialog(false);
           }
        }
      } );
    }

    // "Find categories" menu command
    menuEntry = Application.getInstance().getMenuBar().findMenuItem( Application.MENUITEM_ID_FIND_CATEGORIES_FIND );

    if ( menuEntry != null ){
          // As above, keeps the built-in categories find reachable through Shift.
          final ActionHandler oldHandler = menuEntry.getActionHandler();

          menuEntry.setActionHandler( new ActionHandler() {

           public void handleAction(ActionEvent event) {
              if ( (event.getModifiers() & ActionEvent.SHIFT_MASK) != 0 ){
                oldHandler.handleAction( event );
              } else {

                // Passing true opens the same dialog in categories mode, reusing the record path's
                // cache and lifecycle.
                showFindWindowDialog(true);
              }
           }
         } );
    }

    Application.getInstance().addCollectionWindowListener(new CollectionWindowListener<Application>() {

      public void collectionWindowOpened(CollectionWindowEventObject<Application> eventObject) {
      }

      public void collectionWindowClosing(CollectionWindowEventObject<Application> eventObject) {
        // The entry is removed before the dialog is disposed, so a later find command for a reused
        // ID cannot pick up the dead dialog.
        final FindWindowDialog findWindowDialog = windowCache.remove( eventObject.getCollectionWindowID() );
        if ( findWindowDialog != null ){
          // Hiding and disposing are posted to the event dispatch thread because Swing components
          // must be touched there.
          ComponentHelper.invokeLaterOnEventDispatchThread( new Runnable(){
            public void run() {
              findWindowDialog.setVisible( false );
              findWindowDialog.dispose();
            }
          });
        }
      }

      public void frontCollectionWindowChanged(CollectionWindowEventObject<Application> eventObject) {
      }
    });
  }

  /**
   * Looks up the current collection window's dialog and reuses it if it is still displayable;
   * otherwise it builds, caches and shows a new one. The openCategories flag only matters when a
   * new dialog is built. A cached dialog is raised as it is, whatever mode was requested.
   */
  private void showFindWindowDialog( boolean openCategories ){
    try{

      final Integer collectionWindowID = Application.getInstance().getCurrentCollectionWindowID() ;

      FindWindowDialog propertiesDialog = windowCache.get(collectionWindowID);

      // A disposed dialog reports not displayable, so a stale cache entry is replaced rather than
      // raised.
      if ( propertiesDialog == null || ! propertiesDialog.isDisplayable() ) {
        propertiesDialog = new FindWindowDialog( openCategories );
        windowCache.put( collectionWindowID, propertiesDialog );

        propertiesDialog.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            // Removes the cache entry when the user closes the dialog, which keeps the map from
            // holding closed windows.
            windowCache.remove( collectionWindowID );
          }
        });

        // The 400 by 300 size is the minimum the dialog is kept at, and the same value is used in
        // the fallback below.
        propertiesDialog.showDialogAndKeepMinimumSize( new Dimension( 400, 300 ) );
      } else {
        propertiesDialog.toFront();
      }
    } catch ( Exception e ){
      e.printStackTrace();
      // If the lookup or caching fails, a dialog is still shown so the command has a visible
      // effect, but this one is not cached or tracked.
      new FindWindowDialog( openCategories ).showDialogAndKeepMinimumSize( new Dimension( 400, 300 ) );
    }
  }
  /**
   * Decodes cmd from hex into a condition pack and wraps it in a ConditionConfiguration. The
   * configured action then picks the reply. For the two string actions, the method finds the field
   * definition in the first catalog of the window's collection whose layout for the condition's
   * table has the field. It then dispatches on field type and value interpretation to the matching
   * condition variant. Any other action opens the editor dialog and blocks until it closes. The
   * string actions throw IllegalArgumentException when no definition is found or no branch
   * returns.
   */
  public String executeScriptingCommand(String cmd) {

    // Starts as an empty record pack, so a command that fails to decode still yields a usable,
    // empty configuration.
    JPack conditionPack = JPack.newRecordPack();

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      Hex.decode( cmd, baos );
      conditionPack = new JPack( baos.toByteArray() );
    } catch ( IOException e ) {
      // undecodable command: continue with the empty record pack
    } finally {
      try {
        baos.close();
      } catch ( IOException e ) {
      }
    }

    // Everything below, including the action, window, condition and locale, comes from this
    // configuration.
    final QueryEditorDialog.ConditionConfiguration conditionConfiguration = new QueryEditorDialog.ConditionConfiguration( conditionPack );

    JPack result = null;

    if ( conditionConfiguration.getConditionAction() == QueryEditorDialog.ConditionConfiguration.ConditionAction.GET_DISPLAY_STRING ){
      CollectionWindow collectionWindow = conditionConfiguration.getCollectionWindow();
      MultiItemCollection multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();
      QueryCondition queryCondition = conditionConfiguration.getQueryCondition();
      GUID wantedField = queryCondition.getFieldUID();

      List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();

      FieldDefinition fieldDefinition = null;
      // The loop stops at the first catalog that defines the field, so later catalogs are never
      // consulted. For example, if catalogs 3 and 7 both define it, catalog 3's definition is
      // used.
      for ( Iterator<Integer> iterator = catalogIDs.iterator(); fieldDefinition == null && iterator.hasNext(); ){
        Integer i = iterator.next();
        ItemCollection itemCollection = multiItemCollection.getItemCollection( i );
        Layout layout = itemCollection.getCatalog().getLayout(conditionConfiguration.getQueryCondition().getTableName());

        if ( layout.hasFieldDefinition( wantedField ) ){
          fieldDefinition = layout.getFieldDefinition( wantedField );
        }
      }

      // With no definition found, control skips the switch and reaches the exception at the end of
      // the method.
      if ( fieldDefinition != null ){
        Locale locale = conditionConfiguration.getLocale();

        switch ( fieldDefinition.getFieldType() ){
          case Cumulus.FieldTypeString:
            // Categories are stored as a string field but need their own condition. Only the
            // display form receives the collection, for rendering category names.
            if ( wantedField.equals(GUID.UID_REC_CATEGORIES) ){
              return queryCondition.getQueryConditionCategories().toDisplayString( locale, fieldDefinition, multiItemCollection );
            } else {
              return queryCondition.getQueryConditionString().toDisplayString( locale, fieldDefinition );
            }


          case Cumulus.FieldTypeBool:
            return queryCondition.getQueryConditionBoolean().toDisplayString( locale, fieldDefinition );

          case Cumulus.FieldTypeInteger:
            // Integer fields share one storage type. The value interpretation code picks which
            // condition variant renders them, with plain integer as the fallback.
            switch ( fieldDefinition.getValueInterpretation() ){
              case 5:
                return queryCondition.getQueryConditionDateOnly().toDisplayString( locale, fieldDefinition );

              case 6:
                return queryCondition.getQueryConditionTimeOnly().toDisplayString( locale, fieldDefinition );

              case 4:
                return queryCondition.getQueryConditionDataSize().toDisplayString( locale, fieldDefinition );

              default:
                return queryCondition.getQueryConditionInteger().toDisplayString( locale, fieldDefinition );
            }

          case Cumulus.FieldTypeDouble:
            switch ( fieldDefinition.getValueInterpretation() ){
              case 2:
                return queryCondition.getQueryConditionResolution().toDisplayString( locale, fieldDefinition );

              case 3:
                return queryCondition.getQueryConditionLengthInInch().toDisplayString( locale, fieldDefinition );

              default:
                return queryCondition.getQueryConditionDouble().toDisplayString( locale, fieldDefinition );
            }

          case Cumulus.FieldTypeDate:
            return queryCondition.getQueryConditionDate().toDisplayString( locale, fieldDefinition );

          case Cumulus.FieldTypeLong:
            switch ( fieldDefinition.getValueInterpretation() ){
              case 4:
                return queryCondition.getQueryConditionDataSizeLong().toDisplayString( locale, fieldDefinition );

              default:
                return queryCondition.getQueryConditionLong().toDisplayString( locale, fieldDefinition );
            }

          // Only the two related-asset fields have a binary condition. Other binary fields break
          // out and end in the exception below.
          case Cumulus.FieldTypeBinary:
            if ( ( fieldDefinition.getFieldUID().equals(GUID.UID_REC_RELATED_MASTER_ASSETS) ) || ( fieldDefinition.getFieldUID().equals(GUID.UID_REC_RELATED_SUB_ASSETS) )){
              return queryCondition.getQueryConditionAssetXRef().toDisplayString( locale, fieldDefinition );
            }
            break;
          
          // Enum fields are split the same way by interpretation code, with string enum as the
          // fallback.
          case Cumulus.FieldTypeEnum:
            switch(fieldDefinition.getValueInterpretation()){
              case 8:
                return queryCondition.getQueryConditionLabel().toDisplayString(locale, fieldDefinition);
              case 9:
                return queryCondition.getQueryConditionRating().toDisplayString(locale, fieldDefinition);
              default:
                return queryCondition.getQueryConditionStringEnum().toDisplayString(locale, fieldDefinition);
            }
        }
      }
    } else if ( conditionConfiguration.getConditionAction() == QueryEditorDialog.ConditionConfiguration.ConditionAction.GET_QUERY_STRING ) {
      CollectionWindow collectionWindow = conditionConfiguration.getCollectionWindow();
      MultiItemCollection multiItemCollection = collectionWindow.getMainRecordPane().getMultiItemCollection();
      QueryCondition queryCondition = conditionConfiguration.getQueryCondition();
      GUID wantedField = queryCondition.getFieldUID();

      List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();

      FieldDefinition fieldDefinition = null;
      for ( Iterator<Integer> iterator = catalogIDs.iterator(); fieldDefinition == null && iterator.hasNext(); ){
        Integer i = iterator.next();
        ItemCollection itemCollection = multiItemCollection.getItemCollection( i );
        Layout layout = itemCollection.getCatalog().getLayout(conditionConfiguration.getQueryCondition().getTableName());

        if ( layout.hasFieldDefinition( wantedField ) ){
          fieldDefinition = layout.getFieldDefinition( wantedField );
        }
      }

      if ( fieldDefinition != null ){
        Locale locale = conditionConfiguration.getLocale();

        switch ( fieldDefinition.getFieldType() ){
          case Cumulus.FieldTypeString:
            if ( wantedField.equals(GUID.UID_REC_CATEGORIES) ){
              return queryCondition.getQueryConditionCategories().toQueryString( locale, fieldDefinition );
            } else {
              return queryCondition.getQueryConditionString().toQueryString( locale, fieldDefinition );
            }

          case Cumulus.FieldTypeBool:
            return queryCondition.getQueryConditionBoolean().toQueryString( locale, fieldDefinition );

          case Cumulus.FieldTypeInteger:
            switch ( fieldDefinition.getValueInterpretation() ){
              case 5:
                return queryCondition.getQueryConditionDateOnly().toQueryString( locale, fieldDefinition );

              case 6:
                return queryCondition.getQueryConditionTimeOnly().toQueryString( locale, fieldDefinition );

              case 4:
                return queryCondition.getQueryConditionDataSize().toQueryString( locale, fieldDefinition );

              default:
                return queryCondition.getQueryConditionInteger().toQueryString( locale, fieldDefinition );
            }

          case Cumulus.FieldTypeDouble:
            switch ( fieldDefinition.getValueInterpretation() ){
              case 2:
                return queryCondition.getQueryConditionResolution().toQueryString( locale, fieldDefinition );

              case 3:
                return queryCondition.getQueryConditionLengthInInch().toQueryString( locale, fieldDefinition );

              default:
                return queryCondition.getQueryConditionDouble().toQueryString( locale, fieldDefinition );
            }

          case Cumulus.FieldTypeDate:
            return queryCondition.getQueryConditionDate().toQueryString( locale, fieldDefinition );

          case Cumulus.FieldTypeLong:
            switch ( fieldDefinition.getValueInterpretation() ){
              case 4:
                return queryCondition.getQueryConditionDataSizeLong().toQueryString( locale, fieldDefinition );

              default:
                return queryCondition.getQueryConditionLong().toQueryString( locale, fieldDefinition );
            }

          case Cumulus.FieldTypeBinary:
            if ( ( fieldDefinition.getFieldUID().equals(GUID.UID_REC_RELATED_MASTER_ASSETS) ) || ( fieldDefinition.getFieldUID().equals(GUID.UID_REC_RELATED_SUB_ASSETS) )){
              return queryCondition.getQueryConditionAssetXRef().toQueryString( locale, fieldDefinition );
            }
            break;
          
          case Cumulus.FieldTypeEnum:
            switch(fieldDefinition.getValueInterpretation()){
              case 8:
                return queryCondition.getQueryConditionLabel().toQueryString(locale, fieldDefinition);
              case 9:
                return queryCondition.getQueryConditionRating().toQueryString(locale, fieldDefinition);
              default:
                return queryCondition.getQueryConditionStringEnum().toQueryString(locale, fieldDefinition);
            }
        }
      }
    } else {

      // A one-element array lets the anonymous Runnable publish the dialog it creates back to this
      // thread.
      final QueryEditorDialog[] editorDialog = new QueryEditorDialog[] {
        null
      };

      Runnable runnable = new Runnable() {
        public void run(){
          // Built and shown on the event dispatch thread, as Swing requires.
          editorDialog[0] = new QueryEditorDialog( conditionConfiguration );
          editorDialog[0].showDialogAndKeepMinimumSize();
        }
      };

      FutureTask<?> futureTask = new FutureTask<Object>( runnable, null );

      ComponentHelper.invokeLaterOnEventDispatchThread(futureTask);

      try {
        // get waits until the runnable has finished on the event dispatch thread, so
        // editorDialog[0] is set before waitForClosed is called.
        futureTask.get();
        editorDialog[0].waitForClosed();

        // A dialog closed any way other than OK gives null, which becomes an empty reply.
        result = editorDialog[0].isDoneWithOk() ? editorDialog[0].getPack() : null;
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      } catch (ExecutionException e1) {
        e1.printStackTrace();
      }

      // The caller receives the edited pack as hex, the same encoding used for cmd, or an empty
      // string on cancel or interruption.
      return result != null ? Hex.encode( result.getData() ) : "" ;
    }

    // Reached only by the two string actions when no field definition is found or the field's type
    // and identity match no branch.
    throw new IllegalArgumentException( "Unknown command" );
  }

  /**
   * The plugin identifier is the fully qualified class name.
   */
  public String getID() {
    return EJP_ID;
  }

  /**
   * The name returns the same class-name string as the identifier.
   */
  public String getName() {
    return EJP_ID;
  }

}
