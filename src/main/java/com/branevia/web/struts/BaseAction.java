/*
 * Gives Struts dispatch actions per-request state: execute runs each request on a shallow clone,
 * so the request, mapping, session object and message lists held in fields belong to one request.
 * A dispatched method is expected to call initAction first, add to msgs or errors, then return one
 * of the findForward results, which choose the success or error path from whether errors is empty.
 */
package com.branevia.web.struts;

import com.branevia.common.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

public abstract class BaseAction extends DispatchAction implements Cloneable {
  protected ActionMessages msgs = null;
  protected ActionErrors errors = null;
  protected HttpServletRequest request;
  protected ActionMapping mapping;
  protected Object mysession;
  /**
   * True only on the clone; it tells execute to dispatch instead of cloning again.
   */
  private boolean copy = false;

  public BaseAction() {
    super();
  }

  // Struts 共用一个Action实例,每个请求在自己的副本上执行,以免请求的字段互相覆盖
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    if (copy) {
      return super.execute(mapping, form, request, response);
    }
    BaseAction action = (BaseAction) clone();
    action.copy = true;
    return action.execute(mapping, form, request, response);
  }

  public void initAction(HttpServletRequest request, ActionMapping mapping) {
    this.request = request;
    this.mapping = mapping;
    // getSession() creates a session when none exists, so mysession is null only when the
    // attribute is unset.
    mysession = request.getSession().getAttribute("mysession");
    msgs = new ActionMessages();
    errors = new ActionErrors();
  }

  /**
   * Needs initAction first, since request, errors and msgs are null until then.
   */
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
