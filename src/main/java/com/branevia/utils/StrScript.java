/*
 * Expands a small template language inside strings. compile first replaces $URL(...) with the
 * GB2312 URL-encoding of its text, $MD5(...) with a hash from MD5, and $RAND(n) with a random
 * integer from 0 to n-1. It then resolves IF(cond){...}END blocks through executeIF and match.
 * Last, it prints each $$PRINT(...) argument to standard output and stores each $$SET(name,value)
 * as a session attribute, removing both markers from the text. fillParams and fillVar are separate
 * substitution steps, for $P[], $S[] and $A[] values and for ${n} positional values.
 */
package com.branevia.utils;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

 

public class StrScript {
      
    public StrScript() {
    }
    public static String executeIF(String dataTmpt) throws Exception{ 
        // Each pass rewrites the whole buffer, replacing the first IF block with its body or with
        // nothing, then searches again from the start; nested IFs inside a kept body are therefore
        // evaluated on later passes.
        StringBuffer buffer=new StringBuffer(dataTmpt);
        int i=buffer.indexOf("IF(");
        int t=0;
        int vStart=0;
        try{
            while(i>-1){
            
            String s1=buffer.substring(0,i);
            // The condition is the text between "IF(" and the next "){".
            String p=buffer.substring(i+3,buffer.indexOf("){",i+3));
            vStart=buffer.indexOf("){",i+3)+2;
            // count nested IF blocks so the matching }END is found
            int layer =0;
            // Counts the "){" openers between the body start and the first "}END"; each marks a
            // nested IF whose own }END must be skipped.
            String temp = buffer.substring(vStart,buffer.indexOf("}END",vStart));
            t = temp.indexOf("){");
            while(t>-1) {layer++;t=temp.indexOf("){",t+2);}
            
            // Starts at the first }END in the buffer and moves one further }END per nested layer;
            // in IF(a){IF(b){x}END}END the layer is 1, so the second }END closes the outer block.
            t = buffer.indexOf("}END"); 
            int len = buffer.length();
            while(layer>0 && t+4<len ) {t=buffer.indexOf("}END",t+4);layer--;}
            String v=buffer.substring(vStart,t);
            String s2=buffer.substring(t+4);
            // In main, IF(2>8){...}END is removed because 2>8 is false, while IF(2<3){...}END
            // keeps its body.
            boolean matched=match(p);
            buffer.delete(0,len);
            buffer.append(s1);
            if(matched) buffer.append(v);
            buffer.append(s2);
            i=buffer.indexOf("IF(");
            }
        }
        catch(Exception e)
        {
        	// A malformed block, one missing "){" or "}END", stops processing; the error is
        	// printed and the buffer is returned as far as it was expanded.
        	System.out.println("执行IF字符串运算时发生错误:"+e.getMessage());
        	System.out.println("错误行:"+dataTmpt.substring(Math.max(i-1,0)));
        	e.printStackTrace();
        }
        return buffer.toString();
    }
    
    public static boolean match(String exp) throws Exception{
        String[] m=null;
        int method=0;
        // Operators are tried in the order =, <>, >, <; because "=" comes first, "2>=3" splits
        // into "2>" and "3".
        if(exp.indexOf("=")>-1){
            m=exp.split("=");
            method=0;
        }else if(exp.indexOf("<>")>-1){
            m=exp.split("<>");
            method=1;
        }else if(exp.indexOf(">")>-1){
            m=exp.split(">");
            method=2;
        }else if(exp.indexOf("<")>-1){
            m=exp.split("<");
            method=3;
        }
        
        if(m==null){
            throw new Exception("IF表达式错误!非法的比较运算.运算符只能是=,<>,<,>:"+exp);
        }
        
        boolean match=false;
        
        String   str1="";
        String   str2="";
        
        if(m.length>0){
            str1=m[0];
        }
        // split drops trailing empty parts, so "a=" yields only "a" and str2 stays "".
        if(m.length>1){
            str2=m[1];
        }
        
        // For = and <>, the right side may list alternatives split by ||, compared ignoring case,
        // so "b=a||B" matches; an empty or "null" right side matches only an empty or "null" left
        // side.
        if(method<2){
            if(str2==null||str2.equalsIgnoreCase("null")||str2.equals("")){
                match=(str1==null||str1.equalsIgnoreCase("null")||str1.equals(""));
            }else{
                String[] ps=str2.split("\\|\\|");
                for(int i=0;i<ps.length;i++){
                    if(ps[i].equalsIgnoreCase(str1)){
                        match=true;
                        break;
                    }
                }
            }
            
        }else{
            // For > and < both sides are parsed as doubles; non-numeric text throws
            // NumberFormatException.
            match=method==2?Double.parseDouble(str1)>Double.parseDouble(str2):Double.parseDouble(str1)<Double.parseDouble(str2);
            
        }
        if(method==1){
            // <> is the negation of the = result.
            match=!match;
        }
        
        return match;
    }
    
