/*
 * Returns a VM version string. It first reads the java.vm.version system property. Only when that
 * is absent does it read persist.sys.dalvik.vm.lib through android.os.SystemProperties by
 * reflection, and otherwise it returns "Unknown".
 */
package eu.lorvebex.sdm.tools;

import java.lang.reflect.Method;

/**
 * VM version detector
 */
public final class VmVersionDetector {

   public static String getVmVersion() {

      String vmVersion = "Unknown";

      if("Unknown".equals(vmVersion)) 
      {
         final String runtime = System.getProperty("java.vm.version");
         if(runtime != null) {
            vmVersion = runtime;
         }
      }

      if("Unknown".equals(vmVersion)) 
      {
         // Any reflection failure is swallowed, which leaves "Unknown".
         try {
            final Class<?> systemProperties = Class.forName("android.os.SystemProperties");

            // Parameters Types
            @SuppressWarnings("rawtypes")
            final Class[] paramTypes = {String.class, String.class};

            //Parameters
            final Object[] params = {"persist.sys.dalvik.vm.lib", "Unknown"};

            final Method get = systemProperties.getMethod("get", paramTypes);
            if(get != null) {
               // The Class object is passed as the receiver; for a static method, invoke ignores
               // it.
               vmVersion = (String) get.invoke(systemProperties, params);
            }
         } catch(Exception e) {

         }
      }

      return vmVersion;
   }


}
