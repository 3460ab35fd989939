/*
 * Holds a three-part version number that is built from parts or from a dotted string and read back
 * one part at a time.
 */
package su.nornetia.meeting.util;

public class VersionNew
{
	public static final int MAJOR = 0;
	public static final int MINOR = 1;
	public static final int MICRO = 2;
	
	private int major;
	private int minor;
	private int micro;
	

	public VersionNew(int major, int minor) 
	{
		this.major = major;
		this.minor = minor;
		this.micro = 0;
	}
	
	public VersionNew(int major, int minor, int micro) 
	{
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}
	public VersionNew(String version) 
	{	
		this(version, 0);
	}
	public VersionNew(String version, int microIfNotSpecified) 
	{
		String[] vars = version.split("\\.");
		
		this.major = Integer.parseInt(vars[0]);
		this.minor = vars.length > 1 ? Integer.parseInt(vars[1]) : 0;
		// Only micro has a caller-chosen default: "3.1" with 7 gives 3.1.7, while a missing minor
		// is always 0.
		this.micro = vars.length > 2 ? Integer.parseInt(vars[2]) : microIfNotSpecified;
	}
	
	/**
	 * Returns the selected part widened to long. Any value other than MAJOR, MINOR or MICRO
	 * throws.
	 */
	public long getPart(int type)
	{
		switch(type)
		{
		case MAJOR:
			return major;
		case MINOR:
			return minor;
		case MICRO:
			return micro;
		default:
			throw new UnsupportedOperationException("This part of version is not supported");
		}
	}
	
    public String toString () 
    {
        return "" + major + "." + minor + "." + micro;
    }
}
