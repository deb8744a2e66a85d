package com.ralnoro.graphics.util.gtk;

/**
 * A drawable element of a network. The renderer draws it once per value index of the pipes its
 * properties are connected from; its user data (a Probe) tells the host how to describe a picked
 * value.
 */
public abstract class Element
{
  private Probe userData;

  public void setUserData(Probe userData)
  {
    this.userData = userData;
  }

  public Probe getUserData()
  {
    return userData;
  }
}
