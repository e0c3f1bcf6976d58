package com.melsaro.ws.stubservice;

/** STAND-IN web service bean: the item of an order. */
public class Item {
	private String name;
	private double price;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public double getPrice() { return price; }
	public void setPrice(double price) { this.price = price; }
}
