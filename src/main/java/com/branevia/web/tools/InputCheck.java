/*
 * Generates a client-side JavaScript function InputCheck that validates form fields in order and
 * returns false at the first failure, after an alert and a focus. The constructor opens the
 * script, each Check call appends one test, and getCheckScript appends customScript and closes the
 * function and script tag. It must therefore be called once, after all checks.
 */
package com.branevia.web.tools;

public class InputCheck {
  //常用的正则格式
  public final static String MobieFormat = "0?13[\\d]{9}";
  public final static String TelFormat = "[\\d-\\(\\)\\#]+";
  public final static String EmialFormat =
      "[a-z0-9](([a-z0-9]|[_\\-\\.]([a-z0-9])*)*)@([a-z0-9]([a-z0-9]|[_\\-][a-z0-9])*)((\\.[a-z0-9]([a-z0-9]|[_\\-][a-z0-9])*)*)";
  public final static String IntFormat = "-?[\\d]+";
  public final static String NumberFormat = "[\\d]+";
  public final static String NumericFormat = "-?[\\d.]+";
  public final static String DateFormat = "[\\d]{4}-[\\d]{2}-[\\d]{2}";
  public final static String TimeFormat = "[\\d]{2}:[\\d]{2}";
  public final static String DateTimeFormat = DateFormat + "\\s" + TimeFormat;
  //除去头部与尾部的空格正则表达式
  private String expPre = "^\\s*";
  private String expApe = "\\s*$";
  String checkScript = "";
  /**
   * Must be set before any Check call, because the name is written into the generated code when
   * the check is appended.
   */
  String formName;
  private String customScript = "";

  public void setFormName(String formName) {
    this.formName = formName;
  }

  public InputCheck() {
    checkScript =
        "<script ID=clientEventHandlersJS language=javascript>\n<!--\nfunction InputCheck() {\n";
  }

  public String getCheckScript() {
    checkScript += customScript + "\n";
    checkScript += "}\n";
    checkScript += "\n-->\n</script>\n";
    return checkScript;
  }

  public void CheckEqual(String inputName1, String inputName2, String errorMsg) {
    checkScript +=
        " if(document." + formName + "." + inputName1 + ".value != document." +
        formName + "." + inputName2 + ".value) {" +
        "\n" +
        " alert(\"" + errorMsg + ".\");" +
        "\n" +
        " document." + formName + "." + inputName1 + ".focus();" +
        "\n" +
        " return(false);" +
        "\n" +
        " }" +
        "\n";

  }

  public void CheckNull(String inputName, String msgName) {
    String value = "document." + formName + "." + inputName + ".value";
    // /^\s*$/ matches empty or all-whitespace text, so a field of spaces counts as empty.
    checkScript +=
        " var regExp=/^\\s*$/g;\n"
        + " if(regExp.test(" + value
        + ")) {"
        + "\n"
        + "    alert(\"" + msgName + "不可为空" + ".请输入" + msgName + "\");"
        + "\n"
        + "    document." + formName + "." + inputName + ".focus();"
        + "\n"
        + "    return(false);"
        + "\n"
        + " }"
        + "\n";
  }

  public void CheckFormat(String inputName, String regExp, boolean allowNull,
                          String errorMsg) {
    String sNull = "";
    // With allowNull, a blank field passes because the test also requires the value to be
    // non-blank.
    if (allowNull)
      sNull = "&&!/^\\s*$/g.test(oInput.value)";

    // The pattern is wrapped with expPre and expApe, so IntFormat accepts " -12 " with surrounding
    // spaces; missing or disabled inputs are skipped.
    checkScript +=
        " var oInput=document." + formName + "." + inputName + ";\n" +
        " var regExp=/" + expPre + regExp + expApe + "/g;" +
        "\n" +
        " if(oInput!=null&&!oInput.disabled){" +
        "\n" +
        "  if(!regExp.test(oInput.value)" + sNull + ") {" +
        "\n" +
        "    alert(\"" + errorMsg + ".\");" +
        "\n" +
        "    oInput.focus();" +
        "\n" +
        "    return(false);" +
        "\n" +
        "    }\n" +
        "}\n";

  }

  public String getCustomScript() {
    return customScript;
  }

  public void setCustomScript(String customScript) {
    this.customScript = customScript;
  }
}
