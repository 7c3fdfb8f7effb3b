/*
 * Represents one stored trigger as a condition plus an action. It also holds an info package with
 * the owner, a server-assigned id, and the binding that ties it to a server, catalog, record or
 * category scope. The package constructor decodes a JPack received from the server: it maps the
 * condition type to a concrete condition and wraps the action GUID with a remotely loaded handler.
 * getData does the reverse for outgoing messages. Conditions and actions are bound to the
 * trigger's binding before they are serialized or compared, so getData and equals rebind them
 * first. Saving is routed by the binding's source type to the TriggerManager that created the
 * trigger.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.db.permissions.User;
import com.norridex.cumulus.server.esp.modules.trigger.ActionESP;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

public final class Trigger
        implements TriggerKeys {

  // -----------------------------------------------------------------------------------------------------------
  // fields
  // -----------------------------------------------------------------------------------------------------------

  private int id = -1;
  /**
   * Set only by the package constructor. A trigger made with the public constructor keeps null
   * here, so its save always throws InvalidStateException.
   */
  private TriggerManager triggerManager;

  private Binding binding = null;
  private Condition condition = null;
  private Action action = null;
  /**
   * Created lazily by createInfo when null. It holds the owner string under KEY_TRIGGER_OWNER and
   * takes part in equals and hashCode.
   */
  private JPack info = null;


  // -----------------------------------------------------------------------------------------------------------
  // constructors
  // -----------------------------------------------------------------------------------------------------------

  public Trigger( Condition condition, Action action ) {
    // A trigger built here has id -1, no binding and no info. It gets an id only when a
    // TriggerManager add method installs it.
    this.condition = condition;
    this.action = action;
  }


  // -----------------------------------------------------------------------------------------------------------
  // package constructors
  // -----------------------------------------------------------------------------------------------------------

  Trigger( JPack triggerData, int id, TriggerManager triggerManager, Binding binding )
          throws InvalidStateException {
    // The id is the key under which the server listed this trigger. A missing info, condition,
    // condition type, action or action UID raises JPack.NoSuchElementException, which is rethrown
    // as InvalidStateException. A missing condition or action data entry only leaves that data
    // null.
    this.id = id;
    this.triggerManager = triggerManager;
    this.binding = binding;

    try {
      // internal info pack
      info = triggerData.getPackage( KEY_TRIGGER_INFO );

      JPack conditionPack = triggerData.getPackage( KEY_TRIGGER_CONDITION );

      // condition type
      int conditionType = conditionPack.getInt( KEY_TRIGGER_CONDITION_TYPE );

      JPack conditionData = null;
      // condition data
      if( conditionPack.hasItem( KEY_TRIGGER_CONDITION_DATA ) ) {
        conditionData = conditionPack.getPackage( KEY_TRIGGER_CONDITION_DATA );
      }

      // try to create a condition
      if( conditionType == 1180066156 ) {
        try {
          condition = new FieldValueChangedCondition( conditionData, binding );
        }
        catch( DeadTriggerException e ) {
          // condition stays unset and falls back to an unknown condition
        }
      }
      else if( conditionType == 1380140140 ) {
        try {
          condition = new RecordCategoryDeletedCondition( conditionData, binding );
        }
        catch( DeadTriggerException e ) {
          // condition stays unset and falls back to an unknown condition
        }
      }
      else if( conditionType == 1380139364 ) {
        try {
          condition = new RecordCategoryAddedCondition( conditionData, binding );
        }
        catch( DeadTriggerException e ) {
          // condition stays unset and falls back to an unknown condition
        }
      }
      else if( conditionType == 1129530216 ) {
        try {
          condition = new CatalogSettingsChangedCondition( conditionData, binding );
        }
        catch( DeadTriggerException e ) {
          // condition stays unset and falls back to an unknown condition
        }
      }

      // if no condition has been created, generate an unknown condition for later use
      if( condition == null ) {
        condition = new UnknownCondition( conditionType, conditionData );
      }

      JPack actionPack = triggerData.getPackage( KEY_TRIGGER_ACTION );

      // get the action uid
      GUID actionUID = actionPack.getGUID( KEY_TRIGGER_ACTION_UID );

      // get the action data
      JPack actionData = null;
      if( actionPack.hasItem( KEY_TRIGGER_ACTION_DATA ) ) {
        actionData = actionPack.getPackage( KEY_TRIGGER_ACTION_DATA );
      }

      // try to retrieve a handler from the server
      ActionESP actionHandler = null;
      try {
        // Only CumulusException and ClassNotFoundException are swallowed, leaving actionHandler
        // null while the ActionWrapper is still built from the UID and data. An
        // InvalidStateException from getActionESP is not caught and aborts this constructor.
        actionHandler = triggerManager.getActionESP( actionUID );
      }
      catch( CumulusException e ) {
        // ignored
      }
      catch( ClassNotFoundException e ) {
        // ignored
      }

      // create action wrapper
      action = new ActionWrapper( actionUID, actionHandler, actionData );
    }
    catch( JPack.NoSuchElementException e ) {
      throw new InvalidStateException( e.getMessage(), e );
    }
  }


  // -----------------------------------------------------------------------------------------------------------
  // public methods
  // -----------------------------------------------------------------------------------------------------------

  public final void bind( Binding binding ) {
    // Replaces only the trigger's own binding. Condition and action are rebound later by getData
    // and by equals through doBind.
    this.binding = binding;
  }

  public Condition getCondition() {
    return condition;
  }

  public Action getAction() {
    return action;
  }

  private void createInfo() {
    // Needs a binding whose user context is available, because a fresh info pack records the
    // current user's unique ID as owner. Triggers read from the server already carry info and skip
    // this branch.
    if( info == null ) {
      info = JPack.newRecordPack();
      info.putString( KEY_TRIGGER_OWNER, binding.getUserContext().getUniqueUserID() );
    }
  }

  public JPack getInfo() {
    // Returns the live pack rather than a copy, so changes a caller makes here go into the next
    // getData.
    createInfo();
    return info;
  }


  // -----------------------------------------------------------------------------------------------------------
  // internal package routines
  // -----------------------------------------------------------------------------------------------------------

  final JPack getData()
          throws CumulusException, InvalidStateException {

    // bind objects so they can create the correct messages
    condition.bind( binding );
    action.bind( binding );

    // The outgoing pack has three sub-packages under the info, condition and action keys, the same
    // layout the package constructor reads back. Info is created here if it did not exist yet.
    JPack data = JPack.newRecordPack();

    // store internal info
    data.putPackage( KEY_TRIGGER_INFO, getInfo() );

    // store condition
    data.putPackage( KEY_TRIGGER_CONDITION, condition.getData() );

    // store action
    data.putPackage( KEY_TRIGGER_ACTION, action.getData() );

    return data;
  }


  // -----------------------------------------------------------------------------------------------------------
  // binding and owner methods
  // -----------------------------------------------------------------------------------------------------------

  public Binding getBinding() {
    return binding;
  }

  /**
   * Null-safe form of the binding done in getData. equals uses it so each side's condition and
   * action reflect that side's own binding before they are compared.
   */
  private void doBind() {
    if( action != null ) {
      action.bind( binding );
    }
    if( condition != null ) {
      condition.bind( binding );
    }
  }

  public String getOwner() {
    // May create info, so it needs a binding while info is still null. It returns null when the
    // info pack has no owner entry or the entry cannot be read as a string.
    createInfo();
    String owner = null;

    if( info.hasItem( KEY_TRIGGER_OWNER ) ) {
      try {
        owner = info.getString( KEY_TRIGGER_OWNER );
      }
      catch( JPack.NoSuchElementException e ) {
        // owner stays null
      }
    }

    return owner;
  }


  // -----------------------------------------------------------------------------------------------------------
  // public methods to implement equals() and hashCode()
  // -----------------------------------------------------------------------------------------------------------

  public boolean equals( Object o ) {
    if( this == o ) {
      return true;
    }

    if( !( o instanceof Trigger ) ) {
      return false;
    }

    final Trigger trigger = ( Trigger )o;

    // make sure the two triggers are bound to the same context
    doBind();
    trigger.doBind();

    if( action != null ? !action.equals( trigger.action ) : trigger.action != null ) {
      return false;
    }
    if( condition != null ? !condition.equals( trigger.condition ) : trigger.condition != null ) {
      return false;
    }
    // Info is part of equality, so two triggers with the same condition and action but different
    // owners are not equal. getInfo may create the info pack on either side.
    if( !getInfo().equals( trigger.getInfo() ) ) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    // Combines the same three parts that equals compares, with multiplier 29. For example, hashes
    // c, a and i give (29*c + a)*29 + i, computed in int with silent overflow.
    int result = ( condition != null ? condition.hashCode() : 0 );
    result = ( 29 * result ) + ( action != null ? action.hashCode() : 0 );
    result = ( 29 * result ) + getInfo().hashCode();
    return result;
  }


  // -----------------------------------------------------------------------------------------------------------
  // id methods
  // -----------------------------------------------------------------------------------------------------------

  public boolean hasValidID() {
    // -1 marks a trigger without a server id. TriggerManager then omits the id from every message
    // it sends for this trigger.
    return id != -1;
  }

  public int getID() {
    return id;
  }

  /**
   * Called by TriggerManager after an install answer; it gets -1 when the answer carries no id.
   */
  void setID( int id ) {
    this.id = id;
  }


  // -----------------------------------------------------------------------------------------------------------
  // save methods
  // -----------------------------------------------------------------------------------------------------------

  public void save()
          throws CumulusException, InvalidTypeException, InvalidStateException {
    // Each save method in TriggerManager rebuilds a fresh binding from the catalog, record or
    // category held in this trigger's binding, so the binding must be set before saving.
    if( triggerManager != null ) {
      switch( binding.getSourceType() ) {
        case TriggerManager.SOURCE_TYPE_CATALOG:
          triggerManager.saveCatalogTrigger( this );
          break;
        case TriggerManager.SOURCE_TYPE_RECORD:
          triggerManager.saveRecordTrigger( this );
          break;
        case TriggerManager.SOURCE_TYPE_RECORDS:
          triggerManager.saveRecordsTrigger( this );
          break;
        case TriggerManager.SOURCE_TYPE_CATEGORY:
          triggerManager.saveCategoryTrigger( this );
          break;
        case TriggerManager.SOURCE_TYPE_CATEGORIES:
          triggerManager.saveCategoriesTrigger( this );
          break;
        default:
          throw new InvalidStateException( "Trigger has no TriggerManager associated. (SourceType=" +
                  binding.getSourceType() + ")" );
      }
    }
    else {
      throw new InvalidStateException( "Trigger has no TriggerManager associated." );
    }
  }


  /**
   * Characters after index 40 are not checked, so a longer string passing the prefix, separator
   * and GUID tests is accepted. A 10-character login name fails the length test before any
   * parsing. Any exception from the GUID constructor means false.
   */
  private boolean isValidUserUID( String potentialUID ) {
    // expected form: "U:" + 38 character GUID + ":"
    if( potentialUID != null && potentialUID.length() >= 41 &&
            potentialUID.substring( 0, 2 ).equals( "U:" ) &&
            potentialUID.substring( 40, 41 ).equals( ":" ) ) {
      try {
        new GUID( potentialUID.substring( 2, 40 ) );
        return true;
      }
      catch( Exception e ) {
        return false;
      }
    }
    return false;
  }

  /**
   * Returns true only when the stored owner already has the user UID form. Otherwise the owner is
   * treated as a login name. With writeUserUID set, it is resolved through the server's
   * PermissionManager, the user's unique ID replaces the owner in info and the trigger is saved,
   * yet this call still returns false. An unknown login or a CumulusException during lookup or
   * save becomes InvalidStateException.
   */
  public boolean validateOwner( boolean writeUserUID )
          throws InvalidStateException, InvalidTypeException {
    if( binding == null || info == null ) {
      throw new InvalidStateException( "Trigger needs to be read from server before validating the owner." );
    }
    PermissionManager permissionManager = PermissionManager.getInstance( binding.getServer() );
    String userUID = getOwner();
    if( !isValidUserUID( userUID ) ) {
      if( writeUserUID ) {
        try {
          User user = permissionManager.getUserByLoginName( userUID );
          if( user != null ) {
            info.putString( KEY_TRIGGER_OWNER, user.getUniqueID() );
            save();
          }
          else {
            throw new InvalidStateException( "User UID for login name " + userUID + " not found." );
          }
        }
        catch( CumulusException e ) {
          throw new InvalidStateException( "User UID for login name " + userUID + " not found." );
        }
      }
      return false;
    }

    return true;
  }


}
