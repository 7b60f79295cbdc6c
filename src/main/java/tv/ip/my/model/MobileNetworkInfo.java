/*
 * Records whether the current network is mobile, whether it is considered trustable, and its MCC
 * and MNC codes. equals, copy and getCopy compare or duplicate all four fields, so a copy taken
 * earlier can be compared with current values to detect a change.
 */
package tv.ip.my.model;

public class MobileNetworkInfo {
    
	private boolean isMobile;
	private boolean isTrustable;
	private int mcc;
	private int mnc;

	
	public MobileNetworkInfo() {
		isMobile = false;
		isTrustable = false;
		mcc = 0;
		mnc = 0;
	}

    public MobileNetworkInfo(boolean mobile, boolean trustable, int mcc, int mnc) {
        this.isMobile = mobile;
        this.isTrustable = trustable;
        this.mcc = mcc;
		this.mnc = mnc;
    }
    
    /**
     * Compares all four fields. It takes a MobileNetworkInfo, so it overloads rather than
     * overrides Object.equals, and a null argument throws NullPointerException.
     */
    public boolean equals(MobileNetworkInfo info) {
        return this.isMobile == info.isMobile && this.isTrustable == info.isTrustable && this.mcc == info.mcc && this.mnc == info.mnc;
    }
    
    public void copy(MobileNetworkInfo info) {
    		this.isMobile = info.isMobile;
    		this.isTrustable = info.isTrustable;
    		this.mcc = info.mcc;
        this.mnc = info.mnc;
    }
    
    /**
     * Returns a separate instance filled through copy, so later setters on either object leave the
     * other unchanged.
     */
    public MobileNetworkInfo getCopy() {
    		MobileNetworkInfo info = new MobileNetworkInfo();
    		info.copy(this);
    		return info;
    }

	public boolean isMobile() {
		return isMobile;
	}

	public void setMobile(boolean mobile) {
		this.isMobile = mobile;
	}

	public boolean isTrustable() {
		return isTrustable;
	}

	public void setTrustable(boolean trustable) {
		this.isTrustable = trustable;
	}

	public int getMcc() {
		return mcc;
	}

	public void setMcc(int mcc) {
		this.mcc = mcc;
	}

	public int getMnc() {
		return mnc;
	}

	public void setMnc(int mnc) {
		this.mnc = mnc;
	}
}
