package com.branevia.web.struts;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;
import org.apache.struts.util.PropertyMessageResources;

//重写Struts的MessageResourcesFactory
//更换StrutsAppResource为工程属性文件
//在配置文件中以下列方式进行配置
//<factory>
//    <set-property property="factory" value="com.branevia.web.struts.PropertyMessageResourcesFactory"/>
//    <set-property property="pathnames" value="/applicationResources.properties"/>
//  </factory>

public class PropertyMessageResourcesFactory extends MessageResourcesFactory {

  /**
    * Creates and returns a new PropertyMessageResources instance
    * for the given configuration.
    */
  public MessageResources createResources(String config) {
    return new PropertyMessageResources(this, config, returnNull);
  }
}
