/*
 * Serves one client request per connection on the kernel's API socket. run reads an integer opcode
 * and a token string from the inherited buffer, checks the token unless the opcode is LOGIN, and
 * passes control to handleCode, which picks a handle_ method. That method reads the rest of the
 * request in a fixed field order and forwards it to the IAPI taken from the Opera singleton.
 * Replies go out through sendResult as an integer result code followed by a string. An
 * APIException raised anywhere in that path becomes an error reply carrying its own code and
 * message.
 */
package ch.ethz.bioopera.api;

import ch.ethz.bioopera.common.ServerConnectionAbstract;
import ch.ethz.bioopera.kernel.Opera;

import java.io.IOException;

import org.apache.log4j.Logger;

public class APIConnection extends ServerConnectionAbstract {

    private static final Logger log = Logger.getLogger(APIConnection.class);
    /**
     * Facade that every handler delegates to; each connection fetches it once, at construction.
     */
    private IAPI api;

    /**
     * Opera's API server must already exist when a connection is built, because the constructor
     * reaches it through the singleton.
     */
    public APIConnection(){
        api = Opera.getInstance().getAPIServer().getAPI();
    }
    
    public void run(){
        try {
            try{
                // Every request starts with these two fields, even a LOGIN, so a client must still
                // send a string in the token slot before any login has happened.
                int OpCode = buffer.readInteger();
                String token = buffer.readString();
                // login requests carry no valid token yet
                if (OpCode != APIConsts.LOGIN)
                   api.isValidToken(token);
                handleCode(OpCode);
                // Closed after the reply, on the normal path and on the APIException path alike.
                buffer.close();
            } catch(APIException e){
                // An error reply has the same layout as a normal one: the exception's code, e.g.
                // BAD_OPCODE (-2), then its message.
                sendResult(e.getErrorCode(), e.getMessage());
                buffer.close();
                log.error(e.getMessage());
            }
        } catch (IOException e) {
            // I/O failures, including one raised while writing an error reply, are only logged; no
            // further reply is attempted.
            log.error(e.getMessage());
        }
    }
    
    /**
     * Reached from handleCode's default branch, so an opcode declared in APIConsts but not
     * dispatched, such as TELLLOAD (112), yields code -2 with the message "Unknown opCode 112".
     */
    private void handleUnimp(int OpCode) throws APIException{
        String errormsg = new StringBuffer("Unknown opCode ").append(OpCode).toString();
        throw new APIException(APIConsts.BAD_OPCODE, errormsg);
    }

    /**
     * A null result is written as an empty string, so every reply carries exactly two fields: the
     * code, then a string.
     */
    private void sendResult(int resultCode, String resultData) throws IOException{
        buffer.writeInteger(resultCode);
        if (resultData == null){
            buffer.writeString("");
        }else{
            buffer.writeString(resultData);
        }
        log.debug(new StringBuffer().append(resultCode).append(" ").append(resultData).toString());
    }

    /**
     * Where several opcodes share one handler, iOpCode is passed on so the handler can tell them
     * apart. The case labels need APIConsts values that are compile-time constants and distinct
     * from one another.
     */
    private void handleCode(int iOpCode) throws IOException, APIException{
        log.debug(new StringBuffer().append("msg ").append(iOpCode).toString());
        switch (iOpCode){
        case APIConsts.SHUTDOWN:
            handle_SHUTDOWN();
            break;
        case APIConsts.SHUTDOWN_REDIRECT:
        case APIConsts.SHUTDOWNWHENEMPTY_REDIRECT:
            handle_SHUTDOWN_REDIRECT(iOpCode);
            break;
        case APIConsts.TELLSTATUS_XML_REDIRECT:
            handle_TELLSTATUS_XML_REDIRECT();
            break;
        case APIConsts.TELLSTATUS_XML:
            handle_TELLSTATUS_XML();
            break;
        case APIConsts.TELLSTATUS:
            handle_TELLSTATUS();
            break;
        case APIConsts.PASSTHROUGH:
            handle_PASSTHROUGH();
            break;
        case APIConsts.LOGIN:
            handle_LOGIN();
            break;
        case APIConsts.SU_LOGIN:
            handle_SU_LOGIN();
            break;
        case APIConsts.LOGOUT:
            handle_LOGOUT();
            break;
        case APIConsts.GET_TEMPLATE_LIST:
            handle_GET_TEMPLATE_LIST();
            break;
        case APIConsts.GET_INSTANCE_LIST:
        case APIConsts.GET_INSTANCE_SHORT_LIST:
            handle_GET_INSTANCE_LIST(iOpCode);
            break;
        case APIConsts.TEMPLATE_GET_ONE:
            handle_TEMPLATE_GET_ONE();
            break;
        case APIConsts.TEMPLATE_GET_OML:
            handle_TEMPLATE_GET_OML();
            break;
        case APIConsts.GET_INSTMON_LIST:
        case APIConsts.GET_INSTMON_LOG:
        case APIConsts.DUMP_INST:
            handle_GET_INSTMON(iOpCode);           
            break;
        case APIConsts.INSTANCE_SIGNAL_PROCESS:
        case APIConsts.INSTANCE_SIGNAL_TASK:
            handle_INSTANCE_SIGNAL(iOpCode);
            break;
        case APIConsts.INSTANCE_START_PROCESS:
            handle_INSTANCE_START_PROCESS();
            break;
        case APIConsts.TEMPLATE_DELETE:
            handle_TEMPLATE_DELETE();
            break;
        case APIConsts.TEMPLATE_PUBLISH:
            handle_TEMPLATE_PUBLISH();
            break;
        case APIConsts.GET_RESOURCE_LIST:
            handle_GET_RESOURCE_LIST();
            break;
        case APIConsts.RESOURCE_SIGNAL:
            handle_RESOURCE_SIGNAL();
            break;
        case APIConsts.EVENT_NOTIFICATION:
            handle_EVENTS();
            break;
        case APIConsts.SUBSCRIBE:
            handle_SUBSCRIBE();
            break;
        case APIConsts.UNSUBSCRIBE:
            handle_UNSUBSCRIBE();
            break;
        case APIConsts.UNSUBSCRIBE_ALL:
            handle_UNSUBSCRIBE_ALL();
            break;
        case APIConsts.GET_RES_AVAIL_LOG:
            handle_GET_AVAIL_LOG();
            break;
        default:
            handleUnimp(iOpCode);
        }
    }

