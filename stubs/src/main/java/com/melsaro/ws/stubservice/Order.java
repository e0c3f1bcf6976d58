package com.melsaro.ws.stubservice;

/** STAND-IN web service bean: an order, with a nested item. */
public class Order {
	private String customer;
	private int quantity;
	private Item item;

	public String getCustomer() { return customer; }
	public void setCustomer(String customer) { this.customer = customer; }
	public int getQuantity() { return quantity; }
	public void setQuantity(int quantity) { this.quantity = quantity; }
	public Item getItem() { return item; }
	public void setItem(Item item) { this.item = item; }
}
