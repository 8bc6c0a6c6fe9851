package app.error;

import x4.BaseError;

public class ApiException extends BaseError {

    public ApiException(String errorMessage) {
        super(errorMessage);
    }

}