    public static String getMatchExp(String[] values){
        StringBuffer s=new StringBuffer();
        String exp=null;
        // Joins values with "||" to build the right side of an = or <> condition; {"a","b"} gives
        // "a||b", and an empty array gives "".
        for (int i=0;i<values.length;i++) {
            s.append(values[i]);
            s.append("||");
        }
        exp=s.toString();
        if(exp.length()>2){
            exp=exp.substring(0,exp.length()-2);
        }
        
        return exp;
    }
    
    public static String fillVar(String src, String[] sVar){
        if(src==null||sVar==null) return src;
        for (int i=0;i<sVar.length;i++){
            if(sVar[i]!=null){
                 // Replaces each ${i} with sVar[i]; quoteReplacement keeps any $ and \ in values
                 // literal, and a null entry leaves its placeholder.
                 src=src.replaceAll("\\$\\{" + i + "\\}", Matcher.quoteReplacement(sVar[i]));
            }
        }       
        return src;         
    }
    
    public static String fillParams(String src,HttpServletRequest request,String charsetName) throws Exception{
        if(src==null||src.equals("")) return "";
       
        String field ="id";
        String macro="";
        String sParam="";
        // A $P[name] takes a request parameter; with charsetName set, its bytes in that charset
        // are rebuilt with the default charset, then escapeRepl and escapeSQL are applied, and a
        // missing parameter becomes "".
        Pattern p = Pattern.compile("\\$P\\[[\\w]+\\]");
        Matcher m = p.matcher(src);
        while (m.find()) {
            macro = m.group();
            field = macro.substring(3,macro.length()-1);
            sParam = request.getParameter(field);
            if(sParam!=null){
                if(charsetName!=null){
                    sParam = new String(sParam.getBytes(charsetName));
                }
                sParam = StringUtils.escapeSQL(StringUtils.escapeRepl(sParam));
            }else{
                sParam ="";
            }      
            // replaceAll fills every copy of the macro at once; the matcher keeps scanning the
            // original text, so a later copy is found again but is already replaced.
            src = src.replaceAll("\\$P\\["+field+"\\]", sParam);
        }
        
        p = Pattern.compile("\\$S\\[[\\w]+\\]");
        m = p.matcher(src);
        while (m.find()) {
            macro = m.group();
            field = macro.substring(3,macro.length()-1);
            // A $S[name] reads a session attribute cast to String; only escapeRepl is applied
            // here.
            sParam = (String)request.getSession().getAttribute(field);
            if(sParam!=null){
                sParam = StringUtils.escapeRepl(sParam);
            }else{
                sParam ="";
            }      
            src = src.replaceAll("\\$S\\["+field+"\\]", sParam);
        }
        
        p = Pattern.compile("\\$A\\[[\\w]+\\]");
        m = p.matcher(src);
        while (m.find()) {
            macro = m.group();
            field = macro.substring(3,macro.length()-1);
            // A $A[name] reads a request attribute in the same way.
            sParam = (String)request.getAttribute(field);
            if(sParam!=null){
                sParam = StringUtils.escapeRepl(sParam);
            }else{
                sParam ="";
            }      
            src = src.replaceAll("\\$A\\["+field+"\\]", sParam);
        }        

        return src;
    }
    