    /**
     * Reads a stream of event records, each preceded by EVENT_CONTINUE (299); any other integer,
     * such as EVENT_FINISHED (200), ends the loop. For example, 299, record, 299, record, 200
     * gives two notify calls. No reply is written on success.
     */
    private void handle_EVENTS() throws IOException, APIException{
        int check = buffer.readInteger();
        while (check==APIConsts.EVENT_CONTINUE){
            int eventtype = buffer.readInteger();
            String id = buffer.readString();
            int state = buffer.readInteger();
            String data = buffer.readString();
            api.notify(eventtype, id, state, data);
            check = buffer.readInteger();
        }
    }

    private void handle_PASSTHROUGH() throws IOException, APIException{
        String command = buffer.readString();
        sendResult(APIConsts.OK,api.sendCommand(command));
    }

    private void handle_UNSUBSCRIBE() throws IOException, APIException{
        int port = buffer.readInteger();
        int eventtype = buffer.readInteger();
        String id = buffer.readString();
        // The subscriber host comes from the socket's peer address, not from the message. Here the
        // port is read before the event type, which is the reverse of the SUBSCRIBE layout.
        String host = clientSocket.getInetAddress().getHostName();
        sendResult(APIConsts.OK,api.unsubscribe(eventtype, id, host, port));
    }

    private void handle_SUBSCRIBE() throws IOException, APIException{
        int eventtype = buffer.readInteger();
        String id = buffer.readString();
        String host = clientSocket.getInetAddress().getHostName();
        // SUBSCRIBE field order is event type, id, port, then client data.
        int port = buffer.readInteger();
        String clientdata = buffer.readString();
        sendResult(APIConsts.OK,api.subscribe(eventtype, id, host, port, clientdata));
    }


    private void handle_UNSUBSCRIBE_ALL() throws IOException, APIException{
        int port = buffer.readInteger();
        // Removes the subscriptions that match the caller's peer host and the given port.
        String host = clientSocket.getInetAddress().getHostName();
        sendResult(APIConsts.OK,api.unsubscribeAll(host, port));
    }

    private void handle_GET_AVAIL_LOG() throws IOException, APIException{
        String goid = buffer.readString();
        // The wire order is goid, sort, detail mask, filter, but getAvailabilityLog takes the
        // detail mask before sort.
        String sort = buffer.readString();
        int detailMask = buffer.readInteger();
        int filter = buffer.readInteger();
        sendResult(APIConsts.OK,api.getAvailabilityLog(goid, detailMask, sort, filter));
    }

    private void handle_INSTANCE_SIGNAL(int iOpCode) throws IOException, APIException{
        int signal = buffer.readInteger();
        String poid = buffer.readString();
        String ioid = buffer.readString();
        // INSTANCE_SIGNAL_TASK carries one extra string, the task id, after the instance id; the
        // process variant ends at ioid.
        if (iOpCode == APIConsts.INSTANCE_SIGNAL_TASK){
            String toid = buffer.readString();
            sendResult(APIConsts.OK,api.signalTask(signal, poid, toid, ioid));
        }else{
            sendResult(APIConsts.OK,api.signalProcess(signal, poid, ioid));
        }
    }

