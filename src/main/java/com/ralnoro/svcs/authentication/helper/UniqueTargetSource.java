package com.ralnoro.svcs.authentication.helper;

import org.springframework.aop.TargetSource;

/** A static target source that always returns the same target object. */
public class UniqueTargetSource implements TargetSource
{

   /**
    * Creates a new instance of UniqueTargetSource.
    * 
    * @param target
    *           The target object for this instance to return.
    */
   public UniqueTargetSource(Object target)
   {
      // Null is rejected here so that getTargetClass and toString can dereference the target
      // without checks.
      if (null == target)
      {
         throw new IllegalArgumentException("target must not be null");
      }
      
      _target = target;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.springframework.aop.TargetSource#getTarget()
    */
   public Object getTarget() throws Exception
   {
      // Every call returns the one instance given to the constructor.
      return _target;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.springframework.aop.TargetSource#getTargetClass()
    */
   public Class<?> getTargetClass()
   {
      return _target.getClass();
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.springframework.aop.TargetSource#isStatic()
    */
   public boolean isStatic()
   {
      // True tells Spring that getTarget returns the same object on every call, which the
      // constructor guarantees.
      return true;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.springframework.aop.TargetSource#releaseTarget(java.lang.Object)
    */
   public void releaseTarget(Object arg0) throws Exception
   {
      // the target is already in memory and there is nothing to release
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#toString()
    */
   public String toString()
   {
      return "UniqueTargetSource for target object [" + _target.toString() +
             "]";
   }

   private Object _target;
}