    public static String fillParams(String src,HttpServletRequest request)throws Exception{
        return fillParams(src,request, null);
    }
    
    public static String compile(String src,HttpServletRequest request) throws Exception{
      
      if(src.indexOf("$URL")>-1){
      	// The argument runs up to the first ")", so it cannot itself contain ")".
      	Pattern p = Pattern.compile("\\$URL\\(([^\\)]+)\\)");
      	Matcher m = p.matcher(src);
		int iStart=0;
		StringBuffer buff = new StringBuffer();
      	while(m.find()){
			// Copies the text between matches from iStart, then appends the replacement; the rest
			// after the last match is added after the loop.
			buff.append(src.substring(iStart,m.start()));			
			iStart = m.end();
			buff.append(URLEncoder.encode(m.group(1),"gb2312"));
      	}
      	buff.append(src.substring(iStart));
      	src =buff.toString();
      }
      
      if(src.indexOf("$MD5")>-1){
      	Pattern p = Pattern.compile("\\$MD5\\(([^\\)]+)\\)");
      	Matcher m = p.matcher(src);
		int iStart=0;
		StringBuffer buff = new StringBuffer();
      	while(m.find()){
			buff.append(src.substring(iStart,m.start()));			
			iStart = m.end();
			buff.append(new MD5().getMD5(m.group(1)));
      	}
      	buff.append(src.substring(iStart));
      	src =buff.toString();
      }

      if(src.indexOf("$RAND")>-1){
      	Pattern p = Pattern.compile("\\$RAND\\(([\\d]+)\\)");
      	Matcher m = p.matcher(src);
		int iStart=0;
		StringBuffer buff = new StringBuffer();
      	while(m.find()){
			buff.append(src.substring(iStart,m.start()));			
			iStart = m.end();
			// $RAND(10) yields 0 to 9, since Math.random() stays below 1 and the cast truncates.
			buff.append( String.valueOf((int)(Integer.parseInt(m.group(1))*Math.random())));
      	}
      	buff.append(src.substring(iStart));
      	src =buff.toString();
      }

     
      // IF blocks are evaluated after the $URL, $MD5 and $RAND substitutions, so conditions see
      // their results, and before $$PRINT and $$SET, so those run only inside kept blocks.
      src=StrScript.executeIF(src);
      if(src.indexOf("$$PRINT")>-1){
      	Pattern p = Pattern.compile("\\$\\$PRINT\\(([^\\)]+)\\)");
      	Matcher m = p.matcher(src);
		int iStart=0;
		StringBuffer buff = new StringBuffer();
      	while(m.find()){
			buff.append(src.substring(iStart,m.start()));			
			iStart = m.end();
			// The marker is dropped from the text; its argument goes only to standard output.
			System.out.print(m.group(1));
      	}
      	buff.append(src.substring(iStart));
      	src =buff.toString();
      }
      if(src.indexOf("$$SET")>-1){
      	Pattern p = Pattern.compile("\\$\\$SET\\(([\\w]+),([^\\)]+)\\)");
      	Matcher m = p.matcher(src);
		int iStart=0;
		StringBuffer buff = new StringBuffer();
      	while(m.find()){
			buff.append(src.substring(iStart,m.start()));			
			iStart = m.end();
			// The name must be word characters, and the value ends at the first ")".
			request.getSession().setAttribute(m.group(1),m.group(2));
      	}
      	buff.append(src.substring(iStart));
      	src =buff.toString();
      }
      return src;
    }
    
    
    public static void main(String[] args) {
        String test = "IF(2>8){图文菜单2}ENDIF(2<8){IF(2>3){图文菜单1}END}ENDIF(2<3){图文菜单3}ENDIF(2= 3|| 8){图文菜单4}END";
        String temp =null ;
        try{
            temp = executeIF(test);
        }catch(Exception e){e.printStackTrace();}
        System.out.println(temp);
    }
    
}
