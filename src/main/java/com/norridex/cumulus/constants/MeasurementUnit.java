package com.norridex.cumulus.constants;

/**
 * The unit of measurement in the user settings; the IDs follow the order of the settings
 * dialog.
 */
public enum MeasurementUnit {

	INCH									(0),
	CENTIMETER							(1),
	MILLIMETER							(2),
	POINT								(3),
	PIXEL								(4),
	PICA									(5);

	private int id;

	private MeasurementUnit(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public static MeasurementUnit find(int id) {
		for (MeasurementUnit e : values()) {
			if (e.id == id)
				return e;
		}
		throw new EnumConstantNotPresentException(MeasurementUnit.class, "Unable to find id " + id);
	}
}
