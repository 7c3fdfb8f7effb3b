package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import javax.swing.JPanel;

/**
 * A condition for binding a trigger source to the adding of either a 
 * category or the record.
 */
public class RecordCategoryAddedCondition extends Condition {
  private static final BundleCache bundleCache 
    = BundleCache.getCacheInstance(RecordCategoryAddedCondition.class
        .getClassLoader(), "cjc");
  
  /**
   * The constructor's switch must handle every type listed here. A listed type the switch doesn't
   * handle would make binding-based construction throw InvalidStateException.
   */
  private static final int[] SUPPORTED_SOURCE_TYPES = new int[] {
    Conditions.SOURCE_TYPE_RECORDS,
    Conditions.SOURCE_TYPE_CATEGORIES
  };

  /** Whether the condition applies to records or categories. */
  private boolean forRecord = true;
  
  
  // --- CONSTRUCTORS --- 
  
  /**
   * Create an empty instance of the class.
   */
  public RecordCategoryAddedCondition() {
    // No binding is given, so forRecord keeps its initial value true, the record variant.
    super(1380139364);
  }

  /**
   * Constructs a condition for the given binding. The record/category
   * variant is derived from the bound source type.
   */
  RecordCategoryAddedCondition(JPack conditionData, Binding binding) 
    throws InvalidStateException, DeadTriggerException 
  {
    super(1380139364, binding);
    
    // The variant comes only from the bound source type: 4 selects the record variant and 6 the
    // category variant.
    switch(binding.getSourceType()) {
    
    case Conditions.SOURCE_TYPE_RECORDS:
      this.forRecord = true;
      break;

    case Conditions.SOURCE_TYPE_CATEGORIES:
      this.forRecord = false;
      break;

    default:
      // Unsupported source type: fail loudly.
      throw new InvalidStateException();
    }

  }
  
  
  // --- ABSTRACT IMPLEMENTATIONS ---
  
  /* Implements abstract method from parent class. */
  @Override
  public int[] getSupportedSourceTypes() {
    // Every caller gets this same shared array, so callers must not modify it.
    return SUPPORTED_SOURCE_TYPES;
  }
  
  
  // --- DATA METHODS ---
  
  /**
   * Returns the low-level data of this condition. This condition carries
   * no additional data, so null is returned.
   */
  @Override
  protected JPack getConditionData() 
    throws InvalidStateException, CumulusException 
  {
    return null;
  }
  
  
  // --- OTHER PUBLIC METHODS ---
  
  /**
   * @return A string for displaying this condition in the Cumulus GUI.
   */
  public static String getDisplayString() {
    return bundleCache.getStringFromBundle(
        "conditions.recordcategoryadded.ui.displaystring");
  }

  /**
   * @return A string for displaying this specific condition in the Cumulus 
   * GUI. This will be either the record or the category version depending 
   * on what forRecord is set to.
   */
  public static String getDisplayString(boolean forRecord) {
    if(forRecord) {
      return bundleCache.getStringFromBundle(
          "conditions.recordcategoryadded.ui.recordadded.displaystring");
    } else {
      return bundleCache.getStringFromBundle(
          "conditions.recordcategoryadded.ui.categoryadded.displaystring");
    }
  }
  
  /* Implements equals(Object) from parent class. */
  @Override
  public boolean equals(Object o) {
    // Using getClass() rather than instanceof means an added and a deleted condition are never
    // equal, even with the same forRecord.
    if(this == o) {
      return true;
    } else if(o == null || getClass() != o.getClass()) {
      return false;
    }

    // Compare individual properties of the instances.
    RecordCategoryAddedCondition that = (RecordCategoryAddedCondition) o;
    // forRecord is the only state compared. hashCode must stay consistent with this check.
    if(this.forRecord != that.forRecord) {
      return false;
    }

    return true;
  }

  /* Override hashCode(). */
  @Override
  public int hashCode() {
    // Only two hash values are possible, 1 for record and 0 for category, matching the single
    // field equals compares.
    return this.forRecord ? 1 : 0;
  }

  
  // --- HELPER CLASSES ---
  
  /* Implements createConfigurator from parent class. */
  @Override
  protected ConditionConfigurator createConfigurator() {
    // The configurator gets a copy of the flag taken at creation time.
    return new MyConditionConfigurator(this.forRecord);
  }

  
  /**
   * Implementation of a ConditionConfigurator specifically for the
   * RecordCategoryAddedCondition class.
   */
  private static class MyConditionConfigurator implements ConditionConfigurator {

    /** Whether the condition applies to records or categories. */
    boolean forRecord = true;
    
    /** Basic constructor. */
    public MyConditionConfigurator(boolean forRecord) {
      this.forRecord = forRecord;
    }
    
    // Implemented methods from ConditionConfigurator.
    
    /** Implements method from ConditionConfigurator. */
    @Override
    public String getDisplayString() {
      return RecordCategoryAddedCondition.getDisplayString(this.forRecord);
    }

    /** Implements method from ConditionConfigurator. */
    @Override
    public boolean hasConfigurationPanel() {
      // This condition has nothing to configure. There is no panel, finishConfiguration has
      // nothing to apply, and configurationIsValid always returns true.
      return false;
    }

    /** Implements method from ConditionConfigurator. */
    @Override
    public JPanel getConfigurationPanel() {
      return null;
    }

    /** Implements method from ConditionConfigurator. */
    @Override
    public void finishConfiguration( boolean keepChanges ) {
    }

    /** Implements method from ConditionConfigurator. */
    @Override
    public boolean configurationIsValid() {
      return true;
    }
    
  }
  
}
