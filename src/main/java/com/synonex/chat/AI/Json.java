/*
 * A plain data holder for one item: a Uri plus eight string fields. The constructors fill a
 * growing prefix of those strings, and getters and setters read and replace single fields. No
 * method checks or changes a value, so every field is null until a constructor or setter assigns
 * it.
 */
package com.synonex.chat.AI;

import android.net.Uri;

public class Json {
	private String id;
	/**
	 * Only the Uri constructor and setUri assign this field; every string constructor leaves it
	 * null.
	 */
	private Uri uri;
	private String name;
	private String image;
	private String projstatus;
	/**
	 * Neither this field nor projOverallStatus has a constructor parameter, so only their setters
	 * assign them.
	 */
	private String sentimentscore;
	private String projOverallStatus;
	private String huser;
	private String hasTask;
	public Json() {
	}

	public Json(Uri uri) {
		this.uri = uri;
	}

	public Json(String name) {
		this.name = name;
		this.image = image;

	}

	

	public Json(String id, String name, String image) {
		super();
		this.id = id;
		this.name = name;
		this.image = image;
		this.projstatus = projstatus;
	}
	
	public Json(String id, String name, String image,String projstatus) {
		super();
		this.id = id;
		this.name = name;
		this.image = image;
		this.projstatus = projstatus;
	}
	
	public Json(String id, String name, String image,String projstatus,String huser) {
		super();
		this.id = id;
		this.name = name;
		this.image = image;
		this.projstatus = projstatus;
		this.huser =huser;
	}
	
	/**
	 * The widest constructor; fields are assigned in the order the parameters are given, with the
	 * Uri, sentimentscore and projOverallStatus left unset.
	 */
	public Json(String id, String name, String image,String projstatus,String huser,String hasTask) {
		super();
		this.id = id;
		this.name = name;
		this.image = image;
		this.projstatus = projstatus;
		this.huser =huser;
		this.hasTask = hasTask;
	}
	

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getprojStatus() {
		return projstatus;
	}

	public void setprojStatus(String projstatus) {
		this.projstatus = projstatus;
	}

	public String getsentimentScore() {
		return sentimentscore;
	}

	public void setsentimentScore(String sentimentscore) {
		this.sentimentscore = sentimentscore;
	}

	public String getprojOverallStatus() {
		return projOverallStatus;
	}

	public void setprojOverallStatus(String projOverallStatus) {
		this.projOverallStatus = projOverallStatus;
	}

	public String getHuser() {
		return huser;
	}

	public void setHuser(String huser) {
		this.huser = huser;
	}
	
	public String getHasTask() {
		return hasTask;
	}

	public void setHasTask(String hasTask) {
		this.hasTask = hasTask;
	}
	

}
