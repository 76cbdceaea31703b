/*
 * Holds one billing offer as string fields that all default to empty, with plain getters and
 * setters. It also holds free-form name/value attributes in a Hashtable. The only transformation
 * happens when the currency is read, where the code "CNY" is swapped for a symbol.
 */
package com.solsatra.android.GAND.GloftD3HP.iab;

import java.util.Hashtable;

class cBilling {
	private String billing_type = "";
	private String price = "";
	private String currency = "";
	private String money = "";
	private String web_billing_id = "";
	private String sms_billing_id = "";

	private String url_valid = "";
	private String url_check_valid = "";
	private String url_order = "";
	private String url_billing = "";

	private String tnc = "";

	/**
	 * Hashtable throws on null keys or values, which is why addAttribute filters nulls before
	 * putting.
	 */
	private Hashtable<String, String> mAttributes = new Hashtable<String, String>();

	public cBilling() {}

	public void addAttribute(String sAttrName, String sAttrValue)
	{
		// A null name or value is dropped silently rather than raising an exception from
		// Hashtable.put.
		if(sAttrName == null || sAttrValue == null)
			return;
		mAttributes.put(sAttrName, sAttrValue);
	}

	public String getAttributeByName(String sAttribName)
	{
		// A name that was never added yields "" instead of null. For example, after
		// addAttribute("a","1"), looking up "b" returns "".
		return !mAttributes.isEmpty() && mAttributes.containsKey(sAttribName) ? mAttributes.get(sAttribName) : "";
	}

	public String getBillingType()
	{
		return this.billing_type;
	}

	public void setBillingType(String billing_type)
	{
		// Setters store the argument as given, and no check turns a null back into the empty
		// default.
		this.billing_type = billing_type;
	}

	public String getPrice()
	{
		return this.price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getCurrency()
	{
		// CNY is shown as the yuan sign
		if(this.currency.equals("CNY"))
			return "\u5143";
		// Any currency other than "CNY" is returned unchanged.
		return this.currency;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public String getTNC()
	{
		return this.tnc;
	}

	public void setTNC(String tnc)
	{
		this.tnc = tnc;
	}

	public String geturl_billing()
	{
		return this.url_billing;
	}

	public void seturl_billing(String url_billing)
	{
		this.url_billing = url_billing;
	}

	public String getUrl_Check()
	{
		return this.url_check_valid;
	}

	public void setUrl_Check(String url_check_valid)
	{
		this.url_check_valid = url_check_valid;
	}

	public String getUrl_Order()
	{
		return this.url_order;
	}

	public void setUrl_Order(String url_order)
	{
		this.url_order = url_order;
	}

	public String getUrl_Valid()
	{
		return this.url_valid;
	}

	public void setUrl_Valid(String url_valid)
	{
		this.url_valid = url_valid;
	}

	public String getMoney()
	{
		return this.money;
	}

	public void setMoney(String money)
	{
		this.money = money;
	}

	@Override
	public String toString()
	{
		// Yields null rather than a text form of the fields.
		return null;
	}
}
