// Detour REST API stand-in: an error answered as {"error": "..."} with its HTTP status.
package detour.stub.api;

class ApiException extends RuntimeException {
    final int status;

    ApiException(int status, String message) {
        super(message);
        this.status = status;
    }
}