    private void handle_INSTANCE_START_PROCESS() throws IOException, APIException{
        String name = buffer.readString();
        // The wire order is name, params, resource, options, while startProcess takes resource
        // before params.
        String params = buffer.readString();
        String resource = buffer.readString();
        String options = buffer.readString();
        sendResult(APIConsts.OK,api.startProcess(name, resource, params, options));
    }

    private void handle_GET_INSTMON(int iOpCode) throws IOException, APIException{
        String poid = buffer.readString();
        String toid = buffer.readString();
        String ioid = buffer.readString();
        // Only GET_INSTMON_LOG fetches the log; GET_INSTMON_LIST and DUMP_INST both fetch the
        // list.
        if (iOpCode == APIConsts.GET_INSTMON_LOG){
            sendResult(APIConsts.OK, api.getInstmonLog(poid, toid, ioid));
        }else{
            sendResult(APIConsts.OK, api.getInstmonList(poid, toid, ioid));
        }
    }

    private void handle_TEMPLATE_DELETE() throws IOException, APIException{
        String poid = buffer.readString();
        sendResult(APIConsts.OK, api.deleteTemplate(poid));
    }

    private void handle_TEMPLATE_PUBLISH() throws IOException, APIException{
        String poid = buffer.readString();
        String exec = buffer.readString();
        sendResult(APIConsts.OK, api.publishTemplate(poid, exec));
    }

    private void handle_TEMPLATE_GET_OML() throws IOException, APIException{
        String poid = buffer.readString();
        sendResult(APIConsts.OK, api.getTemplateOML(poid));
    }
    
    private void handle_TEMPLATE_GET_ONE() throws IOException, APIException{
        String poid = buffer.readString();
        sendResult(APIConsts.OK, api.getTemplate(poid));
    }

    private void handle_GET_INSTANCE_LIST(int iOpCode) throws IOException, APIException{
        String poid = buffer.readString();
        int filter = buffer.readInteger();
        String sort = buffer.readString();
        // True only for GET_INSTANCE_LIST (1003); GET_INSTANCE_SHORT_LIST (1023) asks for the
        // short format.
        boolean longFormat = (iOpCode == APIConsts.GET_INSTANCE_LIST)?true:false;
        sendResult(APIConsts.OK, api.getInstanceList(poid, filter, sort, longFormat));
    }
    
    private void handle_LOGOUT() throws IOException, APIException{
        sendResult(APIConsts.OK, api.logout());
    }

    /**
     * Reads the same user and password layout as LOGIN, but calls the one-argument login with the
     * user name only.
     */
    private void handle_SU_LOGIN() throws IOException, APIException{
        String user = buffer.readString();
        String pass = buffer.readString();
        sendResult(APIConsts.OK, api.login(user));
    }

    private void handle_SHUTDOWN_REDIRECT(int iOpCode) throws IOException, APIException{
        // Both redirect opcodes use this layout, a target host then a component type. The reply
        // carries SHUTDOWN_OK (1) and the API's result, not OK.
        String Host = buffer.readString();
        int iComponentType = buffer.readInteger();
        sendResult(APIConsts.SHUTDOWN_OK, api.shutdown(Host,iComponentType));
    }

    private void handle_SHUTDOWN() throws IOException, APIException{
        // the reply is sent before the kernel quits and exits
        sendResult(APIConsts.SHUTDOWN_OK, null);
        api.shutdown();
    }

    private void handle_TELLSTATUS_XML_REDIRECT() throws IOException, APIException{
        // Same host and component type layout as the shutdown redirect.
        String Host = buffer.readString();
        int iComponentType = buffer.readInteger();
        sendResult(APIConsts.OK, api.tellStatusXML(Host,iComponentType));
    }

    private void handle_TELLSTATUS_XML() throws IOException, APIException{
         sendResult(APIConsts.OK, api.tellStatusXML());
    }

    private void handle_TELLSTATUS() throws IOException, APIException{
        sendResult(APIConsts.OK, api.tellStatus());
    }

    /**
     * LOGIN is the only opcode that skips run's token check.
     */
    private void handle_LOGIN() throws IOException, APIException{
        String user = buffer.readString();
        String pass = buffer.readString();
        sendResult(APIConsts.OK, api.login(user, pass));
    }

    private void handle_GET_TEMPLATE_LIST() throws IOException, APIException{
        String sort = buffer.readString();
        sendResult(APIConsts.OK, api.getTemplateList(sort));
    }

    private void handle_GET_RESOURCE_LIST() throws IOException, APIException{
        String goid = buffer.readString();
        String sort = buffer.readString();
        sendResult(APIConsts.OK, api.getResourceList(goid, sort));
    }

    private void handle_RESOURCE_SIGNAL() throws IOException, APIException{
        int signal = buffer.readInteger();
        String name = buffer.readString();
        sendResult(APIConsts.OK,api.signalResource(signal, name));
    }
}
