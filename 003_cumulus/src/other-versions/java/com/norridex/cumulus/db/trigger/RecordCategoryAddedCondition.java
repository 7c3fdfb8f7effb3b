/*
 * Describes a trigger condition for an item being added, where the binding's source type picks the
 * case: 4 means record, 6 means category, and anything else is rejected. getConditionData returns
 * null, and the configurator only supplies a display string with no panel.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;

import javax.swing.JPanel;

public class RecordCategoryAddedCondition extends Condition {
	private static final BundleCache bundleCache = BundleCache.getCacheInstance(
			RecordCategoryAddedCondition.class.getClassLoader(), "cjc");

	/**
	 * The binding constructor accepts only these two values.
	 */
	private static final int[] SUPPORTED_SOURCE_TYPES = new int[] {
			4,
			6
	};

	/**
	 * The no-argument constructor leaves this true, and only the binding constructor can change
	 * it.
	 */
	private boolean forRecord = true;
	//true = record
	//false = category

	public RecordCategoryAddedCondition() {
		super(1380139364);
	}

	/**
	 * conditionData is not read, and the mode comes only from the binding: source type 6 gives
	 * forRecord false.
	 */
	RecordCategoryAddedCondition(JPack conditionData, Binding binding)
			throws InvalidStateException,
			DeadTriggerException {
		super(1380139364, binding);

		//this will validate binding
		switch (binding.getSourceType()) {
			case 4:
				this.forRecord = true;
				break;
			case 6:
				this.forRecord = false;
				break;
			default:
				throw new InvalidStateException();
		}
	}

	public int[] getSupportedSourceTypes() {
		return SUPPORTED_SOURCE_TYPES;
	}

	/**
	 * There is no extra data to store, so null is returned.
	 */
	protected JPack getConditionData() throws InvalidStateException,
			CumulusException {
		return null;
	}

	/**
	 * General text with no record or category split, whereas the configurator uses the overload
	 * below.
	 */
	public static String getDisplayString() {
		return bundleCache.getStringFromBundle("conditions.recordcategoryadded.ui.displaystring");
	}

	public static String getDisplayString(boolean forRecord) {
		if (forRecord)
			return bundleCache.getStringFromBundle("conditions.recordcategoryadded.ui.recordadded.displaystring");
		else
			return bundleCache.getStringFromBundle("conditions.recordcategoryadded.ui.categoryadded.displaystring");
	}

	/**
	 * Equality and the hash depend only on forRecord, so every record-case instance is equal to
	 * every other.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RecordCategoryAddedCondition that = (RecordCategoryAddedCondition) o;

		if (forRecord != that.forRecord) return false;

		return true;
	}

	public int hashCode() {
		return (forRecord ? 1 : 0);
	}

	protected ConditionConfigurator createConfigurator() {
		return new MyConditionConfigurator(forRecord);
	}

	/**
	 * There is nothing to edit, so finishConfiguration does nothing and configurationIsValid
	 * always returns true.
	 */
	private static class MyConditionConfigurator implements ConditionConfigurator {

		boolean forRecord = true;

		public MyConditionConfigurator(boolean forRecord) {
			this.forRecord = forRecord;
		}

		public String getDisplayString() {
			return RecordCategoryAddedCondition.getDisplayString(this.forRecord);
		}

		public boolean hasConfigurationPanel() {
			return false;
		}

		public JPanel getConfigurationPanel() {
			return null;
		}

		public void finishConfiguration(boolean keepChanges) {
		}

		public boolean configurationIsValid() {
			return true;
		}
	}
}
