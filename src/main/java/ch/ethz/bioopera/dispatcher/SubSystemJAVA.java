package ch.ethz.bioopera.dispatcher;

import ch.ethz.bioopera.kernel.IJob;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Dispatcher subsystem for calling methods of external java libraries.
 */
public class SubSystemJAVA extends SubSystemECHO {

    public static String SID = "JAVA";

    private static final Logger log = Logger.getLogger(SubSystemJAVA.class);

    Map output = new HashMap();

    /**
     * Only interfaces declared directly on clazz are checked. Serializable inherited through a
     * superclass or superinterface is not seen.
     */
    public boolean isSerializable(Class clazz) {
        Class ifaces[] = clazz.getInterfaces();
        for (int k=0; k<ifaces.length; k++){
            if (ifaces[k].getName().equals("java.io.Serializable")){
                return true;
            }
        }
        return false;
    }

    /**
     * On failure this records the error and returns null instead of throwing.
     */
    public Object cast(String className, String arg) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Exception e) {
            stderr = "ClassNotFoundError while casting";
            retval = 1;
            e.printStackTrace();
            return null;
        }
        return cast(clazz, arg);
    }
    
    /**
     * Tries a public String constructor first (String, Integer, Double, ...), then Character from
     * the first char, then deserializing a Serializable class from the raw bytes of arg. Anything
     * else gives null. A primitive class has no constructors, so callers pass wrapper names for
     * primitives.
     */
    public Object cast(Class clazz, String arg) {
        // check for single constructor with "Ljava.lang.String;" as arg
        Constructor cons = null;
        try {
            cons = clazz.getConstructor(Class.forName("java.lang.String"));
        } catch (Exception e) { ; }

        if (cons != null){
            try {
                return cons.newInstance(arg);
            } catch (Exception e){
                stderr = "InstantiationException while casting";
                retval = 1;
                e.printStackTrace();
                return null;
            }
        }

        // nope not a constructor; primitive or figures (and implements Serializable)
        if (!clazz.isPrimitive()) {
            if(clazz.getName().equals("java.lang.Character")) {
                // An empty arg throws here, and Execute reports that as exit code -1.
                return new Character(arg.charAt(0));
            }
            if (isSerializable(clazz)){
                try {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(arg.getBytes()));
                    Object o = in.readObject();
                    in.close();
                    return o;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

        
    /**
     * "java.lang.Double.TYPE" is cut at the last dot to "java.lang.Double", whose TYPE field holds
     * double.class.
     */
    public Class getPrimitiveClass(String t) {
        // we need to get the TYPE field of wrapper class
        // e.g. java.lang.Double.TYPE
        try {
            Class clazz = Class.forName(t.substring(0, t.lastIndexOf(".")));
            Field f = clazz.getField("TYPE");
            return (Class)f.get(null);
        } catch (Exception e) {
            stderr = "ClassNotFoundException";
            retval = 1;
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same cut as getPrimitiveClass, but it returns the wrapper class itself.
     */
    public Class getWrapperClass(String t) {
        // we need to get the wrapper class from a primitive input type
        // e.g. from java.lang.Double.TYPE get java.lang.Double
            try {
            return Class.forName(t.substring(0, t.lastIndexOf(".")));
        } catch (Exception e) {
            stderr = "ClassNotFoundException";
            retval = 1;
            e.printStackTrace();
            return null;
        }
    }

    public Class getArrayClass(String t) {
        // we need to construct the class name from a parameter type definition
        // e.g. java.lang.Float[] becomes [Ljava.lang.Float;
        // or   java.lang.Double.TYPE[][] becomes [[D
        // and obtain the Class of that class name through and invocation to
        // Class.forName()
        String cname = null;

        // test for primitive type -- if true, translate correctly
        if (t.indexOf(".TYPE")>=0){
            if(t.startsWith("java.lang.Boolean")){
                cname = "Z";
            } else if (t.startsWith("java.lang.Char")){
                cname = "C";
            } else if (t.startsWith("java.lang.Byte")){
                cname = "B";
            } else if (t.startsWith("java.lang.Double")){
                cname = "D";
            } else if (t.startsWith("java.lang.Float")){
                cname = "F";
            } else if (t.startsWith("java.lang.Integer")){
                cname = "I";
            } else if (t.startsWith("java.lang.Long")){
                cname = "J";
            } else if (t.startsWith("java.lang.Short")){
                cname = "S";
            }
        } else {
            // just cut off the trailing []s
            cname = "L"+t.substring(0, t.indexOf("["))+";";
        }

        // add a "[" for each level of array
        String prefix = "";
        // Counts the '[' pieces, e.g. "java.lang.Double.TYPE[][]" splits into 3 parts, giving the
        // prefix "[[".
        for (int i=0; i<t.split("\\[").length-1; i++){
            prefix += "[";
        }
        cname = prefix+cname;

        Class clazz = null;
        try {
            clazz = Class.forName(cname);
        } catch (ClassNotFoundException e) {
            stderr = "ClassNotFoundxception";
            retval = 1;
            e.printStackTrace();
            return null;
        }
        return clazz;
    }

    protected void startJob(IJob Job) {

        String request = (String)Job.getCommands().get(SID);
        // parse input parameters
        // java_classpath;java_method;java_args
        String[] vals = request.split(";", 3);
        // With fewer than three parts nothing is set, so the job ends with exit code 0 and no
        // result entry.
        if (vals.length < 3) {
            // wrong input !!!
            return;
        }

        String classnames = vals[0];
        String method = vals[1];
        String arg = vals[2];

        retval = 0;

        // Setup a class loader with the java classes specified in "vals" param
        String[] urlStrings = classnames.split(",");
        URL[] urls = new URL[urlStrings.length];
        for (int i = 0; i < urlStrings.length; i++) {
            // A malformed URL only records the error and leaves its slot null; the loop goes on.
            try {
                urls[i] = new URL(urlStrings[i]);
            } catch (MalformedURLException mue) {
                stderr = "MalformedURLException";
                retval = 1;
                mue.printStackTrace();
            }
        }
        ClassLoader loader = new URLClassLoader(urls);

        // Now, construct the class to use
        Class mclass = null;
        // and the method to invoke
        Method rmethod = null;
        // and the parameter classes
        Class[] paramclasses = null;
        String[] params = null;

        // try to get the selected methods
        try {
            // The class name is everything before the last dot ahead of '(', e.g.
            // "a.b.C.m(java.lang.String)" gives "a.b.C" and method "m".
            mclass = loader.loadClass(method.substring(0, method.lastIndexOf(".",method.indexOf("("))));

            String paramlist = method.substring(method.indexOf("(")+1, method.lastIndexOf(")"));
            // Parameter types are comma-separated with no spaces; "()" means no parameters.
            params = paramlist.equals("") ? new String[0] : paramlist.split(",");
            paramclasses = new Class[params.length];
            for (int i=0; i<params.length;i++){

                // is parameter an array declaration?
                if (params[i].endsWith("]")){
                    paramclasses[i] = getArrayClass(params[i]);
                }
                // is parameter are object reference to primitive type?
                // (e.g. java.lang.Double.TYPE)
                else if (params[i].indexOf(".TYPE")>=0){
                    paramclasses[i] = getPrimitiveClass(params[i]);
                }
                // ok now try to load param of given class name
                else {
                    paramclasses[i] = Class.forName(params[i]);
                }
            }

            // search for the method we want to invoke
            rmethod = mclass.getMethod(method.substring(method.lastIndexOf(".",method.indexOf("("))+1,
                                                        method.indexOf("(")),
                                                        paramclasses);

        } catch (Exception e){
            stderr = "ClassNotFoundException/NoSuchMethodException";
            retval = 1;
            e.printStackTrace();
            return;
        }

        // tokenize invocation parameters
        String[] arguments = paramclasses.length == 0 ? new String[0] : arg.split(",");
        Object[] args = new Object[paramclasses.length];

        // cast the string arguments to the right classes
        for (int i=0; i<arguments.length; i++){
            // is array ?
            if (paramclasses[i].isArray()){

                // get components (split on space)
                String[] ac = arguments[i].split(" ");

                // get the component class and the object array
                Object oa = Array.newInstance(paramclasses[i].getComponentType(), ac.length);
                Class c = null;
                if (paramclasses[i].getComponentType().isPrimitive()){
                    // if components are primitive we need to get the wrapper class
                    c = getWrapperClass(params[i]);

                } else {
                    c = paramclasses[i].getComponentType();
                }
                // now set the casted components to the array
                for (int k=0; k<ac.length; k++){
                    Array.set(oa, k, cast(c, ac[k]));
                }
                // now use the array as object parameter
                args[i] = oa;
            } else if (paramclasses[i].isPrimitive()) {
                // is primitive ? -- cast with utility method above
                args[i] = cast(params[i].substring(0, params[i].lastIndexOf(".")), arguments[i]);
            } else {
                // standard case
                args[i] = cast(paramclasses[i], arguments[i]);
            }

        }

        // Parameters without a matching argument are left null.
        for (int i=0; i<paramclasses.length-arguments.length; i++){
            args[arguments.length+i] = null;
        }

        Object result = null;

        // Only static methods are called. An instance method is reported as
        // MethodNotStaticException without being called.
        if (Modifier.isStatic(rmethod.getModifiers())){
            try {
                // only static methods are invoked
                result = rmethod.invoke(null, args);
            } catch (Exception e){
                stderr = "MethodInvocationException";
                retval = 1;
                e.printStackTrace();
            }
        } else {
            stderr = "MethodNotStaticException";
            retval = 1;
        }

        // A void method or a failed call stores the string "null".
        output.put("result", String.valueOf(result));
    }

    /**
     * The result map from startJob is copied instead of parsing stdout.
     */
    public void parseOutput(Map output, String stdout) {
        output.putAll(this.output);
    }
}
