/*
 * Answers whether a parameter of a given method is required, from an XML asset parsed once into an
 * array of method entries. checkIsMust validates its arguments and creates the single instance
 * under double-checked locking on the volatile field. The constructor parses
 * mgc_plugin/dlog/param_config.xml, and check then searches the parsed entries. The XML is
 * expected as a root whose element children are methods with a name attribute, each holding
 * parameter elements with name and ismust attributes.
 */
package com.calbedex.v2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParamCheck {

    private static final String TAG = "[divinng]ParamCheck";

    private static volatile ParamCheck paramCheck;//实例

    /**
     * Starts empty so check still works, answering false, when loading fails.
     */
    private MethodBean[] methodsConfig = new MethodBean[0];//xml解析完的配置

    private static final String PARAM_CONFIG_PATH = "mgc_plugin/dlog/param_config.xml";

    /**
     * 检查对应方法、对应参数是否为必填
     * @param context
     * @param methodName
     * @param paramName
     * @return isMust
     */
    public static boolean checkIsMust(Context context,String methodName,String paramName){
        boolean isMust = false; //是否为必填字段

        // A null context or an empty method or parameter name answers not required, without
        // loading the XML.
        if(context==null||TextUtils.isEmpty(methodName)||TextUtils.isEmpty(paramName)){
            Log.e(TAG, "checkIsMust:传入的参数都不能为空");
            return isMust;
        }
        // Only the first call with a non-null context loads the XML. Later contexts are ignored,
        // and a failed load is not retried: methodsConfig stays empty, so no parameter is required.
        if(paramCheck==null){
            synchronized (ParamCheck.class){
                if(paramCheck==null){
                    paramCheck=new ParamCheck(context);
                }
            }
        }
        isMust=paramCheck.check(methodName,paramName);
        return isMust;
    }

    /**
     * 在已解析的方法配置中查找参数是否为必填
     */
    private boolean check(String methodName,String paramName){
        boolean isMust = false; //是否为必填字段
        for (int i = 0; i < methodsConfig.length; i++) {
            // Method names match ignoring case, and the loop does not stop at a match, so if the
            // XML lists a method twice the last entry decides.
            if(methodsConfig[i].getMethodName().equalsIgnoreCase(methodName)){
                isMust = methodsConfig[i].searchParam(paramName);
            }
        }
        return isMust;
    }

    private ParamCheck(){}

    private ParamCheck(Context context){
        XmlLoader(context);
    }

    private void XmlLoader(Context context){
            InputStream inStream = null;
            try {
                if(context==null){
                    Log.e(TAG, "XmlLoader: context cannot be null" );
                    return;
                }
                // A missing asset throws IOException, caught below.
                inStream = context.getResources().getAssets().open(PARAM_CONFIG_PATH);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(inStream);
                Element root = document.getDocumentElement();
                NodeList methodList = root.getChildNodes();//获取方法节点列表

                // The first pass counts nodes that carry attributes (elements; text nodes have
                // none) to size the array exactly, so the second pass fills it without gaps.
                int methodCount=0;//真正的方法数量
                for (int i = 0; i < methodList.getLength(); i++) {
                    if(methodList.item(i).getAttributes()!=null){
                        methodCount++;
                    }
                }
                MethodBean[] tmpParseArr = new MethodBean[methodCount];//set入methodsConfig
                int  m=0;//下标
                for (int i = 0; i < methodList.getLength(); i++) {
                    Node method = methodList.item(i);
                    NodeList paramList = method.getChildNodes();//获取参数节点列表
                    MethodBean methodBean;//临时的methodBean实体
                    if(method.getAttributes()!=null){
                        methodBean = new MethodBean();
                    }else
                        continue;
                    //设置methodName
                    String methodName = method.getAttributes().getNamedItem("name").getNodeValue();
                    methodBean.setMethodName(methodName);
                    for (int j = 0; j < paramList.getLength(); j++) {
                        Node param = paramList.item(j);
                        //如果attributes为null，则是#text
                        if(param.getAttributes()!=null){
                            String paramName = param.getAttributes().getNamedItem("name").getNodeValue();
                            // Only the text true, in any case, marks a parameter required; any
                            // other value means optional.
                            boolean isMust = param.getAttributes().getNamedItem("ismust").getNodeValue().equalsIgnoreCase("true");
                            methodBean.addParam(paramName,isMust);
                        }else
                            continue;
                    }

                    tmpParseArr[m++]=methodBean;
                }
                // Assigned only after every element parsed, so a failed parse leaves methodsConfig
                // empty, never half filled.
                methodsConfig=tmpParseArr;
                Log.i(TAG, "XmlLoader: 解析完成："+methodsConfig.toString());
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

    }

    /**
     * 方法实体类
     */
    private static class MethodBean implements Serializable {
        private String methodName;
        /**
         * Maps each parameter name to its required flag; Hashtable rejects null keys and values,
         * which the empty-key check in addParam and the primitive flag avoid.
         */
        private Hashtable<String,Boolean> hashParams=new Hashtable<>();

        public String getMethodName() {
            return methodName;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        public void addParam(String key,boolean value){
            if(TextUtils.isEmpty(key)){
                Log.e(TAG, "addParam: key竟然为空？？" );
                return;
            }
            // A repeated parameter name overwrites the earlier flag.
            hashParams.put(key,value);
        }

        public boolean searchParam(String key){
            boolean res = false;
            if(TextUtils.isEmpty(key)){
                Log.e(TAG, "addParam: key竟然为空？？" );
                return res;
            }
            try {
                // An unknown parameter gives null, whose unboxing throws NullPointerException; it
                // is swallowed and the result stays false, so unlisted parameters are optional.
                res = hashParams.get(key);
            }catch (Exception e){

            }
            return res;
        }

        @Override
        public String toString() {
            return "MethodBean{" +
                    "methodName='" + methodName + '\'' +
                    ", hashParams=" + hashParams +
                    '}';
        }
    }
}
