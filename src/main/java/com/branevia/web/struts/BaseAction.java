package com.branevia.web.struts;

import com.branevia.common.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

public abstract class BaseAction extends DispatchAction {
  protected ActionMessages msgs = null;
  protected ActionErrors errors = null;
  protected HttpServletRequest request;
  protected ActionMapping mapping;
  protected Object mysession;

  public BaseAction() {
    super();
  }

  public void initAction(HttpServletRequest request, ActionMapping mapping) {
    this.request = request;
    this.mapping = mapping;
    mysession = request.getSession().getAttribute("mysession");
    msgs = new ActionMessages();
    errors = new ActionErrors();
  }

  public ActionForward findForward(String forward) {
    String act = request.getRemoteAddr() + "\t" + request.getRequestURI() +
        "\t" + request.getParameter("action") + "\t";
    if (errors.isEmpty()) {
      saveMessages(request, msgs);
      return mapping.findForward(forward);
    }
    else {
      Logger.write(act + "执行失败");
      saveErrors(request, errors);
      return mapping.findForward("error");
    }
  }

  public ActionForward findForward() {
    String act = request.getRemoteAddr() + "\t" + request.getRequestURI() +
        "\t" + request.getParameter("action") + "\t";
    if (errors.isEmpty()) {
      saveMessages(request, msgs);
      saveToken(request); // 保存一次性表单令牌
      return mapping.getInputForward();
    }
    else {
      Logger.write(act + "访问失败");
      saveErrors(request, errors);
      return mapping.findForward("error");
    }
  }

}
