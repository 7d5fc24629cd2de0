/*
 * Drives BaseAction through mock requests: which forward findForward picks and what it saves in
 * the request or session, per-request state under concurrent execute calls, message bundles and
 * GBK decoding of form beans. setUp binds a fresh SaveAction to a mapping with an input page and
 * the forwards ok and error before each test.
 */
package com.branevia.web.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.util.MessageResources;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class StrutsTest {

	/**
	 * Two threads meet twice at a barrier of two parties, after initAction and after adding
	 * errors, so both requests are inside save at once; if errors were shared, the ok request
	 * would also see the failing one's error. Each wait gives up after five seconds rather than
	 * hang the test.
	 */
	public static class SaveAction extends BaseAction {
		CyclicBarrier bothInitialised = new CyclicBarrier(2);

		public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws Exception {
			initAction(request, mapping);
			bothInitialised.await(5, TimeUnit.SECONDS);
			if (request.getParameter("fail") != null) {
				errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionError("failed"));
			}
			bothInitialised.await(5, TimeUnit.SECONDS);
			return findForward("ok");
		}
	}

	public static class UserForm extends ActionForm {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	MockHttpServletRequest request;

	SaveAction action;

	@Before
	public void setUp() {
		ActionMapping mapping = new ActionMapping();
		mapping.setModuleConfig(new ModuleConfigImpl(""));
		mapping.setInput("/input.jsp");
		mapping.addForwardConfig(new ActionForward("ok", "/ok.jsp", false));
		mapping.addForwardConfig(new ActionForward("error", "/error.jsp", false));
		request = new MockHttpServletRequest("POST", "/save.do");
		action = new SaveAction();
		action.initAction(request, mapping);
	}

	@Test
	public void forwardsWithMessagesOrToErrorWithErrors() {
		action.msgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("saved"));
		assertEquals("/ok.jsp", action.findForward("ok").getPath());
		assertNotNull(request.getAttribute(Globals.MESSAGE_KEY));
		assertNull(request.getAttribute(Globals.ERROR_KEY));

		action.errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionError("failed"));
		// Once errors hold an entry, even a named forward turns into error, and the errors are
		// saved under Globals.ERROR_KEY.
		assertEquals("/error.jsp", action.findForward("ok").getPath());
		assertEquals(action.errors, request.getAttribute(Globals.ERROR_KEY));
	}

	@Test
	public void concurrentRequestsKeepTheirOwnState() throws Exception {
		final ActionMapping mapping = new ActionMapping();
		mapping.setModuleConfig(new ModuleConfigImpl(""));
		// The mapping parameter names the request parameter, action, whose value save picks the
		// method that execute calls.
		mapping.setParameter("action");
		mapping.addForwardConfig(new ActionForward("ok", "/ok.jsp", false));
		mapping.addForwardConfig(new ActionForward("error", "/error.jsp", false));
		final MockHttpServletRequest failing = new MockHttpServletRequest("POST", "/save.do");
		failing.addParameter("action", "save");
		failing.addParameter("fail", "1");
		// The failing request runs on another thread so it reaches the barrier while the main
		// thread runs the ok request.
		FutureTask other = new FutureTask(new Callable() {
			public Object call() throws Exception {
				return action.execute(mapping, null, failing, new MockHttpServletResponse());
			}
		});
		new Thread(other).start();
		request.addParameter("action", "save");
		assertEquals("/ok.jsp", action.execute(mapping, null, request, new MockHttpServletResponse()).getPath());
		assertEquals("/error.jsp", ((ActionForward) other.get()).getPath());
	}

	@Test
	public void inputForwardSavesAToken() {
		// With no name, findForward returns the mapping's input page and saves a transaction token
		// in the session.
		assertEquals("/input.jsp", action.findForward().getPath());
		assertNotNull(request.getSession().getAttribute(Globals.TRANSACTION_TOKEN_KEY));
		action.errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionError("failed"));
		assertEquals("/error.jsp", action.findForward().getPath());
	}

	@Test
	public void messagesFromAPropertiesBundle() {
		MessageResources resources = new PropertyMessageResourcesFactory().createResources("com.branevia.web.struts.messages");
		assertEquals("Hello Tom", resources.getMessage("hello", "Tom"));
		assertNull(resources.getMessage("missing"));
	}

	@Test
	public void decodesFormStringsToGbk() throws Exception {
		UserForm form = new UserForm();
		// The string holds GBK bytes read as ISO-8859-1; decodeFormBean is expected to turn them
		// back into the original characters.
		form.setName(new String("张三".getBytes("GBK"), "ISO-8859-1"));
		StrutsUtil.decodeFormBean(form);
		assertEquals("张三", form.getName());
	}
}
