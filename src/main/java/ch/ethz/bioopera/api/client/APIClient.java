/*
 * Sends commands to a BioOpera API server over TCP and returns each reply as an XML string. Each
 * request opens a fresh socket through getConnection and writes, through an OpSocketBuffer, an
 * integer command code, the stored security token and the command's arguments in a fixed order.
 * The buffer then goes to getResult, which reads a status code and a string, closes the buffer and
 * puts the XML header in front. Unknown-host, socket and security failures are caught and turned
 * into ERROR documents, and notify ignores them. The token is shared state: a caller logs in,
 * takes the token out of the reply with extractSecurityToken and stores it with isValidToken
 * before sending other commands.
 */
package ch.ethz.bioopera.api.client;

import ch.ethz.bioopera.api.APIConsts;
import ch.ethz.bioopera.api.APIException;
import ch.ethz.bioopera.api.IAPI;
import ch.ethz.bioopera.common.OpSocketBuffer;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/*
  Client side implementation of the BioOpera API for sending
  commands and retrieving status information.
*/
public class APIClient implements IAPI {

    /**
     * Host and port are set once by a constructor. Every request opens a new socket to them, and
     * the three error helpers quote them in their messages.
     */
    private String apiHost;
    private int apiPort;

    /**
     * Starts as null and only isValidToken writes it. Every request except the login pair sends
     * this value as its second field, so commands sent before a token is stored carry the initial
     * null.
     */
    private String token = null;

    /**
     * Put in front of every reply and every locally built error. extractSecurityToken relies on
     * this header ending with the two characters that close the declaration, followed by exactly
     * one newline.
     */
    private static final String xmlheader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    /**
     * With no arguments the client targets port 8989 on the local host.
     */
    public APIClient() {
        setAddress("localhost",8989);
    }

    public APIClient(String host, int port) {
        setAddress(host,port);
    }

    /**
     * Only the constructors call this, so the target address cannot change once the client exists.
     */
    private void setAddress(String host, int port) {
        apiHost = host;
        apiPort = port;
    }

    /**
     * Creates a new socket on each call, and getResult closes the buffer once the reply is read
     * (notify closes it itself), so each connection carries one request and its reply. Socket
     * creation can throw any of the three declared exceptions, and every caller catches them
     * separately.
     */
    private OpSocketBuffer getConnection() throws UnknownHostException, IOException, SecurityException {
        return new OpSocketBuffer(new Socket(apiHost,apiPort));
    }

