/*
 * Describes one conversion as a required name plus an optional module and parameter. The display
 * methods format these as "name [module param]", and equals and hashCode compare all three fields
 * by value, so descriptors can serve as map keys or set members.
 */
package com.norridex.cumulus;

public class ConversionDescriptor
{
	private String conversionsName;
	private String convertModule;
	private String convertParam;

	private String displayStr = null;

	public ConversionDescriptor(String convName, String convertModule, String convertParam)
	{
		// The name must not be null because equals and hashCode call methods on it without a null
		// check.
		if (convName == null)
		{
			throw new NullPointerException("ConversionName must be not null.");
		}
		this.conversionsName = convName;
		this.convertModule = convertModule;
		this.convertParam = convertParam;
	}

	public String getConversionsName()
	{
		return conversionsName;
	}

	public String getConvertModule()
	{
		return convertModule;
	}

	public String getConvertParam()
	{
		return convertParam;
	}

	public String getDisplay()
	{
		// A null module or parameter is appended as "null"; for example ("JPEG", null, "q") gives
		// "JPEG [null q]".
		return new StringBuffer().append(getConversionsName()).append(" [").append(getConvertModule()).append(" ").append(getConvertParam()).append("]").toString();
	}

	public String getParameterDisplay()
	{
		return new StringBuffer().append(" [").append(getConvertModule()).append(" ").append(getConvertParam()).append("]").toString();
	}

	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof ConversionDescriptor)) return false;

		final ConversionDescriptor conversionDescriptor = (ConversionDescriptor) obj;

		if (!conversionsName.equals(conversionDescriptor.conversionsName)) return false;
		// A null module or parameter equals only another null.
		if (convertModule != null ? !convertModule.equals(conversionDescriptor.convertModule) : conversionDescriptor.convertModule != null) return false;
		if (convertParam != null ? !convertParam.equals(conversionDescriptor.convertParam) : conversionDescriptor.convertParam != null) return false;

		return true;
	}

	public int hashCode()
	{
		int result = conversionsName.hashCode();
		// Each null field adds 0 to the hash.
		result = 29 * result + (convertModule != null ? convertModule.hashCode() : 0);
		result = 29 * result + (convertParam != null ? convertParam.hashCode() : 0);
		return result;
	}

	public String toString()
	{
		// The Object form (class@hash) follows the closing bracket.
		return new StringBuffer("com.norridex.cumulus.ConversionDescriptor[").append("conversionsName='").append(conversionsName).append("'").append(", convertModule='").append(convertModule).append("'").append(", convertParam='").append(convertParam).append("'").append("]").append(super.toString()).toString();
	}
}
