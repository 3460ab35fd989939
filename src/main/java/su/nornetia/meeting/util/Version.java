/*
 * Holds a three-part version number and compares versions by packing the parts into one long. An
 * accuracy level chooses how many parts count.
 */
package su.nornetia.meeting.util;

public class Version 
{
	public static final int ACCURACY_MAJOR = 0;
	public static final int ACCURACY_MINOR = 1;
	public static final int ACCURACY_MICRO = 2;
	
	
	private int major;
	private int minor;
	private int micro;
	

	public Version(int major, int minor) 
	{
		this.major = major;
		this.minor = minor;
	}
	
	public Version(int major, int minor, int micro) 
	{
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}
	
	public static Version fromString (String version) throws NumberFormatException
	{
		String[] vars = version.split("\\.");
		
		int major = Integer.parseInt(vars[0]);
		// Missing parts default to 0, so "2" parses as 2.0.0. A non-numeric part throws
		// NumberFormatException.
		int minor = vars.length > 1 ? Integer.parseInt(vars[1]) : 0;
		int micro = vars.length > 2 ? Integer.parseInt(vars[2]) : 0;
		
		Version ret = new Version(major, minor, micro);
		return ret;
	}
	
	/**
	 * Major is shifted left by 32, minor by 16, and micro stays in the low bits. For example,
	 * 1.2.3 at accuracy 2 gives 4295098371. At accuracy 1 micro is left out, so 1.2.3 and 1.2.9
	 * compare as equal.
	 */
	private long getOverallVersion(int qualifier) 
	{
		long ret = 0;
		
		if (qualifier >= 0)
			ret |= (long)major << (16+16);
		
		if (qualifier >= 1)	
			ret |= (long)minor << (16);
		
		if (qualifier >= 2)	
			ret |= (long)micro;
		
		return ret;
	}
	
	public boolean isGreaterThan (Version version, int qualifier) 
	{
		return getOverallVersion(qualifier) > version.getOverallVersion(qualifier); 
	}
	
	public boolean isLessThan (Version version, int qualifier) 
	{
		return getOverallVersion(qualifier) < version.getOverallVersion(qualifier); 
	}
	
	@Override
	public boolean equals(Object o) 
	{
		if (! (o instanceof Version))
			return false;
		
		return getOverallVersion(2) == ((Version)o).getOverallVersion(2);
	}
	
	@Override
	public int hashCode() 
	{
		// Folds the high and low halves of the full-accuracy value, which keeps it consistent with
		// equals.
		long v = getOverallVersion(2);
		return (int)(v ^ (v >>> 32));
	}
	
    public String toString () 
    {
        return "v" + major + "." + minor + "." + micro;
    }
}