    /**
     * Sends a command string to the server
     */
    public String sendCommand(String command) throws APIException {

        try {
            // Wire layout: the PASSTHROUGH code, then the token, then the raw command string. The
            // server's reply comes back as XML through getResult.
            OpSocketBuffer comBuf = getConnection();

            // Send command to API
            comBuf.writeInteger(APIConsts.PASSTHROUGH);
            // The token always sits in the second position, right after the command code. The
            // login requests fill this slot with a placeholder instead.
            comBuf.writeString(token);
            comBuf.writeString(command);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            // Each failure path returns an error document built from the host, port and exception
            // message, so this method hands back a string instead of letting the exception escape.
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Sends a login command with the given command code
     */
    private String login(int Cmd, String usr, String pwd) {
        try {
            OpSocketBuffer comBuf = getConnection();

            // Cmd is either LOGIN or SU_LOGIN, and the rest of the layout is the same for both:
            // placeholder token, user name, password.
            comBuf.writeInteger(Cmd);
            comBuf.writeString("0");   // No token in the beginning
            comBuf.writeString(usr);
            comBuf.writeString(pwd);
            // On success, the reply carries the token directly after the XML header.
            // extractSecurityToken pulls it out so it can be passed to isValidToken.
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Uses SU_LOGIN and sends an empty password, so only the user name carries information in this
     * variant.
     */
    public String login(String usr) {
        return login(APIConsts.SU_LOGIN,usr,"");
    }

    /**
     * Regular login with the LOGIN code. The return value is the whole XML reply, not the token
     * itself.
     */
    public String login(String usr, String pwd) {
        return login(APIConsts.LOGIN,usr,pwd);
    }

    /**
     * Stores the security token used for subsequent commands; a missing
     * one (from a failed login) is refused.
     */
    public void isValidToken(String token) throws APIException {
        // Throwing before the assignment keeps a null from a failed extractSecurityToken out of
        // the field, and leaves any previously stored token in place.
        if (token == null) throw new APIException(APIConsts.INVALID_TOKEN, "No security token");
        this.token = token;
    }

    /**
     * Sends LOGOUT with the current token. The field is not cleared afterwards, so later calls
     * keep sending the same token.
     */
    public String logout() {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.LOGOUT);
            comBuf.writeString(token);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Only the token follows the command code. tellStatusXML is identical apart from using the
     * TELLSTATUS_XML code.
     */
    public String tellStatus() {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.TELLSTATUS);
            comBuf.writeString(token);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Same layout as tellStatus, with the TELLSTATUS_XML code.
     */
    public String tellStatusXML() {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.TELLSTATUS_XML);
            comBuf.writeString(token);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * The sort string is passed after the token without any client-side check of its value.
     */
    public String getTemplateList(String sort) {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.GET_TEMPLATE_LIST);
            comBuf.writeString(token);
            comBuf.writeString(sort);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String shutdown() {
        try {
            // getResult treats SHUTDOWN_OK as success, so the server's payload is returned for a
            // shutdown instead of an ERROR element.
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.SHUTDOWN);
            comBuf.writeString(token);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Redirect variant: after the token it sends the target host string and then compType as an
     * integer, under the SHUTDOWN_REDIRECT code.
     */
    public String shutdown(String krHost, int compType) {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.SHUTDOWN_REDIRECT);
            comBuf.writeString(token);
            comBuf.writeString(krHost);
            comBuf.writeInteger(compType);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String tellStatusXML(String krHost, int compType) {
        try {
            // Same host-then-component-type layout as the redirecting shutdown, with the
            // TELLSTATUS_XML_REDIRECT code.
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.TELLSTATUS_XML_REDIRECT);
            comBuf.writeString(token);
            comBuf.writeString(krHost);
            comBuf.writeInteger(compType);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    public String getInstanceList(String poid, int filter, String sort, boolean longFormat) {
        try {
            OpSocketBuffer comBuf = getConnection();

            // longFormat only chooses the command code. Both codes carry the same fields
            // afterwards: token, poid, the integer filter, then sort.
            if (longFormat) {
                comBuf.writeInteger(APIConsts.GET_INSTANCE_LIST);
            } else {
                comBuf.writeInteger(APIConsts.GET_INSTANCE_SHORT_LIST);
            }
            comBuf.writeString(token);
            comBuf.writeString(poid);
            comBuf.writeInteger(filter);
            comBuf.writeString(sort);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String getInstmonList(String poid, String toid, String ioid) {
        try {
            // Ids are written in the order poid, toid, ioid. getInstmonLog uses the same layout
            // and differs only in its command code.
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.GET_INSTMON_LIST);
            comBuf.writeString(token);
            comBuf.writeString(poid);
            comBuf.writeString(toid);
            comBuf.writeString(ioid);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    public String getInstmonLog(String poid, String toid, String ioid) {
        try {
            // Same poid, toid, ioid layout as getInstmonList, with the GET_INSTMON_LOG code.
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.GET_INSTMON_LOG);
            comBuf.writeString(token);
            comBuf.writeString(poid);
            comBuf.writeString(toid);
            comBuf.writeString(ioid);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    public String getAvailabilityLog(String krGroupName, int detailMask, String krSort, int filter) {
        try {
            OpSocketBuffer comBuf = getConnection();

            // The wire order is group name, sort, detail mask, filter, which differs from the
            // parameter order. Reordering these writes changes which value lands in which field of
            // the request.
            comBuf.writeInteger(APIConsts.GET_RES_AVAIL_LOG);
            comBuf.writeString(token);
            comBuf.writeString(krGroupName);
            comBuf.writeString(krSort);
            comBuf.writeInteger(detailMask);
            comBuf.writeInteger(filter);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }



    /**
     * Implements the IAPI interface
     */
    public String getTemplate(String poid) {
        try {
            OpSocketBuffer comBuf = getConnection();

            // Fetches one template by poid with TEMPLATE_GET_ONE. getTemplateOML sends the same
            // layout under TEMPLATE_GET_OML.
            comBuf.writeInteger(APIConsts.TEMPLATE_GET_ONE);
            comBuf.writeString(token);
            comBuf.writeString(poid);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    public String getTemplateOML(String poid) throws APIException {
        try {
            OpSocketBuffer comBuf = getConnection();

            // Same token-then-poid layout as getTemplate. Only the command code differs.
            comBuf.writeInteger(APIConsts.TEMPLATE_GET_OML);
            comBuf.writeString(token);
            comBuf.writeString(poid);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String startProcess(String name, String resource, String params, String options) {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.INSTANCE_START_PROCESS);
            comBuf.writeString(token);
            // Sent as name, params, resource, options: params and resource swap places compared
            // with the parameter list.
            comBuf.writeString(name);
            comBuf.writeString(params);
            comBuf.writeString(resource);
            comBuf.writeString(options);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    public String getResourceList(String goid, String sort) {
        try {
            OpSocketBuffer comBuf = getConnection();

            // The group id goes first and the sort string follows it.
            comBuf.writeInteger(APIConsts.GET_RESOURCE_LIST);
            comBuf.writeString(token);
            comBuf.writeString(goid);
            comBuf.writeString(sort);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String signalResource(int sig, String name) {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.RESOURCE_SIGNAL);
            comBuf.writeString(token);
            // The signal number is written as an integer before the resource name.
            comBuf.writeInteger(sig);
            comBuf.writeString(name);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String getHostLog(String name, String sort, int filter, int detail) {
        try {
            OpSocketBuffer comBuf = getConnection();

            // Uses the same GET_RES_AVAIL_LOG code and field order as getAvailabilityLog: name,
            // sort, detail, filter. The detail and filter parameters arrive in the opposite order
            // to the one sent.
            comBuf.writeInteger(APIConsts.GET_RES_AVAIL_LOG);
            comBuf.writeString(token);
            comBuf.writeString(name);
            comBuf.writeString(sort);
            comBuf.writeInteger(detail);
            comBuf.writeInteger(filter);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String signalTask(int sig, String poid, String toid, String ioid) {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.INSTANCE_SIGNAL_TASK);
            comBuf.writeString(token);
            // The signal comes first, then poid, then ioid before toid. This is the reverse of the
            // parameter list and of the order used by the instmon requests.
            comBuf.writeInteger(sig);
            comBuf.writeString(poid);
            comBuf.writeString(ioid);
            comBuf.writeString(toid);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String signalProcess(int sig, String poid, String ioid) {
        try {
            OpSocketBuffer comBuf = getConnection();

            // Signal, then process poid and instance ioid. No task id is sent.
            comBuf.writeInteger(APIConsts.INSTANCE_SIGNAL_PROCESS);
            comBuf.writeString(token);
            comBuf.writeInteger(sig);
            comBuf.writeString(poid);
            comBuf.writeString(ioid);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String deleteTemplate(String poid) {
        try {
            OpSocketBuffer comBuf = getConnection();

            // Only the poid follows the token.
            comBuf.writeInteger(APIConsts.TEMPLATE_DELETE);
            comBuf.writeString(token);
            comBuf.writeString(poid);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String publishTemplate(String poid, String exec) {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.TEMPLATE_PUBLISH);
            comBuf.writeString(token);
            comBuf.writeString(poid);
            // exec follows the poid as a second string.
            comBuf.writeString(exec);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    public String loadTemplate(boolean path, String ocr, String oml) {
        try {
            OpSocketBuffer comBuf = getConnection();

            // path only decides between TEMPLATE_LOAD_PATH and TEMPLATE_LOAD_DATA. ocr and oml are
            // written the same way in both cases.
            if (path) {
                comBuf.writeInteger(APIConsts.TEMPLATE_LOAD_PATH);
            } else {
                comBuf.writeInteger(APIConsts.TEMPLATE_LOAD_DATA);
            }
            comBuf.writeString(token);
            comBuf.writeString(ocr);
            comBuf.writeString(oml);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String loadResource(boolean path, String ocr, String oml) {
        try {
            OpSocketBuffer comBuf = getConnection();

            // Same flag handling as loadTemplate: path picks RESOURCE_LOAD_PATH or
            // RESOURCE_LOAD_DATA, and ocr and oml follow unchanged.
            if (path) {
                comBuf.writeInteger(APIConsts.RESOURCE_LOAD_PATH);
            } else {
                comBuf.writeInteger(APIConsts.RESOURCE_LOAD_DATA);
            }
            comBuf.writeString(token);
            comBuf.writeString(ocr);
            comBuf.writeString(oml);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String subscribe(int eventType, String id, String host, int port, String data) {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.SUBSCRIBE);
            comBuf.writeString(token);
            // After the token the request carries event type, id, port and data, in that order.
            comBuf.writeInteger(eventType);
            comBuf.writeString(id);
            comBuf.writeInteger(port);
            comBuf.writeString(data);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String unsubscribe(int eventType, String id, String host, int port) {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.UNSUBSCRIBE);
            comBuf.writeString(token);
            // Here the port comes first, then event type, then id, unlike the order in subscribe.
            comBuf.writeInteger(port);
            comBuf.writeInteger(eventType);
            comBuf.writeString(id);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String unsubscribeAll(String host, int port) {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.UNSUBSCRIBE_ALL);
            comBuf.writeString(token);
            // Only the port follows the token.
            comBuf.writeInteger(port);
            return getResult(comBuf);

        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }




    /**
     * Implements the IAPI interface
     */
    public void notify(int eventType, String id, int state, String data) throws APIException {
        // Fire and forget: no result is read and errors are ignored.
        try {
            // No reply is read here, so the buffer is closed directly rather than through
            // getResult.
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.EVENT_NOTIFICATION);
            comBuf.writeString(token);
            // The EVENT_CONTINUE marker goes before the event fields, and the EVENT_FINISHED
            // marker after data closes the notification.
            comBuf.writeInteger(APIConsts.EVENT_CONTINUE);
            comBuf.writeInteger(eventType);
            comBuf.writeString(id);
            comBuf.writeInteger(state);
            comBuf.writeString(data);
            comBuf.writeInteger(APIConsts.EVENT_FINISHED);
            comBuf.close();
        } catch (UnknownHostException uhex) {
        } catch (IOException ioex) {
        } catch (SecurityException sex) {
        }
    }

    /**
     * Implements the IAPI interface
     */
    public String getObjectInfo(String objname) {
        try {
            OpSocketBuffer comBuf = getConnection();

            // Only the object name follows the token.
            comBuf.writeInteger(APIConsts.SEC_GET_OBJECT_INFO);
            comBuf.writeString(token);
            comBuf.writeString(objname);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String createUser(String operaLogin, String operaPw, String desc, String supername) {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.SEC_CREATE_USER);
            comBuf.writeString(token);
            // Fields are sent in parameter order: login, password, description, then the super
            // name.
            comBuf.writeString(operaLogin);
            comBuf.writeString(operaPw);
            comBuf.writeString(desc);
            comBuf.writeString(supername);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }

    }

    /**
     * Implements the IAPI interface
     */
    public String deleteUser(String operaLogin) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            comBuf.writeInteger(APIConsts.SEC_DELETE_USER);
            comBuf.writeString(token);
            // Only the login to delete follows the token.
            comBuf.writeString(operaLogin);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String changeUser(String operaLogin, String newOperaLogin, String newOperaPw, String newDesc) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            comBuf.writeInteger(APIConsts.SEC_CHANGE_USER);
            comBuf.writeString(token);
            // The current login identifies the user, and the new login, password and description
            // follow it in that order.
            comBuf.writeString(operaLogin);
            comBuf.writeString(newOperaLogin);
            comBuf.writeString(newOperaPw);
            comBuf.writeString(newDesc);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String getUserInfo(String username) {
        try {
            OpSocketBuffer comBuf = getConnection();

            comBuf.writeInteger(APIConsts.SEC_GET_USER_INFO);
            comBuf.writeString(token);
            // Only the user name follows the token.
            comBuf.writeString(username);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String createGroup(String groupName, int type, String parentName) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            comBuf.writeInteger(APIConsts.SEC_CREATE_GROUP);
            comBuf.writeString(token);
            comBuf.writeString(groupName);
            // The group type is sent as an integer between the group name and the parent name.
            comBuf.writeInteger(type);
            comBuf.writeString(parentName);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String deleteGroup(String groupName) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            comBuf.writeInteger(APIConsts.SEC_DELETE_GROUP);
            comBuf.writeString(token);
            // Only the group name follows the token.
            comBuf.writeString(groupName);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String getMembers(String groupName, String mode) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            comBuf.writeInteger(APIConsts.SEC_GET_MEMBERS);
            comBuf.writeString(token);
            comBuf.writeString(groupName);
            // mode becomes a flag: exactly "all" sends 1, anything else sends 0. The match is
            // case-sensitive, so "ALL" sends 0. A null mode throws NullPointerException here,
            // which none of the catch clauses handle.
            if (mode.equals("all")) {
                comBuf.writeInteger(1);
            } else { // apply any other mode
                comBuf.writeInteger(0);
            }
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String getParents(String groupName, String mode) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            comBuf.writeInteger(APIConsts.SEC_GET_PARENTS);
            comBuf.writeString(token);
            comBuf.writeString(groupName);
            // Same mode mapping as getMembers: only the exact string "all" sends 1, every other
            // value sends 0.
            if (mode.equals("all")) {
                comBuf.writeInteger(1);
            } else { // apply any other mode
                comBuf.writeInteger(0);
            }
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String addMember(String parentName, String memberName) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            // Parent first, then member. removeMember uses the same layout.
            comBuf.writeInteger(APIConsts.SEC_ADD_MEMBER);
            comBuf.writeString(token);
            comBuf.writeString(parentName);
            comBuf.writeString(memberName);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String removeMember(String parentName, String memberName) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            // Same parent-then-member layout as addMember, with SEC_REMOVE_MEMBER.
            comBuf.writeInteger(APIConsts.SEC_REMOVE_MEMBER);
            comBuf.writeString(token);
            comBuf.writeString(parentName);
            comBuf.writeString(memberName);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String getAccessFromSubjects(String objectName, String mode) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            comBuf.writeInteger(APIConsts.SEC_GET_ACCESS_FROM_SUBJECTS);
            comBuf.writeString(token);
            comBuf.writeString(objectName);
            // Same flag mapping as getMembers: exact "all" sends 1, anything else sends 0, and a
            // null mode throws NullPointerException.
            if (mode.equals("all")) {
                comBuf.writeInteger(1);
            } else { // apply any other mode
                comBuf.writeInteger(0);
            }
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String getAccessToObjects(String objectName, String mode) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            comBuf.writeInteger(APIConsts.SEC_GET_ACCESS_TO_OBJECTS);
            comBuf.writeString(token);
            comBuf.writeString(objectName);
            // Same "all"-to-1, otherwise-0 mapping as getAccessFromSubjects.
            if (mode.equals("all")) {
                comBuf.writeInteger(1);
            } else { // apply any other mode
                comBuf.writeInteger(0);
            }
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
    }


    /**
     * Implements the IAPI interface
     */
    public String grantRights(String subjectName, String objectName, int rightmask) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            comBuf.writeInteger(APIConsts.SEC_GRANT_RIGHTS);
            comBuf.writeString(token);
            comBuf.writeString(subjectName);
            comBuf.writeString(objectName);
            // The right mask is sent as a plain integer after subject and object. The client never
            // looks at its bits.
            comBuf.writeInteger(rightmask);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String revokeRights(String subjectName, String objectName, int rightmask) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            // Same subject, object, mask layout as grantRights, under SEC_REVOKE_RIGHTS.
            comBuf.writeInteger(APIConsts.SEC_REVOKE_RIGHTS);
            comBuf.writeString(token);
            comBuf.writeString(subjectName);
            comBuf.writeString(objectName);
            comBuf.writeInteger(rightmask);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String getRights(String subjectName, String objectName) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            // Subject then object, with no mask.
            comBuf.writeInteger(APIConsts.SEC_GET_RIGHTS);
            comBuf.writeString(token);
            comBuf.writeString(subjectName);
            comBuf.writeString(objectName);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String setUNIXLogin(String unixLogin, String unixPw) {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            // UNIX login then password, sent after the token.
            comBuf.writeInteger(APIConsts.SEC_SET_UNIX_LOGIN);
            comBuf.writeString(token);
            comBuf.writeString(unixLogin);
            comBuf.writeString(unixPw);
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    /**
     * Implements the IAPI interface
     */
    public String clearUNIXLogin() {
        try {
            OpSocketBuffer comBuf = getConnection();
            
            // Clearing reuses SEC_SET_UNIX_LOGIN with two empty strings rather than a separate
            // command code.
            comBuf.writeInteger(APIConsts.SEC_SET_UNIX_LOGIN);
            comBuf.writeString(token);
            comBuf.writeString("");
            comBuf.writeString("");
            return getResult(comBuf);
        } catch (UnknownHostException uhex) {
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }
        
    }

    // ------------------------- PRIVATE METHODS ---------------------

    /**
     * Returns the XML content from an OpSocketBuffer
     */
    private String getResult(OpSocketBuffer comBuf) {
        String xmldata;
        try {
            // The first integer is the status. OK and SHUTDOWN_OK mean the string that follows is
            // the payload, and any other code means that string is the server's error message.
            int rc = comBuf.readInteger();
            if (rc == APIConsts.OK || rc == APIConsts.SHUTDOWN_OK) { // OK or SHUTDOWN_OK
                xmldata = comBuf.readString();
            } else {
                // Turns a server error into an ERROR element. For example, code 7 with message "no
                // rights" becomes <ERROR CODE="7" MSG="no rights"></ERROR>, so callers get XML
                // either way.
                xmldata = getErrorXML(rc,comBuf.readString());
            }
            // Closing here ends the one-request connection opened by the caller. Calling getResult
            // twice on one buffer would read from a closed buffer.
            comBuf.close();
            
        } catch (UnknownHostException uhex) {
            // Reading can fail partway through a reply. Any partial data is dropped and the
            // matching error document is returned instead.
            return getConnectionError(uhex);
        } catch (IOException ioex) {
            return getIOError(ioex);
        } catch (SecurityException sex) {
            return getSecurityError(sex);
        }

        // Server payloads and server errors get the same header. The catch branches add it through
        // their helpers, so every return value starts with the XML declaration.
        return new StringBuffer(xmlheader).append(xmldata).toString();
    }

    private String getErrorXML(int code, String msg) {
        // Builds only the ERROR element, with the code and message as attributes. Every caller
        // puts xmlheader in front of it.
        return new StringBuffer("<ERROR CODE=\"")
            .append(code)
            .append("\" MSG=\"")
            .append(msg)
            .append("\"></ERROR>")
            .toString();
    }

    private String getConnectionError(Exception e) {
        // Gives, for example, "Cannot connect to localhost:8989. Cause: " followed by the
        // exception message. All three helpers report ERROR_CONNECT, so a caller can tell the
        // cases apart only by this text.
        String msg = new StringBuffer("Cannot connect to ")
            .append(apiHost)
            .append(":")
            .append(apiPort)
            .append(". Cause: ")
            .append(e.getMessage())
            .toString();
        return new StringBuffer(xmlheader).append(getErrorXML(APIConsts.ERROR_CONNECT, msg)).toString();
    }

    private String getIOError(IOException e) {
        // Covers socket failures while connecting, writing or reading, and uses the same
        // ERROR_CONNECT code as the other two helpers.
        String msg = new StringBuffer("Error on socket to ")
            .append(apiHost)
            .append(":")
            .append(apiPort)
            .append(". Cause: ")
            .append(e.getMessage())
            .toString();
        return new StringBuffer(xmlheader).append(getErrorXML(APIConsts.ERROR_CONNECT, msg)).toString();
    }

    private String getSecurityError(SecurityException e) {
        // Covers a SecurityException from socket creation. Its message joins the address and the
        // cause with a space instead of ". Cause: ".
        String msg = new StringBuffer("Not sufficient access rights to connect to ")
            .append(apiHost)
            .append(":")
            .append(apiPort)
            .append(" ")
            .append(e.getMessage())
            .toString();
        return new StringBuffer(xmlheader).append(getErrorXML(APIConsts.ERROR_CONNECT, msg)).toString();
    }

    // --------------------- STATIC METHODS ---------------------------------------

    public static String extractSecurityToken(String ocr) {
        String token = null;
        // Any occurrence of "ERROR" anywhere in the reply counts as failure and yields null, which
        // isValidToken refuses.
        if (ocr.indexOf("ERROR") == -1) {
            // security token follows the xml header
            int i = ocr.indexOf("?>");
            // i+3 skips the two closing characters of the declaration plus the newline xmlheader
            // puts after them. For the header followed by "abc", the token is "abc", while a reply
            // that ends right after the header yields null.
            if (ocr.length() > i+3) {
                token = ocr.substring(i+3);
            } else {
                // Failures are reported only on standard output, and the caller learns about them
                // solely from the null return value.
                System.out.println("couldn't extract token from "+ocr);
            }
        } else {
            System.out.println("Couldn't find security token due to the following error:");
            System.out.println(ocr);
        }
        return token;
    }


}
