/*
 * Converts each non-null String property of a form bean, read through its getter and written back
 * through its setter, from text decoded as ISO-8859-1 to GBK.
 */
package com.branevia.web.struts;

import java.beans.PropertyDescriptor;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.ActionForm;

public class StrutsUtil {
  public StrutsUtil() {
  }

  /**
   * 将form的String属性从ISO-8859-1解码为GBK
   * @param form ActionForm
   */
  public static void decodeFormBean(ActionForm form) {
    PropertyDescriptor[] propDescs = PropertyUtils.getPropertyDescriptors(form.
        getClass());
    if (propDescs != null) {
      for (int i = 0; i < propDescs.length; i++) {
        if ("java.lang.String".equals(propDescs[i].getPropertyType().getName())) {
          try {
            String s = BeanUtils.getSimpleProperty(form, propDescs[i].getName());
            if (s != null) {
              // ISO-8859-1 maps each char back to one byte, so a two-byte GBK character that was
              // read as two chars becomes one char again.
              s = new String(s.getBytes("iso-8859-1"), "GBK");
              BeanUtils.setProperty(form, propDescs[i].getName(), s);
            }
          }
          catch (Exception ex) {
          }
        }
      }
    }
  }
}
