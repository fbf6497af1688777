/*
 * Plain holder for one payment order's product name, description, id, extra string and amount;
 * nothing is validated, so strings may be null and money may be zero or negative.
 */
package com.jaldara.sdk.pay.domain;

/**
 * 支付订单
 */
public class Order {

	private String productname;
	private String productdesc;
	private String productid;
	private String extern;
	/**
	 * The amount is an int; this class does not fix its unit.
	 */
	private int money;

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getProductdesc() {
		return productdesc;
	}

	public void setProductdesc(String productdesc) {
		this.productdesc = productdesc;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getExtern() {
		return extern;
	}

	public void setExtern(String extern) {
		this.extern = extern;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}
}
