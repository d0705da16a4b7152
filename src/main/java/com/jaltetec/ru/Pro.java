/*
 * Holds six purchase flags keyed by SKU strings and keeps them in the private SharedPreferences
 * file named "premium". The constructor loads every flag from that file, and a missing key counts
 * as false. Callers read a flag directly or through getInfo with an SKU string, and may widen the
 * flags with setSettings. They must then call saveDataAll, because neither the setters nor
 * setSettings write anything back.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.SharedPreferences;

public class Pro {

	/**
	 * SKU strings accepted by getInfo; each one maps to exactly one boolean field below.
	 */
	static final String SKU_PREMIUM = "premium";

    static final String SKU_VIP = "vip";
	
    static final String SKU_BUDGET = "budget";
    static final String SKU_REZERV = "rezerv";
    static final String SKU_EXPORT = "export";
    static final String SKU_UPGRADE = "upgrade";

    // Does the user have the premium upgrade?
    boolean mPremium = false;

    boolean mVIP = false;
    boolean mBudget = false;
    boolean mRezerv = false;
    boolean mExport = false;
    
    boolean mUpgrade = false;
    
    Context ctx;
    SharedPreferences sp;


	/**
	 * The Context is kept for later saves, and the flags are read right away.
	 */
	public Pro(Context ctx2) {
		ctx=ctx2;
        loadDataAll();
	}

    /**
     * Writes all six flags in one editor and commits synchronously. The keys must match
     * loadDataAll, or a renamed key reads back as false on the next load.
     */
    void saveDataAll() {
        SharedPreferences sp = ctx.getSharedPreferences("premium", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe=sp.edit();
        spe.putBoolean("prPremium", ismPremium());
        spe.putBoolean("prBudget", ismBudget());
        spe.putBoolean("prExport", ismExport());
        spe.putBoolean("prRezerv", ismRezerv());
        spe.putBoolean("prUpgrade", ismUpgrade());
        spe.putBoolean("prVip", ismVIP());
        spe.commit();
    }
	
	void loadDataAll() {
		
		SharedPreferences sp = ctx.getSharedPreferences("premium", Context.MODE_PRIVATE);

        setmPremium(sp.getBoolean("prPremium", false));
        setmBudget(sp.getBoolean("prBudget", false));
        setmExport(sp.getBoolean("prExport", false));
        setmRezerv(sp.getBoolean("prRezerv", false));
        setmUpgrade(sp.getBoolean("prUpgrade", false));
        setmVIP(sp.getBoolean("prVip", false));
		
	}

    public boolean ismPremium() {
        return mPremium;
    }

    public void setmPremium(boolean mPremium) {
        this.mPremium = mPremium;
    }

    public boolean ismVIP() {
        return mVIP;
    }

    public void setmVIP(boolean mVIP) {
        this.mVIP = mVIP;
    }

    public boolean ismBudget() {
        return mBudget;
    }

    public void setmBudget(boolean mBudget) {
        this.mBudget = mBudget;
    }

    public boolean ismRezerv() {
        return mRezerv;
    }

    public void setmRezerv(boolean mRezerv) {
        this.mRezerv = mRezerv;
    }

    public boolean ismExport() {
        return mExport;
    }

    public void setmExport(boolean mExport) {
        this.mExport = mExport;
    }

    public boolean ismUpgrade() {
        return mUpgrade;
    }

    public void setmUpgrade(boolean mUpgrade) {
        this.mUpgrade = mUpgrade;
    }


    /**
     * Unknown SKUs yield false. A null type throws NullPointerException because equals is called
     * on it.
     */
    public boolean getInfo(String type) {
        return (
                    type.equals(SKU_BUDGET) ? ismBudget() : (
                    type.equals(SKU_EXPORT) ? ismExport() : (
                    type.equals(SKU_PREMIUM) ? ismPremium() : (
                    type.equals(SKU_REZERV) ? ismRezerv() : (
                    type.equals(SKU_UPGRADE) ? ismUpgrade() : (
                    type.equals(SKU_VIP) ? ismVIP() : false
                    )))))
                );
    }

    /**
     * Sets implied flags in place, in order. Upgrade sets VIP before the VIP check runs, so
     * upgrade alone ends with VIP, rezerv, export and budget all true. Premium without VIP adds
     * only rezerv and budget. Nothing here clears a flag.
     */
    public void setSettings() {
        if(ismUpgrade()) {
            setmVIP(true);
        }

        if(ismVIP()) {
            setmRezerv(true);
            setmExport(true);
            setmBudget(true);
        } else if (ismPremium()) {
            setmRezerv(true);
            setmBudget(true);
        }
    }


}
