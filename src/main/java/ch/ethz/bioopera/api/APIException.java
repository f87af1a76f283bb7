/*
 * Checked exception that carries an APIConsts result code; APIConnection sends that code and the
 * message back to the client.
 */
package ch.ethz.bioopera.api;

public class APIException extends Exception {

    private int ErrorCode;
    
    public APIException() {
        super("Unknown error");
        ErrorCode = -1;
    }

    public APIException(String message) {
        super(message);
        ErrorCode = APIConsts.ERROR;
    }

    public APIException(int code, String message) {
        super(message);
        ErrorCode = code;
    }

    public int getErrorCode(){
         return ErrorCode;   
    }
}
