/*
 * Wraps a public list of ResponseModel entries in the field response.
 */
package ir.torriro.seller.ticket.model;

import java.util.ArrayList;

public class ResponseList {

    public ArrayList<ResponseModel> response;

}
