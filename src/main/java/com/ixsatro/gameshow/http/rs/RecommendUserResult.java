/*
 * Result whose data is a plain ArrayList of User, not wrapped in a ResultList.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.User;

import java.util.ArrayList;

public class RecommendUserResult extends Result<ArrayList<User>> {


}
