/*
 * Plain holder of an id, a name and an address, filled and read by DatabaseHandler for both
 * tables, where the id is the row id of a favourite or the contact id of an imported address.
 */
package com.seltevo;

/**
 * One row of a list: a favourite, a recent address or a contact's address.
 */
public class Tiedot {

	int id;
	String name;
	String address;

	public Tiedot(){
	}

	public Tiedot(int id, String name, String address){
		this.id = id;
		this.name = name;
		this.address = address;
	}

	public Tiedot(String name, String address){
		this.name = name;
		this.address = address;
	}

	public int getID(){
		return id;
	}

	public void setID(int id){
		this.id = id;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getAddress(){
		return address;
	}

	public void setAddress(String address){
		this.address = address;
	}
}
