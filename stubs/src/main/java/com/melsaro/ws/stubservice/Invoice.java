package com.melsaro.ws.stubservice;

/** STAND-IN web service bean: the invoice computed from an order. */
public class Invoice {
	private String customer;
	private double total;

	public String getCustomer() { return customer; }
	public void setCustomer(String customer) { this.customer = customer; }
	public double getTotal() { return total; }
	public void setTotal(double total) { this.total = total; }
}
