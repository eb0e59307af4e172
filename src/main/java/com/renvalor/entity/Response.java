/*
 * The JSON answer of the app's servlets: a status, a message for the user, and the results as
 * JSON text. Gson writes the fields as they are; a field left null is left out.
 */
package com.renvalor.entity;

public class Response
{
    private Boolean status;
    private String message;
    private String results;

    public void setStatus(Boolean status)
    {
        this.status = status;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setResults(String results)
    {
        this.results = results;
    }
}
