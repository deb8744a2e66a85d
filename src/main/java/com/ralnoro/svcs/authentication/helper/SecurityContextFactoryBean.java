package com.ralnoro.svcs.authentication.helper;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.security.core.context.SecurityContext;

/**
 * This factory bean creates a singleton SecurityContext for the configured login id, authenticated with the
 * configured password if one is set. When serialized, the bean is replaced by the created context.
 */
public class SecurityContextFactoryBean implements FactoryBean<SecurityContext>, InitializingBean, Serializable {

   private String loginId;
   private String password;
   private SpringSecurityContextFactory contextFactory;

   private SecurityContext securityContext;

   @Required
   public void setLoginId(String loginId) {
      this.loginId = loginId;
   }

   /**
    * @param password
    *           the password to set
    */
   public void setPassword(String password) {
      this.password = password;
   }

   @Required
   public void setSpringSecurityContextFactory(SpringSecurityContextFactory contextFactory) {
      this.contextFactory = contextFactory;
   }

   @Override
   public SecurityContext getObject() throws Exception {
      return securityContext;
   }

   @Override
   public Class<SecurityContext> getObjectType() {
      return SecurityContext.class;
   }

   @Override
   public boolean isSingleton() {
      return true;
   }

   /**
    * The context is created once here and then always returned as the singleton. A non-null
    * password goes through newSecurityContext(loginId, password), which is always lazy. A null
    * password selects the lazy one-time-password path and needs a trusted user.
    */
   @Override
   public void afterPropertiesSet() throws Exception {

      securityContext = password != null ? contextFactory.newSecurityContext(loginId, password) : contextFactory.newSecurityContextWithLoginId(loginId, true);

   }

   /**
    * Serialization writes the created context in place of this bean, so only the context, not the
    * login id or password, goes into the stream.
    */
   private Object writeReplace() throws ObjectStreamException {
      return this.securityContext;
   }

}
